/*
 * Marks text-area editors as string component editors, adding no members.
 */
package telriren.editors.text_area

import telriren.editors.components.AbstractCompStringEditor

interface TextAreaEditor: AbstractCompStringEditor
