/*
 * Builds the editor for one table cell by choosing an editor type from the cell's runtime type,
 * and passes in the shared document, resolver, library, callbacks and dispatcher. Editors are
 * stored in the caller's cache under the cell id, so a cell keeps one editor for as long as that
 * map holds it. When an editor is first built, its current validity is also written into the
 * caller's per-column validation map. Validation results from the editor are passed on to
 * onCellValidated together with the receiver cell.
 */
package telriren.editors.table.internal

import telriren.Document
import telriren.IdentityGenerator
import telriren.barcode.BarcodeCell
import telriren.block.BlockCell
import telriren.date.DateCell
import telriren.dropdown.DropdownCell
import telriren.editors.barcode.BarcodeEditorImpl
import telriren.editors.block.BlockEditorImpl
import telriren.editors.components.ComponentEditor
import telriren.editors.date.internal.DateEditorImpl
import telriren.editors.dropdown.internal.DropdownEditorImpl
import telriren.editors.file.internal.FileEditorImpl
import telriren.editors.image.ImageEditorImpl
import telriren.editors.multi_select.internal.MultiSelectEditorImpl
import telriren.editors.number.internal.NumberEditorImpl
import telriren.editors.signature.SignatureEditorImpl
import telriren.editors.text.TextEditorImpl
import telriren.editors.text_area.TextAreaEditorImpl
import telriren.editors.unknown.UnknownEditor
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.file.FileCell
import telriren.image.ImageCell
import telriren.multi_select.MultiSelectCell
import telriren.number.NumberCell
import telriren.signature.SignatureCell
import telriren.table.Cell
import telriren.table.Column
import telriren.text.TextCell
import telriren.text_area.TextAreaCell
import telriren.tools.validation.ComponentValidity
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * The caller owns both maps and this function changes them: cache gains one entry for each new
 * cell id, and validation gains or replaces the entry for the cell's column. Only the first call
 * for a given id uses the other arguments. Later calls return the stored editor unchanged, even if
 * onChange, dependents or fieldId differ.
 */
internal fun Cell.toEditor(
    cache: MutableMap<String, ComponentEditor>,
    validation: MutableMap<Column, ComponentValidity>,
    document:Document,
    identity: IdentityGenerator,
    onChange: ((ChangeEvent) -> Unit)?,
    fieldId: String,
    identifier: String,
    onCellValidated: (Cell, ComponentValidity) -> Unit,
    dependents: () -> List<ComponentEditor>,
    resolver: ResolutionResource,
    library: Library? = null,
    dispatcher: EventDispatcher? = null,
): ComponentEditor {
    // getOrPut runs the builder only when no editor is stored under this id. Because the
    // validation write is inside the builder, a cache hit leaves the validation map untouched. For
    // example, calling this twice for a cell with id "a" builds one editor and writes validation
    // once.
    return cache.getOrPut(this.id) {
        // Binding the receiver to cell lets each branch use it smart-cast to the matched subtype.
        // The validation lambdas still capture this, the receiver typed as plain Cell, so
        // onCellValidated reports the cell this function was called on.
        val editor = when (val cell = this) {
            is TextCell -> {
                // The text and text-area editors take their validation callback as onValidate,
                // while the other typed editors take it as onFieldValidated.
                TextEditorImpl(
                    cell,
                    dependents = dependents,
                    resolver = resolver,
                    library = library,
                    document = document,
                    onChange = onChange,
                    onValidate = { onCellValidated(this, it) },
                    identifier = identifier,
                    fieldId = fieldId,
                    dispatcher = dispatcher
                )
            }

            is BlockCell -> {
                // Of the typed editors here, the block editor is the only one built without a
                // dispatcher.
                BlockEditorImpl(
                    cell,
                    dependents = dependents,
                    resolver = resolver,
                    library = library,
                    document = document,
                    onChange = onChange,
                    onFieldValidated = { onCellValidated(this, it) },
                    identifier = identifier,
                    fieldId = fieldId,
                )
            }

            is TextAreaCell -> {
                TextAreaEditorImpl(
                    cell,
                    dependents = dependents,
                    resolver = resolver,
                    library = library,
                    document = document,
                    onChange = onChange,
                    onValidate = { onCellValidated(this, it) },
                    identifier = identifier,
                    fieldId = fieldId,
                    dispatcher = dispatcher
                )
            }

            is SignatureCell -> {
                SignatureEditorImpl(
                    cell,
                    dependents = dependents,
                    resolver = resolver,
                    library = library,
                    document = document,
                    onChange = onChange,
                    onFieldValidated = { onCellValidated(this, it) },
                    identifier = identifier,
                    fieldId = fieldId,
                    dispatcher = dispatcher,
                )
            }

            is DropdownCell -> {
                // The dropdown choices are read from the cell's column rather than from the cell
                // itself.
                val options = cell.column.options
                DropdownEditorImpl(
                    cell,
                    options = options,
                    dependents = dependents,
                    resolver = resolver,
                    library = library,
                    document = document,
                    onChange = onChange,
                    onFieldValidated = { onCellValidated(this, it) },
                    identifier = identifier,
                    fieldId = fieldId,
                    dispatcher = dispatcher,
                )
            }

            is NumberCell -> {
                NumberEditorImpl(
                    cell,
                    dependents = dependents,
                    resolver = resolver,
                    library = library,
                    document = document,
                    onChange = onChange,
                    onFieldValidated = { onCellValidated(this, it) },
                    identifier = identifier,
                    fieldId = fieldId,
                    dispatcher = dispatcher,
                )
            }

            is DateCell -> {
                // The date format also comes from the cell's column and is handed to the editor
                // alongside the cell.
                val format = cell.column.format
                DateEditorImpl(
                    cell,
                    format = format,
                    dependents = dependents,
                    resolver = resolver,
                    library = library,
                    document = document,
                    onChange = onChange,
                    onFieldValidated = { onCellValidated(this, it) },
                    identifier = identifier,
                    fieldId = fieldId,
                    dispatcher = dispatcher
                )
            }

            is BarcodeCell -> {
                BarcodeEditorImpl(
                    cell,
                    dependents = dependents,
                    resolver = resolver,
                    library = library,
                    document = document,
                    onChange = onChange,
                    onFieldValidated = { onCellValidated(this, it) },
                    identifier = identifier,
                    fieldId = fieldId,
                    dispatcher = dispatcher,
                )
            }

            is ImageCell -> {
                // The image and file editors are the only ones here that receive the identity
                // generator.
                ImageEditorImpl(
                    cell,
                    identity = identity,
                    document = document,
                    onChange = onChange,
                    onFieldValidated = { onCellValidated(this, it) },
                    identifier = identifier,
                    fieldId = fieldId,
                    dispatcher = dispatcher,
                    dependents = dependents,
                    resolver = resolver,
                    library = library
                )
            }

            is FileCell -> {
                FileEditorImpl(
                    cell,
                    identity = identity,
                    document = document,
                    onChange = onChange,
                    onFieldValidated = { onCellValidated(this, it) },
                    identifier = identifier,
                    fieldId = fieldId,
                    dispatcher = dispatcher,
                    dependents = dependents,
                    resolver = resolver,
                    library = library
                )
            }

            is MultiSelectCell -> {
                // As with dropdowns, the multi-select options are read from the cell's column.
                val options = cell.column.options
                MultiSelectEditorImpl(
                    cell,
                    options = options,
                    document = document,
                    onChange = onChange,
                    onFieldValidated = { onCellValidated(this, it) },
                    identifier = identifier,
                    fieldId = fieldId,
                    dispatcher = dispatcher,
                    dependents = dependents,
                    resolver = resolver,
                    library = library
                )
            }

            else -> {
                // Any other cell type falls back to UnknownEditor, which is built without onChange
                // or a validation callback, so onCellValidated is never wired up for such cells
                // here.
                UnknownEditor(
                    this,
                    document = document,
                    identifier = identifier,
                    fieldId = fieldId,
                    dispatcher = dispatcher,
                    dependents = dependents,
                    resolver = resolver,
                    library = library
                )
            }
        }
        // Validity is keyed by the receiver cell's column. When several cells map to the same
        // column key, the entry holds the value from whichever of their editors was built last.
        validation[column] = editor.eval { state.value.validity }

        // The new editor is the builder's result, which getOrPut stores under the id and returns
        // to the caller.
        editor
    }
}
