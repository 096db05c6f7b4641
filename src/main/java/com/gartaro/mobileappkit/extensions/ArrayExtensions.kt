package com.gartaro.mobileappkit.extensions

import com.gartaro.mobileappkit.utils.IDuplicatable

const val ARRAY_EXTENSIONS_LOG_TAG = "ArrayExtensions"

/**
 * Converts an array into a string, with optional individual item mapping, separated by a comma and a space.
 * @param includeNullOrBlankStrings false will skip / exclude any items which, after individual mapping, would result in either a null or a 0-length / blank (whitespace-only) string.
 * @param mappingFunction lambda that allows for mapping of individual items to their string equivalent. 1st argument is the item's index within the list (starting index is 0), and the 2nd is that item.
 * @return the string containing the list items separated by a comma + space
 */
fun <T> Array<T>.toCommaSeparatedString(
    includeNullOrBlankStrings: Boolean = false,
    mappingFunction: (Int, T) -> String? = { _, value -> value.toString() },
): String {
    val sb = StringBuilder()
    // The separator stays empty until something is appended, so skipped items leave no doubled or
    // leading ", ". For example, ["a", "", "b"] gives "a, b".
    var separator = ""
    forEachIndexed { index, item ->
        val string = mappingFunction(index, item)
        // When blanks are included, a null mapping result is appended as the text "null".
        if (includeNullOrBlankStrings || !string.isNullOrBlank()) {
            sb.append(separator)
            sb.append(string)
            separator = ", "
        }
    }
    return sb.toString()
}

/**
 * Creates a deep clone of a given array whose elements are duplicatable.
 * @return A new [Array] with the same size and elements as the original array
 */
inline fun <reified T : IDuplicatable<T>> Array<T>.duplicateArray(): Array<T> =
    Array(size) { index -> this[index].duplicate() }
