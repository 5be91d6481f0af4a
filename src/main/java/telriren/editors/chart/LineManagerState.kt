package telriren.editors.chart

/**
 * Represents the state of a LineManager.
 */
interface LineManagerState {
    /**
     * The title of the line.
     */
    val title: String
    
    /**
     * The description of the line.
     */
    val description: String?
    
    /**
     * The number of points in the line.
     */
    val pointCount: Int
}
