/*
 * Two outcomes, each with the lowercase text written into serialized maps.
 */
package telriren.tools.validation

enum class ValidationStatus(val lowercase: String) {
    VALID("valid"),
    INVALID("invalid")
}
