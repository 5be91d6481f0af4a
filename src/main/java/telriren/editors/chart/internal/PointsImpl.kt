/*
 * Edits the points of one Line in place and hands out one cached PointManager per point id. Each
 * append, remove or edit made through a cached manager rebuilds the live state snapshot and then
 * calls the optional outer callback.
 */
package telriren.editors.chart.internal

import cinematic.MutableLive
import cinematic.internal.DEFAULT_HISTORY_CAPACITY
import cinematic.internal.MutableLiveImpl

import telriren.IdentityGenerator
import telriren.chart.Line
import telriren.chart.Point
import telriren.chart.internal.PointImpl
import telriren.editors.chart.PointManager
import telriren.editors.chart.Points
import telriren.editors.chart.PointsState

internal class PointsImpl(
    private val line: Line,
    private val identity: IdentityGenerator,
    private val onValueChange: (() -> Unit)? = null
) : Points {

    /**
     * Keyed by point id, so repeated lookups return the same manager.
     */
    private val cache = mutableMapOf<String, PointManager>()

    override val state: MutableLive<PointsState> by lazy {
        MutableLiveImpl(
            PointsStateImpl(all = all()),
            DEFAULT_HISTORY_CAPACITY
        )
    }

    override fun all(): List<PointManager> = line.points.map { manager(it) }

    override fun find(id: String): PointManager? =
        line.points.firstOrNull { it.id == id }?.let { manager(it) }

    override fun append(label: String, x: Double, y: Double): PointManager {
        val pointId = identity.generate()
        // An empty label becomes a numbered default; for example, with 2 existing points it is
        // "Point 3".
        val resolvedLabel = label.ifEmpty { "Point ${line.points.size + 1}" }
        val point = PointImpl(
            mutableMapOf(
                "_id" to pointId,
                "label" to resolvedLabel,
                "x" to x,
                "y" to y
            )
        )
        line.points.add(point)
        val manager = manager(point)
        updateState()
        onValueChange?.invoke()
        return manager
    }

    override fun remove(id: String): Point? {
        val point = line.points.firstOrNull { it.id == id } ?: return null
        line.points.remove(point)
        // Drops the cached manager so a later point with the same id gets a fresh one.
        cache.remove(id)
        updateState()
        onValueChange?.invoke()
        return point
    }

    override fun manager(point: Point): PointManager =
        cache.getOrPut(point.id) {
            // The manager's callback refreshes this list's state before forwarding, so per-point
            // edits also update the snapshot.
            PointManagerImpl(point, onValueChange = {
                updateState()
                onValueChange?.invoke()
            })
        }

    private fun updateState() {
        state.value = PointsStateImpl(all = all())
    }
}
