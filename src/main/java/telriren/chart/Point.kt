package telriren.chart

import telriren.Mappable

/**
 * A point of a chart line: "_id", "label", "x" and "y" (0.0 when missing).
 */
interface Point : Mappable {
    val id: String
    var label: String?
    var x: Double
    var y: Double
}
