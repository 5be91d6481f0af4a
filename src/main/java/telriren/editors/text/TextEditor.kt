/*
 * Marks text-field editors as string component editors, adding no members.
 */
package telriren.editors.text

import telriren.editors.components.AbstractCompStringEditor

interface TextEditor: AbstractCompStringEditor
