/*
 * Declares the public typed handle for the dialog_page_options layout: six option TextViews
 * exposed as final fields, plus a bindable PageOptionsDialog handler. The static inflate and bind
 * overloads all end in the data binding library's inflateInternal or bind with this layout id,
 * which produces the concrete generated subclass. Every overload without a component argument
 * supplies the library's default component.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.live.dialogs.PageOptionsDialog;

public abstract class DialogPageOptionsBinding extends ViewDataBinding {
    @NonNull
    public final TextView dialogPageOptionsTvBrowseProjects;
    @NonNull
    public final TextView dialogPageOptionsTvDeletePage;
    @NonNull
    public final TextView dialogPageOptionsTvDuplicatePage;
    @NonNull
    public final TextView dialogPageOptionsTvEditPage;
    @NonNull
    public final TextView dialogPageOptionsTvLockPage;
    @NonNull
    public final TextView dialogPageOptionsTvNewPage;
    /**
     * Held here so that getHandler can read it; the concrete subclass assigns it in its
     * setHandler.
     */
    @Bindable
    protected PageOptionsDialog mHandler;
    /**
     * The view arguments arrive already cast by the subclass constructor and are stored unchanged.
     */
    protected DialogPageOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView dialogPageOptionsTvBrowseProjects, TextView dialogPageOptionsTvDeletePage, TextView dialogPageOptionsTvDuplicatePage, TextView dialogPageOptionsTvEditPage, TextView dialogPageOptionsTvLockPage, TextView dialogPageOptionsTvNewPage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dialogPageOptionsTvBrowseProjects = dialogPageOptionsTvBrowseProjects;
        this.dialogPageOptionsTvDeletePage = dialogPageOptionsTvDeletePage;
        this.dialogPageOptionsTvDuplicatePage = dialogPageOptionsTvDuplicatePage;
        this.dialogPageOptionsTvEditPage = dialogPageOptionsTvEditPage;
        this.dialogPageOptionsTvLockPage = dialogPageOptionsTvLockPage;
        this.dialogPageOptionsTvNewPage = dialogPageOptionsTvNewPage;
    }

    /**
     * Left abstract so the subclass can mark its dirty bit and schedule a rebind alongside storing
     * the value.
     */
    public abstract void setHandler(@Nullable PageOptionsDialog Handler);

    @Nullable
    public PageOptionsDialog getHandler() {
        return mHandler;
    }

    /**
     * Delegates to the four-argument overload with the default component.
     */
    @NonNull
    public static DialogPageOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogPageOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.dialog_page_options under root; attachToRoot controls whether the new
        // view is added to it.
        return ViewDataBinding.<DialogPageOptionsBinding>inflateInternal(inflater, R.layout.dialog_page_options, root, attachToRoot, component);
    }

    @NonNull
    public static DialogPageOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogPageOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so the inflated view is left detached.
        return ViewDataBinding.<DialogPageOptionsBinding>inflateInternal(inflater, R.layout.dialog_page_options, null, false, component);
    }

    /**
     * Binds a view that was already inflated from this layout.
     */
    public static DialogPageOptionsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogPageOptionsBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view came from dialog_page_options; the layout id is passed along
        // so the library can pick the matching binding class.
        return (DialogPageOptionsBinding)bind(component, view, R.layout.dialog_page_options);
    }
}
