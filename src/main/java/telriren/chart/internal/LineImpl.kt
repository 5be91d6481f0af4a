package telriren.chart.internal

import telriren.Mappable
import telriren.chart.Line
import telriren.chart.Point
import telriren.internal.AbstractMappable
import telriren.internal.MappedList

/**
 * A chart line over its map. Its "points" may arrive missing, as maps or as [Point]s; they are
 * kept as maps, behind one live list of points.
 */
class LineImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), Line {
    override val id: String get() = string("_id")

    override var title: String?
        get() = toMap()["title"] as? String
        set(value) { toMap()["title"] = value }

    override var description: String?
        get() = toMap()["description"] as? String
        set(value) { toMap()["description"] = value }

    override val points: MutableList<Point> by lazy {
        val current = toMap()["points"] as? List<*>
        val raw = current.orEmpty().mapTo(ArrayList<Any?>()) { (it as? Mappable)?.toMap() ?: it }
        if (current != null) toMap()["points"] = raw
        MappedList(raw, ::PointImpl) { toMap()["points"] = raw }
    }

    override val deleted: Boolean get() = boolean("deleted")
}
