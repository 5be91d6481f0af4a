/*
 * Edits one chart Line in place and keeps a Live snapshot of its title, description and point
 * count in step with it. Each setter, and each change reported by the lazily built PointsImpl,
 * writes the line, rebuilds the snapshot and then calls the optional onValueChange callback.
 */
package telriren.editors.chart.internal

import cinematic.MutableLive
import cinematic.internal.DEFAULT_HISTORY_CAPACITY
import cinematic.internal.MutableLiveImpl
import telriren.IdentityGenerator
import telriren.chart.Line
import telriren.editors.chart.LineManager
import telriren.editors.chart.LineManagerState
import telriren.editors.chart.Points

/**
 * Implementation of LineManager for the Chart field.
 */
class LineManagerImpl(
    override val line: Line,
    private val identity: IdentityGenerator,
    private val onValueChange: (() -> Unit)? = null,
) : LineManager {
    
    override val id: String get() = line.id
    
    /**
     * Created on first access; when that access is the assignment in updateState, it is built from
     * the already changed line, then overwritten with an equal snapshot.
     */
    override val state: MutableLive<LineManagerState> by lazy {
        MutableLiveImpl<LineManagerState>(
            LineManagerStateImpl(
                title = line.title ?: "",
                description = line.description,
                pointCount = line.points.size
            ),
            DEFAULT_HISTORY_CAPACITY
        )
    }
    
    override val points: Points by lazy {
        PointsImpl(line, identity) {
            updateState()
            onValueChange?.invoke()
        }
    }
    
    override fun title(value: String) {
        line.title = value
        updateState()
        onValueChange?.invoke()
    }
    
    /**
     * A null title reads as empty, as in the snapshot.
     */
    override fun title(): String = line.title ?: ""
    
    override fun description(value: String?) {
        line.description = value
        updateState()
        onValueChange?.invoke()
    }
    
    override fun description(): String? = line.description
    
    private fun updateState() {
        state.value = LineManagerStateImpl(
            title = line.title ?: "",
            description = line.description,
            pointCount = line.points.size
        )
    }
}
