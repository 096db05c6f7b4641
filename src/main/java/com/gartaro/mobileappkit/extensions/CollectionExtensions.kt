/*
 * Helpers that join, search, deep-copy and reorder collections by position, where position is the
 * collection's iteration order.
 */
package com.gartaro.mobileappkit.extensions

import com.gartaro.mobileappkit.utils.IDuplicatable

import java.util.Collections
import java.util.HashMap

internal const val COLLECTION_EXTENSIONS_LOG_TAG = "CollectionExtensions"

fun <T> Collection<T>.toCommaSeparatedString(
    startIndex: Int = 0,
    includeNullOrBlankStrings: Boolean = false,
    mappingFunction: (Int, T) -> String = { _, t -> t.toString() }
): String {
    val sb = StringBuilder()
    // Starts empty so the first kept string gets no leading comma, e.g. ["a", " ", "b"] yields "a,
    // b" unless blanks are included.
    var separator = ""

    forEachIndexed { index, t ->
        if (index >= startIndex) {
            val string = mappingFunction(index, t)

            @Suppress("RedundantIf")
            if (includeNullOrBlankStrings || string.isNotBlank()) {
                sb.append(separator).append(string)
                separator = ", "
            }
        }
    }

    return sb.toString()
}

fun <T> Collection<T>.indexOfOrNull(predicate: (T) -> Boolean): Int? {
    // The return leaves indexOfOrNull itself at the first match, so later elements are never
    // tested.
    forEachIndexed { index, t -> if (predicate(t)) return index }
    return null
}

fun Collection<Int>.duplicateIntCollection(): ArrayList<Int> {
    val newCollection = ArrayList<Int>(size)

    forEach { newCollection += it }

    return newCollection
}

/**
 * Each element is copied through its own duplicate(mappings) and appended, so the target's
 * existing order is kept unless it is cleared first.
 */
fun <T : IDuplicatable<T>> Collection<T>.duplicateDuplicatablesTo(
    targetCollection: MutableCollection<T>,
    clearTargetFirst: Boolean,
    mappings: HashMap<String, String>? = null
) {
    if (clearTargetFirst) targetCollection.clear()

    for (t in this) {
        targetCollection.add(t.duplicate(mappings))
    }
}

fun <T : IDuplicatable<T>> Collection<T>.duplicateDuplicatables(mappings: HashMap<String, String>? = null): ArrayList<T> {
    val newCollection = ArrayList<T>(this.size)

    duplicateDuplicatablesTo(newCollection, false, mappings)

    return newCollection
}

fun <T> MutableCollection<T>.swap(index1: Int, index2: Int) {
    if (index1 == index2) return

    val min = Math.min(index1, index2)
    val max = Math.max(index1, index2)

    // ArrayList supports index access, so it swaps in place.
    if (this is ArrayList<T>) {
        Collections.swap(this, index1, index2)
    } else {
        // Other collections are split into five parts in iteration order and rebuilt; swapping 1
        // and 3 in [a,b,c,d,e] gives [a],b,[c],d,[e], re-added as a,d,c,b,e.
        val theOnesBefore = filterIndexed { index, _ -> index < min }
        val theMinChild = elementAt(min)
        val theOnesReallyInBetween = filterIndexed { index, _ -> min + 1 <= index && index < max }
        val theMaxChild = elementAt(max)
        val theOnesAfter = filterIndexed { index, _ -> index > max }

        // All parts must be captured before clearing, since clear drops every element.
        clear()

        addAll(theOnesBefore)
        add(theMaxChild)
        addAll(theOnesReallyInBetween)
        add(theMinChild)
        addAll(theOnesAfter)
    }
}

fun <T> MutableCollection<T>.safeSwap(index1: Int, index2: Int) {
    // Out-of-range indices return silently instead of letting elementAt or Collections.swap throw.
    if (index1 < 0 ||
        index1 >= size ||
        index2 < 0 ||
        index2 >= size
    ) return

    swap(index1, index2)
}
