/*
 * Edits one chart line that is resolved through getLine on every access, so each read and write
 * hits whichever line currently has lineId. Setters mutate that line in place and then fire
 * onValueChange. Points are wrapped in new PointEditorImpl objects on every call, and each of them
 * shares the same callback.
 */
package telriren.editors.chart.internal

import telriren.IdentityGenerator
import telriren.chart.Line
import telriren.chart.Point
import telriren.chart.internal.LineImpl
import telriren.chart.internal.PointImpl
import telriren.editors.chart.LineEditor
import telriren.editors.chart.PointEditor

@PublishedApi
internal class LineEditorImpl(
    private val identity: IdentityGenerator,
    private val lineId: String,
    private val getLine: () -> Line?,
    private val onValueChange: (() -> Unit)? = null,
) : LineEditor {

    /**
     * Built once, with its own generated id, and used whenever getLine returns null. Edits made in
     * that case land on this detached line.
     */
    private val emptyLine: Line = LineImpl(
        mutableMapOf(
            "_id" to identity.generate(),
            "title" to "",
            "description" to null,
            "points" to mutableListOf<Point>(),
            "deleted" to false
        )
    )

    override val line: Line
        get() = getLine() ?: emptyLine

    override fun title(value: String) {
        line.title = value
        onValueChange?.invoke()
    }

    /**
     * A null title reads as "".
     */
    override fun title(): String = line.title ?: ""

    override fun description(value: String?) {
        line.description = value
        onValueChange?.invoke()
    }

    override fun description(): String? = line.description

    /**
     * New wrappers are created on each call and are not cached.
     */
    override fun points(): List<PointEditor> =
        line.points.map { PointEditorImpl(point = it, onValueChange = onValueChange) }

    private fun look(key: String): Point? =
        line.points.find { it.id == key || it.label == key }

    override fun find(key: String): PointEditor? =
        look(key)?.let { PointEditorImpl(point = it, onValueChange = onValueChange) }

    override fun point(p: Point): PointEditor =
        PointEditorImpl(point = p, onValueChange = onValueChange)

    override fun add(): PointEditor {
        // Resolved once, so the size check and the append act on the same line object.
        val currentLine = line
        // Numbers from the current count, so a line with 2 points gives "Point 3".
        val defaultLabel = "Point ${currentLine.points.size + 1}"
        val newPoint: Point = PointImpl(
            mutableMapOf(
                "_id" to identity.generate(),
                "label" to defaultLabel,
                "x" to 0.0,
                "y" to 0.0
            )
        )
        currentLine.points.add(newPoint)
        onValueChange?.invoke()
        return PointEditorImpl(point = newPoint, onValueChange = onValueChange)
    }

    override fun remove(key: String): Point? {
        val currentLine = line
        // A point matches by id or label, and the first one wins.
        val point = look(key) ?: return null
        currentLine.points.remove(point)
        onValueChange?.invoke()
        return point
    }
}
