// Stand-in for the reactive value package `cinematic`, whose JVM artifact no registry serves.
// Only the members this library calls: a value that can be read and replaced.
package cinematic

import cinematic.internal.DEFAULT_HISTORY_CAPACITY
import cinematic.internal.MutableLiveImpl

/**
 * A value that can be read.
 */
interface Live<out T> {
    val value: T
}

/**
 * A value that can be read and replaced.
 */
interface MutableLive<T> : Live<T> {
    override var value: T
}

/** A [MutableLive] holding [value]. */
fun <T> mutableLiveOf(value: T): MutableLive<T> = MutableLiveImpl(value, DEFAULT_HISTORY_CAPACITY)
