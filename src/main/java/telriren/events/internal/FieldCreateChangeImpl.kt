package telriren.events.internal

import telriren.Field
import telriren.Type
import telriren.barcode.internal.BarcodeFieldImpl
import telriren.block.internal.BlockFieldImpl
import telriren.chart.internal.ChartFieldImpl
import telriren.collection.internal.CollectionFieldImpl
import telriren.date.internal.DateFieldImpl
import telriren.dropdown.internal.DropdownFieldImpl
import telriren.events.FieldCreateChange
import telriren.file.internal.FileFieldImpl
import telriren.image.internal.ImageFieldImpl
import telriren.internal.AbstractMappable
import telriren.multi_select.internal.MultiSelectFieldImpl
import telriren.number.internal.NumberFieldImpl
import telriren.signature.internal.SignatureFieldImpl
import telriren.table.internal.TableFieldImpl
import telriren.text.internal.TextFieldImpl
import telriren.text_area.internal.TextAreaFieldImpl
import telriren.unknown.internal.UnknownFieldImpl

/**
 * Typed view of a field-create payload; nothing is parsed until a member is first read.
 */
internal class FieldCreateChangeImpl(wrapped: MutableMap<String, Any?>) :
    AbstractMappable(wrapped), FieldCreateChange {

    /**
     * Built once on first access and cached. It throws then if "field" is missing or not a map, or
     * if "type" is a string that names no Type constant.
     */
    override val field: Field by lazy {
        @Suppress("UNCHECKED_CAST")
        val fieldMap = wrapped["field"] as MutableMap<String, Any?>

        // A missing or non-string type falls back to "Unknown"
        val type = Type.valueOf(fieldMap["type"] as? String ?: "Unknown")

        // Constants without a branch here, including the "Unknown" fallback, become
        // UnknownFieldImpl; every wrapper receives fieldMap itself.
        when (type) {
            Type.text -> TextFieldImpl(fieldMap)
            Type.block -> BlockFieldImpl(fieldMap)
            Type.textarea -> TextAreaFieldImpl(fieldMap)
            Type.number -> NumberFieldImpl(fieldMap)
            Type.dropdown -> DropdownFieldImpl(fieldMap)
            Type.multiSelect -> MultiSelectFieldImpl(fieldMap)
            Type.date -> DateFieldImpl(fieldMap)
            Type.image -> ImageFieldImpl(fieldMap)
            Type.barcode -> BarcodeFieldImpl(fieldMap)
            Type.signature -> SignatureFieldImpl(fieldMap)
            Type.table -> TableFieldImpl(fieldMap)
            Type.file -> FileFieldImpl(fieldMap)
            Type.collection -> CollectionFieldImpl(fieldMap)
            Type.chart -> ChartFieldImpl(fieldMap)
            else -> UnknownFieldImpl(fieldMap)
        }
    }
}
