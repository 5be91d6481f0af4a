// The README's example: opens a document with editorOf, edits a field, and prints the change log
// it received and the validation result.
import java.io.File
import telriren.editors.document.editorOf
import telriren.editors.text.TextEditor
import telriren.tools.validation.FieldsInvalid
import telriren.tools.validation.FieldsValidity

fun main() {
    val editor = editorOf(File("example/document.json").readText()) { _, event ->
        event.changelogs.forEach { println("change log: ${it.toMap()}") }
    }
    println("before: ${describe(editor.validate())}")

    (editor.fields.find("inspector") as TextEditor).value("Ada")

    println("after: ${describe(editor.validate())}")
}

private fun describe(validity: FieldsValidity): String =
    if (validity is FieldsInvalid) "invalid ${validity.invalid.flatMap { it.messages }}" else "valid"
