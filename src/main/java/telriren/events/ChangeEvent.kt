package telriren.events

import telriren.Mappable

/**
 * What an editor hands to onChange: the change logs and a map of the whole document after the
 * change.
 */
interface ChangeEvent : Mappable {
    val changelogs: List<ChangeLog>
}
