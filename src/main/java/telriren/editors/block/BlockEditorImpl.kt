package telriren.editors.block

import telriren.Document
import telriren.block.BlockComponent
import telriren.collections.PageCollection
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractCompStringEditorImpl
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.tools.validation.ComponentValidity
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Binds AbstractCompStringEditorImpl to BlockComponent and exposes it as BlockEditor.
 */
internal class BlockEditorImpl(
    component: BlockComponent,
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
) : AbstractCompStringEditorImpl<BlockComponent>(
    component, dependents, resolver, library, document, pages, onChange, onFieldValidated, identifier, fieldId, dispatcher
), BlockEditor
