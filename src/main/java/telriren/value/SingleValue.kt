package telriren.value

/**
 * A component whose value is a single value; it is filled when it is not null or blank.
 */
interface SingleValue {
    val value: Any?
}
