/*
 * Snapshot of the point managers listed when it was built.
 */
package telriren.editors.chart.internal

import telriren.editors.chart.PointManager
import telriren.editors.chart.PointsState

internal data class PointsStateImpl(
    override val all: List<PointManager>
) : PointsState
