package telriren.text

import telriren.components.StringComponent

/**
 * A text field or cell; its value is a line of text.
 */
interface TextComponent : StringComponent
