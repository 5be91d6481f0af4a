package telriren.editors.chart

/**
 * Edits one point of a chart line, through the members of [PointManager].
 */
interface PointEditor : PointManager
