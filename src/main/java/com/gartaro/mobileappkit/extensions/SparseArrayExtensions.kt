package com.gartaro.mobileappkit.extensions

import android.util.SparseArray
import android.util.SparseIntArray
import com.gartaro.mobileappkit.utils.IDuplicatable

/** Log tag */
const val SPARSE_ARRAY_EXTENSIONS_LOG_TAG = "SparseArrayExtensions"

// General extensions

/**
 * @return the first key in the [SparseArray] if it exists, otherwise -1
 */
fun <E> SparseArray<E>.firstKey(): Int = if (this.size() > 0) this.keyAt(0) else -1

/**
 * @return the first key in the [SparseIntArray] if it exists, otherwise -1
 */
fun SparseIntArray.firstKey(): Int = if (this.size() > 0) this.keyAt(0) else -1

/**
 * @return the last key in the [SparseArray] if it exists, otherwise -1
 */
fun <E> SparseArray<E>.lastKey(): Int = if (this.size() > 0) this.keyAt(this.size() - 1) else -1

/**
 * @return the key to use to put an element at the end of a [SparseArray]
 */
fun <E> SparseArray<E>.nextKey(): Int = if (this.size() > 0) this.keyAt(this.size() - 1) + 1 else 0

/**
 * @return the key to use to put an element at the end of a [SparseIntArray]
 */
fun SparseIntArray.nextKey(): Int = if (this.size() > 0) this.keyAt(this.size() - 1) + 1 else 0

/**
 * Puts the given [element] into this [SparseArray] at position 1 + the last valid key or 0 (if none exist).
 *
 * @param element The element to add
 */
fun <E> SparseArray<E>.add(element: E) = this.put(this.nextKey(), element)

/**
 * Puts the given [element] into this [SparseIntArray] at position 1 + the last valid key or 0 (if none exist).
 *
 * @param element The element to add
 */
fun SparseIntArray.add(element: Int) = this.put(this.nextKey(), element)

/**
 * Removes the first element in this [SparseArray].
 */
fun <E> SparseArray<E>.removeFirst() {
    // Keys are kept in ascending order, so position 0 holds the lowest key. An empty array is left
    // unchanged.
    if (this.size() > 0) { this.removeAt(0) }
}

/**
 * Removes the first element in this [SparseIntArray].
 */
fun SparseIntArray.removeFirst() {
    // Position 0 holds the lowest key. An empty array is left unchanged.
    if (this.size() > 0) { this.removeAt(0) }
}

/**
 * Removes the first instance of the given [element] from this [SparseArray].
 */
fun <E> SparseArray<E>.removeValue(element : E): Boolean {
    // SparseArray.indexOfValue is a linear search that compares with reference identity (==), not
    // equals(). When several keys hold the same instance, only the one at the lowest position is
    // removed.
    val index = this.indexOfValue(element)
    return if (index >= 0) {
        this.removeAt(index)
        true
    } else {
        false
    }
}

/**
 * Removes the first instance of the given [element] from this [SparseIntArray].
 * Returns whether found and removed or not.
 */
fun SparseIntArray.removeValue(element : Int): Boolean {
    // Int values compare by value. When the value appears more than once, only the entry with the
    // lowest key is removed.
    val index = this.indexOfValue(element)
    return if (index >= 0) {
        this.removeAt(index)
        true
    } else {
        false
    }
}

/**
 * Finds and returns the first key meeting the given [predicate].
 */
fun <E> SparseArray<E>.firstKeyOrNull(predicate: (key: Int, element: E) -> Boolean): Int? {
    // Returns null when the array is empty or nothing matches.
    var n: Int? = null
    val size = this.size()
    for (pos in 0 until size) {
        val key = this.keyAt(pos)
        val element = this.valueAt(pos)
        // Once a key is found, the predicate is no longer called (short-circuit). The loop still
        // runs to the end, and the lowest matching key is kept.
        if (n == null && predicate(key, element)) {
            n = key
        }
    }
    return n
}

/**
 * Calls the given [block] once for each element in this [SparseArray], providing an index,
 * key, and element at that index.
 */
inline fun <E> SparseArray<E>.forEachPosition(block: (position: Int, key: Int, element: E) -> Unit) {
    // The size is read only once. If block adds or removes entries, the positions shift under the
    // loop and those changes are not followed.
    val size = this.size()
    for (position in 0 until size) {
        block(position, this.keyAt(position), this.valueAt(position))
    }
}

/**
 * Calls the given [block] once for each element in this [SparseIntArray], providing an index,
 * key, and element at that index.
 */
inline fun SparseIntArray.forEachPosition(block: (position: Int, key: Int, element: Int) -> Unit) {
    // The size is read only once. If block adds or removes entries, the positions shift under the
    // loop and those changes are not followed.
    val size = this.size()
    for (position in 0 until size) {
        block(position, this.keyAt(position), this.valueAt(position))
    }
}

/**
 * Converts the values in this [SparseArray] to a new ArrayList retaining
 * the ordering from lowest to highest key.
 */
fun <E> SparseArray<E>.toOrderedElementList(): List<E> {
    val size = this.size()
    // Presized to the entry count. Values are added in position order, which is ascending key
    // order.
    val elementList = ArrayList<E>(size)
    for (pos in 0 until size) {
        elementList.add(this.valueAt(pos))
    }
    return elementList
}

// Strings

/**
 * Performs a key and element by element duplication of the given sparse array
 *
 * @return The mutable duplicate
 */
fun SparseArray<String>.duplicateStrings(): SparseArray<String> {
    // Values are put by reference. Strings are immutable, so sharing them gives an independent
    // copy.
    val out = SparseArray<String>(this.size())
    val size = this.size()
    for (pos in 0 until size) {
        out.put(this.keyAt(pos), this.valueAt(pos))
    }
    return out
}

// Ints

/**
 * Performs a key and element by element duplication of the given sparse array as a SparseArray of
 * LinkedHashSets
 */
fun SparseArray<LinkedHashSet<Int>>.duplicateIntSetsTo(targetSparseArray: SparseArray<LinkedHashSet<Int>>, clearTargetFirst: Boolean) {
    // Without clearing, target keys that this array lacks remain, and matching keys are
    // overwritten.
    if (clearTargetFirst) {
        targetSparseArray.clear()
    }
    val size = this.size()
    for (pos in 0 until size) {
        // Each value goes through duplicateInts rather than putting the same set instance into the
        // target.
        targetSparseArray.put(this.keyAt(pos), this.valueAt(pos).duplicateInts())
    }
}

/**
 * Performs a key and element by element duplication of the given sparse array as a SparseArray of
 * LinkedHashSets
 *
 * @return The mutable duplicate
 */
fun SparseArray<LinkedHashSet<Int>>.duplicateIntSets(): SparseArray<LinkedHashSet<Int>> {
    val out = SparseArray<LinkedHashSet<Int>>(this.size())
    // out is new and empty, so clearing is not needed.
    this.duplicateIntSetsTo(out, false)
    return out
}

/**
 * Performs a key and element by element duplication of the given sparse array as a SparseArray of
 * ArrayLists of Ints
 */
fun SparseArray<ArrayList<Int>>.duplicateIntListsTo(targetSparseArray: SparseArray<ArrayList<Int>>, clearTargetFirst: Boolean) {
    if (clearTargetFirst) {
        targetSparseArray.clear()
    }
    val size = this.size()
    for (pos in 0 until size) {
        // Each value goes through duplicateInts rather than putting the same list instance into
        // the target.
        targetSparseArray.put(this.keyAt(pos), this.valueAt(pos).duplicateInts())
    }
}

/**
 * Performs a key and element by element duplication of the given sparse array as a SparseArray of
 * SparseIntArrays
 */
fun SparseArray<SparseIntArray>.duplicateSparseIntArraysTo(targetSparseArray: SparseArray<SparseIntArray>, clearTargetFirst: Boolean) {
    if (clearTargetFirst) {
        targetSparseArray.clear()
    }
    val size = this.size()
    for (pos in 0 until size) {
        // Each inner array is a new SparseIntArray from duplicate(), so edits to the copy do not
        // reach the source.
        targetSparseArray.put(this.keyAt(pos), this.valueAt(pos).duplicate())
    }
}

/**
 * Performs a key and element by element duplication of the given sparse array as a SparseArray of
 * ArrayLists of Ints
 *
 * @return The mutable duplicate
 */
fun SparseArray<ArrayList<Int>>.duplicateIntLists(): SparseArray<ArrayList<Int>> {
    val out = SparseArray<ArrayList<Int>>(this.size())
    this.duplicateIntListsTo(out, false)
    return out
}

/**
 * Performs a key and element by element duplication of the given sparse array as a SparseArray of
 * SparseIntArrays
 *
 * @return The mutable duplicate
 */
fun SparseArray<SparseIntArray>.duplicateSparseIntArrays(): SparseArray<SparseIntArray> {
    val out = SparseArray<SparseIntArray>(this.size())
    this.duplicateSparseIntArraysTo(out, false)
    return out
}

// IDuplicatable implementers

/**
 * Performs a key and element by element [IDuplicatable.duplicate] of the given sparse array
 */
fun <E : IDuplicatable<E>> SparseArray<E>.duplicateDuplicatablesTo(
    targetSparseArray: SparseArray<E>,
    clearTargetFirst: Boolean,
    mappings: HashMap<String, String>? = null
) {
    if (clearTargetFirst) {
        targetSparseArray.clear()
    }
    val size = this.size()
    for (pos in 0 until size) {
        // The same mappings instance (possibly null) is passed to every element's duplicate.
        targetSparseArray.put(this.keyAt(pos), this.valueAt(pos).duplicate(mappings))
    }
}

/**
 * Performs a key and element by element [IDuplicatable.duplicate] of the given sparse array
 *
 * @return The mutable duplicate
 */
fun <E : IDuplicatable<E>> SparseArray<E>.duplicateDuplicatables(mappings: HashMap<String, String>? = null)
        : SparseArray<E> {
    val out = SparseArray<E>(this.size())
    this.duplicateDuplicatablesTo(out, false, mappings)
    return out
}

// Enums

/**
 * Performs a key and element by element [Enum] duplication of the given sparse array
 */
fun <E : Enum<E>> SparseArray<E>.duplicateEnumsTo(targetSparseArray: SparseArray<E>, clearTargetFirst: Boolean) {
    if (clearTargetFirst) {
        targetSparseArray.clear()
    }
    val size = this.size()
    for (pos in 0 until size) {
        // Enum constants are singletons, so putting the same reference is a full copy.
        targetSparseArray.put(this.keyAt(pos), this.valueAt(pos))
    }
}

/**
 * Performs a key and element by element [Enum] duplication of the given sparse array
 *
 * @return The mutable duplicate
 */
fun <E : Enum<E>> SparseArray<E>.duplicateEnums(): SparseArray<E> {
    val out = SparseArray<E>(this.size())
    this.duplicateEnumsTo(out, false)
    return out
}

// duplicate utils

/**
 * Performs deep copy of the given [SparseIntArray]
 */
fun SparseIntArray.duplicate(): SparseIntArray {
    // Int values are stored directly, so put() copies them fully.
    val out = SparseIntArray(this.size())
    val size = this.size()
    for (pos in 0 until size) {
        out.put(this.keyAt(pos), this.valueAt(pos))
    }
    return out
}
