/*
 * Copies string-keyed maps of duplicatable values by calling duplicate on each value, and offers
 * indexed iteration and first-value access over a HashMap's values; duplicateStringDuplicatables
 * builds a map sized to the source, then delegates the copy to duplicateStringDuplicatablesTo.
 */
package com.gartaro.mobileappkit.extensions

import com.gartaro.mobileappkit.utils.IDuplicatable

import java.util.NoSuchElementException

// -------------------------------------------------------------------------------------------------
//
// HASHMAP<*,T> METHODS
//
// -------------------------------------------------------------------------------------------------

fun <T : IDuplicatable<T>> HashMap<String, T>.duplicateStringDuplicatablesTo(targetHashMap: HashMap<String, T>, clearTargetFirst: Boolean) {
    // Without clearing, target keys absent from this map survive, while matching keys are
    // overwritten with fresh duplicates.
    if (clearTargetFirst) targetHashMap.clear()
    this.forEach {
        targetHashMap[it.key] = it.value.duplicate()
    }
}

fun <T : IDuplicatable<T>> HashMap<String, T>.duplicateStringDuplicatables(): HashMap<String, T> {
    val newHashMap = HashMap<String, T>(this.size)
    this.duplicateStringDuplicatablesTo(newHashMap, false)
    return newHashMap
}

inline fun <T> HashMap<*, T>.forEachIndexed(block: (index: Int, T) -> Unit): Unit {
    var index = 0
    // The index counts values in HashMap iteration order, which is not insertion order.
    for (item in values) block(index++, item)
}

/**
 * The value returned depends on HashMap iteration order; an empty map throws
 * NoSuchElementException.
 */
fun <T> HashMap<*, T>.anyOrThrow() = if (this.size > 0) this.values.elementAt(0) else throw NoSuchElementException("List is empty.")

/**
 * An empty map gives null instead of throwing.
 */
fun <T> HashMap<*, T>.anyOrNull() = this.values.elementAtOrNull(0)
