package telriren.collections.internal

import telriren.Document
import telriren.Field
import telriren.FieldPosition
import telriren.File
import telriren.IdentityGenerator
import telriren.Page
import telriren.View
import telriren.chart.ChartField
import telriren.collection.CollectionField
import telriren.events.ChangeEvent
import telriren.events.Target
import telriren.events.builders.ChangeContext
import telriren.events.builders.ChangeLogFactory
import telriren.file.FileField
import telriren.image.ImageField
import telriren.internal.FormularDefinitionImpl
import telriren.internal.PageImpl
import telriren.internal.fieldOf
import telriren.multi_select.MultiSelectField
import telriren.table.Column
import telriren.table.Row
import telriren.table.TableField

/**
 * Handles all concerns specific to duplicating a page:
 * - Generating ID mappings for pages, fields, columns, rows, and formulas
 * - Deep-copying field values with fresh IDs
 * - Updating field logic cross-references
 * - Duplicating formulas and their applications
 * - Adding duplicated pages to file and views
 * - Emitting changelogs for all created entities
 */
internal class PageDuplicator(
    private val document: Document,
    private val changeLogFactory: ChangeLogFactory,
    private val onChange: ((ChangeEvent) -> Unit)?
) {
    /**
     * Represents a duplicated page along with metadata for changelog emission
     */
    internal data class DuplicatedPageInfo(
        val page: Page,
        val targetIndex: Int,
        val view: View? = null
    )

    /**
     * Result of page duplication operation
     */
    internal data class DuplicationResult(
        val fields: List<Field>,
        val shouldInvalidateFormulas: Boolean,
        val duplicatedPages: List<DuplicatedPageInfo>,
        val newPage: Page
    )

    /**
     * Duplicates a page with all its fields, formulas, and positions.
     */
    fun duplicate(
        page: Page,
        newName: String,
        keepValues: Boolean = true
    ): DuplicationResult? {
        /**
         * Only the first file is used. Both early returns here happen before anything in the
         * document is changed.
         */
        val file = document.files.firstOrNull() ?: return null
        /**
         * The primary copy and every view copy use this same page ID.
         */
        val newPageId = IdentityGenerator.default.generate()

        // Find the primary page
        val primaryPage = file.pages.find { it.id == page.id } ?: return null

        // Collect all field IDs from the page
        val fieldIds = collectFieldIds(primaryPage, file)
        val fieldIdMapping = generateFieldIdMapping(fieldIds)
        /**
         * The mapping must be built before duplicateFormulas appends the copies. Built later, it
         * would also cover the new formulas and give them further IDs.
         */
        val formulaIdMapping = generateFormulaIdMapping()

        // Create duplicated page
        val primaryPageMap = createDuplicatePageMap(
            page = primaryPage,
            newPageId = newPageId,
            newName = newName,
            fieldIdMapping = fieldIdMapping
        )

        /**
         * Formulas are copied before fields, with the same formulaIdMapping that
         * duplicateFieldFormulas uses. This lets field formula applications point at the copied
         * formulas.
         */
        duplicateFormulas(fieldIds, fieldIdMapping, formulaIdMapping)

        // Create new fields
        val (fields, shouldInvalidateFormulas) = duplicateFields(
            fieldIds = fieldIds,
            fieldIdMapping = fieldIdMapping,
            formulaIdMapping = formulaIdMapping,
            newPageId = newPageId,
            keepValues = keepValues
        )

        /**
         * Fields are added before the pages, so the new pages' positions refer to fields already
         * in the document.
         */
        document.fields.addAll(fields)

        // Add duplicated pages to file
        val duplicatedPages = addPagesToViews(
            file = file,
            originalPage = primaryPage,
            primaryPageMap = primaryPageMap,
            newPageId = newPageId,
            newName = newName,
            fieldIdMapping = fieldIdMapping
        )

        /**
         * This is a separate PageImpl built from the same map as the one inserted into the file.
         * Its hidden flag is taken from the caller's page.
         */
        val newPage = PageImpl(primaryPageMap).apply {
            this.hidden = page.hidden
        }

        /**
         * duplicatedPages lists the primary page first, then one entry per view that holds the
         * page.
         */
        return DuplicationResult(
            fields = fields,
            shouldInvalidateFormulas = shouldInvalidateFormulas,
            duplicatedPages = duplicatedPages,
            newPage = newPage
        )
    }

    /**
     * Emits both field and page creation changelogs for duplicated entities.
     */
    fun emitChangelogs(fields: List<Field>, duplicatedPages: List<DuplicatedPageInfo>) {
        // Without a listener, no change events are built at all.
        if (onChange == null) return
        // A document without files passes a null file into every context.
        val file = document.files.firstOrNull()

        // Emit field creation changelogs
        for (field in fields) {
            val context = ChangeContext(
                document = document,
                target = Target.FieldCreate,
                change = mutableMapOf("field" to field.toMap()),
                file = file,
                fieldId = field.id,
                fieldIdentifier = field.identifier
            )
            // Field events are all emitted before page events, so each page's fields are announced
            // first.
            onChange.invoke(changeLogFactory.createChangeEvent(context))
        }

        // Emit page creation changelogs for each page (primary and view pages)
        for (pageInfo in duplicatedPages) {
            val context = ChangeContext(
                document = document,
                target = Target.PageCreate,
                change = mutableMapOf(
                    "page" to pageInfo.page.toMap(),
                    "targetIndex" to pageInfo.targetIndex
                ),
                file = file,
                page = pageInfo.page,
                view = pageInfo.view?.type,
                viewId = pageInfo.view?.id
            )
            // Page events carry the insertion index, and the view type and ID for view copies,
            // null for the primary.
            onChange.invoke(changeLogFactory.createChangeEvent(context))
        }
    }

    // ========== Private Helper Methods ==========

    /**
     * Collects all field IDs from the primary page and alternate pages in views.
     *
     * @param page The primary page to collect field IDs from
     * @param file The file containing views
     * @return Set of all field IDs
     */
    private fun collectFieldIds(page: Page, file: File): Set<String> {
        // A field placed more than once on the page is counted once.
        val primaryFieldIds = page.positions.map { it.field }.toSet()

        // Alternate views are matched by the same page ID. Fields placed only in a view's version
        // of the page are duplicated as well.
        val altPages = file.views.mapNotNull { altView ->
            altView.pages.find { it.id == page.id }
        }
        val alternateFieldIds = altPages.flatMap { it.positions }.map { it.field }.toSet()

        // The union ensures a field shared by the primary and a view page is duplicated once.
        return primaryFieldIds + alternateFieldIds
    }

    /**
     * Generates a mapping from old field IDs to new field IDs.
     *
     * @param fieldIds Set of field IDs to generate mappings for
     * @return String mapping from old ID to new ID
     */
    private fun generateFieldIdMapping(fieldIds: Set<String>): Map<String, String> {
        // Each distinct field gets one new ID, e.g. "a" maps to "field_<generated>".
        return fieldIds.associateWith {
            "field_${IdentityGenerator.default.generate()}"
        }
    }

    /**
     * Generates a mapping from old formula IDs to new formula IDs.
     *
     * @return String mapping from old ID to new ID
     */
    private fun generateFormulaIdMapping(): Map<String, String> {
        val formulaIds = document.formulas.map { it.id }
        return formulaIds.associateWith {
            "formula_${IdentityGenerator.default.generate()}"
        }
    }

    /**
     * Creates a duplicated page map with new ID, name, and field references.
     *
     * @param page The page to duplicate
     * @param newPageId The new page ID
     * @param newName The new page name
     * @param fieldIdMapping Mapping from old field IDs to new field IDs
     * @return Mutable map for the duplicated page
     */
    private fun createDuplicatePageMap(
        page: Page,
        newPageId: String,
        newName: String,
        fieldIdMapping: Map<String, String>
    ): MutableMap<String, Any?> {
        return page.toMap().toMutableMap<String, Any?>().apply {
            this["_id"] = newPageId
            this["name"] = newName
            this["fieldPositions"] = duplicatePositions(page.positions, fieldIdMapping)
            // The primary copy is always deletable and copyable in both modes, whatever the
            // original allowed.
            this["deletable"] = true
            this["copyable"] = mutableListOf("with-values", "without-values")
        }
    }

    /**
     * Duplicates field positions with new IDs and mapped field references.
     *
     * @param positions Original field positions
     * @param fieldIdMapping Mapping from old field IDs to new field IDs
     * @return List of duplicated position maps
     */
    private fun duplicatePositions(
        positions: List<FieldPosition>,
        fieldIdMapping: Map<String, String>
    ): List<MutableMap<String, Any?>> {
        return positions.map { pos ->
            pos.toMap().toMutableMap<String, Any?>().apply {
                // Each position gets its own new ID, so the primary copy and each view copy never
                // share position IDs.
                this["_id"] = IdentityGenerator.default.generate()
                // Every position's field is in the mapping, because collectFieldIds gathered it
                // from these same positions.
                this["field"] = fieldIdMapping[pos.field]
            }
        }
    }

    /**
     * Duplicates the document's formulas with new IDs and rewrites their expressions
     * so that references to duplicated fields point to the new field IDs.
     *
     * @param fieldIds All duplicated field IDs
     * @param fieldIdMapping Mapping from old field IDs to new field IDs
     * @param formulaIdMapping Mapping from old formula IDs to new formula IDs
     */
    private fun duplicateFormulas(
        fieldIds: Set<String>,
        fieldIdMapping: Map<String, String>,
        formulaIdMapping: Map<String, String>
    ) {
        // With no formulas, nothing is appended, and formulaIdMapping is empty as well.
        if (document.formulas.isEmpty()) return

        // Every formula in the document is copied, not only those that mention the page's fields.
        // A copy whose expression names no duplicated field keeps the original expression.
        val newFormulas = document.formulas.map { formula ->
            val formulaMap = formula.toMap().toMutableMap<String, Any?>().apply {
                this["_id"] = formulaIdMapping[formula.id]

                // Apply each field ID mapping to the expression as a whole-word match
                var updatedExpression = formula.expression
                // Each old field ID is matched as a whole word, and Regex.escape makes it literal.
                // With f1 mapped, "f1 + f10" becomes "<new f1> + f10", because f10 has no word
                // boundary after f1.
                fieldIds.forEach { fieldId ->
                    val newFieldId = fieldIdMapping[fieldId] ?: fieldId
                    updatedExpression = updatedExpression.replace(
                        Regex("\\b${Regex.escape(fieldId)}\\b"),
                        newFieldId
                    )
                }
                this["expression"] = updatedExpression
            }

            FormularDefinitionImpl(formulaMap)
        }

        // Add all new formulas
        document.formulas.addAll(newFormulas)
    }

    /**
     * Creates duplicated field instances with mapped IDs.
     *
     * @param fieldIds Set of field IDs being duplicated
     * @param fieldIdMapping Mapping from old field IDs to new field IDs
     * @param formulaIdMapping Mapping from old formula IDs to new formula IDs
     * @param newPageId The new page ID
     * @param keepValues Whether to preserve field values in the duplicate
     * @return Result containing duplicated fields and invalidation flag
     */
    private fun duplicateFields(
        fieldIds: Set<String>,
        fieldIdMapping: Map<String, String>,
        formulaIdMapping: Map<String, String>,
        newPageId: String,
        keepValues: Boolean
    ): Pair<List<Field>, Boolean> {
        var shouldInvalidateFormulas = false

        // Duplicate each field
        val fields = document.fields.filter { fieldIds.contains(it.id) }.map { field ->
            val mappedField = field.toMap().toMutableMap<String, Any?>().apply {
                this["_id"] = fieldIdMapping[field.id]

                // Handle value duplication/exclusion
                duplicateFieldValue(field, this, fieldIds, fieldIdMapping, newPageId, keepValues)

                // Update logic if present
                duplicateFieldLogic(field, this, fieldIds, fieldIdMapping, newPageId)

                // Update formulas if present
                if (field.formulas.isNotEmpty()) {
                    // This is set if any duplicated field carries formula applications, so the
                    // caller knows formulas need re-evaluation.
                    shouldInvalidateFormulas = true
                    duplicateFieldFormulas(field, this, formulaIdMapping)
                }
            }

            // Create new field instance
            // The type string chooses which implementation wraps the rewritten map. A missing,
            // non-string or unlisted type is read as Unknown.
            fieldOf(mappedField)
        }

        return Pair(fields, shouldInvalidateFormulas)
    }

    /**
     * Duplicates field values, generating new IDs for nested entities.
     *
     * Delegates to specialized helper methods for each field type.
     */
    private fun duplicateFieldValue(
        field: Field,
        mappedField: MutableMap<String, Any?>,
        fieldIds: Set<String>,
        fieldIdMapping: Map<String, String>,
        newPageId: String,
        keepValues: Boolean
    ) {
        // List-valued types either get fresh nested IDs or an empty list. Table and collection
        // handle keepValues themselves, because their columns and schema are copied in both cases.
        when (field) {
            is ImageField -> {
                if (keepValues) duplicateImageFieldValue(field, mappedField) else mappedField["value"] = emptyList<Any>()
            }
            is ChartField -> {
                if (keepValues) duplicateChartFieldValue(field, mappedField) else mappedField["value"] = emptyList<Any>()
            }
            is TableField -> {
                duplicateTableFieldValue(field, fieldIds, fieldIdMapping, newPageId, mappedField, keepValues)
            }
            is CollectionField -> {
                duplicateCollectionFieldValue(field, fieldIds, fieldIdMapping, newPageId, mappedField, keepValues)
            }
            is MultiSelectField -> {
                if (keepValues) duplicateMultiSelectFieldValue(field, mappedField) else mappedField["value"] = emptyList<Any>()
            }
            is FileField -> {
                if (keepValues) duplicateFileFieldValue(field, mappedField) else mappedField["value"] = emptyList<Any>()
            }
            else -> {
                // Other types drop the value key entirely rather than store an empty value.
                if (!keepValues) mappedField.remove("value")
            }
        }
    }

    /**
     * Duplicates multi-select field value.
     */
    private fun duplicateMultiSelectFieldValue(field: MultiSelectField, mappedField: MutableMap<String, Any?>) {
        // Selected option IDs are kept. The options in the copied map keep their IDs too, so the
        // selection still matches.
        mappedField["value"] = field.value.toMutableList()
    }

    /**
     * Duplicates file field attachments, generating new IDs.
     */
    private fun duplicateFileFieldValue(field: FileField, mappedField: MutableMap<String, Any?>) {
        // Only the attachment ID is replaced; all other attachment keys are copied as they are.
        mappedField["value"] = field.value.map { file ->
            file.toMap().toMutableMap<String, Any?>().apply { this["_id"] = IdentityGenerator.default.generate() }
        }
    }

    /**
     * Duplicates image field attachments, generating new IDs.
     */
    private fun duplicateImageFieldValue(field: ImageField, mappedField: MutableMap<String, Any?>) {
        mappedField["value"] = field.value.map { image ->
            image.toMap().toMutableMap<String, Any?>().apply { this["_id"] = IdentityGenerator.default.generate() }
        }
    }

    /**
     * Duplicates chart field lines and points, generating new IDs.
     */
    private fun duplicateChartFieldValue(field: ChartField, mappedField: MutableMap<String, Any?>) {
        mappedField["value"] = field.value.map { line ->
            line.toMap().toMutableMap<String, Any?>().apply {
                // Both the line and each of its points get new IDs.
                this["_id"] = IdentityGenerator.default.generate()
                this["points"] = line.points.map { point ->
                    point.toMap().toMutableMap<String, Any?>().apply {
                        this["_id"] = IdentityGenerator.default.generate()
                    }
                }
            }
        }
    }

    /**
     * Duplicates table field schema and rows/cells.
     */
    private fun duplicateTableFieldValue(
        field: TableField,
        fieldIds: Set<String>,
        fieldIdMapping: Map<String, String>,
        newPageId: String,
        mappedField: MutableMap<String, Any?>,
        keepValues: Boolean
    ) {
        // Generate column ID mapping (OLD → NEW)
        val columnIdMapping = field.columns.associate { column ->
            column.id to IdentityGenerator.default.generate()
        }

        // Update table columns with new IDs AND duplicate their logic
        val newColumns = field.columns.map { column ->
            val mappedColumn = column.toMap().toMutableMap<String, Any?>()

            // Duplicate column logic if present
            duplicateColumnLogic(
                column = column,
                mappedColumn = mappedColumn,
                fieldIds = fieldIds,
                fieldIdMapping = fieldIdMapping,
                newPageId = newPageId
            )

            // Update column ID after logic processing
            mappedColumn["_id"] = columnIdMapping[column.id]
            mappedColumn
        }
        mappedField["tableColumns"] = newColumns

        // Update column order
        mappedField["tableColumnOrder"] = field.columnsOrder.map {
            // Order entries for IDs that are not current columns are kept as they are.
            columnIdMapping[it] ?: it
        }

        // Update row IDs and their cells
        if (keepValues) {
            // One mapping serves both the row values and rowOrder, so the two stay consistent.
            val rowIdMapping = field.value.associate { row ->
                row.id to IdentityGenerator.default.generate()
            }
            mappedField["value"] = field.value.map { row ->
                row.toMap().toMutableMap<String, Any?>().apply {
                    this["_id"] = rowIdMapping[row.id]
                    // Cells are keyed by column ID, so keys are moved to the new column IDs. A key
                    // for a column not in the table keeps its old ID.
                    this["cells"] = row.cells.toMap().mapKeys { (oldColId, _) ->
                        columnIdMapping[oldColId] ?: oldColId
                    }
                }
            }
            // Update row order
            mappedField["rowOrder"] = field.rowOrder.map { rowIdMapping[it] ?: it }
        } else {
            // Rows and rowOrder are cleared together, but the copied columns stay, so the copy
            // keeps its schema without data.
            mappedField["value"] = emptyList<Any>()
            mappedField["rowOrder"] = emptyList<Any>()
        }
    }

    /**
     * Duplicates collection field schema, columns, and rows.
     */
    private fun duplicateCollectionFieldValue(
        field: CollectionField,
        fieldIds: Set<String>,
        fieldIdMapping: Map<String, String>,
        newPageId: String,
        mappedField: MutableMap<String, Any?>,
        keepValues: Boolean
    ) {
        // Generate schema ID mapping (OLD → NEW)
        val schemaIdMapping = field.schema.all().associate { schema ->
            schema.id to IdentityGenerator.default.generate()
        }

        // Generate column ID mapping across all schemas (OLD → NEW)
        val columnIdMapping = mutableMapOf<String, String>()
        // One mapping covers the columns of all schemas. If two schemas share a column ID, both
        // get the same new ID, which is the last one generated.
        field.schema.all().forEach { schema ->
            schema.columns.forEach { column ->
                columnIdMapping[column.id] = IdentityGenerator.default.generate()
            }
        }

        // Update schema with new IDs, columns, and column logic
        val newSchema = field.schema.all().associate { schema ->
            val newSchemaId = schemaIdMapping[schema.id] ?: schema.id
            // The schema map is keyed by the new schema ID.
            newSchemaId to schema.toMap().toMutableMap<String, Any?>().apply {
                // Update schema children references
                this["children"] = schema.children.map {
                    // Child references are schema IDs, so they follow the schema mapping. Unknown
                    // IDs are kept.
                    schemaIdMapping[it] ?: it
                }

                // Update columns with new IDs and duplicate their logic
                this["tableColumns"] = schema.columns.map { column ->
                    val mappedColumn = column.toMap().toMutableMap<String, Any?>()

                    // Duplicate column logic if present
                    duplicateColumnLogic(
                        column = column,
                        mappedColumn = mappedColumn,
                        fieldIds = fieldIds,
                        fieldIdMapping = fieldIdMapping,
                        newPageId = newPageId
                    )

                    // Update column ID after logic processing
                    mappedColumn["_id"] = columnIdMapping[column.id] ?: column.id
                    mappedColumn
                }

                // Table logic names the parent schema's columns, which get new IDs too.
                (schema.toMap()["logic"] as? Map<*, *>)?.let { logic ->
                    this["logic"] = logic.toMutableMap().apply {
                        this["conditions"] = (logic["conditions"] as? List<*>).orEmpty().map { condition ->
                            (condition as Map<*, *>).toMutableMap().apply {
                                this["column"] = (this["column"] as? String)?.let(columnIdMapping::get) ?: this["column"]
                            }
                        }
                    }
                }
            }
        }
        mappedField["schema"] = newSchema

        /**
         * Recursively processes rows, generating new IDs for all nested entities.
         *
         * @param columnIdMapping Mapping from old column IDs to new column IDs
         * @param schemaIdMapping Mapping from old schema IDs to new schema IDs
         * @param rows List of rows to process
         * @param schemaId The schema ID for these rows
         * @return List of processed row maps
         */
        fun processRows(
            columnIdMapping: Map<String, String>,
            schemaIdMapping: Map<String, String>,
            rows: List<Row>,
            schemaId: String
        ): List<MutableMap<String, Any?>> {
            // An unknown schema ID yields no rows, which also ends the recursion for that branch.
            val schema = field.schema.table(schemaId) ?: return emptyList()

            return rows.map { row ->
                row.toMap().toMutableMap<String, Any?>().apply {
                    // Collection rows get fresh IDs without a kept mapping, because collections
                    // have no row order list to rewrite here.
                    this["_id"] = IdentityGenerator.default.generate()
                    this["cells"] = row.cells.toMap().mapKeys { (oldColId, _) ->
                        columnIdMapping[oldColId] ?: oldColId
                    }
                    // Every child schema in the table gets an entry, even one whose row has no
                    // data. The entry is an empty map when there are no child rows.
                    this["children"] = schema.children.associate { childSchemaId ->
                        val newChildSchemaId = schemaIdMapping[childSchemaId] ?: childSchemaId

                        // Get the actual rows from row.children instead of wrapping the whole children map
                        val childData = row.children.find(childSchemaId)
                        // A missing or empty child entry is written as an empty map rather than an
                        // empty value list.
                        val childValue = if (childData != null && childData.value.isNotEmpty()) {
                            mutableMapOf<String, Any>("value" to processRows(
                                columnIdMapping,
                                schemaIdMapping,
                                childData.value,
                                childSchemaId
                            ))
                        } else {
                            mutableMapOf<String, Any>()
                        }

                        // The child entry is keyed by the new schema ID, while recursion still
                        // uses the old ID to look up the schema.
                        newChildSchemaId to childValue
                    }
                }
            }
        }

        // The rows are read from the root schema downward.
        if (keepValues) {
            // Process row data recursively
            val rootSchemaId = field.schema.root()?.id ?: return
            mappedField["value"] = processRows(
                columnIdMapping = columnIdMapping,
                schemaIdMapping = schemaIdMapping,
                rows = field.value,
                schemaId = rootSchemaId
            )
        } else {
            mappedField["value"] = emptyList<Any>()
        }
    }

    /**
     * Duplicates field logic, updating field IDs in conditions.
     *
     * @param field The original field
     * @param mappedField The mapped field map to update
     * @param fieldIds Set of field IDs being duplicated
     * @param fieldIdMapping Mapping from old field IDs to new field IDs (for fields being duplicated)
     * @param newPageId The new page ID for conditions
     */
    private fun duplicateFieldLogic(
        field: Field,
        mappedField: MutableMap<String, Any?>,
        fieldIds: Set<String>,
        fieldIdMapping: Map<String, String>,
        newPageId: String
    ) {
        // With no logic, the logic key is left as the field's own map gave it.
        val logic = field.logic ?: return

        // Only remap field IDs for fields being duplicated
        // For conditions referencing fields NOT being duplicated, keep field ID as is
        val updatedConditions = logic.conditions.map { condition ->
            condition.toMap().toMutableMap<String, Any?>().apply {
                // Only conditions on duplicated fields move to the copy and the new page. A
                // condition on a field from another page keeps its field and page.
                if (fieldIds.contains(condition.field)) {
                    this["field"] = fieldIdMapping[condition.field]
                    this["page"] = newPageId
                }
            }
        }

        // Other logic keys are copied unchanged; only the conditions are replaced.
        mappedField["logic"] = logic.toMap().toMutableMap<String, Any?>().apply {
            this["conditions"] = updatedConditions
        }
    }

    /**
     * Duplicates column logic, updating field IDs in conditions.
     *
     * @param column The original column
     * @param mappedColumn The mapped column map to update
     * @param fieldIds Set of field IDs being duplicated
     * @param fieldIdMapping Mapping from old field IDs to new field IDs (for fields being duplicated)
     * @param newPageId The new page ID for conditions
     */
    private fun duplicateColumnLogic(
        column: Column,
        mappedColumn: MutableMap<String, Any?>,
        fieldIds: Set<String>,
        fieldIdMapping: Map<String, String>,
        newPageId: String
    ) {
        // With no logic, the column map keeps whatever toMap produced.
        val logic = column.logic ?: return

        // Only remap field IDs for fields being duplicated
        // For conditions referencing fields NOT being duplicated, keep field ID as is
        mappedColumn["logic"] = logic.toMap().toMutableMap<String, Any?>().apply {
            this["conditions"] = logic.conditions.map { condition ->
                condition.toMap().toMutableMap<String, Any?>().apply {
                    if (fieldIds.contains(condition.field)) {
                        this["field"] = fieldIdMapping[condition.field]
                        this["page"] = newPageId
                    }
                }
            }
        }
    }

    /**
     * Duplicates field formulas, generating new formula IDs.
     */
    private fun duplicateFieldFormulas(
        field: Field,
        mappedField: MutableMap<String, Any?>,
        formulaIdMapping: Map<String, String>
    ) {
        mappedField["formulas"] = field.formulas.map { formula ->
            formula.toMap().toMutableMap<String, Any?>().apply {
                this["_id"] = IdentityGenerator.default.generate()
                // This points the application at the copied formula, named by id or by desc. The
                // mapping was built from every document formula before the copies were added.
                this["formula"] = formulaIdMapping[formula.formula]
                    ?: formulaIdMapping[document.formulas.find { it.desc == formula.formula }?.id]
            }
        }
    }

    /**
     * Adds duplicated pages to file and alternate views.
     *
     * @param file The file to add pages to
     * @param originalPage The original page that was duplicated
     * @param primaryPageMap The duplicated page map
     * @param newPageId The new page ID
     * @param newName The new page name
     * @param fieldIdMapping Mapping from old field IDs to new field IDs
     * @return List of duplicated page info for changelog emission
     */
    private fun addPagesToViews(
        file: File,
        originalPage: Page,
        primaryPageMap: MutableMap<String, Any?>,
        newPageId: String,
        newName: String,
        fieldIdMapping: Map<String, String>
    ): List<DuplicatedPageInfo> {
        val duplicatedPages = mutableListOf<DuplicatedPageInfo>()

        // Add to primary file pages
        val primaryPage = PageImpl(primaryPageMap)
        // The new page is inserted into the file's pages and pageOrder in place.
        val primaryTargetIndex = addPageToList(
            pages = file.pages,
            pageOrder = file.pageOrder,
            originalPage = originalPage,
            newPage = primaryPage
        )
        // A null view marks the primary page in the changelog.
        duplicatedPages.add(DuplicatedPageInfo(primaryPage, primaryTargetIndex, null))

        // Add to alternate views
        file.views.forEach { altView ->
            altView.pages.find { it.id == originalPage.id }?.let { altPage ->
                val newAltPage = createViewDuplicatePage(altPage, newPageId, newName, fieldIdMapping)
                // Each view that holds the page gets its own copy, placed next to that view's
                // original.
                val viewTargetIndex = addPageToList(
                    pages = altView.pages,
                    pageOrder = altView.pageOrder,
                    originalPage = altPage,
                    newPage = newAltPage
                )
                duplicatedPages.add(DuplicatedPageInfo(newAltPage, viewTargetIndex, altView))
            }
        }

        return duplicatedPages
    }

    /**
     * Creates the duplicate of a view page with new ID, name, positions and the original hidden flag.
     */
    private fun createViewDuplicatePage(
        originalPage: Page,
        newPageId: String,
        newName: String,
        fieldIdMapping: Map<String, String>
    ): Page {
        // Unlike the primary copy, a view copy keeps the original deletable and copyable values.
        val pageMap = originalPage.toMap().toMutableMap<String, Any?>().apply {
            this["_id"] = newPageId
            this["name"] = newName
            this["fieldPositions"] = duplicatePositions(originalPage.positions, fieldIdMapping)
        }

        return PageImpl(pageMap).apply {
            this.hidden = originalPage.hidden
        }
    }

    /**
     * Helper to add a page to a pages list and pageOrder list, returning the target index.
     */
    private fun addPageToList(
        pages: MutableList<Page>,
        pageOrder: MutableList<String>,
        originalPage: Page,
        newPage: Page
    ): Int {
        // The new page goes straight after the original. For example, pageOrder [A, B, C] with B
        // duplicated becomes [A, B, B2, C] and returns 2.
        val index = pageOrder.indexOf(originalPage.id)
        val targetIndex: Int
        // It is inserted in place only when the original is in both pageOrder (by ID) and pages
        // (by equality). Otherwise the new page is appended to both lists and the last pageOrder
        // index is returned.
        if (index != -1 && pages.indexOf(originalPage) != -1) {
            pageOrder.add(index + 1, newPage.id)
            pages.add(pages.indexOf(originalPage) + 1, newPage)
            targetIndex = index + 1
        } else {
            pageOrder.add(newPage.id)
            pages.add(newPage)
            targetIndex = pageOrder.size - 1
        }
        return targetIndex
    }
}
