package telriren.conditions

/**
 * What logic does when its conditions are met: "show" or "hide".
 */
sealed class Action

/** Shows the component when the conditions are met. */
object ShowAction : Action()

/** Hides the component when the conditions are met. */
object HideAction : Action()

/** An action this library does not know; it never changes the hidden state. */
class UnknownAction(val raw: Any?) : Action()
