/*
 * Backs the TextAreaEditor interface with the shared string editor base, specialized to
 * TextAreaComponent; the class declares no members, so its behavior is inherited.
 */
package telriren.editors.text_area

import telriren.Document
import telriren.collections.PageCollection
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractCompStringEditorImpl
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.text_area.TextAreaComponent
import telriren.tools.validation.ComponentValidity
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Passes each argument unchanged, in order, to the base constructor; if omitted, fieldId falls
 * back to component.id and pages to null.
 */
internal class TextAreaEditorImpl(
    component: TextAreaComponent,
    dependents: () -> List<ComponentEditor?>,
    resolver: ResolutionResource,
    library: Library?,
    document: Document,
    pages: PageCollection? = null,
    onChange: ((ChangeEvent) -> Unit)?,
    onValidate: ((ComponentValidity) -> Unit),
    identifier: String,
    fieldId: String = component.id,
    dispatcher: EventDispatcher?
) : AbstractCompStringEditorImpl<TextAreaComponent>(
    component, dependents, resolver, library, document, pages, onChange, onValidate, identifier, fieldId, dispatcher
), TextAreaEditor
