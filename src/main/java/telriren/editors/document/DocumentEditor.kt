package telriren.editors.document

import cinematic.Live
import kotlinx.serialization.json.JsonObject
import telriren.Document
import telriren.Mappable
import telriren.Stage
import telriren.View
import telriren.collections.FieldCollection
import telriren.collections.PageCollection
import telriren.editors.event.EventCapture
import telriren.tools.validation.FieldsValidity

/**
 * Public contract of a Telriren document editor.
 *
 * A [DocumentEditor] exposes:
 *  - Lookup ([fields], [pages], [views]) and observation of edits ([error], [capturedEvents]).
 *  - Keyed property access via [set] and [get].
 *  - Validation: [validate] and [integrity].
 *  - Serialization: [toDocument] to produce a [telriren.Document], or [Mappable] to a plain map.
 *
 * @see editorOf for the construction factories.
 */
interface DocumentEditor : Mappable {

    /** Document identifier. */
    var id: String

    /** Document identifier string. */
    var identifier: String

    /** Last error surfaced by this editor. */
    val error: Live<telriren.Error?>

    /** All fields in the document. */
    val fields: FieldCollection

    /** All views in the document. */
    val views: List<View>

    /** All pages in the document. */
    val pages: PageCollection

    /** The document's [Stage]. */
    var stage: Stage

    /** Document display name. */
    var name: String

    /** History of events captured against this editor. */
    val capturedEvents: List<EventCapture>

    /** Write a property by key. */
    fun set(key: String, value: Any?)

    /** Read a property by key. */
    fun <R> get(key: String): R

    /** Run an integrity check on this editor. */
    @Deprecated("use validate() in favour of integrity()", ReplaceWith("validate()"))
    fun integrity(): FieldsValidity

    /** Resolve computed conditions on this editor. */
    fun resolveConditions()

    /** Convert this editor to its [Document] form. */
    fun toDocument(): Document

    /** The document as a [JsonObject]. */
    fun toJsonObject(): JsonObject

    /** The document as JSON text. */
    fun toJsonString(): String

    /** Run a validation pass on this editor. */
    fun validate(): FieldsValidity

    /** Whether [validate] checks collection fields. */
    var includeCollectionFieldsInValidation: Boolean

    /** Whether [init] has run. */
    fun isInitialized(): Boolean

    /** Builds every field editor once. */
    suspend fun init()

    /** Navigates to `page[/position[/row[/column]]]`. */
    fun goto(path: String, config: GotoConfig = GotoConfig.Default): NavResponse

    /** Navigates to [route]. */
    fun goto(route: Route, config: GotoConfig = GotoConfig.Default): NavResponse

    @Deprecated("Use goto(path, config) instead.", ReplaceWith("goto(path, GotoConfig(animate = animate))"))
    fun goto(path: String, animate: Boolean): NavResponse

    /** Where the last navigation scrolled to; null until then or once cleared. */
    val navigationTarget: Live<NavigationTarget?>

    /** Sets [navigationTarget] to null. */
    fun clearNavigationTarget()
}
