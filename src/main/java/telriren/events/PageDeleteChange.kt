/*
 * Marker for page-deletion changes; adds nothing beyond PageChange.
 */
package telriren.events

interface PageDeleteChange : PageChange
