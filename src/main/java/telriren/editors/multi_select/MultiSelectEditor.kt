package telriren.editors.multi_select

import telriren.editors.components.ValueEditor
import telriren.utils.Option

/**
 * Multi-select field or cell editor; its value is the ids of the chosen [options].
 */
interface MultiSelectEditor : ValueEditor<List<String>> {
    val options: List<Option>
}
