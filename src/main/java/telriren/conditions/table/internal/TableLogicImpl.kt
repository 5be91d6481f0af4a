/*
 * Exposes table-hiding logic over its backing map. The condition list is wrapped as table
 * conditions, and each condition reads its column id straight from its own map.
 */
package telriren.conditions.table.internal

import telriren.conditions.table.TableConditionDefinition
import telriren.conditions.table.TableLogic
import telriren.conditions.internal.AbstractConditionImpl
import telriren.conditions.internal.AbstractLogicImpl

internal class TableLogicImpl(wrapped: MutableMap<String, Any?>) : AbstractLogicImpl(wrapped), TableLogic {
    /**
     * The list is built on first read and then reused, so later changes to the map's "conditions"
     * entry are not picked up here.
     */
    override val conditions: List<TableConditionDefinition> by lazy { mappedList("conditions", ::TableConditionImpl) }
}

internal class TableConditionImpl(wrapped: MutableMap<String, Any?>) : AbstractConditionImpl(wrapped), TableConditionDefinition {
    /**
     * A missing or non-string "column" entry reads as an empty string, never null.
     */
    override val column: String get() = toMap()["column"] as? String ?: ""
}
