package telriren.editors.chart

import cinematic.Live
import telriren.chart.Line

/**
 * Allows editing and updating a single line in the chart.
 */
interface LineManager {
    /**
     * The id of the line.
     */
    val id: String
    
    /**
     * Allows to update or track the live state of the line.
     *
     * As [cinematic.Live], the Line manager can be used with a Binding
     * to automatically update the title.
     *
     * @return Current line state.
     */
    val state: Live<LineManagerState>
    
    /**
     * Allows to manage points of the line.
     */
    val points: Points
    
    /**
     * Allows setting title of a line.
     *
     * @param value Provides the title to be set.
     */
    fun title(value: String)
    
    /**
     * Retrieves title of a line.
     */
    fun title(): String
    
    /**
     * Allows setting description of a line.
     *
     * @param value Provides the description to be set.
     */
    fun description(value: String?)
    
    /**
     * Retrieves description of a line.
     */
    fun description(): String?
    
    /**
     * Provides the internal line object.
     *
     * Not a stable interface, use only when absolutely necessary.
     */
    val line: Line
}
