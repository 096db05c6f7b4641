package com.gartaro.mobileappkit.extensions

/**
 * If the [StringBuffer] contains something, it is added to the destination collection, and
 * the [StringBuffer] is cleared.
 *
 * @param words The collection to add to
 * @param addApostropheStrippedWords When true, if the current string contains an apostrophe, the
 * stripped version is added in addition.
 *
 */
fun StringBuffer.addAnyWordTo(words: MutableCollection<String>, addApostropheStrippedWords: Boolean = false) {
    if (this.isNotEmpty()) {
        this.toString().let {
            words.add(it)
            // Only words containing an apostrophe get a second entry. For example, "don't" adds
            // "don't" and then "dont".
            if (addApostropheStrippedWords && it.contains('\'')) {
                words.add(it.replace("'", ""))
            }
        }
        // Empties the buffer so it can collect the next word.
        this.setLength(0)
    }
}
