package telriren.image.internal

import telriren.image.ImageCell
import telriren.image.ImageColumn
import telriren.image.ImageField
import telriren.internal.TypedFieldImpl
import telriren.internal.attachmentsValue
import telriren.table.internal.TypedCellImpl
import telriren.table.internal.TypedColumnImpl
import telriren.utils.Attachment

/** A image field over its map. */
class ImageFieldImpl(wrapped: MutableMap<String, Any?>) : TypedFieldImpl<List<Attachment>>(wrapped, attachmentsValue), ImageField

/** A image column over its map. */
internal class ImageColumnImpl(wrapped: MutableMap<String, Any?>) : TypedColumnImpl<List<Attachment>>(wrapped, attachmentsValue), ImageColumn

/** A cell of a image column. */
internal class ImageCellImpl(override val column: ImageColumn, values: MutableMap<String, Any?>) :
    TypedCellImpl<List<Attachment>>(column, values, attachmentsValue), ImageCell
