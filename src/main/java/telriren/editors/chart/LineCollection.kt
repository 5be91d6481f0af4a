package telriren.editors.chart

import cinematic.Live
import telriren.chart.Line

/**
 * The lines of a chart, found by id or title.
 */
interface LineCollection {
    val all: Live<List<LineEditor>>

    fun all(): List<LineEditor>

    fun find(key: String): LineEditor?

    /** Adds a line without points; a null id is generated. */
    fun add(title: String, id: String?, description: String?): LineEditor

    /** Replaces every line; null clears them. */
    fun replaceAll(lines: List<Line>?)

    fun remove(key: String): Line?
}
