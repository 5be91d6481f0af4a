/*
 * Presents a collection component as a nested tree of tables and rows, flattened into one list of
 * table and row entries held in a live `state`. The editor is the host for every
 * `NestedTableEditor`: the root editor gets callbacks (`next`, `prev`, `setRowHidden`,
 * `setTableHidden`, `onAppend`, `resolve`) that route row events back here. Each change writes a
 * copied state value, and the three id indexes must be rebuilt from `state.value.entries` after
 * the entries change, because lookups go through them. Filters drive expansion, trimming and
 * hiding of rows that cannot lead to a chosen schema, caching reachability until the filter is
 * reset.
 */
package telriren.editors.collection.internal

import cinematic.MutableLive
import cinematic.mutableLiveOf
import telriren.Document
import telriren.IdentityGenerator
import telriren.collection.CollectionComponent
import telriren.collections.PageCollection
import telriren.editors.collection.CollectionEditor
import telriren.editors.collection.FilterCollection
import telriren.editors.collection.RowManager
import telriren.editors.collection.TableEditor
import telriren.editors.collection.entries.LazyEntry
import telriren.editors.collection.entries.RowEntry
import telriren.editors.collection.entries.TableEntry
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractComponentEditor
import telriren.editors.document.GotoConfig
import telriren.editors.document.GotoRowTarget
import telriren.editors.document.NavResponse
import telriren.editors.table.HiddenReason
import telriren.editors.table.Origin
import telriren.editors.table.Selection
import telriren.editors.table.internal.copyInto
import telriren.editors.utils.Submission
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.table.internal.TableComponentImpl
import telriren.tools.validation.Valid
import telriren.tools.visibility.Visibility
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * The same `dependents`, `resolver`, `library` and `dispatcher` go both to the base editor and to
 * the root table editor built in `cached`, so both see the same collaborators.
 */
internal class CollectionEditorImpl(
    override val component: CollectionComponent,
    private val identity: IdentityGenerator,
    document: Document,
    pages: PageCollection,
    onChange: ((ChangeEvent) -> Unit)?,
    private val dependents: () -> List<ComponentEditor>,
    private val resolver: ResolutionResource,
    private val library: Library? = null,
    dispatcher: EventDispatcher? = null
): AbstractComponentEditor(
    document = document,
    pages = pages,
    component = component,
    onValidate = {},
    onChange = onChange,
    identifier = component.identifier,
    dispatcher = dispatcher,
    dependents = dependents,
    resolver = resolver,
    library = library
), CollectionEditor {

    // Read only while filtered tables are found: a row entry survives that trim only if its id is
    // in this set, and table entries always survive. With the default empty set, every row entry
    // is dropped before re-expansion.
    var rootsToShow: Set<String> = emptySet()

    // Created on first access, and `isMulti` reads it too. Every callback clears the selection
    // first, so no selected row can outlive a filter change.
    override val filters: FilterCollection by lazy {
        FilterCollectionImpl(
            schema = component.schema,
            owner = this@CollectionEditorImpl,
            identity = identity,
            onFilterSelect = { schemaId ->
                unselectAll()
                if (schemaId != root().component.identifier) {
                    // Picking the root schema keeps the current entries. Picking any other schema
                    // first clears the reachability cache and resets entries to the expanded root.
                    disableFilter()
                }
            },
            onFilterCleared = {
                unselectAll()
                disableFilter()
            },
            onTablesFound = { filteredSchemaId, tables, isFilterBased ->
                val entriesBeforeClear = state.value.entries
                val currentEntries = entriesBeforeClear.filter {
                    // Example: entries [table T, row "a", row "b"] with `rootsToShow = {"a"}`
                    // become [T, a].
                    if (it is RowEntry) rootsToShow.contains(it.id) else true
                }
                state.value = state.value.copy(entries = currentEntries)
                rebuildEntryIndexes()
                expandUntilSchemaFound(filteredSchemaId)
                if (filteredSchemaId == root().component.identifier) {
                    // When the filter targets the root schema, the expansion just done is
                    // discarded and the entries return to the plain expanded root.
                    resetEntriesState()
                } else {
                    if (isFilterBased) {
                        // Built from the entries before trimming, so parents removed by the trim
                        // can still be found by manager id.
                        val rowEntryMapByManager = entriesBeforeClear
                            .filterIsInstance<RowEntry>()
                            .associateBy { it.manager.id }

                        // Parents of the found tables. A table whose `parent` is null is skipped.
                        val parentManagers = tables.mapNotNull { it.parent }
                        parentManagers.forEach { manager ->
                            rowEntryMapByManager[manager.id]?.let { rowEntry ->
                                collapse(rowEntry)
                                // The entry collapsed above may be a stale object, so the entry to
                                // expand again is looked up in the current entries, matching its
                                // id to the manager id.
                                state.value.entries.filterIsInstance<RowEntry>()
                                    .firstOrNull { it.id == manager.id }
                                    ?.let { newRowEntry -> expand(newRowEntry) }
                            }
                        }
                    }
                    // Runs after the expansion, so it works on rows that are now listed as
                    // entries.
                    hideInvalidPathsToSchema(filteredSchemaId)
                }
            }
        )
    }
    // Reachability results keyed by "managerId:schemaId". Only `disableFilter` clears it, so
    // results from one filter pass are reused until the filter is reset or switched to a non-root
    // schema.
    private val visibilityCache = mutableMapOf<String, Boolean>()

    // Entry id to row entry. `resolve` uses it, and `addFormAfter` uses it to find a newly created
    // row.
    private val rowEntryIndex = mutableMapOf<String, RowEntry>()
    // Entry id to table entry. Move, add and delete give up when the selected row's table is
    // absent here.
    private val tableEntryIndex = mutableMapOf<String, TableEntry>()
    // Row manager id to row entry, used when a nested editor asks for a row to be hidden.
    private val managerIdIndex = mutableMapOf<String, RowEntry>()
    // Filled once in `init` with the root and every nested table reachable at construction time.
    // `goto` searches only this list.
    val tableEditors = mutableListOf<TableEditor>()

    /**
     * Root table editor, built lazily from the root schema.
     * @see root
     */
    private val cached by lazy {

        // Construction fails with an IllegalStateException when the schema has no root table.
        val schema = with(component.schema) {
            root() ?: error("Root table not found")
        }
        // Snapshot of each schema's `hidden` flag, taken before any table editor exists.
        val initialHiddenMap = component.schema.all().associate { it.id to it.hidden }
        // Required-ness is merged both ways: schema false and component true leaves both true, and
        // if either is true, both end true.
        schema.required = schema.required || component.required
        component.required = schema.required
        // The root table has no parent, and its navigation and hiding callbacks all point back
        // into this editor.
        NestedTableEditor(
            id = schema.id,
            host = this,
            component = TableComponentImpl(component, schema),
            parent = null,
            identity = identity,
            initialHiddenMap = initialHiddenMap,
            next = { next() },
            prev = { prev() },
            setRowHidden = this::setRowHidden,
            setTableHidden = this::setTableHidden,
            onAppend = this::onAppend,
            resolve = this::resolve,
            document = document,
            pages = pages,
            onChange = onChange,
            dependents = dependents,
            resolver = resolver,
            library = library,
            dispatcher = dispatcher
        )
    }

    /**
     * Editor state; the entries start with the root table expanded.
     */
    override val state: MutableLive<CollectionEditorStateImpl> by lazy {
        // Lazy, so the first access (from `init` via `rebuildEntryIndexes`) forces `root()` and
        // then a validation before any entry exists.
        val rootTable = root()
        val validity = validate()
        mutableLiveOf(
            CollectionEditorStateImpl(
                form = null,
                entries = TableEntry(
                    level = 0,
                    table = rootTable,
                    expanded = true,
                    hidden = false,
                    valid = validity is Valid
                ).expanded(),
                selected = listOf(),
                validity = validity,
                visibility = if (hidden) {
                    Visibility.Hidden
                } else {
                    Visibility.Visible
                }
            )
        )
    }

    // Only `value` changes the result here. `reason` and `liveUpdate` do not affect this editor's
    // state.
    override fun setHiddenTo(value: Boolean, reason: HiddenReason, liveUpdate: Boolean) {
        this.hidden = value
        state.value = state.value.copy(visibility = if (value) Visibility.Hidden else Visibility.Visible)
    }

    // Dropping the cache matters because reachability depends on row and table visibility, which
    // the filter changes.
    private fun disableFilter() {
        visibilityCache.clear()
        resetEntriesState()
    }

    /**
     * Resets the entries of [state] to the expanded root table without
     * replacing the [state] reference, so existing observers stay valid.
     * Rebuilds the entry indexes after the reset.
     */
    private fun resetEntriesState() {
        // Reuses the stored validity rather than validating again, so the root entry's `valid`
        // flag is only as fresh as the last `validate()` written into state.
        val rootTable = root()
        state.value = state.value.copy(
            entries = TableEntry(
                level = 0,
                table = rootTable,
                expanded = true,
                hidden = false,
                valid = state.value.validity is Valid
            ).expanded()
        )
        rebuildEntryIndexes()
    }

    /**
     * Repeatedly expands every collapsed, non-hidden row until a row of the
     * table with [schemaId] appears among the entries, or nothing more can be expanded.
     *
     * @param schemaId The target component schema identifier to reach & reveal.
     */
    private fun expandUntilSchemaFound(schemaId: String) {
        // Expands level by level: each pass expands every collapsed, visible row from a snapshot
        // of the entries, and rows added during that pass wait for the next pass. Example: target
        // two levels down takes three passes: expand level 1, expand level 2, then find the
        // target.
        var foundTargetSchema = false
        var expansionsMade = true
        var cachedRowEntries = listOf<RowEntry>()

        // Stops once the target appears or a pass finds no collapsed, visible row to expand.
        while (!foundTargetSchema && expansionsMade) {
            val currentEntries = state.value.entries
            expansionsMade = false
            cachedRowEntries = currentEntries.filterIsInstance<RowEntry>()
            foundTargetSchema = cachedRowEntries.any { it.table.component.identifier == schemaId }

            if (!foundTargetSchema) {
                cachedRowEntries.forEach { rowEntry ->
                    if (!rowEntry.expanded && !rowEntry.hidden) {
                        expand(rowEntry)
                        expansionsMade = true
                    }
                }
            }
        }
    }

    /**
     * Hide paths that dead-end before reaching the target schema
     * - Start from deepest levels and work upward
     * - For each row, check if it can reach visible target schema rows
     * - Hide rows that can't reach target schema (including their nested tables)
     * - If it has valid paths, keep all its tables visible (but some may have no rows)
     */
    private fun hideInvalidPathsToSchema(targetSchemaId: String) {
        val allEntries = state.value.entries
        // One below the deepest level, so rows at the deepest level are never examined. Example:
        // levels 0 to 3 give `maxLevel` 2, and rows at levels 1 and 2 are checked. Empty entries
        // give 0, so the loop below does not run.
        val maxLevel = (allEntries.maxOfOrNull { it.level } ?: 1) - 1

        // Grouped from the snapshot taken before any hiding.
        val initialRowsByLevel = mutableMapOf<Int, MutableList<RowEntry>>()
        allEntries.forEach { entry ->
            if (entry is RowEntry && entry.level in 1..maxLevel) {
                initialRowsByLevel.getOrPut(entry.level) { mutableListOf() }.add(entry)
            }
        }

        // Deepest first: hiding at a lower level makes those rows and tables hidden, and the
        // search skips hidden ones, so parents checked later see that result unless it was cached
        // earlier.
        for (level in maxLevel downTo 1) {
            // Entries are read again at each level so rows that have left the list since the
            // snapshot are skipped.
            val currentRowIds = state.value.entries.map { it.id }.toSet()
            // A level with no rows is skipped rather than ending the walk.
            val rowsAtLevel = initialRowsByLevel[level]?.filter { it.id in currentRowIds } ?: continue

            rowsAtLevel.forEach { rowEntry ->
                val canReachVisibleTargetSchema = canReachVisibleTargetSchemaRows(rowEntry, targetSchemaId)

                if (!canReachVisibleTargetSchema) {
                    val manager = rowEntry.manager
                    if (manager.state.value.visibility.isVisible) {
                        // Hidden with the FILTER reason. The visibility check avoids hiding twice.
                        manager.setHidden(true, HiddenReason.FILTER, true)
                    }
                    // Every nested table of an unreachable row is hidden too, so the dead-end
                    // branch disappears as a whole.
                    manager.tables.all().forEach { table ->
                        if (table.state.value.visibility.isVisible) {
                            table.setHiddenTo(true, HiddenReason.FILTER, true)
                        }
                    }
                }
            }
        }
    }

    // Clears and refills all three indexes from the current entries. With duplicate ids the later
    // entry wins, and entries that are neither rows nor tables are not indexed. Call it after
    // every write that replaces `entries`.
    internal fun rebuildEntryIndexes() {
        rowEntryIndex.clear()
        tableEntryIndex.clear()
        managerIdIndex.clear()
        state.value.entries.forEach { entry ->
            when (entry) {
                is RowEntry -> {
                    rowEntryIndex[entry.id] = entry
                    managerIdIndex[entry.manager.id] = entry
                }
                is TableEntry -> tableEntryIndex[entry.id] = entry
            }
        }
    }

    /**
     * Determine whether a row can reach any visible target schema rows
     * through its visible nested tables. Results are cached per row manager and schema.
     */
    private fun canReachVisibleTargetSchemaRows(rowEntry: RowEntry, targetSchemaId: String): Boolean {
        // The same row can be checked against different target schemas without the results mixing.
        val cacheKey = "${rowEntry.manager.id}:$targetSchemaId"
        return visibilityCache.getOrPut(cacheKey) {
            canReachVisibleTargetSchemaRowsIterative(rowEntry.manager, targetSchemaId)
        }
    }

    /**
     * Iterative breadth-first search over the visible rows of the nested tables.
     */
    private fun canReachVisibleTargetSchemaRowsIterative(
        startRowManager: RowManager,
        targetSchemaId: String
    ): Boolean {
        // `visited` holds row manager ids, so a row is queued at most once even if reached through
        // several tables.
        val queue = mutableListOf<RowManager>()
        val visited = mutableSetOf<String>()
        queue.add(startRowManager)
        visited.add(startRowManager.id)

        while (queue.isNotEmpty()) {
            // `removeAt(0)` keeps first-in-first-out order, so rows are searched breadth first.
            val currentRowManager = queue.removeAt(0)
            val nestedTables = currentRowManager.tables.all()

            for (table in nestedTables) {
                // A hidden table cuts off everything below it.
                if (table.state.value.visibility.isHidden) {
                    continue
                }

                // A target-schema table answers the search directly: one visible displaying row
                // gives true. Its rows are never searched further down.
                if (table.component.identifier == targetSchemaId) {
                    val displayingRows = table.rows.state.value.displaying()
                    if (displayingRows.any { !it.state.value.visibility.isHidden }) {
                        return true
                    }
                    continue
                }

                val tableRows = table.rows.state.value.displaying()
                for (rowManager in tableRows) {
                    // Only visible, unvisited rows of non-target tables are queued. The starting
                    // row's own visibility is not checked.
                    if (!rowManager.state.value.visibility.isHidden && !visited.contains(rowManager.id)) {
                        queue.add(rowManager)
                        visited.add(rowManager.id)
                    }
                }
            }
        }

        // Example: row R, then table A with visible row r1, then target table T whose rows are all
        // hidden: T is skipped and the queue empties, giving false.
        return false
    }

    // Ids missing from `rowEntryIndex` are ignored. A Condition resolve does nothing here.
    private fun resolve(id: String, type: ResolveType) {
        rowEntryIndex[id]?.let { rowEntry ->
            when (type) {
                ResolveType.Validation -> {
                    updateRowValidity(rowEntry)
                }
                ResolveType.Condition -> {}
            }
        }
    }

    // Looks up by manager id, not entry id. Unknown ids are ignored, as in `setTableHidden`.
    private fun setRowHidden(id: String) {
        managerIdIndex[id]?.let { setHidden(it) }
    }

    private fun setTableHidden(id: String) {
        tableEntryIndex[id]?.let { setHidden(it) }
    }

    // Inserts the entry first, so validation and dependents see the new row.
    private fun onAppend(tableId: String, rowManager: RowManager, index: Int) {
        insertRowAtPosition(tableId, rowManager, index)
        // Only appends to the root table revalidate the editor, as the root's displayed rows are
        // what `isValid` reads.
        if (tableId == root().id) {
            state.value = state.value.copy(validity = validate())
        }
        updateDependentsValues()
    }

    override fun root(): TableEditor = cached

    /**
     * Recursively walks all tables in the hierarchy.
     */
    private fun populateTables(table: TableEditor) {
        // Depth first over `rows.all()`, so tables of every row at construction time are
        // collected, whatever their visibility.
        table.rows.all().forEach { row ->
            row.tables.all().forEach { rowTable ->
                tableEditors.add(rowTable)
                populateTables(rowTable)
            }
        }
    }

    // Example: a root table with 0 displaying rows gives false, and 1 or more gives true.
    override fun isValid(): Boolean = root().rows.state.value.displaying().isNotEmpty()

    /** add after selected row. */
    override fun addAfter() {
        val selected = state.value.selected
        // Acts only when exactly one row is selected. Zero or several selected rows do nothing.
        if (selected.size == 1) {
            val selectedRow = selected.first()
            val selectedTableId = selectedRow.table.id
            // Stops silently when the row's table has no table entry listed.
            tableEntryIndex[selectedTableId] ?: return
            // The new row goes right after the selected one, and the selection is then cleared.
            selectedRow.table.rows.appendAfter(selectedRow.manager.row.id)
            unselectAll()
            updateDependentsValues()
        }
    }

    /**
     * Moves the selected row up one position.
     * @see moveDown
     */
    override fun moveUp() {
        val selected = state.value.selected
        if (selected.size == 1) {
            val selectedRow = selected.first()
            val selectedTableId = selectedRow.table.id
            // The move result from the table is handed to `moveRowToIndex` to reposition the
            // entry, and the selection is kept.
            tableEntryIndex[selectedTableId]?.let { entry ->
                val rowResult = entry.table.rows.up(selectedRow.manager.row.id)
                moveRowToIndex(entry, rowResult)
                updateDependentsValues()
            }
        }
    }

    /**
     * Moves the selected row down one position.
     * @see moveUp
     */
    override fun moveDown() {
        val selected = state.value.selected
        if (selected.size == 1) {
            val selectedRow = selected.first()
            val selectedTableId = selectedRow.table.id
            tableEntryIndex[selectedTableId]?.let { entry ->
                val rowResult = entry.table.rows.down(selectedRow.manager.row.id)
                moveRowToIndex(entry, rowResult)
                updateDependentsValues()
            }
        }
    }

    /**
     * Adds a new row after the currently open form row and opens the new row's form.
     */
    override fun addFormAfter() {
        // With no open form there is nothing to add after, so the editor just makes sure the form
        // is closed.
        val form = this.state.value.form ?: run {
            close()
            return
        }
        val formTableId = form.table.id
        if (tableEntryIndex[formTableId] == null) {
            close()
            return
        }
        val createdRowManager = form.table.rows.appendAfter(form.manager.row.id)
        // Switches the form only if `rowEntryIndex` already holds the new row when `appendAfter`
        // returns. Otherwise it returns and leaves the old form open, without updating dependents.
        val addedRowEntry = rowEntryIndex.values.firstOrNull { it.manager.row.id == createdRowManager?.row?.id } ?: return
        state.value = state.value.copy(form = addedRowEntry)
        updateDependentsValues()
    }

    /**
     * Propagates the edited form row's manager into every selected row,
     * reports progress through [update], closes the form, and refreshes dependents.
     */
    override fun submit(update: ((Submission) -> Unit)) {
        // Example: three selected rows report Submitting(0,3), (1,3), (2,3), then Submitted(3).
        // With none selected, only Submitted(0) is reported before closing.
        val form = this.state.value.form ?: run {
            close()
            return
        }
        val selected = this.state.value.selected
        val total = selected.size
        selected.forEachIndexed { index, row ->
            update(Submission.Submitting(index, total))
            // Every selected row receives the form manager's values, which is how a single form
            // edits many rows.
            form.manager.copyInto(row.manager)
        }
        update(Submission.Submitted(total))
        close()
        updateDependentsValues()
    }

    /** Expands or collapses [entry]. */
    override fun toggle(entry: LazyEntry) {
        when (entry) {
            is RowEntry -> {
                if (entry.expanded) collapse(entry)
                else expand(entry)
            }

            is TableEntry -> {
                if (entry.expanded) collapse(entry)
                else expand(entry)
            }
        }
    }

    override fun expandRow(entry: RowEntry) {
        expand(entry)
    }

    // Multi-select is allowed unless a current filter exists and its state is active. With no
    // filter, or a filter whose state is null, the result is true.
    override fun isMulti(): Boolean = !(filters.current.value?.state?.value?.isActive ?: false)

    /**
     * Adds [item] to the selection. The current selection is cleared first when
     * single selection is active or [item] belongs to another table.
     * @see unselectAll
     */
    override fun select(
        item: RowEntry?,
        origin: Origin
    ) : RowEntry? {
        if (item == null) {
            return null
        }
        // In multi mode the selection is cleared when the new row is from another table than the
        // first selected row. With an empty selection this clears nothing, so selected rows always
        // share one table.
        if (isMulti()) {
            val id = item.table.id
            if (id != state.value.selected.firstOrNull()?.table?.id) {
                unselectAll()
            }
        } else {
            unselectAll()
        }
        val old = state.value.selected
        // Returns null for an already selected row, so callers can tell whether anything changed.
        if (old.any { it.id == item.id }) {
            return null
        }
        state.value = state.value.copy(selected = old + item)
        return item
    }

    /** unselect the selected row. */
    override fun unselect(item: RowEntry?, origin: Origin) : RowEntry? {
        if (item == null) {
            return null
        }
        val old = state.value.selected
        // Returns null when the row was not selected, and the item itself when it was removed.
        if (old.none { it.id == item.id }) {
            return null
        }
        state.value = state.value.copy(selected = old.filter { it.id != item.id})
        return item
    }

    /** unselect all the items. */
    override fun unselectAll(origin: Origin) {
        state.value = state.value.copy(selected = listOf())
    }

    /** Opens the selected row's form for editing. */
    override fun edit() {
        val selected = this.state.value.selected
        // With nothing selected the form is closed.
        if (selected.isEmpty()) close() else {
            val first = selected.first()
            if (selected.size > 1) {
                // Several rows share one fresh manager from `rows.create(true)`, kept in a copy of
                // the first entry, and `submit` later copies it into each selected row. A single
                // row is edited through its own entry.
                val newRowManager = first.table.rows.create(true)
                val newRowEntry = first.copy(manager = newRowManager)
                this.state.value = this.state.value.copy(form = newRowEntry)
            } else {
                this.state.value = this.state.value.copy(
                    form = first
                )
            }
        }
    }

    /** Selects every row entry belonging to [entry]'s table. */
    override fun selectAll(entry: TableEntry) {
        // Only row entries currently in `entries` are selected, so rows of collapsed tables are
        // left out.
        unselectAll()
        state.value = state.value.copy(
            selected = state.value.entries.filterIsInstance<RowEntry>()
                .filter { it.table.id == entry.table.id }
        )
    }

    /** Deletes the selected rows from their table. */
    override fun delete() {
        val candidates = state.value.selected
        if (candidates.isEmpty()) {
            return
        }

        // All candidates are deleted from the first one's table. `select` keeps the selection to
        // one table when multi-select is on.
        val selectedEntry = candidates.first()
        val selectedTable = selectedEntry.table
        val rows = selectedTable.rows
        val deletedManagers = rows.delete(candidates.map { it.manager.row.id })

        // The result is changed in place below, so it must be a mutable list of the remaining
        // entries.
        val modifiedEntries = removeRows(deletedManagers)

        val tableEntry = tableEntryIndex.values.find { it.table.id == selectedTable.id }
        if (tableEntry != null) {
            // Renumbers the remaining rows of that table, then refreshes the table entry's `valid`
            // flag from the table's own validity.
            updateRowNumbers(modifiedEntries, tableEntry.table.id)
            val tableIndex = modifiedEntries.indexOfFirst {
                it.id == tableEntry.id && it is TableEntry
            }
            if (tableIndex != -1) {
                val updatedTableEntry = tableEntry.copy(
                    valid = tableEntry.table.state.value.validity is Valid
                )
                modifiedEntries[tableIndex] = updatedTableEntry
            }
        }
        // Selection is cleared together with the entries, so no deleted row stays selected.
        state.value = state.value.copy(
            entries = modifiedEntries,
            selected = listOf()
        )
        if (selectedTable.id == root().id) {
            state.value = state.value.copy(validity = validate())
        }
        // Must follow the state write, since the indexes are rebuilt from `state.value.entries`.
        rebuildEntryIndexes()
        updateDependentsValues()
    }

    override fun close() {
        this.state.value = this.state.value.copy(form = null)
    }

    /**
     * Navigates to the previous sibling row within the same table and returns its manager.
     */
    private fun prev(): RowManager? {
        // Without an open form there is no current row to move from.
        val form = this.state.value.form
        if (form == null) {
            return null
        }
        val rows = state.value.entries
            .filterIsInstance<RowEntry>()
            .filter { it.table.id == form.table.id }
        // Looks only among rows of the same table that are listed as entries. Example: form number
        // 3 moves to the entry numbered 2, or returns null if none exists.
        val prevNumber = form.number - 1
        val entry = rows.firstOrNull { it.number == prevNumber }
        if (entry == null) {
            return null
        }
        this.state.value = this.state.value.copy(form = entry)
        return entry.manager
    }

    /**
     * Navigates to the next sibling row within the same table and returns its manager.
     */
    private fun next(): RowManager? {
        val form = this.state.value.form
        if (form == null) {
            return null
        }
        val rows = state.value.entries
            .filterIsInstance<RowEntry>()
            .filter { it.table.id == form.table.id }
        // Example: form number 3 moves to the entry numbered 4. On the last listed row it returns
        // null and the form stays put.
        val nextNumber = form.number + 1
        val entry = rows.firstOrNull { it.number == nextNumber }
        if (entry == null) {
            return null
        }
        this.state.value = this.state.value.copy(form = entry)
        return entry.manager
    }

    /**
     * Returns a [Selection] summarizing how many of [entry]'s displayed rows are selected.
     */
    override fun selection(entry: TableEntry): Selection {
        // Counts selected rows of this table against its displaying rows. Example: 2 of 5 gives
        // Some, 5 of 5 gives All, and 0 gives None.
        val tableEntries = state.value.selected
            .filter { entry.table.id == it.table.id }
        val rows = entry.table.rows.state.value.displaying()
        return when {
            tableEntries.isEmpty() -> Selection.None
            tableEntries.size == rows.size -> Selection.All
            else -> Selection.Some(tableEntries.map { it.manager })
        }
    }

    /** The row that the last successful [goto] reached. */
    override val gotoTarget: MutableLive<GotoRowTarget?> = mutableLiveOf(null)

    // Only tables collected at construction are searched. A row that is hidden fails, and so does
    // a given column that is missing or hidden, since a null `hidden` also fails the check.
    override fun goto(rowId: String, columnId: String?, config: GotoConfig): NavResponse {
        val table = tableEditors.firstOrNull { it.rows.find(rowId) != null } ?: return NavResponse.Failure
        val manager = table.rows.find(rowId)!!
        if (manager.state.value.visibility.isHidden || columnId != null && table.columns.find(columnId)?.hidden != false) {
            return NavResponse.Failure
        }
        // Opens the root table, then each row and table on the path of the manager id.
        val path = manager.id.split('/')
        (listOf(root().id) + (1 until path.size).map { path.take(it).joinToString("/") }).forEach { id ->
            when (val entry = state.value.entries.find { it.id == id }) {
                is RowEntry -> expand(entry)
                is TableEntry -> expand(entry)
                // Ids with no listed entry are skipped. Example: manager id "a/b/c" expands the
                // root, then "a", then "a/b", and never the row itself.
                null -> {}
            }
        }
        // An index of -1 makes `getOrNull` return null, so a row still missing after expansion is
        // reported as Failure.
        val index = state.value.entries.indexOfFirst { it is RowEntry && it.manager.id == manager.id }
        val entry = state.value.entries.getOrNull(index) as? RowEntry ?: return NavResponse.Failure
        gotoTarget.value = GotoRowTarget(rowId, index, manager, entry, config.open, config.animate, config.focus, columnId)
        return NavResponse.Success
    }

    // Placed after every field initializer, so the index maps and `tableEditors` exist when
    // `root()` and the lazy `state` are first forced here.
    init {
        val rootTable = root()
        tableEditors.add(rootTable)
        populateTables(rootTable)
        rebuildEntryIndexes()
    }
}
