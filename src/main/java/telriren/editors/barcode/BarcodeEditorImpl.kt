package telriren.editors.barcode

import telriren.Document
import telriren.barcode.BarcodeComponent
import telriren.collections.PageCollection
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractCompStringEditorImpl
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.tools.validation.ComponentValidity
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Binds AbstractCompStringEditorImpl to BarcodeComponent and exposes it as BarcodeEditor.
 */
internal class BarcodeEditorImpl(
    component: BarcodeComponent,
    dependents: () -> List<ComponentEditor?>,
    resolver: ResolutionResource,
    library: Library?,
    document: Document,
    pages: PageCollection? = null,
    onChange: ((ChangeEvent) -> Unit)?,
    onFieldValidated: (ComponentValidity) -> Unit,
    identifier: String,
    fieldId: String = component.id,
    dispatcher: EventDispatcher? = null,
) : AbstractCompStringEditorImpl<BarcodeComponent>(
    component, dependents, resolver, library, document, pages, onChange, onFieldValidated, identifier, fieldId, dispatcher
), BarcodeEditor
