package telriren.block.internal

import telriren.block.BlockCell
import telriren.block.BlockColumn
import telriren.block.BlockField
import telriren.internal.TypedFieldImpl
import telriren.internal.stringValue
import telriren.table.internal.TypedCellImpl
import telriren.table.internal.TypedColumnImpl

/** A block field over its map. */
class BlockFieldImpl(wrapped: MutableMap<String, Any?>) : TypedFieldImpl<String?>(wrapped, stringValue), BlockField

/** A block column over its map. */
internal class BlockColumnImpl(wrapped: MutableMap<String, Any?>) : TypedColumnImpl<String?>(wrapped, stringValue), BlockColumn

/** A cell of a block column. */
internal class BlockCellImpl(override val column: BlockColumn, values: MutableMap<String, Any?>) :
    TypedCellImpl<String?>(column, values, stringValue), BlockCell
