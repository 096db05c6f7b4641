/*
 * Shows faders split into banks, one bank per page of a CustomViewPager with a circle indicator.
 * initView builds the pager adapter, makes this view its listener, and binds the adapter, pager
 * and indicator together. Each setter for color, percent mode, bank count and faders per bank
 * writes an adapter field and then calls notifyDataSetChanged, which also reaches the indicator
 * through its registered observer. Fader moves reported by the adapter come back through
 * onValueChange, get a collection-wide index and go to the element listener. Paging is allowed
 * only in live mode.
 */
package com.cysavex.graphicsremotesdk.faderCollection

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cysavex.graphicsremotesdk.ElementView
import com.cysavex.graphicsremotesdk.R
import com.cysavex.graphicsremotesdk.faderCollection.adapter.FaderCollectionPagerAdapter
import me.relex.circleindicator.CircleIndicator

class FaderCollectionView: ElementView, FaderCollectionListener {

    /**
     * Set in initView, which every constructor calls, so it exists before any setter runs.
     */
    private lateinit var faderCollectionPagerAdapter: FaderCollectionPagerAdapter


    private fun getCustom_fader_collection_vp(v: View): CustomViewPager = v.findViewById(R.id.custom_fader_collection_vp)
    private fun getCustom_fader_collection_indicator(v: View): CircleIndicator = v.findViewById(R.id.custom_fader_collection_indicator)
    private fun getCustom_fader_collection_tv_title(v: View): TextView = v.findViewById(R.id.custom_fader_collection_tv_title)
    private fun getCustom_fader_collection_ll_container(v: View): View = v.findViewById(R.id.custom_fader_collection_ll_container)

    constructor(
        context: Context
    ) : super(context) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context)
    {
        LayoutInflater.from(context).inflate(
            R.layout.custom_fader_collection_view,
            this,
            true
        ) .apply {
            faderCollectionPagerAdapter = FaderCollectionPagerAdapter(context)
            faderCollectionPagerAdapter.listener = this@FaderCollectionView

            // Keeps up to seven pages on each side of the current one attached, so their faders
            // are not torn down and rebuilt while paging through banks.
            getCustom_fader_collection_vp(this@FaderCollectionView).offscreenPageLimit = 7
            getCustom_fader_collection_vp(this@FaderCollectionView).adapter = faderCollectionPagerAdapter

            //set adapter indicator
            getCustom_fader_collection_indicator(this@FaderCollectionView).setViewPager(getCustom_fader_collection_vp(this@FaderCollectionView))
            //keep the indicator in sync with adapter changes
            faderCollectionPagerAdapter.registerDataSetObserver(getCustom_fader_collection_indicator(this@FaderCollectionView).dataSetObserver)

            // Swiping between banks follows live mode; while disabled, the CustomViewPager ignores
            // touches.
            getCustom_fader_collection_vp(this@FaderCollectionView).isEnabled = isLiveMode()

            //set title
            getCustom_fader_collection_tv_title(this@FaderCollectionView).text = label

        }

    }

    override fun setLabelText(label: String) {
        getCustom_fader_collection_tv_title(this).text = label
    }

    override fun setColorBar(color: Int) {
        faderCollectionPagerAdapter.colorBackgroundFader = color
        faderCollectionPagerAdapter.notifyDataSetChanged()
    }

    fun isPercentage(isPercentage: Boolean){
        faderCollectionPagerAdapter.isPercent = isPercentage
        faderCollectionPagerAdapter.notifyDataSetChanged()
    }

    override fun setLongClickListener(onLongClickListener: View.OnLongClickListener) {
        getCustom_fader_collection_ll_container(this).setOnLongClickListener(onLongClickListener)
    }

    override fun setTouchListener(onTouchListener: OnTouchListener) {
        getCustom_fader_collection_ll_container(this).setOnTouchListener(onTouchListener)
    }

    override fun setBackgroundColorOverlapping(color: Int) {
        getCustom_fader_collection_ll_container(this).background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Turns bank swiping on or off after creation.
     */
    override fun setResourcesElement(isLiveMode: Boolean) {
        getCustom_fader_collection_vp(this).isEnabled = isLiveMode
    }

    fun setNbBanks(nbBanks:Int){
        faderCollectionPagerAdapter.nbBanks = nbBanks
        faderCollectionPagerAdapter.notifyDataSetChanged()
    }

    fun setNbFaderPerBank(nbFaders:Int){
        faderCollectionPagerAdapter.nbFaders = nbFaders
        faderCollectionPagerAdapter.notifyDataSetChanged()
    }

    fun setValueFaderCollection(indexFader:Int, newValue:Int){
        // Passes indexFader to the adapter unchanged, without the bank offset that onValueChange
        // adds.
        faderCollectionPagerAdapter.setValueSeekBar(indexFader, newValue = newValue)
    }

    override fun onValueChange(indexFader: Int, value: Int) {
        // The current page is taken as the bank the fader sits in, so indexFader is offset by the
        // faders of all earlier banks. For example, with 8 faders per bank, fader 3 on page 2
        // gives 3 + 2 × 8 = 19.
        val groupIdNumber = getCustom_fader_collection_vp(this).currentItem
        val i = indexFader + (groupIdNumber * faderCollectionPagerAdapter.nbFaders)
        listener?.onValueUpdatedFaderCollection(value, i, this)
    }

    override fun setValueElementView(newValue: Int) {

    }
}
