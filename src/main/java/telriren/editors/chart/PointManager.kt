package telriren.editors.chart

import telriren.chart.Point

/**
 * Allows editing and updating a single point in the line.
 */
interface PointManager {
    /**
     * The id of the point.
     */
    val id: String
    
    /**
     * Allows setting label of a point.
     */
    fun label(value: String)
    /**
     * Retrieves the current label of a point.
     */
    fun label(): String
    
    /**
     * Allows setting x value of the point.
     */
    fun x(value: Double)
    /**
     * Retrieves x value of the point.
     */
    fun x(): Double
    
    /**
     * Allows setting y value of the point.
     */
    fun y(value: Double)
    /**
     * Retrieves y value of the point.
     */
    fun y(): Double
    
    /**
     * Provides the internal point object.
     *
     * Not a stable interface, use only when absolutely necessary.
     */
    val point: Point
}
