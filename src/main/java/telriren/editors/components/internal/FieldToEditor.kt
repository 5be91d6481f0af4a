/*
 * Builds the editor component for a field and memoizes it in the caller-supplied map under the
 * field's id, so repeated calls for the same id return the same editor instance. On a cache miss,
 * it decides which library the editor receives, then picks an editor implementation by the field's
 * runtime type. Every branch receives the same document, pages, change callback, dispatcher,
 * dependents supplier and resolver. Table, collection, chart, image and file editors also get the
 * identity generator, and dropdown and multi-select editors also get the field's options. Because
 * the cache is keyed only by id, the caller owns the map and decides when entries are cleared.
 */
package telriren.editors.components.internal

import telriren.Document
import telriren.Field
import telriren.IdentityGenerator
import telriren.barcode.BarcodeField
import telriren.block.BlockField
import telriren.chart.ChartField
import telriren.collection.CollectionField
import telriren.collections.PageCollection
import telriren.date.DateField
import telriren.dropdown.DropdownField
import telriren.editors.barcode.BarcodeEditorImpl
import telriren.editors.block.BlockEditorImpl
import telriren.editors.chart.internal.ChartEditorImpl
import telriren.editors.collection.internal.CollectionEditorImpl
import telriren.editors.components.ComponentEditor
import telriren.editors.date.internal.DateEditorImpl
import telriren.editors.dropdown.internal.DropdownEditorImpl
import telriren.editors.file.internal.FileEditorImpl
import telriren.editors.image.ImageEditorImpl
import telriren.editors.multi_select.internal.MultiSelectEditorImpl
import telriren.editors.number.internal.NumberEditorImpl
import telriren.editors.signature.SignatureEditorImpl
import telriren.editors.table.internal.TableEditorImpl
import telriren.editors.text.TextEditorImpl
import telriren.editors.text_area.TextAreaEditorImpl
import telriren.editors.unknown.UnknownEditor
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.file.FileField
import telriren.image.ImageField
import telriren.multi_select.MultiSelectField
import telriren.number.NumberField
import telriren.signature.SignatureField
import telriren.table.TableField
import telriren.text.TextField
import telriren.text_area.TextAreaField
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Translates a Field into a ComponentEditor, cached by field id.
 */
fun Field.toEditor(
    cache: MutableMap<String, ComponentEditor>,
    document: Document,
    pages: PageCollection,
    identity: IdentityGenerator,
    resolver: ResolutionResource,
    library: Library?,
    onChange: ((ChangeEvent) -> Unit)?,
    dispatcher: EventDispatcher,
    dependents: () -> List<ComponentEditor>,
    /** Field ids participating in a reference cycle. Those fields get a
     *  null Library. */
    circularFields: Set<String> = emptySet(),
): ComponentEditor = cache.getOrPut(this.id) {
    // This runs only when no editor is cached for the id, so a later call with a different
    // circularFields set still returns the earlier editor with whatever library it was built with.
    // For example, with circularFields = {"total"}, a field whose id is "total" gets a null
    // library even when a non-null library was passed, while a field with id "price" gets the
    // library unchanged. The default empty set means no field loses its library.
    val effectiveLibrary = if (this.id in circularFields) null else library
    // The branches are tested top to bottom, and the first matching type wins, so a subtype placed
    // after one of its supertypes would never reach its own branch. Any field type not listed here
    // falls through to UnknownEditor, so every field yields some editor instead of failing.
    // Whatever editor is returned becomes the cached value for this id.
    when (this) {
        is TextField -> TextEditorImpl(this, dependents, resolver, effectiveLibrary, document, pages, onChange, {}, identifier, dispatcher = dispatcher)
        is BlockField -> BlockEditorImpl(this, dependents, resolver, effectiveLibrary, document, pages, onChange, {}, identifier, dispatcher = dispatcher)
        is TextAreaField -> TextAreaEditorImpl(this, dependents, resolver, effectiveLibrary, document, pages, onChange, {}, identifier, dispatcher = dispatcher)
        is TableField -> TableEditorImpl(this, identity, document, pages, onChange, dependents, resolver, effectiveLibrary, dispatcher)
        is BarcodeField -> BarcodeEditorImpl(this, dependents, resolver, effectiveLibrary, document, pages, onChange, {}, identifier, dispatcher = dispatcher)
        is CollectionField -> CollectionEditorImpl(this, identity, document, pages, onChange, dependents, resolver, effectiveLibrary, dispatcher)
        is ChartField -> ChartEditorImpl(this, dependents, resolver, effectiveLibrary, document, identity, pages, onChange, dispatcher = dispatcher)
        is NumberField -> NumberEditorImpl(this, dependents, resolver, effectiveLibrary, document, pages, onChange, {}, identifier, dispatcher = dispatcher)
        is DateField -> DateEditorImpl(this, null, dependents, resolver, effectiveLibrary, document, pages, onChange, {}, identifier, dispatcher = dispatcher)
        is DropdownField -> DropdownEditorImpl(this, options, dependents, resolver, effectiveLibrary, document, pages, onChange, {}, identifier, dispatcher = dispatcher)
        is SignatureField -> SignatureEditorImpl(this, dependents, resolver, effectiveLibrary, document, pages, onChange, {}, identifier, dispatcher = dispatcher)
        is ImageField -> ImageEditorImpl(this, identity, document, pages, onChange, {}, identifier, dispatcher = dispatcher, dependents = dependents, resolver = resolver, library = effectiveLibrary)
        is FileField -> FileEditorImpl(this, identity, document, pages, onChange, {}, identifier, dispatcher = dispatcher, dependents = dependents, resolver = resolver, library = effectiveLibrary)
        is MultiSelectField -> MultiSelectEditorImpl(this, options, document, pages, onChange, {}, identifier, dispatcher = dispatcher, dependents = dependents, resolver = resolver, library = effectiveLibrary)
        else -> UnknownEditor(this, document, pages, onChange, identifier, dispatcher = dispatcher, dependents = dependents, resolver = resolver, library = effectiveLibrary)
    }
}
