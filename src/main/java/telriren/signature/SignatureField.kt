package telriren.signature

import telriren.Field

/**
 * A signature field of the document.
 */
interface SignatureField : Field, SignatureComponent {
    override var value: String?
}
