package telriren.text_area

import telriren.Field

/**
 * A textarea field of the document.
 */
interface TextAreaField : Field, TextAreaComponent {
    override var value: String?
}
