/*
 * File update change that sits directly under Change and is Mappable, with no own members.
 */
package telriren.events

import telriren.Mappable

interface FileUpdateChange : Change, Mappable
