package telriren.signature

import telriren.table.Column

/**
 * A signature column of a table; [value] is the default for new rows.
 */
interface SignatureColumn : Column {
    val value: String?
}
