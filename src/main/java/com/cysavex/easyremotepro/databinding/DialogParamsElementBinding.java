/*
 * Declares the typed handle for the dialog_params_element layout: eleven views as final fields,
 * from custom item rows and a title EditText to three buttons and the scroll and container
 * layouts, plus two bindable variables, a ParamsElementDialogFragment handler and a
 * ParamsElementViewModel. Static inflate and bind overloads resolve to the data binding library
 * with this layout id, and the library builds the concrete subclass. Variable setters are
 * abstract, so the subclass decides which dirty bits each one marks.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.custom.CustomItemParamsDialog;
import com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment;
import com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementViewModel;

/**
 * Abstract because the library supplies the concrete class that performs the bindings.
 */
public abstract class DialogParamsElementBinding extends ViewDataBinding {
    @NonNull
    public final CustomItemParamsDialog dialogParamsCipTrigger;
    @NonNull
    public final LinearLayout dialogParamsContainerLl;
    @NonNull
    public final EditText dialogParamsElementEtTitle;
    @NonNull
    public final CustomItemParamsDialog dialogParamsElementItemArea;
    @NonNull
    public final CustomItemParamsDialog dialogParamsElementItemScene;
    @NonNull
    public final TextView dialogParamsElementTvTitle;
    @NonNull
    public final ScrollView dialogParamsSv;
    @NonNull
    public final Button paramsDialogBtnDuplicate;
    @NonNull
    public final Button paramsDialogBtnNegative;
    @NonNull
    public final Button paramsDialogBtnPositive;
    @NonNull
    public final RelativeLayout paramsDialogRlContainer;
    /**
     * Read through getHandler and assigned by the subclass's setHandler.
     */
    @Bindable
    protected ParamsElementDialogFragment mHandler;
    /**
     * Read through getViewModel and assigned by the subclass's setViewModel.
     */
    @Bindable
    protected ParamsElementViewModel mViewModel;
    /**
     * Stores each view exactly as passed; the subclass does the casting from its bindings array
     * and chooses the local field count.
     */
    protected DialogParamsElementBinding(Object _bindingComponent, View _root, int _localFieldCount, CustomItemParamsDialog dialogParamsCipTrigger, LinearLayout dialogParamsContainerLl, EditText dialogParamsElementEtTitle, CustomItemParamsDialog dialogParamsElementItemArea, CustomItemParamsDialog dialogParamsElementItemScene, TextView dialogParamsElementTvTitle, ScrollView dialogParamsSv, Button paramsDialogBtnDuplicate, Button paramsDialogBtnNegative, Button paramsDialogBtnPositive, RelativeLayout paramsDialogRlContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dialogParamsCipTrigger = dialogParamsCipTrigger;
        this.dialogParamsContainerLl = dialogParamsContainerLl;
        this.dialogParamsElementEtTitle = dialogParamsElementEtTitle;
        this.dialogParamsElementItemArea = dialogParamsElementItemArea;
        this.dialogParamsElementItemScene = dialogParamsElementItemScene;
        this.dialogParamsElementTvTitle = dialogParamsElementTvTitle;
        this.dialogParamsSv = dialogParamsSv;
        this.paramsDialogBtnDuplicate = paramsDialogBtnDuplicate;
        this.paramsDialogBtnNegative = paramsDialogBtnNegative;
        this.paramsDialogBtnPositive = paramsDialogBtnPositive;
        this.paramsDialogRlContainer = paramsDialogRlContainer;
    }

    /**
     * Implemented by the subclass so that assignment can schedule a rebind.
     */
    public abstract void setHandler(@Nullable ParamsElementDialogFragment Handler);

    @Nullable
    public ParamsElementDialogFragment getHandler() {
        return mHandler;
    }

    /**
     * The subclass decides whether assigning the view model triggers any rebind.
     */
    public abstract void setViewModel(@Nullable ParamsElementViewModel ViewModel);

    @Nullable
    public ParamsElementViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Uses the library's default component.
     */
    @NonNull
    public static DialogParamsElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogParamsElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.dialog_params_element, adding it to root only when attachToRoot is
        // true.
        return ViewDataBinding.<DialogParamsElementBinding>inflateInternal(inflater, R.layout.dialog_params_element, root, attachToRoot, component);
    }

    @NonNull
    public static DialogParamsElementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogParamsElementBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent and leaves the result unattached.
        return ViewDataBinding.<DialogParamsElementBinding>inflateInternal(inflater, R.layout.dialog_params_element, null, false, component);
    }

    /**
     * Wraps an already-inflated view of this layout, using the default component.
     */
    public static DialogParamsElementBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogParamsElementBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the library result to this type; the layout id lets the library choose the
        // matching binding class.
        return (DialogParamsElementBinding)bind(component, view, R.layout.dialog_params_element);
    }
}
