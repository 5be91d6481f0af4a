package telriren.text_area.internal

import telriren.internal.TypedFieldImpl
import telriren.internal.stringValue
import telriren.table.internal.TypedCellImpl
import telriren.table.internal.TypedColumnImpl
import telriren.text_area.TextAreaCell
import telriren.text_area.TextAreaColumn
import telriren.text_area.TextAreaField

/** A textarea field over its map. */
class TextAreaFieldImpl(wrapped: MutableMap<String, Any?>) : TypedFieldImpl<String?>(wrapped, stringValue), TextAreaField

/** A textarea column over its map. */
internal class TextAreaColumnImpl(wrapped: MutableMap<String, Any?>) : TypedColumnImpl<String?>(wrapped, stringValue), TextAreaColumn

/** A cell of a textarea column. */
internal class TextAreaCellImpl(override val column: TextAreaColumn, values: MutableMap<String, Any?>) :
    TypedCellImpl<String?>(column, values, stringValue), TextAreaCell
