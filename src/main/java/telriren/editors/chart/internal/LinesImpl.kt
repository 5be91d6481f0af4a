/*
 * Exposes the lines in a ChartField's value list as LineManager objects, cached by line id so
 * repeated lookups return the same manager. Lines flagged deleted are skipped by all, find and
 * remove. Every change, whether made here or reported by a cached manager, rebuilds the Live list
 * snapshot from all() and then calls the optional onValueChange callback.
 */
package telriren.editors.chart.internal

import cinematic.MutableLive
import cinematic.internal.DEFAULT_HISTORY_CAPACITY
import cinematic.internal.MutableLiveImpl
import telriren.IdentityGenerator
import telriren.chart.ChartField
import telriren.chart.Line
import telriren.chart.internal.LineImpl
import telriren.editors.chart.LineManager
import telriren.editors.chart.Lines
import telriren.editors.chart.LinesState

/**
 * Implementation of Lines for the Chart field.
 */
class LinesImpl(
    private val field: ChartField,
    private val identity: IdentityGenerator,
    private val onValueChange: (() -> Unit)? = null,
) : Lines {
    
    /**
     * Keyed by line id; remove and replaceAll drop entries so later lookups build fresh managers.
     */
    private val cache = mutableMapOf<String, LineManager>()
    
    override val state: MutableLive<LinesState> by lazy {
        MutableLiveImpl<LinesState>(
            LinesStateImpl(all = all()),
            DEFAULT_HISTORY_CAPACITY
        )
    }
    
    override fun all(): List<LineManager> {
        return field.value
            .filterNot { it.deleted }
            .map { manager(it) }
    }
    
    override fun find(id: String): LineManager? {
        val line = field.value.firstOrNull { it.id == id && !it.deleted }
        return if (line != null) manager(line) else null
    }
    
    override fun append(
        title: String,
        id: String?,
        description: String?
    ): LineManager {
        val lineId = id ?: identity.generate()
        // A null description is stored as an empty string, so description() on the new manager
        // returns "" rather than null.
        val line = LineImpl(mutableMapOf(
            "_id" to lineId,
            "title" to title,
            "description" to (description ?: ""),
            "points" to mutableListOf<Map<String, Any>>(),
            "deleted" to false
        ))
        field.value.add(line)
        val manager = manager(line)
        updateState()
        onValueChange?.invoke()
        return manager
    }
    
    override fun remove(id: String): Line? {
        val line = field.value.firstOrNull { it.id == id && !it.deleted }
        if (line != null) {
            // Takes the line out of the list outright rather than setting its deleted flag.
            field.value.remove(line)
            cache.remove(id)
            updateState()
            onValueChange?.invoke()
            return line
        }
        return null
    }
    
    override fun replaceAll(lines: List<Line>?) {
        // Cleared first so managers wrapping the old lines are not handed out for new lines that
        // reuse the same ids.
        cache.clear()
        field.value.clear()
        lines?.let { field.value.addAll(it) }
        updateState()
        onValueChange?.invoke()
    }
    
    private fun manager(line: Line): LineManager {
        return cache.getOrPut(line.id) {
            LineManagerImpl(line, identity) {
                updateState()
                onValueChange?.invoke()
            }
        }
    }
    
    private fun updateState() {
        state.value = LinesStateImpl(all = all())
    }
}
