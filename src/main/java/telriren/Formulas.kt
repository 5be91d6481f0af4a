package telriren

/**
 * A formula of the document: its id, description and expression.
 */
interface FormularDefinition : Mappable {
    val id: String
    val desc: String?
    val expression: String
}

/**
 * A field's use of a document formula; [formula] is the formula's id or desc.
 */
interface FormularApplication : Mappable {
    val id: String
    val formula: String
}
