package telriren

import java.util.UUID

/**
 * Generates bare ids for new pages, fields, rows, lines and points.
 */
fun interface IdentityGenerator {
    fun generate(): String

    companion object {
        /** Random 24-character hexadecimal ids. */
        val default: IdentityGenerator = IdentityGenerator {
            UUID.randomUUID().toString().replace("-", "").take(24)
        }
    }
}
