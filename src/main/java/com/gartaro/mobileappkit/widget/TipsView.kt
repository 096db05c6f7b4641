package com.gartaro.mobileappkit.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.AbsoluteLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.gartaro.mobileappkit.R
import java.lang.ref.WeakReference

/**
 * View that can position TextViews over any screen geometry, for providing simple hand-holding messages to users.
 * PLACE this view over the screen content from which TextViews will anchor themselves.
 * Instantiate from XML layout files.
 * MAKE SURE the implementer of this view also calls methods such as [onScreenLayoutChanged], so that tips can be correctly placed.
 */
class TipsView : AbsoluteLayout
{
    /**
     * This tells the TipsView how to display the text for all Tips in this view.
     */
    @DrawableRes
    private var textBackgroundResourceId: Int = DEFAULT_TEXT_BACKGROUND_RESOURCE_ID

    /**
     * This tells the TipsView how to display the text for all Tips in this view.
     */
    private var textPaddingPixels: Int = DEFAULT_TEXT_PADDING_PIXELS

    /**
     * This tells the TipsView how to display the text for all Tips in this view.
     */
    private var textSizePixels: Int = DEFAULT_TEXT_SIZE_PIXELS

    /**
     * This tells the TipsView how to display the text for all Tips in this view.
     */
    @ColorInt
    private var textARGB: Int = DEFAULT_TEXT_ARGB

    // Holds every tip added. Shown TextViews are rebuilt from this list on each refresh.
    private val tipArrayList: ArrayList<Tip> = ArrayList()

    /**
     * Whether this view is showing on screen.
     */
    @get:SuppressWarnings("WeakerAccess")
    var viewIsVisible: Boolean = true
        set(value) {
            field = value
            // Refreshes even if the value has not changed.
            checkDisplayTips()
        }

    /**
     * Whether this view is partially covered by something overlapping it, such as another view.
     */
    @get:SuppressWarnings("WeakerAccess")
    var viewIsObscured: Boolean = false
        set(value) {
            field = value
            checkDisplayTips()
        }

    constructor(context: Context?) : super(context)
    {
        // No attribute set is given, so every style value keeps its default.
        initialise(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    {
        initialise(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        initialise(context, attrs)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    {
        super.onSizeChanged(w, h, oldw, oldh)
        // Tip positions depend on the geometry of this view and its anchors, so they are placed
        // again.
        checkDisplayTips()
    }

    /**
     * Sets all member variables according to the given [attributeSet].
     *
     * @param context An Android context.
     * @param attributeSet The attributeSet provided to the constructor.
     */
    private fun initialise(context: Context?, attributeSet: AttributeSet? = null)
    {
        context?.apply {
            obtainStyledAttributes(
                    // Supply XML attribute values and default values to the member variables.
                    attributeSet,
                    R.styleable.TipsView,
                    0,
                    0
            )?.apply {
                textBackgroundResourceId = getResourceId(
                        R.styleable.TipsView_tvTextBackground,
                        DEFAULT_TEXT_BACKGROUND_RESOURCE_ID
                )

                textPaddingPixels = getDimensionPixelSize(
                        R.styleable.TipsView_tvTextPadding,
                        DEFAULT_TEXT_PADDING_PIXELS
                )

                textSizePixels = getDimensionPixelSize(
                        R.styleable.TipsView_tvTextSize,
                        DEFAULT_TEXT_SIZE_PIXELS
                )

                textARGB = getColor(
                        R.styleable.TipsView_tvTextColour,
                        DEFAULT_TEXT_ARGB
                )

                // The TypedArray must not be read after recycle, so all values are copied into
                // fields first.
                this.recycle()
            }
        }
    }

    private fun displayTip(tip: Tip)
    {
        // Checked each time a tip is displayed. An anchor measuring 0x0 is skipped until a later
        // refresh finds it sized.
        val conditionIsSatisfied = when (tip.displayCondition)
        {
            TipDisplayCondition.ALWAYS -> true
            TipDisplayCondition.ANCHOR_VIEW_HAS_POSITIVE_DIMENSIONS ->
                tip.anchorView.width >= 1 && tip.anchorView.height >= 1
        }
        if (conditionIsSatisfied) TextView(context)
                .apply {
                    setBackgroundResource(textBackgroundResourceId)
                    setPadding(
                            textPaddingPixels,
                            textPaddingPixels,
                            textPaddingPixels,
                            textPaddingPixels
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels.toFloat())
                    setTextColor(textARGB)
                    setText(tip.textResourceId)
                    // The natural size is needed for placement before the view is attached, so it
                    // is measured with no constraints.
                    measure(
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    )
                    val width = measuredWidth
                    val height = measuredHeight
                    val topLeft = ViewPlacementHelper.getContainerInternalLeftTop(
                            placedViewWidth = width,
                            placedViewHeight = height,
                            anchorView = tip.anchorView,
                            anchorViewInternalPlacement = tip.anchorPlacement,
                            anchorViewExternalPlacement = tip.placement,
                            containerView = this@TipsView
                    )
                    // AbsoluteLayout LayoutParams take the x and y offsets of the top-left corner
                    // inside this container.
                    addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, topLeft.x, topLeft.y))
                }
    }

    /**
     * This function creates a tip.
     * You can call this directly, or make use of the addTip extension functions.
     *
     * Do not call outside the GUI thread.
     */
    @SuppressWarnings("WeakerAccess")
    fun addTip(anchorView: View, anchorPlacement: Placement, placement: Placement, @StringRes textResourceId: Int, tipDisplayCondition: TipDisplayCondition)
    {
        // Registers this view so that tipsEnabledGlobally can refresh it.
        ensureTipsViewStored(this)
        val tip = Tip(anchorView, anchorPlacement, placement, textResourceId, tipDisplayCondition)
        tipArrayList.add(tip)
        // When tips are hidden, the tip is only stored. It is shown by the next refresh that finds
        // them visible.
        if (tipsAreVisible)
        {
            displayTip(tip)
        }
    }

    private fun checkDisplayTips()
    {
        // Posting defers the rebuild to the message queue, after the current layout work. Each
        // call queues its own full rebuild.
        post {
            // Clearing first stops repeated refreshes from stacking duplicate TextViews. It also
            // removes any other child views.
            removeAllViews()
            if (tipsAreVisible)
            {
                tipArrayList.forEach {
                    displayTip(it)
                }
            }
        }
    }

    /**
     * Removes all tips from this view.
     */
    @SuppressWarnings("WeakerAccess")
    fun clearAllTips()
    {
        // Views already on screen are removed only when the posted refresh runs.
        tipArrayList.clear()
        checkDisplayTips()
    }

    @SuppressWarnings("WeakerAccess")
    fun onScreenLayoutChanged()
    {
        checkDisplayTips()
    }

    enum class TipDisplayCondition
    {
        /**
         * No checks are performed. Only use for text views that you want to display at all times.
         */
        ALWAYS,
        /**
         * Tips can only be displayed when the anchor view has a width and height of at least one pixel.
         */
        ANCHOR_VIEW_HAS_POSITIVE_DIMENSIONS
    }

    private class Tip(
        val anchorView: View,
        val anchorPlacement: Placement,
        val placement: Placement,
        @StringRes val textResourceId: Int,
        val displayCondition: TipDisplayCondition
    )

    // All three must hold. tipsEnabledGlobally starts false, so no tip shows until it is enabled.
    private val tipsAreVisible get() = tipsEnabledGlobally && viewIsVisible && ! viewIsObscured

    /**
     * Does not consume touch events, so they reach the views beneath.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean
    {
        return false
    }

    companion object
    {
        const val DEBUGGING_ENABLED = false
        const val LOG_TAG = "TipsView"
        // A resource id of 0 passed to setBackgroundResource leaves the TextView with no
        // background.
        const val DEFAULT_TEXT_BACKGROUND_RESOURCE_ID = 0
        const val DEFAULT_TEXT_PADDING_PIXELS = 10
        const val DEFAULT_TEXT_SIZE_PIXELS = 10
        @ColorInt
        const val DEFAULT_TEXT_ARGB = 0xFFFFFFFF.toInt()

        /**
         * Weak references to every [TipsView] that has had a tip added,
         * so that the global toggle state is applied to all of them.
         */
        private val tipsViewWeakReferenceHashSet = HashSet<WeakReference<TipsView>>()

        /**
         * Switch to control whether Tips appear.
         * Setting this value causes the states of all instances to be applied / refreshed immediately.
         */
        var tipsEnabledGlobally: Boolean = false
            set(value) {
                field = value
                // Views that have been collected are skipped, but their emptied references stay in
                // the set.
                tipsViewWeakReferenceHashSet.forEach {
                    it.get()?.checkDisplayTips()
                }
            }

        /**
         * If a new [TipsView] is found, its weakReference is added to the hashSet.
         */
        private fun ensureTipsViewStored(thisTipsView: TipsView)
        {
            with(tipsViewWeakReferenceHashSet) {
                // WeakReference compares by identity, so a new reference would never match. The
                // referents are compared instead by a linear scan.
                if (! any { it.get() == thisTipsView }) add(WeakReference(thisTipsView))
            }
        }

        @SuppressWarnings("WeakerAccess")
        fun toggleTipsEnabled()
        {
            // Goes through the setter, so every registered view refreshes.
            tipsEnabledGlobally = ! tipsEnabledGlobally
        }
    }

}
