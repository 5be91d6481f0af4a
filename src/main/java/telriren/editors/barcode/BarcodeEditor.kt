package telriren.editors.barcode

import telriren.editors.components.AbstractCompStringEditor

/**
 * Barcode field or cell editor. It adds no members to AbstractCompStringEditor.
 */
interface BarcodeEditor : AbstractCompStringEditor
