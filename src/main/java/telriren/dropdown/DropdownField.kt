package telriren.dropdown

import telriren.Field
import telriren.utils.Option

/**
 * A dropdown field of the document.
 */
interface DropdownField : Field, DropdownComponent {
    override var value: String?
    val options: List<Option>
}
