package telriren.block

import telriren.Field

/**
 * A block field of the document.
 */
interface BlockField : Field, BlockComponent {
    override var value: String?
}
