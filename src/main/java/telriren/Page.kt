package telriren

import telriren.conditions.field.FieldLogic

/**
 * A page: the positions of its fields and its logic. [hidden] is runtime state that starts from
 * the map's "hidden" entry; [initialHiddenState] keeps that starting value.
 */
interface Page : Mappable {
    val id: String
    var hidden: Boolean
    val initialHiddenState: Boolean
    val positions: List<FieldPosition>
    val logic: FieldLogic?
}
