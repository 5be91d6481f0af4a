/*
 * Wraps one Point: setters write label, x or y into it, then fire the optional callback.
 */
package telriren.editors.chart.internal

import telriren.chart.Point
import telriren.editors.chart.PointManager

internal class PointManagerImpl(
    override val point: Point,
    private val onValueChange: (() -> Unit)? = null
) : PointManager {

    override val id: String
        get() = point.id

    override fun label(value: String) {
        point.label = value
        // Runs after the write, so listeners see the new value.
        onValueChange?.invoke()
    }

    /**
     * A null label reads back as an empty string.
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
