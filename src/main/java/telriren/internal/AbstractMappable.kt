package telriren.internal

import telriren.Mappable

/**
 * Base of the map-backed model classes: [toMap] is the wrapped map itself, so edits made through
 * a model object show in the document.
 */
abstract class AbstractMappable(private val wrapped: MutableMap<String, Any?>) : Mappable {
    override fun toMap(): MutableMap<String, Any?> = wrapped

    /** The list under [key], created empty when it is missing. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> listAt(key: String): MutableList<T> =
        wrapped.getOrPut(key) { ArrayList<T>() } as MutableList<T>

    /** The map under [key], created empty when it is missing. */
    @Suppress("UNCHECKED_CAST")
    protected fun mapAt(key: String): MutableMap<String, Any?> =
        wrapped.getOrPut(key) { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>

    /** The model objects over the maps listed under [key], kept in step with that list. */
    protected fun <T : Mappable> mappedList(key: String, create: (MutableMap<String, Any?>) -> T): MutableList<T> =
        MappedList(listAt(key), create)

    protected fun string(key: String): String = wrapped[key] as? String ?: ""

    protected fun boolean(key: String): Boolean = wrapped[key] as? Boolean ?: false
}

/**
 * A list of model objects over a list of maps: adding, removing or replacing an element changes
 * the underlying list too, and reads give back the same instances.
 */
internal class MappedList<T : Mappable>(
    private val raw: MutableList<Any?>,
    create: (MutableMap<String, Any?>) -> T,
) : AbstractMutableList<T>() {
    @Suppress("UNCHECKED_CAST")
    private val items: MutableList<T> = raw.mapTo(ArrayList()) { create(it as MutableMap<String, Any?>) }

    override val size: Int get() = items.size

    override fun get(index: Int): T = items[index]

    override fun add(index: Int, element: T) {
        raw.add(index, element.toMap())
        items.add(index, element)
    }

    override fun removeAt(index: Int): T {
        raw.removeAt(index)
        return items.removeAt(index)
    }

    override fun set(index: Int, element: T): T {
        raw[index] = element.toMap()
        return items.set(index, element)
    }
}
