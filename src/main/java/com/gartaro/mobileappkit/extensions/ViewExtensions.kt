package com.gartaro.mobileappkit.extensions

import android.view.View
import android.view.ViewGroup

/**
 * [View] extension functions.
 */

/**
 * Executes [childViewBlock] for each child of this [ViewGroup].
 *
 * @param childViewBlock Callback that receives each child view.
 */
fun ViewGroup.forEachChild(childViewBlock: (View) -> Unit) {
    // The range is built once from the starting childCount, so if the block removes children,
    // later indices can fall out of range; getChildAt then returns null and those indices are
    // skipped.
    for (i in 0 until childCount) {
        getChildAt(i)?.let { childViewBlock(it) }
    }
}

/**
 * Executes [viewBlock] for this [View] and, recursively, for each of its descendant views.
 *
 * For instance:
 *
 * ```
 * rootView.forEachView { view ->
 *     // Do something with the view (add click listener, measure, etc)
 * }
 * ```
 *
 * @param viewBlock Callback that receives this view and each descendant view.
 */
fun View.forEachView(viewBlock: (View) -> Unit) {
    // The view is visited before its children, so parents are always handled ahead of their
    // descendants.
    viewBlock(this)
    (this as? ViewGroup)?.forEachChild { childView ->
        childView.forEachView(viewBlock)
    }
}

/**
 * Executes [descendantBlock] for each descendant of this [ViewGroup], excluding the group itself.
 *
 * @param descendantBlock Callback that receives each descendant view.
 */
fun ViewGroup.forEachDescendant(descendantBlock: (View) -> Unit) {
    // Starting from the children rather than from this group keeps the group itself out of the
    // walk.
    forEachChild { childView ->
        childView.forEachView { view ->
            descendantBlock(view)
        }
    }
}
