/*
 * A full-screen dialog that shows a caller-supplied view inside a frame, under a toolbar with a
 * close icon and a title taken from the arguments. The style is applied in onCreate, before the
 * dialog is built. The caller's view is attached in onViewCreated, so setContainer has to be
 * called before the dialog is shown. Each dismissal is passed on to the hosting activity when that
 * activity implements DialogInterface.OnDismissListener.
 */
package com.cysavex.easyremotepro.ui.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.cysavex.easyremotepro.R

class BaseFullScreenDialog : DialogFragment() {

    private var base_dialog_fl_container: FrameLayout? = null
    private var layout: View? = null

    companion object {

        const val TAG = "BaseFullScreenDialog"
        const val TITLE_KEY = "TITLE_KEY"
        /**
         * Callers must put the flag under this constant, since the key string is matched exactly,
         * trailing space included. When the flag is absent, getBoolean returns false and the
         * toolbar shows.
         */
        const val HIDE_TOOLBAR = "HIDE_TOOLBAR "
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the dialog is created, which is why it sits in onCreate and not in a
        // later callback.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.base_dialog_fullscreen, container, true)
        val toolbar = view.findViewById<Toolbar>(R.id.base_dialog_fullscreen_toolbar)

        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp)
        // The close icon dismisses the dialog, which also runs onDismiss below.
        toolbar.setNavigationOnClickListener { dismiss() }
        toolbar.title = arguments?.getString(TITLE_KEY, "")

        if (arguments != null && arguments!!.getBoolean(HIDE_TOOLBAR, false)) {
            toolbar.visibility = View.GONE
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        base_dialog_fl_container = view.findViewById(R.id.base_dialog_fl_container)
        // layout must be set with setContainer before the view is created. A view that already has
        // a parent is detached from it first.
        layout?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            base_dialog_fl_container?.addView(it)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The host activity is told about every dismissal of this dialog, including one from the
        // close icon.
        if (activity is DialogInterface.OnDismissListener) {
            (activity as DialogInterface.OnDismissListener).onDismiss(dialog)
        }
    }

    public fun getBase_dialog_fl_container(): FrameLayout? {
        return base_dialog_fl_container
    }

    public fun setBase_dialog_fl_container(base_dialog_fl_container: FrameLayout?) {
        this.base_dialog_fl_container = base_dialog_fl_container
    }

    fun setContainer(layoutToAdd: View) {
        this.layout = layoutToAdd
    }
}
