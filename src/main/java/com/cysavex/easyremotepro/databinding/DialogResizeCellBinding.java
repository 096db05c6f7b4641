/*
 * Base type for the binding of the dialog_resize_cell layout. It exposes the title, the two
 * buttons and a SegmentedControl, and it holds handler and view model fields that a subclass
 * writes through the abstract setters. The static inflate and bind methods delegate to
 * ViewDataBinding and DataBindingUtil and return the result typed as this class.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.edit.dialogs.ResizeCellDialogFragment;
import com.cysavex.easyremotepro.ui.edit.dialogs.ResizeCellViewModel;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public abstract class DialogResizeCellBinding extends ViewDataBinding {
  /**
   * The views are located by the subclass and passed in through the constructor.
   */
  @NonNull
  public final TextView dialogResizeCellTvTitle;

  @NonNull
  public final Button dialogResizeNegativeBtn;

  @NonNull
  public final Button dialogResizePositiveBtn;

  @NonNull
  public final SegmentedControl dialogResizeSegmentedControl;

  @Bindable
  protected ResizeCellDialogFragment mHandler;

  @Bindable
  protected ResizeCellViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass will register.
   */
  protected DialogResizeCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dialogResizeCellTvTitle, Button dialogResizeNegativeBtn,
      Button dialogResizePositiveBtn, SegmentedControl dialogResizeSegmentedControl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogResizeCellTvTitle = dialogResizeCellTvTitle;
    this.dialogResizeNegativeBtn = dialogResizeNegativeBtn;
    this.dialogResizePositiveBtn = dialogResizePositiveBtn;
    this.dialogResizeSegmentedControl = dialogResizeSegmentedControl;
  }

  /**
   * The subclass decides whether setting the handler marks bindings dirty.
   */
  public abstract void setHandler(@Nullable ResizeCellDialogFragment handler);

  @Nullable
  public ResizeCellDialogFragment getHandler() {
    return mHandler;
  }

  public abstract void setViewModel(@Nullable ResizeCellViewModel viewModel);

  @Nullable
  public ResizeCellViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default DataBindingComponent; when attachToRoot is true, the inflated view is added
   * to root.
   */
  @NonNull
  public static DialogResizeCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogResizeCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.dialog_resize_cell and returns its binding typed as this class.
    return ViewDataBinding.<DialogResizeCellBinding>inflateInternal(inflater, R.layout.dialog_resize_cell, root, attachToRoot, component);
  }

  @NonNull
  public static DialogResizeCellBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent, so the view is not attached to anything.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogResizeCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogResizeCellBinding>inflateInternal(inflater, R.layout.dialog_resize_cell, null, false, component);
  }

  /**
   * For a view tree already inflated from this layout, bound with the default component.
   */
  public static DialogResizeCellBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogResizeCellBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the dialog_resize_cell binding for the view and casts it to this type.
    return (DialogResizeCellBinding)bind(component, view, R.layout.dialog_resize_cell);
  }
}
