/*
 * Reads and writes a chart point's "_id", "label", "x" and "y" directly in the point's map, so
 * changes show in the document.
 */
package telriren.chart.internal

import telriren.chart.Point
import telriren.internal.AbstractMappable
import telriren.internal.doubleAt

/**
 * A chart point over its map.
 */
class PointImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), Point {
    override val id: String get() = string("_id")

    override var label: String?
        get() = toMap()["label"] as? String
        set(value) { toMap()["label"] = value }

    /**
     * When doubleAt gives null for "x", the point reads as 0.0. The setter stores a Double.
     */
    override var x: Double
        get() = toMap().doubleAt("x") ?: 0.0
        set(value) { toMap()["x"] = value }

    override var y: Double
        get() = toMap().doubleAt("y") ?: 0.0
        set(value) { toMap()["y"] = value }
}
