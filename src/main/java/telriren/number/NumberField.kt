package telriren.number

import telriren.Field

/**
 * A number field of the document.
 */
interface NumberField : Field, NumberComponent {
    override var value: Double?
}
