package telriren.editors.table

/**
 * Why a table, row or component is hidden.
 */
enum class HiddenReason {
    CONDITIONAL_LOGIC,
    FILTER,
    MANUAL,
}
