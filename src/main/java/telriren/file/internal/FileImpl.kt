package telriren.file.internal

import telriren.file.FileCell
import telriren.file.FileColumn
import telriren.file.FileField
import telriren.internal.TypedFieldImpl
import telriren.internal.attachmentsValue
import telriren.table.internal.TypedCellImpl
import telriren.table.internal.TypedColumnImpl
import telriren.utils.Attachment

/** A file field over its map. */
class FileFieldImpl(wrapped: MutableMap<String, Any?>) : TypedFieldImpl<List<Attachment>>(wrapped, attachmentsValue), FileField

/** A file column over its map. */
internal class FileColumnImpl(wrapped: MutableMap<String, Any?>) : TypedColumnImpl<List<Attachment>>(wrapped, attachmentsValue), FileColumn

/** A cell of a file column. */
internal class FileCellImpl(override val column: FileColumn, values: MutableMap<String, Any?>) :
    TypedCellImpl<List<Attachment>>(column, values, attachmentsValue), FileCell
