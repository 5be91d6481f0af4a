package telriren.block

import telriren.components.StringComponent

/**
 * A block field or cell; its value is display text.
 */
interface BlockComponent : StringComponent
