/*
 * Edits the list of images stored in the component and read and written directly through data. A
 * raw or formula value is converted by asAttachments. It is written only when it yields a list
 * that differs from the current one, and the write then runs validation, logic, dependents and the
 * event.
 */
package telriren.editors.image

import telriren.Document
import telriren.IdentityGenerator
import telriren.collections.PageCollection
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractValueEditorImpl
import telriren.editors.document.helper.asAttachments
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.image.ImageComponent
import telriren.tools.validation.ComponentValidity
import telriren.utils.Attachment
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Edits the attached images; a formula result or untyped value is taken as attachments (a url
 * becomes a new one). A change carries the attachments' maps.
 */
internal class ImageEditorImpl(
    component: ImageComponent,
    identity: IdentityGenerator,
    document: Document,
    pages: PageCollection? = null,
    onChange: ((ChangeEvent) -> Unit)?,
    onFieldValidated: (ComponentValidity) -> Unit,
    identifier: String,
    fieldId: String = component.id,
    dispatcher: EventDispatcher? = null,
    dependents: () -> List<ComponentEditor?>,
    resolver: ResolutionResource,
    library: Library? = null,
) : AbstractValueEditorImpl<ImageComponent, List<Attachment>>(
    component, document, pages, onChange, onFieldValidated, identifier, fieldId, dispatcher, dependents, resolver, library
), ImageEditor {

    override var data: List<Attachment>
        get() = component.value
        set(value) { component.value = value }

    /**
     * Returns null for input that asAttachments cannot read, and take then skips it.
     */
    override fun convert(raw: Any?): List<Attachment>? = raw.asAttachments()

    /**
     * One map per image, in the list's order.
     */
    override fun change(value: List<Attachment>): Any? = value.map { it.toMap() }

    init {
        // Writes the formula's images during construction when they differ, which also runs
        // dependents and onChange.
        applyFormula()
    }
}
