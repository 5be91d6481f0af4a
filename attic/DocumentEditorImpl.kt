/*
 * Wraps a Document behind the DocumentEditor interface, exposing its pages, fields, metadata and a
 * validation pass. Formula support is built in a chain: cycle detection feeds the resolver, the
 * resolver feeds the resolution resource, and the cycle result also filters which field formulas
 * go into the parsed Library. These pieces, with the page collection and a change callback, are
 * handed to the field collection. Schema validation can run at construction and stores its error
 * in a live value, which makes validate return an invalid result.
 */
package telriren.editors.document

import cinematic.Live
import cinematic.MutableLive
import cinematic.internal.DEFAULT_HISTORY_CAPACITY
import cinematic.internal.MutableLiveImpl

import telriren.Document
import telriren.ErrorHandler
import telriren.IdentityGenerator
import telriren.Stage
import telriren.View
import telriren.collections.internal.FieldCollectionImpl
import telriren.collections.internal.PageCollectionImpl
import telriren.editors.event.EventCapture
import telriren.editors.resolver.MapBasedJoyDocResolver
import telriren.editors.utils.indexMap
import telriren.events.ChangeEvent
import telriren.tools.validation.ComponentInvalid
import telriren.tools.validation.ComponentValid
import telriren.tools.validation.FieldsInvalid
import telriren.tools.validation.FieldsValid
import telriren.tools.validation.FieldsValidity
import telriren.tools.validation.Valid

import kotlinx.serialization.json.JsonObject

import wisdom.ResolutionResourceBuilder
import wisdom.ResolutionResource
import wisdom.ast.Library
import wisdom.std.arrays
import wisdom.std.core
import wisdom.std.date
import wisdom.std.logic
import wisdom.std.math
import wisdom.parser
import wisdom.resolutionResource
import wisdom.std.string

class DocumentEditorImpl(
    validateSchema: Boolean,
    private val document: Document,
    private val identity: IdentityGenerator,
    private val layout: LayoutConfig,
    private val functions: ((ResolutionResourceBuilder) -> Unit)?,
    private val onError: ErrorHandler,
    private val onChange: ((DocumentEditor, ChangeEvent) -> Unit)?
) : DocumentEditor {
    private val circularDependencyDetector by lazy {
        CircularDependencyDetector(document)
    }

    private val circularDependencyResult by lazy {
        circularDependencyDetector.detectCircularDependencies()

    }

    private val resolver by lazy {
        MapBasedJoyDocResolver(
            document,
            circularDependencyResult.circularFields
        )
    }

    /**
     * Creating the bound reference resolver::resolve reads resolver, so the resolver and cycle
     * detection are forced whenever this builder block runs. Caller-supplied functions are applied
     * to the same builder after the standard includes.
     */
    private val resource: ResolutionResource = resolutionResource {
        include(core)
        include(logic)
        include(math)
        include(string)
        include(date)
        include(arrays)
        getter(resolver::resolve)
        functions?.invoke(this)
    }

    private val library: Library? by lazy {
        // Formulas can be found by desc or by id; with plus, an id entry replaces a desc entry
        // that has the same key. associateBy keeps the last formula when two share a desc or an
        // id.
        val descMap = document.formulas.associateBy { it.desc }.mapValues { it.value.expression }
        val idMap = document.formulas.associateBy { it.id }.mapValues { it.value.expression }
        val formulaLookup = descMap + idMap

        // Fields in a detected cycle and fields without formulas are skipped, and only each
        // field's first formula is used. If that formula's reference is not in the lookup, the
        // field is dropped without a report.
        val codes = document
            .fields
            .asSequence()
            .filter { field ->
                !circularDependencyResult.circularFields.contains(field.id) && field.formulas.isNotEmpty()
            }
            .mapNotNull { field ->
                val formulaApp = field.formulas.first()
                formulaLookup[formulaApp.formula]?.let {
                    field.id to it
                }
            }
            .toMap()
        // A formula that fails to parse is left out and reported to onError; the others still
        // compile.
        Library(codes.mapNotNull { (fieldId, code) ->
            try {
                fieldId to parser.parse(code)
            } catch (e: Exception) {
                onError.onError(telriren.Error("Formula of $fieldId does not parse: ${e.message}"))
                null
            }
        }.toMap())
    }

    /**
     * Reading fields also forces pages, since both are passed in; the change callback passes this
     * editor as the source.
     */
    override val fields: FieldCollectionImpl by lazy {
        FieldCollectionImpl(
            document,
            pages,
            identity,
            resource,
            library,
            { change -> onChange?.invoke(this@DocumentEditorImpl, change) },
            circularDependencyResult.circularFields
        )
    }

    override val pages: PageCollectionImpl by lazy {
        PageCollectionImpl(document, layout)
    }

    /**
     * Typed as a read-only List even though it is created as a mutable list.
     */
    override val capturedEvents: List<EventCapture> = mutableListOf()

    private val _error: MutableLive<telriren.Error?> = MutableLiveImpl(null, DEFAULT_HISTORY_CAPACITY)

    override val error: Live<telriren.Error?> = _error

    /**
     * Computed once on first access, so files or views added to the document later are not
     * reflected.
     */
    override val views: List<View> by lazy {
        document.files.flatMap { it.views }
    }

    /**
     * A document with no stage reads as draft; the getter does not write that default back.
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
        document.set(key, value)
    }

    /**
     * The cast to R is unchecked, so a wrong type shows up only where the value is used.
     */
    override fun <R> get(key: String): R {
        return document.get(key) as R
    }

    override fun toMap(): Map<String, Any> = document.toMap()

    override fun integrity(): FieldsValidity {
        TODO("Not yet implemented")
    }

    override fun resolveConditions() {
        TODO("Not yet implemented")
    }

    /**
     * Returns the same instance the editor changes, not a copy.
     */
    override fun toDocument(): Document = document

    fun toJsonObject(): JsonObject = document.toJsonObject()

    fun toJsonString(): String = document.toJsonString()

    override fun validate(): FieldsValidity {
        // A schema error found at construction makes every validation fail without checking any
        // field.
        if (error.value != null) {
            return FieldsInvalid.empty()
        }

        // test visible fields
        val components = pages.pages
            .filter { !it.hidden }
            .flatMap { fields.getNonHiddenFieldFrom(it) }
            .associateBy { it.id }
        val sorter = components.keys.indexMap()
        val all = components.values
            .map { it.validate() }
            .sortedBy { sorter[it.component.id] }
        val valid = all
            .filter { it is Valid }
            .sortedBy { sorter[it.component.id] }
        // With no visible fields both lists are empty, so the result is FieldsValid. With 3
        // components where 2 are valid, the result is FieldsInvalid holding all 3, the 1 invalid
        // and the 2 valid.
        return when {
            valid.size == all.size -> {
                FieldsValid(valid)
            }

            else -> {
                FieldsInvalid(all, all.minus(valid) as List<ComponentInvalid>, valid as List<ComponentValid>)
            }
        }
    }

    /**
     * Placed after all property declarations, so _error is already initialized when a schema error
     * is stored.
     */
    init {
        if (validateSchema) {
            telriren.validation.validateSchema(document)?.let { error ->
                _error.value = error
                // The error is stored before the handler runs, so a handler that reads error
                // already sees it.
                onError.onError(error)
            }
        }

    }
}
