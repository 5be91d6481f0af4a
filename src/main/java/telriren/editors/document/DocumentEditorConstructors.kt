package telriren.editors.document

import telriren.Document
import telriren.ErrorHandler
import telriren.IdentityGenerator
import telriren.editors.document.internal.DocumentEditorImpl
import telriren.events.ChangeEvent
import telriren.internal.DocumentImpl
import telriren.utils.toMap
import telriren.noOpErrorHandler
import telriren.parseDocument
import kotlinx.serialization.json.JsonObject
import wisdom.ResolutionResourceBuilder

/** Build a [DocumentEditor] from a parsed [Document]. */
public fun editorOf(
    document: Document,
    validateSchema: Boolean = true,
    identity: IdentityGenerator = IdentityGenerator.default,
    layout: LayoutConfig = LayoutConfig.convenientMobile(),
    functions: ((ResolutionResourceBuilder) -> Unit)? = null,
    onError: ErrorHandler = noOpErrorHandler,
    onChange: ((DocumentEditor, ChangeEvent) -> Unit)? = null
): DocumentEditor = DocumentEditorImpl(
    validateSchema = validateSchema,
    document = document,
    identity = identity,
    layout = layout,
    functions = functions,
    onError = onError,
    onChange = onChange,
)

/** Build a [DocumentEditor] from a [JsonObject]. */
public fun editorOf(
    json: JsonObject,
    validateSchema: Boolean = true,
    identity: IdentityGenerator = IdentityGenerator.default,
    layout: LayoutConfig = LayoutConfig.convenientMobile(),
    functions: ((ResolutionResourceBuilder) -> Unit)? = null,
    onError: ErrorHandler = noOpErrorHandler,
    onChange: ((DocumentEditor, ChangeEvent) -> Unit)? = null
): DocumentEditor = editorOf(
    document = DocumentImpl(json.toMap()),
    validateSchema = validateSchema,
    identity = identity,
    layout = layout,
    functions = functions,
    onError = onError,
    onChange = onChange,
)

/** Build a [DocumentEditor] from a plain `Map<String, Any?>`. */
public fun editorOf(
    map: Map<String, Any?>,
    validateSchema: Boolean = true,
    identity: IdentityGenerator = IdentityGenerator.default,
    layout: LayoutConfig = LayoutConfig.convenientMobile(),
    functions: ((ResolutionResourceBuilder) -> Unit)? = null,
    onError: ErrorHandler = noOpErrorHandler,
    onChange: ((DocumentEditor, ChangeEvent) -> Unit)? = null
): DocumentEditor = editorOf(
    document = DocumentImpl(map),
    validateSchema = validateSchema,
    identity = identity,
    layout = layout,
    functions = functions,
    onError = onError,
    onChange = onChange,
)

/** Build a [DocumentEditor] from a Telriren JSON [String]. */
public fun editorOf(
    json: String,
    validateSchema: Boolean = true,
    identity: IdentityGenerator = IdentityGenerator.default,
    layout: LayoutConfig = LayoutConfig.convenientMobile(),
    functions: ((ResolutionResourceBuilder) -> Unit)? = null,
    onError: ErrorHandler = noOpErrorHandler,
    onChange: ((DocumentEditor, ChangeEvent) -> Unit)? = null
): DocumentEditor = editorOf(
    document = parseDocument(json),
    validateSchema = validateSchema,
    identity = identity,
    layout = layout,
    functions = functions,
    onError = onError,
    onChange = onChange,
)
