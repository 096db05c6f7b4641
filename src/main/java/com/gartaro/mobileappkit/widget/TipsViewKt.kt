@file:JvmName("TipsViewKt")

package com.gartaro.mobileappkit.widget

import android.view.View
import androidx.annotation.StringRes

/**
 * Instantiates a Tip against the TipsView that stores a reference to this view.
 */
fun <T : View> T?.addTip(anchorPlacement: Placement = Placement.CENTERED, placement: Placement = Placement.CENTERED, tipsView: TipsView?, @StringRes textResourceId: Int, tipDisplayCondition: TipsView.TipDisplayCondition = TipsView.TipDisplayCondition.ANCHOR_VIEW_HAS_POSITIVE_DIMENSIONS) = this.apply {
    // Nothing happens if the receiver or tipsView is null. The receiver is returned either way, so
    // calls can be chained.
    if (this != null) tipsView?.addTip(this, anchorPlacement, placement, textResourceId, tipDisplayCondition)
}

/**
 * Instantiates a Tip against the TipsView that stores a reference to this view.
 */
fun <T : View> T?.addTip(placement: Placement = Placement.CENTERED, tipsView: TipsView?, @StringRes textResourceId: Int, tipDisplayCondition: TipsView.TipDisplayCondition = TipsView.TipDisplayCondition.ANCHOR_VIEW_HAS_POSITIVE_DIMENSIONS) = addTip(placement, placement, tipsView, textResourceId, tipDisplayCondition)

/**
 * Instantiates a Tip against the TipsView passed to this function.
 */
fun TipsView?.addTip(anchorView: View?, anchorPlacement: Placement = Placement.CENTERED, placement: Placement = Placement.CENTERED, @StringRes textResourceId: Int, tipDisplayCondition: TipsView.TipDisplayCondition = TipsView.TipDisplayCondition.ANCHOR_VIEW_HAS_POSITIVE_DIMENSIONS)
{
    // If either this view or anchorView is null, no tip is added and nothing is reported.
    if ((this != null) && (anchorView != null)) addTip(anchorView, anchorPlacement, placement, textResourceId, tipDisplayCondition)
}

/**
 * Instantiates a Tip against the TipsView passed to this function.
 */
fun TipsView?.addTip(anchorView: View?, placement: Placement = Placement.CENTERED, @StringRes textResourceId: Int, tipDisplayCondition: TipsView.TipDisplayCondition = TipsView.TipDisplayCondition.ANCHOR_VIEW_HAS_POSITIVE_DIMENSIONS) = addTip(anchorView, placement, placement, textResourceId, tipDisplayCondition)
