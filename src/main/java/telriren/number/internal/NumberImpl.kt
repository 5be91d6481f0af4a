package telriren.number.internal

import telriren.internal.TypedFieldImpl
import telriren.internal.doubleValue
import telriren.number.NumberCell
import telriren.number.NumberColumn
import telriren.number.NumberField
import telriren.table.internal.TypedCellImpl
import telriren.table.internal.TypedColumnImpl

/** A number field over its map. */
class NumberFieldImpl(wrapped: MutableMap<String, Any?>) : TypedFieldImpl<Double?>(wrapped, doubleValue), NumberField

/** A number column over its map. */
internal class NumberColumnImpl(wrapped: MutableMap<String, Any?>) : TypedColumnImpl<Double?>(wrapped, doubleValue), NumberColumn

/** A cell of a number column. */
internal class NumberCellImpl(override val column: NumberColumn, values: MutableMap<String, Any?>) :
    TypedCellImpl<Double?>(column, values, doubleValue), NumberCell
