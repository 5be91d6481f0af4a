// Stand-in for the reactive value package `cinematic`, whose JVM artifact no registry serves.
// It holds the current value; the capacity is accepted and not used, as nothing reads a history.
package cinematic.internal

import cinematic.MutableLive

/** The capacity every caller passes. */
const val DEFAULT_HISTORY_CAPACITY: Int = 10

/**
 * A plain holder of the current value.
 */
class MutableLiveImpl<T>(override var value: T, capacity: Int) : MutableLive<T>
