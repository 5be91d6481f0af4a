package telriren.text.internal

import telriren.internal.TypedFieldImpl
import telriren.internal.stringValue
import telriren.table.internal.TypedCellImpl
import telriren.table.internal.TypedColumnImpl
import telriren.text.TextCell
import telriren.text.TextColumn
import telriren.text.TextField

/** A text field over its map. */
class TextFieldImpl(wrapped: MutableMap<String, Any?>) : TypedFieldImpl<String?>(wrapped, stringValue), TextField

/** A text column over its map. */
internal class TextColumnImpl(wrapped: MutableMap<String, Any?>) : TypedColumnImpl<String?>(wrapped, stringValue), TextColumn

/** A cell of a text column. */
internal class TextCellImpl(override val column: TextColumn, values: MutableMap<String, Any?>) :
    TypedCellImpl<String?>(column, values, stringValue), TextCell
