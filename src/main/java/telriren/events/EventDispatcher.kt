package telriren.events

/**
 * The document's event dispatcher, handed to every editor beside its onChange callback.
 */
class EventDispatcher
