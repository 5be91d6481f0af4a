/*
 * Copies filled cell values between rows: values maps column ids to cell values, and the map form
 * of copyInto passes each value to the matching editor in the target row.
 */
package telriren.editors.table.internal

import telriren.editors.document.helper.update
import telriren.editors.table.RowManager

internal fun RowManager.values(onlyValid: Boolean): Map<String, Any?> = row.cells.all()
    .associate { cell -> cell.column.id to cell.value }.let { map ->
        if (onlyValid.not()) return@let map
        // With onlyValid, nulls, empty strings and empty lists are dropped, so later non-null
        // assertions hold.
        map.filterValues { value ->
            when (value) {
                null -> false
                is String -> value.isNotEmpty()
                is List<*> ->  value.isNotEmpty()
                else -> true
            }
        }

    }


internal typealias ExpectedValue = Any

internal fun Map<String, ExpectedValue>.copyInto(row: RowManager) {
    forEach { (key, data) ->
        val editor = row.find(key) ?: return@forEach
        editor.update(data)
    }
}

/** Copies this row's filled values into [row]. */
internal fun RowManager.copyInto(row: RowManager) = values(onlyValid = true).mapValues { (_, value) -> value!! }.copyInto(row)
