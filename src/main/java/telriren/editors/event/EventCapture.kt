package telriren.editors.event

/**
 * An event captured against a document editor.
 */
interface EventCapture
