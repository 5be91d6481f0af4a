/*
 * Edits a chart field by exposing its lines and two axes, keeping a live state of validity and
 * visibility, and filling the lines from the component's formulas when it is built. Line edits go
 * through the lines collection, whose callback reports the chart map, refreshes validity, resolves
 * conditions and updates dependents, in that order. Axis edits write into the component's map and
 * report the same keys, but do not revalidate.
 */
package telriren.editors.chart.internal

import cinematic.MutableLive
import cinematic.internal.DEFAULT_HISTORY_CAPACITY
import cinematic.internal.MutableLiveImpl
import telriren.Document
import telriren.IdentityGenerator
import telriren.chart.Axis
import telriren.chart.ChartField
import telriren.chart.Line
import telriren.chart.internal.LineImpl
import telriren.collections.PageCollection
import telriren.editors.chart.ChartEditor
import telriren.editors.chart.LineCollection
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractComponentEditor
import telriren.editors.table.HiddenReason
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.tools.validation.ComponentInvalid
import telriren.tools.validation.ComponentValid
import telriren.tools.validation.ComponentValidity
import telriren.tools.visibility.Visibility
import wisdom.ResolutionResource
import wisdom.ast.Library

internal class ChartEditorImpl(
    override val component: ChartField,
    dependents: () -> List<ComponentEditor>,
    resolver: ResolutionResource,
    library: Library? = null,
    document: Document,
    private val identity: IdentityGenerator,
    pages: PageCollection,
    onChange: ((ChangeEvent) -> Unit)?,
    onValidate: (ComponentValidity) -> Unit = {},
    dispatcher: EventDispatcher? = null,
) : AbstractComponentEditor(
    document = document,
    pages = pages,
    component = component,
    onValidate = onValidate,
    onChange = onChange,
    identifier = component.identifier,
    dispatcher = dispatcher,
    dependents = dependents,
    resolver = resolver,
    library = library,
),
    ChartEditor {

    // The callback sends raw component values, so unset titles and bounds are reported as null,
    // unlike in the axes callback.
    override val lines: LineCollection =
        LineCollectionImpl(document, identity, component, onChange) {
            notifyChange(mapOf("value" to component.value, "xTitle" to component.xTitle, "yTitle" to component.yTitle, "xMin" to component.xMin, "xMax" to component.xMax, "yMin" to component.yMin, "yMax" to component.yMax))
            // Validity is recomputed after every line change, so a required chart whose lines lose
            // all their points turns invalid here.
            state.value = state.value.copy(validity = validate())
            resolveConditions()
            updateDependentsValues()
        }

    // Created on first access, which may come from the lines callback during the init formula
    // pass, and computes validity at that moment.
    override val state: MutableLive<ChartEditorStateImpl> by lazy {
        val visibility = if (component.hidden) Visibility.Hidden else Visibility.Visible
        MutableLiveImpl(
            ChartEditorStateImpl(
                validity = validate(),
                visibility = visibility,
            ),
            DEFAULT_HISTORY_CAPACITY,
        )
    }

    override val axes: AxesEditorImpl by lazy {
        // Getters fall back to an empty label, min 0.0 and max 100.0 when the component has no
        // value, and setters write the raw key through component.toMap().
        val xAxis = object : Axis {
            override var label: String
                get() = component.xTitle ?: ""
                set(value) { component.toMap()["xTitle"] = value }
            override var min: Double
                get() = component.xMin ?: 0.0
                set(value) { component.toMap()["xMin"] = value }
            override var max: Double
                get() = component.xMax ?: 100.0
                set(value) { component.toMap()["xMax"] = value }
        }
        val yAxis = object : Axis {
            override var label: String
                get() = component.yTitle ?: ""
                set(value) { component.toMap()["yTitle"] = value }
            override var min: Double
                get() = component.yMin ?: 0.0
                set(value) { component.toMap()["yMin"] = value }
            override var max: Double
                get() = component.yMax ?: 100.0
                set(value) { component.toMap()["yMax"] = value }
        }
        // Reports values through the axis getters, so an unset xMax is sent as 100.0, and it only
        // notifies, with no revalidation or condition pass.
        AxesEditorImpl(xAxis, yAxis) {
            notifyChange(mapOf("value" to component.value, "xTitle" to xAxis.label, "yTitle" to yAxis.label, "xMin" to xAxis.min, "xMax" to xAxis.max, "yMin" to yAxis.min, "yMax" to yAxis.max))
        }
    }

    // Runs after all property initializers, so lines already exists when applyFormula calls
    // value().
    init { applyFormula() }

    override fun applyFormula() {
        // With no formulas the lines stay as loaded, and a formula result that is not a list also
        // leaves them untouched.
        val computedLines = if (component.formulas.isNotEmpty()) {
            linesFrom(formulaResult())
        } else null
        if (computedLines != null) value(computedLines)
    }

    // replaceAll already reports the chart map through the lines callback.
    fun value(newValue: List<Line>?) {
        lines.replaceAll(newValue)
        // Runs once replaceAll returns, so conditions and dependents see the new lines.
        resolveConditions()
        updateDependentsValues()
    }

    override fun setHiddenTo(value: Boolean, reason: HiddenReason, liveUpdate: Boolean) {
        setHidden(value)
        // Only visibility changes in state, and the stored validity is kept.
        state.value = state.value.copy(visibility = if (value) Visibility.Hidden else Visibility.Visible)
    }

    override fun validate(): ComponentValidity {
        return if (component.required) {
            // Passes only if some line has at least one point, so two lines with empty point lists
            // still fail.
            if (component.value.isNotEmpty() && component.value.any { it.points.isNotEmpty() }) {
                ComponentValid.empty(component, page.id)
            } else {
                ComponentInvalid(
                    component = component,
                    pageID = page.id,
                    messages = listOf("Component ${component.title} is required")
                )
            }
        } else {
            ComponentValid.empty(component, page.id)
        }
    }

    // Turns a formula result into lines; raw maps get ids generated for the line and its points where missing.
    internal fun linesFrom(result: Any?): MutableList<Line>? {
        // Null or any non-list result gives null.
        val list = result as? List<*> ?: return null
        // An empty list also passes, so it returns an empty list and clears the lines.
        return if (list.all { it is Line }) {
            @Suppress("UNCHECKED_CAST")
            (list as List<Line>).toMutableList()
        } else {
            // Mixed lists keep Line items, convert maps and drop everything else, so [line,
            // {points:[{x:1}]}, 5] yields two lines.
            list.mapNotNull { item ->
                when (item) {
                    is Line -> item
                    is Map<*, *> -> {
                        @Suppress("UNCHECKED_CAST")
                        val map = item as MutableMap<String, Any?>
                        val rawPoints = map["points"] as? List<*>
                        val points = rawPoints?.map { rawPoint ->
                            @Suppress("UNCHECKED_CAST")
                            val point = (rawPoint as? MutableMap<String, Any?>) ?: mutableMapOf()
                            if (!point.containsKey("_id")) {
                                point["_id"] = identity.generate()
                            }
                            point
                        }?.toMutableList()
                        // The incoming map is changed in place, and with no points key, points is
                        // stored as null.
                        map["points"] = points
                        if (!map.containsKey("_id")) {
                            map["_id"] = identity.generate()
                        }
                        LineImpl(map)
                    }
                    else -> null
                }
            }.toMutableList()
        }
    }
}
