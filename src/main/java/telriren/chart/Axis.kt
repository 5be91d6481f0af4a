package telriren.chart

/**
 * An axis of a chart: its label and range.
 */
interface Axis {
    var label: String
    var min: Double
    var max: Double
}
