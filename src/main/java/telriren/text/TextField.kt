package telriren.text

import telriren.Field

/**
 * A text field of the document.
 */
interface TextField : Field, TextComponent {
    override var value: String?
}
