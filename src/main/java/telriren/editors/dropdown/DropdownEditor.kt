package telriren.editors.dropdown

import telriren.editors.components.ValueEditor
import telriren.utils.Option

/**
 * Dropdown field or cell editor; its value is the id of one of [options].
 */
interface DropdownEditor : ValueEditor<String?> {
    val options: List<Option>
}
