/*
 * Tracks which schema's filter is current for a collection editor. select looks up the schema,
 * disables the previous filter, notifies onFilterSelect and then builds a new filter. That filter
 * covers every table editor whose component identifier is the schema id, and it becomes current.
 * After each filtering, the schema's tables that still have a visible row are passed to
 * onTablesFound.
 */
package telriren.editors.collection.internal

import cinematic.MutableLive
import cinematic.mutableLiveOf
import telriren.IdentityGenerator
import telriren.collection.CollectionSchema
import telriren.editors.collection.FilterCollection
import telriren.editors.collection.TableEditor
import telriren.editors.collection.TableFilter

/**
 * The filters of a collection: one schema's filter is current and applies to every table of that
 * schema; applying it reports the tables that still show rows.
 */
internal class FilterCollectionImpl(
    private val schema: CollectionSchema,
    private val owner: CollectionEditorImpl,
    private val identity: IdentityGenerator,
    private val onFilterSelect: (String) -> Unit,
    private val onFilterCleared: () -> Unit,
    private val onTablesFound: (String, List<TableEditor>, Boolean) -> Unit,
) : FilterCollection {
    /**
     * Starts as null. In this class only select sets it, and each call replaces the previous
     * filter.
     */
    override val current: MutableLive<TableFilter?> = mutableLiveOf(null)

    override fun select(schemaId: String): TableFilter? {
        // For an unknown schema id, the call returns null before anything changes, so the current
        // filter stays in place.
        val table = schema.table(schemaId) ?: return null
        // The old filter is dropped first, so its rows show again before the new filter takes
        // over.
        current.value?.disable()
        onFilterSelect(schemaId)
        // This is a lambda rather than a list, so each call reads tableEditors afresh and sees
        // tables added or removed after select.
        val tables = { owner.tableEditors.filter { it.component.identifier == schemaId } }
        return TableFilterImpl(
            schema = table,
            root = owner.root(),
            getEditors = tables,
            identity = identity,
            afterFiltering = {
                val found = tables().filter { t -> t.rows.all().any { it.state.value.visibility.isVisible } }
                onTablesFound(schemaId, found, true)
            },
            disableFilter = onFilterCleared,
            host = owner,
        ).also { current.value = it }
    }
}
