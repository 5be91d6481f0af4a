/*
 * Immutable snapshot of a chart editor's validity and visibility, replaced by copy() whenever
 * either changes.
 */
package telriren.editors.chart.internal

import telriren.editors.chart.ChartEditorState
import telriren.tools.validation.ComponentValidity
import telriren.tools.visibility.Visibility

data class ChartEditorStateImpl(
    override val validity: ComponentValidity,
    override val visibility: Visibility = Visibility.Visible,
) : ChartEditorState
