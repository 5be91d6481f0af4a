package telriren.signature

import telriren.components.Component
import telriren.value.SingleValue

/**
 * A signature field or cell; its value is a signature image url.
 */
interface SignatureComponent : Component, SingleValue {
    override var value: String?
}
