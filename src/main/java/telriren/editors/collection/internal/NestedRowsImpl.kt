/*
 * Supplies the rows of one table in a collection editor. AbstractRows drives creation, deletion
 * and moves, and this class builds the rows and managers, publishes fresh state and forwards each
 * change to the collection through callbacks. Each row manager lazily builds a nested table per
 * child schema and passes the same callbacks down, so the whole tree shares one set of hooks. When
 * rows are created or deleted, the host's tableEditors list is updated to match.
 */
package telriren.editors.collection.internal

import cinematic.MutableLive
import cinematic.mutableLiveOf
import telriren.Document
import telriren.IdentityGenerator
import telriren.collections.PageCollection
import telriren.editors.collection.CollectionEditor
import telriren.editors.collection.RowManager
import telriren.editors.collection.RowState
import telriren.editors.collection.Rows
import telriren.editors.collection.TableFilter
import telriren.editors.collection.Tables
import telriren.editors.collection.TableEditor
import telriren.editors.components.ComponentEditor
import telriren.editors.table.ColumnSorter
import telriren.editors.table.HiddenReason
import telriren.editors.table.Origin
import telriren.editors.table.RowResult
import telriren.editors.table.internal.AbstractRows
import telriren.editors.table.internal.CellContext
import telriren.editors.table.internal.RowManagerImpl
import telriren.editors.table.internal.RowStateImpl
import telriren.events.ChangeEvent
import telriren.table.Row
import telriren.table.internal.RowImpl
import telriren.table.internal.TableComponentImpl
import telriren.tools.validation.RowValidity
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Holds a snapshot of the managers and of the sorter in force when it was published.
 */
internal class NestedRowStateImpl(all: List<RowManager>, sorter: ColumnSorter?) : RowStateImpl<RowManager>(all, sorter), RowState

/**
 * The rows of a collection table. Each row holds a nested table per child schema, built with
 * this table's inputs; a row's manager id is its table's id and its row id, or the bare row id
 * in the root table.
 */
internal class NestedRowsImpl(
    private val host: CollectionEditor,
    private val document: Document,
    private val pages: PageCollection,
    private val table: NestedTableEditor,
    private val identity: IdentityGenerator,
    private val next: () -> RowManager?,
    private val prev: () -> RowManager?,
    private val schemaParent: RowManager?,
    private val setRowHidden: (String) -> Unit,
    private val setTableHidden: (String) -> Unit,
    private val initialHiddenMap: Map<String, Boolean>,
    private val onAppend: (String, RowManager, Int) -> Unit,
    private val onCreate: (RowManager, Int, Origin) -> Unit,
    private val onDelete: (List<RowManager>, Origin) -> Unit,
    private val onMove: (RowResult<Row>, Origin) -> Unit,
    private val onRowChange: (String, ChangeEvent, Row) -> Unit,
    private val onChange: ((ChangeEvent) -> Unit)?,
    private val resolve: (String, ResolveType) -> Unit,
    private val dependents: () -> List<ComponentEditor>,
    private val resolver: ResolutionResource,
    private val library: Library?,
) : AbstractRows<RowManager>(table.component, identity), Rows {
    /**
     * A single context is shared by all row managers of this table.
     */
    private val context = CellContext(document, identity, host.id, host.identifier, dependents, resolver, library, null)

    /**
     * Built on first read from all() with no sorter. After that, publish replaces it.
     */
    override val state: MutableLive<NestedRowStateImpl> by lazy { mutableLiveOf(NestedRowStateImpl(all(), null)) }

    /**
     * Each publish makes a new state object instead of changing the old one, so observers see a
     * change.
     */
    override fun publish() {
        state.value = NestedRowStateImpl(all(), sorter)
    }

    override fun rowOf(map: MutableMap<String, Any?>): Row = RowImpl(map, table.component.columns, host.component.schema::table)

    /**
     * A detached manager gets a no-op change callback, so its edits are not reported through
     * onRowChange.
     */
    override fun manager(row: Row, detached: Boolean): RowManager = NestedRowManager(row, detached)

    /**
     * Reading manager.tables here builds the new row's nested tables. They join tableEditors
     * before onCreate runs, so filters of their schema can find them.
     */
    override fun created(manager: RowManager, index: Int, after: String?) {
        (host as? CollectionEditorImpl)?.tableEditors?.addAll(manager.tables.all())
        onCreate(manager, index, Origin.User)
    }

    /**
     * Matching on the id prefix removes nested tables at every depth. For example, deleting
     * manager "r1" removes "r1/s2" and also "r1/s2/r5/s3".
     */
    override fun deleted(managers: List<RowManager>) {
        (host as? CollectionEditorImpl)?.tableEditors?.removeAll { t -> managers.any { t.id.startsWith("${it.id}/") } }
        // Deletions, like creations and moves, are always reported as user actions.
        onDelete(managers, Origin.User)
    }

    override fun moved(result: RowResult<Row>) = onMove(result, Origin.User)

    /** The collection's current filter when it is of this table's schema, else the table's own. */
    override fun filterOf(editor: telriren.editors.table.TableEditor): TableFilter =
        host.filters.current.value?.takeIf { it.schema.id == table.component.id } ?: editor.filters

    /**
     * In the root table the id is the bare row id. Below the root, it is prefixed with the table
     * id. For example, row "r5" in table "r1/s2" becomes "r1/s2/r5".
     */
    private inner class NestedRowManager(row: Row, detached: Boolean) : RowManagerImpl(
        if (schemaParent == null) row.id else "${table.id}/${row.id}", row, table.component.id, context,
        if (detached) { _, _, _ -> } else onRowChange, next, prev,
    ), RowManager {
        // Built on first access. A child schema that the collection schema lacks, or that has no
        // child data in this row, is skipped.
        override val tables: Tables by lazy {
            TablesImpl(table.component.children.mapNotNull { schemaId ->
                val schema = host.component.schema.table(schemaId) ?: return@mapNotNull null
                // The child table receives the same callbacks, next/prev and hidden map, so its
                // rows report to the same collection.
                NestedTableEditor(
                    id = "$id/$schemaId",
                    host = host,
                    component = TableComponentImpl(row.children.find(schemaId) ?: return@mapNotNull null, schema),
                    parent = this,
                    identity = identity,
                    initialHiddenMap = initialHiddenMap,
                    next = next,
                    prev = prev,
                    setRowHidden = setRowHidden,
                    setTableHidden = setTableHidden,
                    onAppend = onAppend,
                    resolve = resolve,
                    document = document,
                    pages = pages,
                    onChange = onChange,
                    dependents = dependents,
                    resolver = resolver,
                    library = library,
                )
            })
        }

        override fun setHidden(hidden: Boolean, hiddenReason: HiddenReason, liveUpdate: Boolean) {
            super.setHidden(hidden, hiddenReason, liveUpdate)
            // The collection is told to refresh this row's entry only for live updates.
            if (liveUpdate) setRowHidden(id)
        }

        // The validity is returned unchanged after the collection is asked to refresh this row
        // entry's valid flag.
        override fun validate(): RowValidity = super.validate().also { resolve(id, ResolveType.Validation) }
    }
}

private class TablesImpl(private val tables: List<TableEditor>) : Tables {
    override fun all(): List<TableEditor> = tables

    /**
     * Lookup is by schema identifier, not editor id, and the first match is returned.
     */
    override fun find(id: String): TableEditor? = tables.find { it.component.identifier == id }
}
