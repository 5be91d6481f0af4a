/*
 * Presents a chart field's map as a ChartField. The lines come from one lazily built list over
 * "value", while the axis titles and bounds are read again from the map on every access, so map
 * edits show at once.
 */
package telriren.chart.internal

import telriren.chart.ChartField
import telriren.chart.Line
import telriren.internal.AbstractFieldImpl
import telriren.internal.doubleAt
import telriren.internal.stringAt

/**
 * A chart field over its map; [value] is one live list of its lines.
 */
class ChartFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), ChartField {
    /**
     * Built on first access and then kept, so every caller shares and edits this same list.
     */
    override val value: MutableList<Line> by lazy { mappedList("value", ::LineImpl) }
    override val xTitle: String? get() = toMap().stringAt("xTitle")
    override val yTitle: String? get() = toMap().stringAt("yTitle")
    override val xMin: Double? get() = toMap().doubleAt("xMin")
    override val xMax: Double? get() = toMap().doubleAt("xMax")
    override val yMin: Double? get() = toMap().doubleAt("yMin")
    override val yMax: Double? get() = toMap().doubleAt("yMax")
}
