/*
 * Contract for turning a ChangeContext into a map; supports checks membership in supportedTargets.
 */
package telriren.events.builders

import telriren.events.Target

interface ChangeLogBuilder {
    fun build(context: ChangeContext): Map<String, Any?>
    val supportedTargets: Set<Target>

    fun supports(target: Target): Boolean = target in supportedTargets
}
