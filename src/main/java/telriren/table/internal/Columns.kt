/*
 * Maps table schema data to typed objects in two steps. First, columnOf picks a column class from
 * a column map's "type". Then cellOf picks the cell class from that column object's interface, not
 * from the raw type string. The two functions must stay in step: a type given a column class
 * without a matching cellOf branch gets UnknownCellImpl, whose value is the raw, unconverted map
 * entry. CellsImpl calls cellOf once per column, on the first access to a row's cells.
 */
package telriren.table.internal

import telriren.Type
import telriren.barcode.BarcodeColumn
import telriren.barcode.internal.BarcodeCellImpl
import telriren.barcode.internal.BarcodeColumnImpl
import telriren.block.BlockColumn
import telriren.block.internal.BlockCellImpl
import telriren.block.internal.BlockColumnImpl
import telriren.date.DateColumn
import telriren.date.internal.DateCellImpl
import telriren.date.internal.DateColumnImpl
import telriren.dropdown.DropdownColumn
import telriren.dropdown.internal.DropdownCellImpl
import telriren.dropdown.internal.DropdownColumnImpl
import telriren.file.FileColumn
import telriren.file.internal.FileCellImpl
import telriren.file.internal.FileColumnImpl
import telriren.image.ImageColumn
import telriren.image.internal.ImageCellImpl
import telriren.image.internal.ImageColumnImpl
import telriren.multi_select.MultiSelectColumn
import telriren.multi_select.internal.MultiSelectCellImpl
import telriren.multi_select.internal.MultiSelectColumnImpl
import telriren.number.NumberColumn
import telriren.number.internal.NumberCellImpl
import telriren.number.internal.NumberColumnImpl
import telriren.signature.SignatureColumn
import telriren.signature.internal.SignatureCellImpl
import telriren.signature.internal.SignatureColumnImpl
import telriren.table.Cell
import telriren.table.Column
import telriren.text.TextColumn
import telriren.text.internal.TextCellImpl
import telriren.text.internal.TextColumnImpl
import telriren.text_area.TextAreaColumn
import telriren.text_area.internal.TextAreaCellImpl
import telriren.text_area.internal.TextAreaColumnImpl

/** The typed column over a column map, by its "type". */
internal fun columnOf(map: MutableMap<String, Any?>): Column = when (Type.of(map["type"] as? String)) {
    Type.text -> TextColumnImpl(map)
    Type.textarea -> TextAreaColumnImpl(map)
    // Its cells also accept numeric strings: a stored "3" under the column id reads as 3.0 through
    // doubleValue.
    Type.number -> NumberColumnImpl(map)
    Type.date -> DateColumnImpl(map)
    Type.dropdown -> DropdownColumnImpl(map)
    // Its cells read the entry under the column id as a list and drop non-string items.
    Type.multiSelect -> MultiSelectColumnImpl(map)
    // Through stringValue, its cells read a non-string entry as null.
    Type.signature -> SignatureColumnImpl(map)
    Type.barcode -> BarcodeColumnImpl(map)
    Type.block -> BlockColumnImpl(map)
    Type.image -> ImageColumnImpl(map)
    // Table, collection and chart columns land here, and they have no default value.
    Type.file -> FileColumnImpl(map)
    else -> UnknownColumnImpl(map)
}

/** The typed cell of [column] in a row's cells map. */
internal fun cellOf(column: Column, values: MutableMap<String, Any?>): Cell = when (column) {
    is TextColumn -> TextCellImpl(column, values)
    is TextAreaColumn -> TextAreaCellImpl(column, values)
    is NumberColumn -> NumberCellImpl(column, values)
    is DateColumn -> DateCellImpl(column, values)
    is DropdownColumn -> DropdownCellImpl(column, values)
    is MultiSelectColumn -> MultiSelectCellImpl(column, values)
    is SignatureColumn -> SignatureCellImpl(column, values)
    is BarcodeColumn -> BarcodeCellImpl(column, values)
    is BlockColumn -> BlockCellImpl(column, values)
    is ImageColumn -> ImageCellImpl(column, values)
    is FileColumn -> FileCellImpl(column, values)
    else -> UnknownCellImpl(column, values)
}
