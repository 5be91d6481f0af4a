package telriren.table

import telriren.components.Component

/**
 * The cell of a row in one column; its id is the column's id.
 */
interface Cell : Component {
    val column: Column
    val value: Any?
}
