package telriren.editors.block

import telriren.editors.components.AbstractCompStringEditor

/**
 * Block field or cell editor. It adds no members to AbstractCompStringEditor.
 */
interface BlockEditor : AbstractCompStringEditor
