package telriren.signature

import telriren.components.StringComponent

/**
 * A signature field or cell; its value is a signature image url.
 */
interface SignatureComponent : StringComponent
