package telriren.editors.chart

import cinematic.Live
import telriren.editors.components.ComponentEditor

/**
 * The editor of a chart field: its lines, its axes and its state.
 */
interface ChartEditor : ComponentEditor {
    val lines: LineCollection

    val axes: AxesEditor

    override val state: Live<ChartEditorState>
}
