/*
 * Exercises the collection editor that Editors builds over the test document, where the root
 * schema rooms holds a nested items table. entries() flattens the editor state into strings of
 * level, id, row number and hidden flag, so each assertion compares the visible tree as one list.
 * The tests cover expanding, collapsing, adding, moving and deleting rows, logic on a parent row's
 * cells that hides a nested table, filters on nested schemas, where rows land while a filter is
 * on, and goto failures. editors.last() is read as a map with target, parentPath and schemaId
 * keys.
 */
package telriren.editors.collection

import telriren.collection.CollectionField
import telriren.documentJson
import telriren.editors.collection.entries.RowEntry
import telriren.editors.collection.entries.TableEntry
import telriren.editors.document.GotoConfig
import telriren.editors.document.NavResponse
import telriren.editors.table.ColumnFilter
import telriren.editors.table.Editors
import telriren.editors.table.HiddenReason
import telriren.editors.table.Origin
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class CollectionEditorTest {
    private val editors = Editors()
    private val collection = editors.collection()
    private val root = collection.root()

    /**
     * Nested entry ids are paths joined by slashes, as in room1/items/item1 at level 3; rows also
     * show their number among the rows listed.
     */
    private fun entries() = collection.state.value.entries.map { e ->
        when (e) {
            is TableEntry -> "${e.level}:${e.id}" + (if (e.hidden) " hidden" else "")
            is RowEntry -> "${e.level}:${e.id} #${e.number}" + (if (e.hidden) " hidden" else "")
        }
    }

    private fun entry(id: String) = collection.state.value.entries.first { it.id == id }

    @Test
    fun `entries follow expand, collapse, add, move and delete`() {
        // At the start, only the root table and its row are listed, with nothing expanded.
        assertEquals(listOf("0:rooms", "1:room1 #1"), entries())
        collection.expandRow(entry("room1") as RowEntry)
        assertEquals(listOf("0:rooms", "1:room1 #1", "2:room1/items", "3:room1/items/item1 #1"), entries())
        // Toggling a table entry hides its rows; toggling again shows them.
        collection.toggle(entry("room1/items"))
        assertEquals(listOf("0:rooms", "1:room1 #1", "2:room1/items"), entries())
        collection.toggle(entry("room1/items"))

        collection.select(entry("room1") as RowEntry, Origin.User)
        collection.addAfter()
        assertEquals("1:new1 #2", entries().last())
        // A root row's change has an empty parentPath and the root schema id.
        assertEquals(listOf("field.value.rowCreate", "", "rooms"), editors.last().let { listOf(it["target"], it["parentPath"], it["schemaId"]) })

        collection.select(entry("new1") as RowEntry, Origin.User)
        collection.moveUp()
        // Moving new1 up renumbers both rows, and room1's expanded children move with it.
        assertEquals(listOf("0:rooms", "1:new1 #1", "1:room1 #2", "2:room1/items", "3:room1/items/item1 #1"), entries())

        // Clears the earlier selection of new1 so that delete acts on room1 alone.
        collection.unselectAll()
        collection.select(entry("room1") as RowEntry, Origin.User)
        collection.delete()
        // Deleting room1 also removes its expanded nested entries.
        assertEquals(listOf("0:rooms", "1:new1 #1"), entries())
        assertEquals(listOf("new1"), (collection.component as CollectionField).value.map { it.id })
    }

    @Test
    fun `a nested table hides and shows by its logic on the parent row's cells`() {
        collection.expandRow(entry("room1") as RowEntry)
        val room1 = root.rows.find("room1")!!
        val items = room1.tables.find("items")!!
        room1.text("c_room")!!.value("Attic")
        assertEquals(listOf("field.value.rowUpdate", "", "rooms"), editors.last().let { listOf(it["target"], it["parentPath"], it["schemaId"]) })
        // Attic makes the items table's logic hide it, and the reason says so.
        assertEquals(HiddenReason.CONDITIONAL_LOGIC, items.state.value.visibility.reason())
        // A hidden table's rows stay listed but are marked hidden too.
        assertEquals(listOf("2:room1/items hidden", "3:room1/items/item1 #1 hidden"), entries().drop(2))

        room1.text("c_room")!!.value("Cellar")
        assertFalse(items.state.value.visibility.isHidden)
        assertEquals(listOf("2:room1/items", "3:room1/items/item1 #1"), entries().drop(2))
        items.setHiddenTo(true, HiddenReason.MANUAL, true)
        room1.text("c_room")!!.value("Hall")
        // A table hidden by hand stays hidden even when the logic would show it.
        assertTrue(items.state.value.visibility.isHidden, "logic leaves a table hidden by hand")
        items.setHiddenTo(false, HiddenReason.MANUAL, true)

        items.rows.find("item1")!!.text("c_item")!!.value("Kettle lid")
        // A nested row's change carries the parentPath 0.items and the nested schema id, unlike
        // the empty path of a root row.
        assertEquals(listOf("0.items", "items"), listOf(editors.last()["parentPath"], editors.last()["schemaId"]))
    }

    @Test
    fun `a filter of a nested schema keeps the root rows whose nested rows match`() {
        val room2 = root.rows.create(false)
        // Adds a second room whose only item, Spoon, will not match the filter.
        room2.tables.find("items")!!.rows.create(false).text("c_item")!!.value("Spoon")

        val filter = collection.filters.select("items")!!
        with(filter) {
            (addFilter().select(schema.columns.single()) as ColumnFilter.TextColumnFilter).value = "kettle"
            enable()
            apply()
        }
        // room2 is left out because none of its nested rows match, and room1 is shown expanded
        // down to its matching item.
        assertEquals(listOf("0:rooms", "1:room1 #1", "2:room1/items", "3:room1/items/item1 #1"), entries())
        assertTrue(room2.tables.find("items")!!.rows.all().single().state.value.visibility.isHidden)
        assertFalse(collection.isMulti())

        filter.disable()
        // Disabling the filter brings room2 back and room1 collapsed again.
        assertEquals(listOf("0:rooms", "1:room1 #1", "1:${room2.id} #2"), entries())
    }

    @Test
    fun `a nested table that a filter hides ignores its logic until the filter goes`() {
        // A third level, parts, hidden while its item is a box; the bag has no parts to match.
        val parts = """"parts": {"children": [], "tableColumns": [{"_id": "c_part", "type": "text", "title": "Part"}],
            "logic": {"eval": "and", "action": "hide", "conditions": [{"column": "c_item", "condition": "equals", "value": "Box"}]}},
            "items": {"children": ["parts"],"""
        val kettle = """"cells": {"c_item": "Kettle"}, "children": {"parts": {"value": [{"_id": "lid", "cells": {"c_part": "Lid"}}]}}},
            {"_id": "bag", "cells": {"c_item": "Bag"}}"""
        val collection = Editors(
            documentJson().replace(""""items": {"children": [],""", parts).replace(""""cells": {"c_item": "Kettle"}}""", kettle)
        ).collection()
        val bag = collection.root().rows.find("room1")!!.tables.find("items")!!.rows.find("bag")!!
        val bagParts = bag.tables.find("parts")!!
        val filter = collection.filters.select("parts")!!
        with(filter) {
            (addFilter().select(schema.columns.single()) as ColumnFilter.TextColumnFilter).value = "lid"
            enable()
            apply()
        }
        assertEquals(HiddenReason.FILTER, bagParts.state.value.visibility.reason())
        bag.text("c_item")!!.value("Crate")
        // Crate is not Box, so the logic would show the table, but the filter keeps it hidden.
        assertTrue(bagParts.state.value.visibility.isHidden, "the filter keeps the table hidden")

        bag.text("c_item")!!.value("Box")
        filter.disable()
        bag.text("c_item")!!.value("Bag")
        // Logic that ran while the filter hid the table must not keep it hidden once the filter is
        // gone and the item is no longer a box.
        assertFalse(bagParts.state.value.visibility.isHidden)
    }

    @Test
    fun `under a filter, moved and added rows take their places among the rows shown`() {
        // Hall and Hallway both match the filter Hall, and room1 does not.
        root.rows.create(false).text("c_room")!!.value("Hall")
        val hallway = root.rows.create(false).apply { text("c_room")!!.value("Hallway") }
        with(collection.filters.select("rooms")!!) {
            (addFilter().select(schema.columns.single()) as ColumnFilter.TextColumnFilter).value = "Hall"
            enable()
            apply()
        }
        collection.select(entry(hallway.id) as RowEntry, Origin.User)
        collection.moveUp()
        collection.addAfter()

        val shown = (collection.component as CollectionField).value.map { it.id } - "room1"
        // The row numbers count only the rows shown, and the moved and added rows keep the order
        // of the field's value.
        assertEquals(shown.mapIndexed { i, id -> "1:$id #${i + 1}" }, entries().drop(1))
        assertEquals(hallway.id, shown.first())
    }

    @Test
    fun `goto fails for another schema's column and a missing row`() {
        // item1 belongs to items, so a column of rooms cannot be reached through it; item9 does
        // not exist.
        assertEquals(NavResponse.Failure, collection.goto("item1", "c_room", GotoConfig()))
        assertEquals(NavResponse.Failure, collection.goto("item9", null, GotoConfig()))
    }
}
