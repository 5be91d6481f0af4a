package telriren.editors.chart

/**
 * Represents the state of Lines.
 */
interface LinesState {
    /**
     * The list of line managers.
     */
    val all: List<LineManager>
}
