/*
 * Checks that value editors turn whatever they receive into their own field's type: a formula
 * result or a numeric string into a number, an option name into the option's id, and a bare URL
 * string into an image attachment. All editors share one parsed document and a resolver that reads
 * field values from it, so each update writes into the same document that the final assertion
 * reads.
 */
package telriren.editors.components

import telriren.Document
import telriren.documentJson
import telriren.dropdown.DropdownField
import telriren.editors.document.helper.update
import telriren.editors.dropdown.internal.DropdownEditorImpl
import telriren.editors.image.ImageEditorImpl
import telriren.editors.multi_select.internal.MultiSelectEditorImpl
import telriren.editors.number.internal.NumberEditorImpl
import telriren.IdentityGenerator
import telriren.image.ImageField
import telriren.multi_select.MultiSelectField
import telriren.number.NumberField
import telriren.parseDocument
import wisdom.ast.Library
import wisdom.parser
import wisdom.resolutionResource
import kotlin.test.Test
import kotlin.test.assertEquals

class ValueEditorTest {
    private val document = parseDocument(documentJson())
    /**
     * The getter looks a field up by id each time it is called, so a formula sees the value a
     * field holds when it is evaluated, not when the resolver was built.
     */
    private val resolver = resolutionResource { getter { id -> document.field(id).value } }
    /**
     * Uses `first`, so an id that matches no field throws instead of returning null.
     */
    private fun Document.field(id: String) = fields.first { it.id == id }

    /**
     * Builds a number editor over the field with this id, optionally with a formula library; the
     * other arguments are empty lambdas and nulls, so the editor works on the shared document
     * alone.
     */
    private fun number(id: String, library: Library? = null) = (document.field(id) as NumberField).let {
        NumberEditorImpl(it, { emptyList() }, resolver, library, document, null, null, {}, it.identifier)
    }

    @Test
    fun `formula results and untyped values are converted to the editor's type`() {
        // total1 is bound to `number1 * 2`, and number1 starts at 21 in this document, so the
        // editor's typed data is 21 × 2 = 42.0.
        val formulas = Library(mapOf("total1" to parser.parse("number1 * 2")))
        assertEquals(42.0, number("total1", formulas).state.value.data)

        // The string "3" is stored as the number 3.0.
        number("number1").update("3")
        val drop = document.field("drop1") as DropdownField
        // "No" is the option's shown value; the field stores the matching option id "opt_no".
        DropdownEditorImpl(drop, drop.options, { emptyList() }, resolver, null, document, null, null, {}, "d").update("No")
        val multi = document.field("multi1") as MultiSelectField
        // "B" maps to the id "tag_b", while "zzz" matches no option and does not appear in the
        // stored list.
        MultiSelectEditorImpl(multi, multi.options, document, null, null, {}, "m", dependents = { emptyList() }, resolver = resolver)
            .update(listOf("B", "zzz"))
        val image = document.field("image1") as ImageField
        ImageEditorImpl(image, IdentityGenerator.default, document, null, null, {}, "i", dependents = { emptyList() }, resolver = resolver)
            .update("https://example.test/b.png")

        // The four stored values are compared in one list. The image field keeps a list of
        // attachments, so only the URLs are compared.
        assertEquals(listOf(3.0, "opt_no", listOf("tag_b"), listOf("https://example.test/b.png")),
            listOf(document.field("number1").value, drop.value, multi.value, image.value.map { it.url }))
    }
}
