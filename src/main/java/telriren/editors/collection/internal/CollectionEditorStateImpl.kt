package telriren.editors.collection.internal

import telriren.editors.collection.CollectionEditorState
import telriren.editors.collection.entries.LazyEntry
import telriren.editors.collection.entries.RowEntry
import telriren.tools.validation.ComponentValidity
import telriren.tools.visibility.Visibility

/**
 * Replaced through copy by the collection editor.
 */
internal data class CollectionEditorStateImpl(
    override val form: RowEntry?,
    override val entries: List<LazyEntry>,
    override val selected: List<RowEntry>,
    override val validity: ComponentValidity,
    override val visibility: Visibility,
) : CollectionEditorState

/** What a row asks its collection to refresh in the row's entry. */
internal enum class ResolveType { Validation, Condition }
