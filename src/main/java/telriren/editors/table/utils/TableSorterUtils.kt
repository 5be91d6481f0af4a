package telriren.editors.table.utils

import telriren.Type
import telriren.editors.table.ColumnSorter
import telriren.editors.table.RowManager
import telriren.editors.table.SortingOption

// Orders the rows by the value of the sorter's column
fun <M : RowManager> List<M>.sort(sorter: ColumnSorter): List<M> {
    val selector = sorter.toFunction()
    return when (sorter.sort) {
        SortingOption.None -> this // preserve original order
        // Stable sort, so rows with equal keys keep their order. Null keys sort first here and
        // last when descending.
        SortingOption.Ascending -> this.sortedBy { selector(it) }
        SortingOption.Descending -> this.sortedByDescending { selector(it) }
    }
}

// Get sorting key selector based on type
fun ColumnSorter.toFunction(): (RowManager) -> Comparable<Any>? {
    // The key is null when the cell is missing or its data is not Comparable. multiSelect and
    // other types always give null, so their rows keep their order.
    return when (type) {
        is Type.text ->
            { manager -> manager.text(column?.id)?.state?.value?.data as? Comparable<Any> }

        is Type.number ->
            { manager -> manager.number(column?.id)?.state?.value?.data as? Comparable<Any> }

        is Type.barcode ->
            { manager -> manager.barcode(column?.id)?.state?.value?.data as? Comparable<Any> }

        is Type.dropdown ->
            { manager -> manager.dropdown(column?.id)?.run { options.find { it.id == state.value.data }?.value } as? Comparable<Any> }

        is Type.multiSelect ->
            { manager -> null } // Not sortable

        else ->
            { _ -> null } // Fallback for unknown types
    }
}
