package telriren

/**
 * The type of a field or column; [name] is its JSON "type" string.
 */
sealed class Type(val name: String) {
    object text : Type("text")
    object textarea : Type("textarea")
    object number : Type("number")
    object date : Type("date")
    object dropdown : Type("dropdown")
    object multiSelect : Type("multiSelect")
    object image : Type("image")
    object file : Type("file")
    object signature : Type("signature")
    object table : Type("table")
    object chart : Type("chart")
    object block : Type("block")
    object barcode : Type("barcode")
    object collection : Type("collection")
    object unknown : Type("Unknown")

    override fun toString(): String = name

    companion object {
        private val all by lazy {
            listOf(
                text, textarea, number, date, dropdown, multiSelect, image, file, signature,
                table, chart, block, barcode, collection, unknown
            ).associateBy { it.name }
        }

        /** The type with this name; a name that matches none throws IllegalArgumentException. */
        fun valueOf(name: String): Type = all[name] ?: throw IllegalArgumentException("No type $name")

        /** The type with this name, or [unknown]. */
        internal fun of(name: String?): Type = all[name] ?: unknown
    }
}
