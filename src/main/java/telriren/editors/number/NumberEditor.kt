package telriren.editors.number

import telriren.editors.components.ValueEditor

/**
 * Number field or cell editor.
 */
interface NumberEditor : ValueEditor<Double?>
