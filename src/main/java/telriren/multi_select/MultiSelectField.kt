package telriren.multi_select

import telriren.Field
import telriren.utils.Option

/**
 * A multiSelect field of the document.
 */
interface MultiSelectField : Field, MultiSelectComponent {
    override var value: List<String>
    val options: List<Option>
}
