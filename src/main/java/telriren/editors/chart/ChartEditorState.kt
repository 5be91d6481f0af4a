package telriren.editors.chart

import telriren.tools.validation.ComponentValidityState
import telriren.tools.visibility.VisibilityState

/**
 * The state of a chart editor: its validity and visibility.
 */
interface ChartEditorState : ComponentValidityState, VisibilityState
