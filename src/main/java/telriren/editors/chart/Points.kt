package telriren.editors.chart

import cinematic.Live
import telriren.chart.Point

/**
 * Allows managing and editing all points of a line.
 */
interface Points {
    /**
     * Allows to update or track the state of the points.
     *
     * As [Live], the Points manager can be used with a Binding
     * to automatically update points.
     *
     * @return Current points state.
     */
    val state: Live<PointsState>
    
    /**
     * Returns a list of all points in the line.
     *
     * @return List of PointManager objects, potentially empty if there are no points.
     */
    fun all(): List<PointManager>
    
    /**
     * Retrieves a point by its unique identifier.
     *
     * @param id The unique identifier of the point.
     * @return PointManager of the point.
     */
    fun find(id: String): PointManager?
    
    /**
     * Retrieves a point by its object.
     *
     * @param point The point to get the manager for.
     * @return PointManager of the point.
     */
    fun manager(point: Point): PointManager
    
    /**
     * Adds a new point to the line.
     *
     * @param label The label of the point.
     * @param x The x value of the point.
     * @param y The y value of the point.
     * @return PointManager for the added point.
     */
    fun append(
        label: String = "",
        x: Double = 0.0,
        y: Double = 0.0
    ): PointManager
    
    /**
     * Deletes a point identified by the provided id.
     *
     * @param id The unique identifier of the point.
     * @return Deleted point if the id is valid, null otherwise.
     */
    fun remove(id: String): Point?
}
