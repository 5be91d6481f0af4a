package telriren.editors.table

/**
 * Where a row change comes from: the user, whose changes are announced, or the system, which
 * replays changes already announced.
 */
enum class Origin { User, System }

/** Whether a change of this origin sends its row change event. */
val Origin.notify: Boolean get() = this == Origin.User
