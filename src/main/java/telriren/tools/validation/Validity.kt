package telriren.tools.validation

/**
 * The result of a validation.
 */
interface Validity

/** A validation result that found no problem. */
interface Valid : Validity

/** A validation result that found a problem. */
interface Invalid : Validity
