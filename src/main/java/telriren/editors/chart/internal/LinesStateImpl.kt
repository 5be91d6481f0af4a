package telriren.editors.chart.internal

import telriren.editors.chart.LineManager
import telriren.editors.chart.LinesState

/**
 * Implementation of LinesState for the Chart field.
 */
data class LinesStateImpl(
    override val all: List<LineManager>,
) : LinesState
