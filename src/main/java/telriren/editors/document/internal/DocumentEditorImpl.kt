/*
 * Wraps one Document as an editor: it exposes the document's metadata and raw keys, its page and
 * field collections, schema-error state, validation and route-based navigation. The page and field
 * collections and the formula state are all created lazily. The page collection reports layout,
 * hidden-state and flow changes back here, which drop the formula state, clear field caches or
 * re-resolve field conditions. Formulas read values through a resolution resource whose getter
 * goes through the current formula state, so a state dropped after a layout change is rebuilt on
 * the next token lookup. Navigation parses a path or route, moves the page collection, then
 * publishes a NavigationTarget for observers to scroll to and clear.
 */
package telriren.editors.document.internal

import cinematic.Live
import cinematic.MutableLive
import cinematic.internal.DEFAULT_HISTORY_CAPACITY
import cinematic.internal.MutableLiveImpl

import telriren.Document
import telriren.Error
import telriren.ErrorHandler
import telriren.IdentityGenerator
import telriren.Stage
import telriren.Type
import telriren.View
import telriren.collections.internal.FieldCollectionImpl
import telriren.collections.internal.PageCollectionImpl
import telriren.editors.collection.CollectionEditor
import telriren.editors.document.DocumentEditor
import telriren.editors.document.GotoConfig
import telriren.editors.document.LayoutConfig
import telriren.editors.document.NavResponse
import telriren.editors.document.NavigationTarget
import telriren.editors.document.Route
import telriren.editors.event.EventCapture
import telriren.editors.table.TableEditor
import telriren.editors.utils.indexMap
import telriren.events.ChangeEvent
import telriren.tools.validation.ComponentInvalid
import telriren.tools.validation.FieldsInvalid
import telriren.tools.validation.FieldsValid
import telriren.tools.validation.FieldsValidity
import telriren.tools.validation.Valid
import telriren.validation.validateSchema

import kotlinx.serialization.json.JsonObject

import wisdom.ResolutionResource
import wisdom.ResolutionResourceBuilder
import wisdom.resolutionResource

/**
 * The schema is checked once at construction when validateSchema is true; any error found makes
 * every later validate() call report invalid with empty lists.
 */
internal class DocumentEditorImpl(
    validateSchema: Boolean,
    private val document: Document,
    private val identity: IdentityGenerator,
    private val layout: LayoutConfig,
    private val functions: (ResolutionResourceBuilder.() -> Unit)?,
    private val onError: ErrorHandler,
    private val onChange: ((DocumentEditor, ChangeEvent) -> Unit)?,
) : DocumentEditor {

    /**
     * When false, validate() leaves out every field whose editor is a CollectionEditor.
     */
    override var includeCollectionFieldsInValidation: Boolean = true

    // Built on first use and dropped by [invalidateFormulaSystem]
    private var formulaSystemState: FormulaSystemState? = null

    /**
     * The standard libraries are included first and the caller's functions last, so the caller's
     * builder block runs after them against the same builder.
     */
    private val resource: ResolutionResource = resolutionResource {
        include(wisdom.std.core)
        include(wisdom.std.logic)
        include(wisdom.std.math)
        include(wisdom.std.string)
        include(wisdom.std.date)
        include(wisdom.std.arrays)

        // The getter looks up the state at each resolution, not once here, so tokens resolve
        // against a state rebuilt after invalidateFormulaSystem.
        getter { token ->
            getFormulaSystemState().resolver.resolve(token)
        }

        functions?.invoke(this)
    }

    /**
     * Creating the pages does not create the fields; the hidden-change callback goes through the
     * invalidateFieldCaches variable, so it stays a no-op until the fields exist.
     */
    override val pages: PageCollectionImpl by lazy {
        PageCollectionImpl(
            document = document,
            layout = layout,
            onLayoutChange = this::invalidateFormulaSystem,
            onHiddenChange = { invalidateFieldCaches() },
            onFlowChanged = this::resolveConditionsForFields,
            onChangeEvent = { event -> onChange?.invoke(this@DocumentEditorImpl, event) },
        )
    }

    /**
     * Clears the field collection caches.
     *
     * Does nothing until the field collection has been created, then delegates to
     * [FieldCollectionImpl.invalidateCaches].
     */
    private var invalidateFieldCaches: () -> Unit = {}

    /**
     * Building the fields reads pages, so the page collection is always created first; the library
     * and circular-field lambdas fetch the formula state on each call rather than capturing one
     * instance.
     */
    override val fields: FieldCollectionImpl by lazy {
        val fieldCollection = FieldCollectionImpl(
            document = document,
            pages = pages,
            identity = identity,
            resource = resource,
            libraryProvider = { getFormulaSystemState().library },
            onChangeEvent = { event -> onChange?.invoke(this@DocumentEditorImpl, event) },
            circularFieldsProvider = {
                getFormulaSystemState().circularDependencyResult.circularFields
            },
        )
        // Swapping in the real cache clear here works because the pages callback wraps the
        // variable in a lambda and reads it at call time; passing the variable itself would have
        // captured the initial no-op.
        invalidateFieldCaches = { fieldCollection.invalidateCaches() }
        fieldCollection
    }

    /**
     * Declared as a read-only List, but the instance is a mutable list.
     */
    override val capturedEvents: List<EventCapture> = mutableListOf()

    /**
     * Declared before the init block because initializers run in source order, and the init block
     * writes a schema error here.
     */
    private val _error: MutableLive<Error?> = MutableLiveImpl(null, DEFAULT_HISTORY_CAPACITY)
    override val error: Live<Error?> = _error

    private var _isInitialized: Boolean = false

    init {
        if (validateSchema) {
            document.validateSchema()?.let { error ->
                _error.value = error
                // The error is both stored for observers and passed to the handler; construction
                // still completes.
                onError.onError(error)
            }
        }
    }

    override val views: List<View> by lazy { document.files.flatMap { it.views } }

    override fun isInitialized() = _isInitialized
    /**
     * Forcing all field editors to be built is the only work done; the flag makes repeat calls
     * return at once.
     */
    override suspend fun init() {
        if (_isInitialized) return
        fields.all()
        _isInitialized = true
    }

    /**
     * A document without a stage reads as draft, but the setter writes the value straight through.
     */
    override var stage: Stage
        get() = document.stage ?: Stage.draft
        set(value) {
            document.stage = value
        }
    override var name: String
        get() = document.name
        set(value) {
            document.name = value
        }
    override var id: String
        get() = document.id
        set(value) {
            document.id = value
        }
    override var identifier: String
        get() = document.identifier
        set(value) {
            document.identifier = value
        }

    override fun set(key: String, value: Any?) {
        document[key] = value
    }

    override fun <R> get(key: String): R {
        return document[key]
    }

    override fun toMap(): MutableMap<String, Any?> {
        return document.toMap()
    }

    override fun validate(): FieldsValidity {
        if (error.value != null) {
            return FieldsInvalid(emptyList(), emptyList(), emptyList())
        }

        // Only fields on pages that are not hidden, and not hidden themselves, are validated.
        val visiblePages = pages.pages.filter { !it.hidden }
        val fieldEditors = visiblePages.flatMap { page ->
            fields.getNonHiddenFieldFrom(page)
        }.filter { editor ->
            if (editor is CollectionEditor && !includeCollectionFieldsInValidation) return@filter false
            true
        }

        // Keyed by editor id; if two editors share an id, the later one replaces the earlier while
        // the key keeps its first place.
        val fieldComponents = fieldEditors.associateBy { editor -> editor.id }

        val position = indexMap(fieldComponents.keys)
        // Results are put back in the order of their component ids among the collected keys, since
        // the validity objects carry the component that made them.
        val result = fieldComponents.values
            .map { editor -> editor.validate() }
            .sortedBy { validity -> position[validity.component.id] }

        val valid = result.filterIsInstance<Valid>()
        // No fields at all counts as valid, since zero Valid results equals zero results.
        if (valid.size == result.size) {
            return FieldsValid(valid)
        }
        @Suppress("UNCHECKED_CAST")
        val invalid = (result - valid.toSet()) as List<ComponentInvalid>
        return FieldsInvalid(result, invalid, valid)
    }

    private fun getFormulaSystemState(): FormulaSystemState {
        val state = formulaSystemState
        if (state != null) return state

        // Built from the whole document each time the cache is empty.
        val newState = FormulaSystemState(document)

        formulaSystemState = newState
        return newState
    }

    /**
     * Drops the cached formula system so that it is rebuilt on next use.
     * Called by the page collection when its layout changes.
     */
    private fun invalidateFormulaSystem() {
        formulaSystemState = null
    }

    /**
     * Resolves the conditions of the given fields.
     * Called by the page collection when the flow of fields changes.
     */
    private fun resolveConditionsForFields(fieldIds: List<String>) {
        // Ids with no matching field editor are skipped.
        for (fieldId in fieldIds) {
            fields.find(fieldId)?.resolveConditions()
        }
    }

    /**
     * Every field is resolved before the pages.
     */
    override fun resolveConditions() {
        fields.all().forEach { field ->
            field.resolveConditions()
        }
        pages.resolveConditions()
    }

    @Deprecated("use validate() in favour of integrity()")
    @Suppress("DEPRECATION")
    override fun integrity(): FieldsValidity {
        return validate()
    }

    override fun toDocument(): Document = document
    override fun toJsonObject(): JsonObject = document.toJsonObject()
    override fun toJsonString(): String = document.toJsonString()

    override fun goto(path: String, config: GotoConfig): NavResponse {
        // Example: " p1/f2 " trims and splits to two parts and becomes a FieldRoute; an empty path
        // gives one blank part and fails, and "p1//f2" fails for the same reason.
        val parts = path.trim().split("/")
        if (parts.any { it.isBlank() }) return NavResponse.Failure
        val route = when (parts.size) {
            1 -> Route.PageRoute(parts[0])
            2 -> Route.FieldRoute(parts[0], parts[1])
            3 -> Route.RowRoute(parts[0], parts[1], parts[2])
            // Four parts add a column id to the row route; five or more parts fail.
            4 -> Route.RowRoute(parts[0], parts[1], parts[2], parts[3])
            else -> return NavResponse.Failure
        }
        return goto(route, config)
    }

    override fun goto(route: Route, config: GotoConfig): NavResponse {
        return when (route) {
            is Route.PageRoute -> gotoPage(route, config)
            is Route.FieldRoute -> gotoField(route, config)
            is Route.RowRoute -> gotoRow(route, config)
        }
    }

    @Deprecated(
        "Use goto(path, config) instead. Animation can be controlled via GotoConfig.",
        ReplaceWith("goto(path, GotoConfig(animate = animate))")
    )
    override fun goto(path: String, animate: Boolean): NavResponse {
        return goto(path, GotoConfig(animate = animate))
    }

    private val _navigationTarget: MutableLive<NavigationTarget?> = MutableLiveImpl(null, DEFAULT_HISTORY_CAPACITY)
    override val navigationTarget: Live<NavigationTarget?> = _navigationTarget

    override fun clearNavigationTarget() {
        _navigationTarget.value = null
    }

    private fun gotoPage(route: Route.PageRoute, config: GotoConfig): NavResponse {
        // An unknown or hidden page fails before the page collection is moved.
        val pageEditor = pages.find(route.pageId) ?: return NavResponse.Failure
        val page = pageEditor.page
        if (page.hidden) return NavResponse.Failure

        // Page navigation always scrolls to the top.
        pages.navigate(page)
        _navigationTarget.value = NavigationTarget(
            scrollToFieldIndex = 0,
            animate = config.animate,
            focus = config.focus,
        )
        return NavResponse.Success
    }

    private fun gotoField(route: Route.FieldRoute, config: GotoConfig): NavResponse {
        val pageEditor = pages.find(route.pageId) ?: return NavResponse.Failure
        val page = pageEditor.page
        if (page.hidden) return NavResponse.Failure

        // The page is navigated before the field is checked, so a failure below still leaves the
        // page changed and resets the target to index 0.
        pages.navigate(page)

        val position = page.positions.firstOrNull {
            it.id == route.fieldPositionId
        } ?: run {
            _navigationTarget.value = NavigationTarget(
                scrollToFieldIndex = 0,
                animate = config.animate,
                focus = config.focus,
            )
            return NavResponse.Failure
        }

        val field = document.fields.find { it.id == position.field }
        // Hidden fields, file fields and fields of unknown type cannot be navigated to.
        if (field == null
            || field.hidden
            || field.type == Type.file
            || field.type is Type.unknown
        ) {
            _navigationTarget.value = NavigationTarget(
                scrollToFieldIndex = 0,
                animate = config.animate,
                focus = config.focus,
            )
            return NavResponse.Failure
        }

        val fieldsInPage = fields.from(page.id)
        val fieldIndex = fieldsInPage.indexOfFirst { it.id == field.id }
        // A field missing from the page's editors falls back to the top, yet the call still
        // succeeds.
        val safeIndex = if (fieldIndex >= 0) fieldIndex else 0

        _navigationTarget.value = NavigationTarget(
            scrollToFieldIndex = safeIndex,
            animate = config.animate,
            focus = config.focus,
        )
        return NavResponse.Success
    }

    private fun gotoRow(route: Route.RowRoute, config: GotoConfig): NavResponse {
        val pageEditor = pages.find(route.pageId) ?: return NavResponse.Failure
        val page = pageEditor.page
        if (page.hidden) return NavResponse.Failure

        pages.navigate(page)

        val position = page.positions.firstOrNull {
            it.id == route.fieldPositionId
        }
        // A missing position and a missing field are handled together by the null check below.
        val field = position?.let { pos -> document.fields.find { it.id == pos.field } }
        if (field == null
            || field.hidden
            || field.type == Type.file
            || field.type is Type.unknown
        ) {
            _navigationTarget.value = NavigationTarget(
                scrollToFieldIndex = 0,
                animate = config.animate,
                focus = config.focus,
            )
            return NavResponse.Failure
        }

        val fieldsInPage = fields.from(page.id)
        val fieldIndex = fieldsInPage.indexOfFirst { it.id == field.id }
        val safeIndex = if (fieldIndex >= 0) fieldIndex else 0
        // A field with no editor on the page gives null here, which takes the else branch and
        // fails.
        val fieldEditor = fieldsInPage.getOrNull(fieldIndex)

        // Table and collection editors get the target set first, then handle the row and column
        // themselves and decide the response.
        when (fieldEditor) {
            is TableEditor -> {
                _navigationTarget.value = NavigationTarget(
                    scrollToFieldIndex = safeIndex,
                    animate = config.animate,
                    focus = config.focus,
                )
                return fieldEditor.goto(route.rowId, route.columnId, config)
            }
            is CollectionEditor -> {
                _navigationTarget.value = NavigationTarget(
                    scrollToFieldIndex = safeIndex,
                    animate = config.animate,
                    focus = config.focus,
                )
                return fieldEditor.goto(route.rowId, route.columnId, config)
            }
            else -> {
                // Any other editor type cannot hold rows, so the page is shown at the field but
                // the call fails.
                _navigationTarget.value = NavigationTarget(
                    scrollToFieldIndex = safeIndex,
                    animate = config.animate,
                    focus = config.focus,
                )
                return NavResponse.Failure
            }
        }
    }
}
