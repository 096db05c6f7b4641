/*
 * Gives typed access to the label, spinner and button of the custom_item_params_dialog layout, and
 * creates or attaches the binding for that layout. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with this layout id, and every bind overload ends in the base
 * bind with the same id. The overloads without a component fill it from
 * DataBindingUtil.getDefaultComponent(). The concrete binding class supplies the views through the
 * protected constructor, which stores each one once in a final field.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;

/**
 * Binding for R.layout.custom_item_params_dialog: label, spinner and button of one
 * CustomItemParamsDialog row. The layout declares no variables.
 */
public abstract class CustomItemParamsDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button customItemParamsDialogBtn;

  @NonNull
  public final AppCompatSpinner customItemParamsDialogSp;

  @NonNull
  public final TextView customItemParamsDialogTvLabel;

  /**
   * Only subclasses call this, passing views already found in the inflated tree. The local field
   * count goes to the base class, which sizes its observer tracking by it.
   */
  protected CustomItemParamsDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, Button customItemParamsDialogBtn, AppCompatSpinner customItemParamsDialogSp, TextView customItemParamsDialogTvLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.customItemParamsDialogBtn = customItemParamsDialogBtn;
    this.customItemParamsDialogSp = customItemParamsDialogSp;
    this.customItemParamsDialogTvLabel = customItemParamsDialogTvLabel;
  }

  @NonNull
  public static CustomItemParamsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated tree is added to root; otherwise root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomItemParamsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CustomItemParamsDialogBinding>inflateInternal(inflater, R.layout.custom_item_params_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static CustomItemParamsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomItemParamsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, LayoutInflater drops the layout_ attributes of the XML root, so the
    // caller sets layout parameters when adding the view.
    return ViewDataBinding.<CustomItemParamsDialogBinding>inflateInternal(inflater, R.layout.custom_item_params_dialog, null, false, component);
  }

  public static CustomItemParamsDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomItemParamsDialogBinding bind(@NonNull View view, @Nullable Object component) {
    return (CustomItemParamsDialogBinding)bind(component, view, R.layout.custom_item_params_dialog);
  }
}
