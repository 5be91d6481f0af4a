package telriren.chart

import telriren.Mappable

/**
 * A line of a chart: "_id", "title", "description", "points" and "deleted".
 */
interface Line : Mappable {
    val id: String
    var title: String?
    var description: String?
    val points: MutableList<Point>
    val deleted: Boolean
}
