package telriren.chart

import telriren.Field
import telriren.value.ListValue

/**
 * A chart field: its lines under "value" and its axes under "xTitle", "xMin", "xMax", "yTitle",
 * "yMin" and "yMax", read from the field's map on every call.
 */
interface ChartField : Field, ListValue {
    override val value: MutableList<Line>
    val xTitle: String?
    val yTitle: String?
    val xMin: Double?
    val xMax: Double?
    val yMin: Double?
    val yMax: Double?
}
