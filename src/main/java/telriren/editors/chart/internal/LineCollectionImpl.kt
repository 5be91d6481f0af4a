/*
 * Presents the lines stored in a chart field as LineEditor objects, cached by line id so repeated
 * lookups share one editor. Each structural change (add, replaceAll, remove) builds a full new
 * list and hands it to value(), which refills field.value in place, refreshes the live `all`
 * snapshot and fires onValueChange. The editors read their line back from field.value by id, so
 * they follow whatever list the field currently holds.
 */
package telriren.editors.chart.internal

import cinematic.MutableLive
import cinematic.internal.DEFAULT_HISTORY_CAPACITY
import cinematic.internal.MutableLiveImpl
import telriren.Document
import telriren.IdentityGenerator
import telriren.chart.ChartField
import telriren.chart.Line
import telriren.chart.Point
import telriren.chart.internal.LineImpl
import telriren.editors.chart.LineCollection
import telriren.editors.chart.LineEditor
import telriren.editors.event.EventTrigger
import telriren.events.ChangeEvent

@PublishedApi
internal class LineCollectionImpl(
    document: Document,
    val identity: IdentityGenerator,
    val field: ChartField,
    onChange: ((ChangeEvent) -> Unit)?,
    private val onValueChange: (() -> Unit)? = null,
) : EventTrigger<ChartField>(
    document,
    field,
    field.id,
    field.identifier,
    onChange
), LineCollection {
    /**
     * Lazy, so the first snapshot comes from all() on first access; value() then overwrites it
     * after every change.
     */
    override val all: MutableLive<List<LineEditor>> by lazy { MutableLiveImpl(all(), DEFAULT_HISTORY_CAPACITY) }

    private val cache: MutableMap<String, LineEditor> = mutableMapOf()

    override fun all(): List<LineEditor> = field.value.map { editor(it) }

    /**
     * Matches by id or by title, and the first match in list order wins.
     */
    private fun look(key: String): Line? =
        field.value.find { it.id == key || it.title == key }

    override fun find(key: String): LineEditor? =
        look(key)?.let { editor(it) }

    /**
     * Each editor's getLine searches field.value by id on every call, so after the line is removed
     * it yields null.
     */
    private fun editor(line: Line): LineEditor =
        cache.getOrPut(line.id) {
            LineEditorImpl(
                identity = identity,
                lineId = line.id,
                getLine = {
                    field.value.find { it.id == line.id }
                },
                onValueChange = { onValueChange?.invoke() }
            )
        }

    private fun value(newValue: List<Line>?) {
        // Compared before clear(), because clearing mutates field.value itself.
        if (newValue != field.value) {
            cache.clear()
        }
        field.value.clear()
        field.value.addAll(newValue ?: emptyList())
        all.value = all()
        onValueChange?.invoke()
    }

    override fun add(title: String, id: String?, description: String?): LineEditor {
        // A generated id is used only when the caller passes none.
        val newId = id ?: identity.generate()
        val newLine = LineImpl(
            mutableMapOf(
                "_id" to newId,
                "title" to title,
                "description" to description,
                "points" to mutableListOf<Point>(),
                "deleted" to false
            )
        )
        // A copy is needed because value() empties field.value before adding the new contents.
        val newValue = field.value.toMutableList()
        newValue.add(newLine)
        val editor = editor(newLine)
        value(newValue)
        return editor
    }

    override fun replaceAll(lines: List<Line>?) {
        value(lines)
    }

    override fun remove(key: String): Line? {
        // No match returns null without changing the field or notifying.
        val line = look(key) ?: return null
        val newValue = field.value.toMutableList()
        newValue.remove(line)
        value(newValue)
        return line
    }
}
