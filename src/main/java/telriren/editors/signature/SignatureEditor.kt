package telriren.editors.signature

import telriren.editors.components.AbstractCompStringEditor

/**
 * Signature field or cell editor. It adds no members to AbstractCompStringEditor.
 */
interface SignatureEditor : AbstractCompStringEditor
