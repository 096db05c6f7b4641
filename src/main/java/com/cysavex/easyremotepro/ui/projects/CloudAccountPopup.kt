/*
 * Shows the signed-in cloud user's name and email in an inflated popup frame that has a disconnect
 * button. Every constructor inflates frame_login_popup into this view and keeps its inner
 * frame_popup. setVisibility and isVisible show, hide and query only that inner frame; the outer
 * FrameLayout keeps its own visibility. Pressing disconnect calls onDisconnectButtonClicked, if
 * one is set, and then hides the frame.
 */
package com.cysavex.easyremotepro.ui.projects

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.gartaro.mobileappkit.cloud.model.User
import com.cysavex.easyremotepro.R

class CloudAccountPopup : FrameLayout {

    companion object {
        const val LOG_TAG = "CloudAccountPopup"
    }

    /**
     * Called when the disconnect button is clicked.
     */
    var onDisconnectButtonClicked: (() -> Unit)? = null

    var frame_popup: LinearLayout? = null

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initialise(context, attrs, defStyleAttr, defStyleRes)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialise(context, attrs, defStyleAttr, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialise(context, attrs, 0, 0)
    }

    constructor(context: Context) : super(context) {
        inflateContent(context)
    }


    private fun initialise(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) {
        inflateContent(context)
    }

    private fun inflateContent(context: Context) {

        val view = LayoutInflater.from(context).inflate(R.layout.frame_login_popup, this, true)
        // The callback runs before hiding, so a listener that reads isVisible still sees the popup
        // as shown.
        view.findViewById<LinearLayout>(R.id.button_disconnect).setOnClickListener { v ->
            onDisconnectButtonClicked?.invoke()
            setVisibility(false)
        }

        frame_popup = view.findViewById(R.id.frame_popup) as LinearLayout?
    }

    /**
     * A null user clears both text fields. A non-blank displayName wins. Otherwise first and last
     * name are joined with a space, so firstName "Sam" with a null lastName gives "Sam ". If all
     * three are blank, the name stays empty.
     */
    fun setUserInfo(user: User?){
        var name = ""
        var email = ""

        if(user != null) {

            email = user.email ?: ""

            if(!user.displayName.isNullOrBlank())
                name = user.displayName!!
            else if(!user.firstName.isNullOrBlank() || !user.lastName.isNullOrBlank())
                name = (user.firstName ?: "") + " " + (user.lastName ?: "")
        }

        findViewById<TextView>(R.id.textview_user_name)?.text = name
        findViewById<TextView>(R.id.textview_email)?.text = email

    }

    fun setVisibility(isVisible: Boolean) {
        this.frame_popup?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A null frame_popup reads as not visible.
     */
    fun isVisible() = this.frame_popup?.visibility == View.VISIBLE
}
