package telriren.editors.chart

import telriren.chart.Line
import telriren.chart.Point

/**
 * Edits one line of a chart and its points, found by id or label.
 */
interface LineEditor {
    val line: Line

    fun title(value: String)

    fun title(): String

    fun description(value: String?)

    fun description(): String?

    fun points(): List<PointEditor>

    fun find(key: String): PointEditor?

    fun point(p: Point): PointEditor

    /** Adds a point labelled "Point N" at (0, 0). */
    fun add(): PointEditor

    fun remove(key: String): Point?
}
