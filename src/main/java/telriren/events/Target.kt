package telriren.events

/**
 * What a change log is about; [value] is its JSON "target" and the path editors name it by.
 */
enum class Target(val value: String) {
    FieldCreate("field.create"),
    FieldUpdate("field.update"),
    FieldDelete("field.delete"),
    FieldValueRowCreate("field.value.rowCreate"),
    FieldValueRowUpdate("field.value.rowUpdate"),
    FieldValueRowDelete("field.value.rowDelete"),
    FieldValueRowMove("field.value.rowMove"),
    PageCreate("page.create"),
    PageUpdate("page.update"),
    PageDelete("page.delete"),
    FieldPositionCreate("fieldPosition.create"),
    FieldPositionUpdate("fieldPosition.update"),
    FieldPositionDelete("fieldPosition.delete"),
    FileUpdate("file.update");

    companion object {
        /** Every target a change log can have. */
        val changelogTargets: Set<Target> = entries.toSet()

        /** The target whose [value] is [path]; an unknown path throws IllegalArgumentException. */
        fun of(path: String): Target =
            entries.find { it.value == path } ?: throw IllegalArgumentException("Unknown target: $path")
    }
}
