package telriren.text_area

import telriren.components.StringComponent

/**
 * A textarea field or cell; its value is a multi-line text.
 */
interface TextAreaComponent : StringComponent
