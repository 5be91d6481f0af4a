/*
 * Wraps a single Point: reads go straight to it, and each setter writes the point in place before
 * invoking onValueChange.
 */
package telriren.editors.chart.internal

import telriren.chart.Point
import telriren.editors.chart.PointEditor

@PublishedApi
internal class PointEditorImpl(
    override val point: Point,
    private val onValueChange: (() -> Unit)? = null,
) : PointEditor {

    override val id: String get() = point.id

    override fun label(value: String) {
        point.label = value
        onValueChange?.invoke()
    }

    /**
     * A null label reads as "".
     */
    override fun label(): String = point.label ?: ""

    override fun x(value: Double) {
        point.x = value
        onValueChange?.invoke()
    }

    override fun x(): Double = point.x

    override fun y(value: Double) {
        point.y = value
        onValueChange?.invoke()
    }

    override fun y(): Double = point.y
}
