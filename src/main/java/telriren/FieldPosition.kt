package telriren

/**
 * Where a field is placed on a page.
 */
interface FieldPosition : Mappable {
    val id: String
    val field: String
}
