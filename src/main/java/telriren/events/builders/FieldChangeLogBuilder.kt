package telriren.events.builders

import telriren.Field
import telriren.Type
import telriren.events.Target

/**
 * Builds change log entries for field targets.
 *
 * Supported targets:
 * - [Target.FieldCreate] - Field created
 * - [Target.FieldUpdate] - Field modified (value changed)
 * - [Target.FieldDelete] - Field deleted
 */
internal class FieldChangeLogBuilder : AbstractChangeLogBuilder() {

    override val supportedTargets: Set<Target> = setOf(
        Target.FieldCreate,
        Target.FieldUpdate,
        Target.FieldDelete
    )

    /**
     * A delete records no payload, so the change is null. Any target outside supportedTargets
     * throws.
     */
    override fun buildChange(context: ChangeContext): Any? = when (context.target) {
        Target.FieldUpdate -> buildFieldUpdateChange(context)
        Target.FieldCreate -> buildFieldCreateChange(context)
        Target.FieldDelete -> null
        else -> throw IllegalArgumentException("Unsupported target: ${context.target}")
    }

    /**
     * Builds change for FieldUpdate events.
     *
     * Handle different field types to extract the correct value format:
     * - Date fields: Extract nested map with "value" and "tz"
     * - Chart fields: Use the change map as is
     * - Other fields: Wrap the change in a "value" key
     */
    private fun buildFieldUpdateChange(context: ChangeContext): Map<String, Any?> {
        val component = context.component
        // A null component gives a null type, which falls to the else branch and wraps the change
        // under "value".
        val fieldType = component?.type

        return when (fieldType) {
            Type.date -> {
                // A date change that is not a map yields "value" and "tz" both null rather than
                // failing.
                val dateChange = context.change as? Map<String, Any?> ?: emptyMap()
                mutableMapOf(
                    "value" to dateChange["value"],
                    "tz" to dateChange["tz"]
                )
            }
            Type.chart -> {
                // The chart map is returned as the same instance, not copied, so later edits to it
                // show in the log.
                context.change as? MutableMap<String, Any?> ?: mutableMapOf()
            }
            else -> {
                mutableMapOf("value" to context.change)
            }
        }
    }

    /**
     * Builds change for FieldCreate events.
     *
     * Converts the field to a map format for consistent handling.
     */
    private fun buildFieldCreateChange(context: ChangeContext): Map<String, Any?> {
        val change = context.change
        // A map is returned uncopied. Any other non-Field value, null included, is wrapped under
        // "field".
        return when (change) {
            is Field -> change.toMap()
            is MutableMap<*, *> -> @Suppress("UNCHECKED_CAST") (change as MutableMap<String, Any?>)
            else -> mutableMapOf("field" to change)
        }
    }
}
