package telriren.editors.chart

import cinematic.Live
import telriren.chart.Line

/**
 * Manages all lines in a chart.
 * Provides methods to append, remove, and update lines.
 */
interface Lines {
    /**
     * Allows to update or track the state of the lines.
     *
     * As [Live], the Lines manager can be used with a Binding
     * to automatically update lines.
     *
     * @return Current lines state.
     */
    val state: Live<LinesState>
    
    /**
     * Returns a list of all lines in the chart.
     *
     * @return List of LineManager objects, potentially empty if there are no lines.
     */
    fun all(): List<LineManager>
    
    /**
     * Retrieves a line by its unique identifier.
     *
     * @param id The unique identifier of the line.
     */
    fun find(id: String): LineManager?
    
    /**
     * Adds a new line to the chart.
     *
     * @param title The title of the line.
     * @param description The description of the line.
     * @param id The id for the line.
     * @return LineManager of the added line.
     */
    fun append(
        title: String = "",
        id: String? = null,
        description: String? = null
    ): LineManager
    
    /**
     * Removes a line with the specified id.
     *
     * @param id The id of the line to be removed.
     * @return Deleted line if the id is valid, null otherwise.
     */
    fun remove(id: String): Line?
    
    /**
     * Replaces all lines in the chart with the given lines.
     *
     * @param lines The new list of lines, or null to only clear them.
     */
    fun replaceAll(lines: List<Line>?)
}
