package telriren.editors.utils

import kotlinx.datetime.TimeZone

/** Each element mapped to its position in iteration order. */
fun <T> Iterable<T>.indexMap(): Map<T, Int> = withIndex().associate { (index, key) -> key to index }

/** Each of [keys] mapped to its position in iteration order. */
@JvmName("indexMapOf")
fun <T> indexMap(keys: Iterable<T>): Map<T, Int> = keys.indexMap()

/** The time zone of this machine. */
val localTimeZone: TimeZone get() = TimeZone.currentSystemDefault()

/** The time zone of this machine. */
@JvmName("localTimeZone")
fun getLocalTimeZone(): TimeZone = localTimeZone
