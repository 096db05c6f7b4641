package com.gartaro.mobileappkit.extensions

// -------------------------------------------------------------------------------------------------
//
// LINKED HASHSET METHODS
//
// -------------------------------------------------------------------------------------------------

/** Remove and return the first inserted element, or null if the set is empty. */
fun <E> LinkedHashSet<E>.removeOldest() = this.iterator().let { if (it.hasNext()) it.next() else null }?.also { this.remove(it) }

fun LinkedHashSet<Int>.duplicateIntsTo(targetLinkedHashSet: LinkedHashSet<Int>, clearTargetFirst: Boolean) {
    if (clearTargetFirst) targetLinkedHashSet.clear()
    this.forEach {
        // An element already in the target keeps its existing position, so the result follows this
        // set's order only when the target starts empty.
        targetLinkedHashSet.add(it)
    }
}

fun LinkedHashSet<Int>.duplicateInts(): LinkedHashSet<Int> {
    // The initial capacity is sized to this set to avoid rehashing while copying.
    val newLinkedHashSet = LinkedHashSet<Int>(this.size)
    this.duplicateIntsTo(newLinkedHashSet, false)
    return newLinkedHashSet
}
