package telriren.events

/**
 * The typed change data of a change log.
 */
interface Change
