package telriren.multi_select

import telriren.table.Column
import telriren.utils.Option

/**
 * A multiSelect column of a table; [value] is the default for new rows.
 */
interface MultiSelectColumn : Column {
    val value: List<String>
    val options: List<Option>
}
