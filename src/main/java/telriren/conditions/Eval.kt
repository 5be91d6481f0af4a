package telriren.conditions

/**
 * How logic combines its conditions: "and" or "or".
 */
sealed class Eval

/** Every condition must be met. */
object AndEval : Eval()

/** At least one condition must be met. */
object OrEval : Eval()

/** An eval this library does not know; the initial hidden state applies. */
class UnknownEval(val raw: Any?) : Eval()
