package telriren.editors.chart

/**
 * Represents the state of Points within a Line.
 */
interface PointsState {
    /**
     * The list of point managers.
     */
    val all: List<PointManager>
}
