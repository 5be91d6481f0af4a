package telriren.text_area

import telriren.table.Cell

/**
 * A cell of a textarea column.
 */
interface TextAreaCell : Cell, TextAreaComponent {
    override var value: String?
}
