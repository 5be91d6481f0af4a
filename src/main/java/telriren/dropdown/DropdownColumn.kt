package telriren.dropdown

import telriren.table.Column
import telriren.utils.Option

/**
 * A dropdown column of a table; [value] is the default for new rows.
 */
interface DropdownColumn : Column {
    val value: String?
    val options: List<Option>
}
