package telriren.signature.internal

import telriren.internal.TypedFieldImpl
import telriren.internal.stringValue
import telriren.signature.SignatureCell
import telriren.signature.SignatureColumn
import telriren.signature.SignatureField
import telriren.table.internal.TypedCellImpl
import telriren.table.internal.TypedColumnImpl

/** A signature field over its map. */
class SignatureFieldImpl(wrapped: MutableMap<String, Any?>) : TypedFieldImpl<String?>(wrapped, stringValue), SignatureField

/** A signature column over its map. */
internal class SignatureColumnImpl(wrapped: MutableMap<String, Any?>) : TypedColumnImpl<String?>(wrapped, stringValue), SignatureColumn

/** A cell of a signature column. */
internal class SignatureCellImpl(override val column: SignatureColumn, values: MutableMap<String, Any?>) :
    TypedCellImpl<String?>(column, values, stringValue), SignatureCell
