package telriren.tools.validation

import telriren.components.Component

/**
 * The validity of one component on its page.
 */
sealed interface ComponentValidity : Validity {
    val component: Component
    val pageID: String
    val messages: List<String>
}

/** The component is valid. */
data class ComponentValid(
    override val component: Component,
    override val pageID: String,
    override val messages: List<String>,
) : ComponentValidity, Valid {
    companion object {
        /** Valid with no messages. */
        fun empty(component: Component, pageID: String): ComponentValid = ComponentValid(component, pageID, emptyList())
    }
}

/** The component is invalid; [messages] say why. */
data class ComponentInvalid(
    override val component: Component,
    override val pageID: String,
    override val messages: List<String>,
) : ComponentValidity, Invalid

/**
 * An editor state that carries its component's validity.
 */
interface ComponentValidityState {
    val validity: ComponentValidity
}
