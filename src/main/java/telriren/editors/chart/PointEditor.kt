package telriren.editors.chart

import telriren.chart.Point

/**
 * Edits one point of a chart line.
 */
interface PointEditor {
    val point: Point

    fun label(value: String)

    fun label(): String

    fun x(value: Double)

    fun x(): Double

    fun y(value: Double)

    fun y(): Double
}
