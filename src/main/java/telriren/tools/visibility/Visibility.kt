/*
 * Two-value enum that records whether something is currently shown or hidden.
 */
package telriren.tools.visibility

enum class Visibility {
    Visible,
    Hidden
}
