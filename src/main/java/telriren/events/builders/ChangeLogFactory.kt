package telriren.events.builders

import telriren.events.ChangeEvent
import telriren.events.Target
import telriren.events.ChangeLog
import telriren.events.internal.ChangeEventImpl
import telriren.utils.toMutableDeep
import telriren.events.toChangeLog

/**
 * Factory for creating change log data structures.
 *
 * This factory accepts a list of builders and maps them to supported targets.
 * Use [default] to create an instance with all standard builders.
 *
 * ## Usage
 *
 * ```kotlin
 * // Using default builders
 * val factory = ChangeLogFactory.default()
 *
 * // Or with custom builders
 * val factory = ChangeLogFactory(FieldChangeLogBuilder(), MyCustomBuilder())
 *
 * // Build a change log map
 * val map = factory.createChangeLogMap(context)
 *
 * // Build a typed ChangeLog
 * val changeLog = factory.createChangeLog(context)
 * ```
 */
class ChangeLogFactory(vararg builders: ChangeLogBuilder) {

    // Map targets to builders for efficient lookup
    private val builderByTarget: Map<Target, ChangeLogBuilder> by lazy {
        // toMap() keeps the last pair for a repeated key, so if two builders list the same target,
        // the one passed later wins. The map is built on first lookup.
        builders.flatMap { builder ->
            builder.supportedTargets.map { target -> target to builder }
        }.toMap()
    }

    /**
     * Creates a change log as a Map.
     *
     * @param context The change context
     * @return Map representation of the change log
     * @throws IllegalArgumentException if builder not found for target
     */
    fun createChangeLogMap(context: ChangeContext): Map<String, Any?> {
        // Lookup is by exact target. A target no registered builder lists fails here instead of
        // producing an empty log.
        val builder = builderByTarget[context.target]
            ?: throw IllegalArgumentException("No builder registered for target: ${context.target}. Available targets: ${builderByTarget.keys}")

        return builder.build(context)
    }

    /**
     * Creates a typed [ChangeLog] object from a [ChangeContext].
     *
     * This method builds the change log internally and wraps it in a typed [ChangeLog] object.
     *
     * @param context The change context
     * @return A ChangeLog instance with typed change data
     * @throws IllegalArgumentException if builder not found for target
     */
    fun createChangeLog(context: ChangeContext): ChangeLog {
        val map = createChangeLogMap(context)
        // The context's columns go to the conversion along with the map.
        return map.toChangeLog(context.columns)
    }

    fun createChangeEvent(context: ChangeContext) : ChangeEvent {
        val changeLogMap = createChangeLogMap(context)
        // The event holds a one-entry "changelogs" list and a map snapshot of the whole document.
        // Both collections are mutable.
        return ChangeEventImpl(context.columns, mutableMapOf(
            "changelogs" to mutableListOf(changeLogMap),
            "document" to context.document.toMap().toMutableDeep()
        ))
    }

    /**
     * default() registers only the field, row and page builders. Field position and file targets
     * throw unless those builders are passed to the constructor.
     */
    companion object {

        /**
         * All change log targets.
         */
        val ALL_TARGETS: Set<Target> = Target.changelogTargets

        /**
         * Creates a factory with all built-in builders.
         *
         * Includes:
         * - [FieldChangeLogBuilder]: field create, update and delete
         * - [RowChangeLogBuilder]: row create, update, delete and move
         * - [PageChangeLogBuilder]: page create, update and delete
         */
        fun default(): ChangeLogFactory = ChangeLogFactory(
            FieldChangeLogBuilder(),
            RowChangeLogBuilder(),
            PageChangeLogBuilder(),
        )
    }
}
