package telriren.editors.chart.internal

import telriren.editors.chart.LineManagerState

/**
 * Implementation of LineManagerState for the Chart field.
 */
data class LineManagerStateImpl(
    override val title: String,
    override val description: String?,
    override val pointCount: Int,
) : LineManagerState
