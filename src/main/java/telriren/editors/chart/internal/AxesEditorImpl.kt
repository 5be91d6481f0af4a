package telriren.editors.chart.internal

import telriren.chart.Axis
import telriren.editors.chart.AxesEditor

/**
 * Wraps [xAxis] and [yAxis] so that every change made through them calls [onChange].
 */
internal class AxesEditorImpl(xAxis: Axis, yAxis: Axis, private val onChange: () -> Unit) : AxesEditor {
    override val x: Axis = notifying(xAxis)

    override val y: Axis = notifying(yAxis)

    private fun notifying(axis: Axis): Axis = AxisImpl(
        { axis.label }, { axis.label = it; onChange() },
        { axis.min }, { axis.min = it; onChange() },
        { axis.max }, { axis.max = it; onChange() },
    )
}
