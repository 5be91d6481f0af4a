package telriren.editors.signature

import telriren.Document
import telriren.signature.SignatureComponent
import telriren.collections.PageCollection
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractCompStringEditorImpl
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.tools.validation.ComponentValidity
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Binds AbstractCompStringEditorImpl to SignatureComponent and exposes it as SignatureEditor.
 */
internal class SignatureEditorImpl(
    component: SignatureComponent,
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
) : AbstractCompStringEditorImpl<SignatureComponent>(
    component, dependents, resolver, library, document, pages, onChange, onFieldValidated, identifier, fieldId, dispatcher
), SignatureEditor
