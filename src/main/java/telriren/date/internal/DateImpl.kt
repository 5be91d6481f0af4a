package telriren.date.internal

import telriren.date.DateCell
import telriren.date.DateColumn
import telriren.date.DateField
import telriren.internal.TypedFieldImpl
import telriren.internal.longValue
import telriren.table.internal.TypedCellImpl
import telriren.table.internal.TypedColumnImpl

/** A date field over its map. */
class DateFieldImpl(wrapped: MutableMap<String, Any?>) : TypedFieldImpl<Long?>(wrapped, longValue), DateField

/** A date column over its map. */
internal class DateColumnImpl(wrapped: MutableMap<String, Any?>) : TypedColumnImpl<Long?>(wrapped, longValue), DateColumn {
    override val format: String? get() = toMap()["format"] as? String
}

/** A cell of a date column. */
internal class DateCellImpl(override val column: DateColumn, values: MutableMap<String, Any?>) :
    TypedCellImpl<Long?>(column, values, longValue), DateCell
