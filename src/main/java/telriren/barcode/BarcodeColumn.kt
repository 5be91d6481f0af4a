package telriren.barcode

import telriren.table.Column

/**
 * A barcode column of a table; [value] is the default for new rows.
 */
interface BarcodeColumn : Column {
    val value: String?
}
