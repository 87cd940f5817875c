/*
 * Pairs shown text with a hidden tag; toString returns only the text.
 */
package com.user.livefitt.library

/** A dropdown item: shows [string] and carries [tag]. */
class StringWithTagKtn(val string: String, val tag: Any) {
    override fun toString(): String = string
}
