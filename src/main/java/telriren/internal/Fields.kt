/*
 * Chooses the field class for one field map from its "type" string, and DocumentImpl applies this
 * choice to every element of "fields". Each class wraps the same map, so it reads and writes the
 * document's data in place. A field of a type not listed here still keeps its map through
 * UnknownFieldImpl.
 */
package telriren.internal

import telriren.Field
import telriren.Type
import telriren.barcode.internal.BarcodeFieldImpl
import telriren.block.internal.BlockFieldImpl
import telriren.chart.internal.ChartFieldImpl
import telriren.collection.internal.CollectionFieldImpl
import telriren.date.internal.DateFieldImpl
import telriren.dropdown.internal.DropdownFieldImpl
import telriren.file.internal.FileFieldImpl
import telriren.image.internal.ImageFieldImpl
import telriren.multi_select.internal.MultiSelectFieldImpl
import telriren.number.internal.NumberFieldImpl
import telriren.signature.internal.SignatureFieldImpl
import telriren.table.internal.TableFieldImpl
import telriren.text.internal.TextFieldImpl
import telriren.text_area.internal.TextAreaFieldImpl
import telriren.unknown.internal.UnknownFieldImpl

/** The typed field over a field map, by its "type"; an unknown type gives UnknownFieldImpl. */
internal fun fieldOf(map: MutableMap<String, Any?>): Field = when (Type.of(map["type"] as? String)) {
    Type.text -> TextFieldImpl(map)
    Type.block -> BlockFieldImpl(map)
    Type.textarea -> TextAreaFieldImpl(map)
    Type.number -> NumberFieldImpl(map)
    Type.dropdown -> DropdownFieldImpl(map)
    Type.multiSelect -> MultiSelectFieldImpl(map)
    Type.date -> DateFieldImpl(map)
    Type.image -> ImageFieldImpl(map)
    Type.barcode -> BarcodeFieldImpl(map)
    Type.signature -> SignatureFieldImpl(map)
    // Table, collection and chart have no branch in columnOf, so as column types they fall to
    // UnknownColumnImpl.
    Type.table -> TableFieldImpl(map)
    Type.file -> FileFieldImpl(map)
    Type.collection -> CollectionFieldImpl(map)
    Type.chart -> ChartFieldImpl(map)
    else -> UnknownFieldImpl(map)
}
