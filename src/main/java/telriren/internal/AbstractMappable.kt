package telriren.internal

import telriren.Mappable

/**
 * Base of the map-backed model classes: [toMap] is the wrapped map itself, so edits made through
 * a model object show in the document.
 */
abstract class AbstractMappable(private val wrapped: MutableMap<String, Any?>) : Mappable {
    override fun toMap(): MutableMap<String, Any?> = wrapped

    /** The list under [key] for editing: created when missing, copied when it is read-only. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> listAt(key: String): MutableList<T> = when (val v = wrapped[key]) {
        is MutableList<*> -> v as MutableList<T>
        else -> ArrayList((v as? List<T>).orEmpty()).also { wrapped[key] = it }
    }

    /** The map under [key] for editing: created when missing, copied when it is read-only. */
    @Suppress("UNCHECKED_CAST")
    protected fun mapAt(key: String): MutableMap<String, Any?> = when (val v = wrapped[key]) {
        is MutableMap<*, *> -> v as MutableMap<String, Any?>
        else -> LinkedHashMap((v as? Map<String, Any?>).orEmpty()).also { wrapped[key] = it }
    }

    /** The list under [key] for reading; nothing is written. */
    protected fun <T> readList(key: String): List<T> =
        @Suppress("UNCHECKED_CAST") (wrapped[key] as? List<T>).orEmpty()

    /**
     * The model objects over the maps listed under [key], kept in step with that list. A missing
     * or read-only list is put under [key] on the first edit, so reading changes nothing.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Mappable> mappedList(key: String, create: (MutableMap<String, Any?>) -> T): MutableList<T> {
        val v = wrapped[key]
        if (v is MutableList<*>) return MappedList(v as MutableList<Any?>, create)
        val raw = ArrayList((v as? List<Any?>).orEmpty())
        return MappedList(raw, create) { wrapped[key] = raw }
    }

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
    private var attach: (() -> Unit)? = null,
) : AbstractMutableList<T>() {
    @Suppress("UNCHECKED_CAST")
    private val items: MutableList<T> = raw.mapTo(ArrayList()) { create(it as MutableMap<String, Any?>) }

    override val size: Int get() = items.size

    override fun get(index: Int): T = items[index]

    override fun add(index: Int, element: T) {
        attached().add(index, element.toMap())
        items.add(index, element)
    }

    override fun removeAt(index: Int): T {
        attached().removeAt(index)
        return items.removeAt(index)
    }

    override fun set(index: Int, element: T): T {
        attached()[index] = element.toMap()
        return items.set(index, element)
    }

    /** The raw list, put in its place in the document before its first edit. */
    private fun attached(): MutableList<Any?> {
        attach?.invoke()
        attach = null
        return raw
    }
}
