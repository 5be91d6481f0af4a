package telriren.editors.chart

import telriren.chart.Axis

/**
 * The two axes of a chart; a change made through them is reported as a change of the chart.
 */
interface AxesEditor {
    val x: Axis

    val y: Axis
}
