/*
 * Keeps a table's filter and sort setup in one live state object and applies it across a set of
 * table editors. Callers add filters and a single sorter, point them at columns with select,
 * remove them, and then call enable. After that, apply clears any earlier FILTER hiding, runs each
 * editor's rows through applyFilters, and records on the host which root rows stay visible. The
 * state starts lazily from the schema's non-hidden columns, which are also the pool of columns a
 * filter may choose from. Removing the last remaining filter or sorter falls back to disable,
 * which resets the state and runs the disableFilter callback.
 */
package telriren.editors.collection.internal

import cinematic.MutableLive
import cinematic.mutableLiveOf
import telriren.IdentityGenerator
import telriren.editors.collection.CollectionEditor
import telriren.editors.collection.TableFilter
import telriren.editors.table.ColumnFilter
import telriren.editors.table.ColumnSorter
import telriren.editors.table.ColumnTransformer
import telriren.editors.table.HiddenReason
import telriren.editors.table.SortingOption
import telriren.editors.table.TableEditor
import telriren.editors.table.internal.ColumnSorterImpl
import telriren.editors.table.internal.TableFilterStateImpl
import telriren.editors.table.internal.getRootRowId
import telriren.table.Column
import telriren.table.TableSchema

internal data class TableFilterImpl(
    override val schema : TableSchema,
    private val root: TableEditor,
    private val getEditors : () -> List<TableEditor>,
    private val identity : IdentityGenerator,
    private val afterFiltering : () -> Unit = {},
    private val beforeFiltering : () -> Unit = {},
    private val disableFilter : () -> Unit = {},
    private val host: CollectionEditor? = null
) : TableFilter {


    override val state: MutableLive<TableFilterStateImpl> by lazy {
        mutableLiveOf(
            TableFilterStateImpl.empty(
                // adding all the visible columns since this will be our filter
                filterColumns
            )
        )
    }

    // A column whose hidden flag is null counts as visible, because only an explicit true is
    // excluded.
    private val filterColumns: List<Column> by lazy { schema.columns.filter { it.hidden != true } }


    override fun addFilter() : ColumnFilter<*> {
        return ColumnFilter(null, id = identity.generate()).also {
            state.value = state.value.copy(
                filters = state.value.filters + it
            )
        }
    }

    // Only one sorter may exist at a time, so a second call returns null and leaves the state
    // unchanged.
    override fun addSorter(): ColumnSorter? {

        if(state.value.sorter != null)
            return null

        return ColumnSorter(
            null,
            identity.generate()
        ).also {
            state.value = state.value.copy(
                sorter = it
            )
        }
    }



    // The receiver is the existing transformer being re-pointed. A new one of the same kind is
    // built with a fresh id rather than being changed in place.
    override fun ColumnTransformer.select(column: Column?) : ColumnTransformer? {

        if(column == null)
            return null

        val transformer = if(this is ColumnSorter ) {
            ColumnSorter(column, identity.generate())
        } else {
            ColumnFilter(column, id = identity.generate())
        }

        // For a sorter, the whole sorter is swapped, and the pool of available filter columns is
        // left untouched.
        if(this is ColumnSorter) {
            state.value = state.value.copy(
                sorter = transformer as ColumnSorter
            )
        }
        else {
            // The filter with the receiver's id is replaced, and the available columns are
            // recomputed. For example, with columns A, B and C, a filter on A and one unset
            // filter, selecting B for the unset one leaves only C available.
            val updatedFilters = state.value.filters
                .map { if(it.id == this.id) transformer else it}
                .let { it as List<ColumnFilter<*>> }

            val usedColumns = updatedFilters.mapNotNull { it.column }
            val availableFilterColumns = filterColumns - usedColumns


            state.value = state.value.copy(
                columns = availableFilterColumns,
                filters = updatedFilters
            )
        }

        return transformer
    }

    // Removing the sorter when there are no filters leaves nothing to apply, so disable resets
    // everything instead.
    override fun removeSorter() {
        val currentValue = state.value
        val hasFilters = currentValue.filters.isNotEmpty()
        if(hasFilters)
            state.value = currentValue.copy(
                sorter = null
            )
        else {
            disable()
        }
    }

    // An unknown id leaves the filters as they are, but the available columns are still recomputed
    // from them.
    override fun removeFilter(id: String) {
        val currentValue = state.value
        val updatedFilters = currentValue.filters.filter { it.id != id }
        val usedColumns = updatedFilters.mapNotNull { it.column }
        val availableFilterColumns = filterColumns - usedColumns
        val hasFilters = updatedFilters.isNotEmpty()
        val hasSorter = currentValue.sorter != null

        if(hasFilters.not() && hasSorter.not()) {
            disable()
        }
        else {
            state.value = currentValue.copy(
                columns = availableFilterColumns,
                filters = updatedFilters
            )
        }
    }





    override fun apply() {
        // Nothing happens while inactive, and only enable can set isActive to true.
        if(state.value.isActive) {
            // Earlier filter hiding is cleared first, so rows hidden by an older configuration
            // don't stay hidden under the new one.
            disablePreviousFilters()
            beforeFiltering()
            val allFilteredRows = getEditors().flatMap {
                it.rows.applyFilters(it)
            }

            // Update the rootsToShow
            (host as? CollectionEditorImpl)?.rootsToShow = (
                allFilteredRows.mapTo(mutableSetOf()) { it.id.getRootRowId() }
            )
            afterFiltering()
        }
    }

    // The reset copy keeps the old isActive flag, so a previously active filter is still cleared
    // before the flag is set to false.
    override fun disable() {
        val value = state.value
        state.value = value.copy(
            columns = filterColumns,
            sorter = null,
            filters = emptyList()
        )
        if(state.value.isActive)
            disablePreviousFilters()

        disableFilter()
        state.value = state.value.copy(
            isActive = false
        )
    }

    private fun disablePreviousFilters() {
        root.setHiddenTo(false, HiddenReason.FILTER, false)
        getEditors().forEach { rowSource -> rowSource.rows.disableFilters() }
    }

    // Filters and a sorter that have no column are dropped. The state becomes active only if at
    // least one of them remains.
    override fun enable() {
        val current = state.value
        val filters = current.filters.filter { it.column != null }
        val sorter = if (current.sorter?.column == null) null else current.sorter
        state.value = current.copy(
                isActive = filters.isNotEmpty() || sorter != null,
                sorter = sorter,
                filters = filters
            )
    }

    // The existing sorter is rebuilt with the same column, type and id and the new sort option.
    // With no sorter, the state keeps null and null is returned.
    override fun updateSorterValue(sort: SortingOption): ColumnSorter? {
        val currentValue = state.value
        val sorter =
            currentValue.sorter.let {
                if(it != null) {
                    ColumnSorterImpl(
                        it.column,
                        it.type,
                        it.id,
                        sort
                    )
                }
                else null
            }

        state.value = currentValue.copy(
            sorter = sorter
        )
        return state.value.sorter
    }
}
