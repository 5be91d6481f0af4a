/*
 * Read-only view that exposes a single current Visibility value.
 */
package telriren.tools.visibility

interface VisibilityState {
    val visibility: Visibility
}
