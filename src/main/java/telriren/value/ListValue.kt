package telriren.value

/**
 * A component whose value is a list; it is filled when the list is not empty.
 */
interface ListValue {
    val value: List<*>
}
