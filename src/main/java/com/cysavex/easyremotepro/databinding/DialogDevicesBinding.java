/*
 * Gives typed access to the views of dialog_devices and creates or attaches the binding for that
 * layout. The views are a RecyclerView inside a SwipeRefreshLayout, a button, text views and an
 * optional LinearLayout. Inflate overloads end in ViewDataBinding.inflateInternal and bind
 * overloads end in the base bind, both with this layout id; those without a component pass
 * DataBindingUtil.getDefaultComponent(). Subclasses hand over the views through the protected
 * constructor, which stores each one in a final field.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysavex.easyremotepro.R;

/**
 * Binding for R.layout.dialog_devices. The action bar and its Done text exist only in the phone
 * layout, where the dialog fills the screen; they are null in the sw600dp binding.
 */
public abstract class DialogDevicesBinding extends ViewDataBinding {
  /**
   * Code that uses this field or dialogDevicesTvSave must check for null first, since a subclass
   * may pass null for either.
   */
  @Nullable
  public final LinearLayout dialogDevicesActionBar;

  @NonNull
  public final Button dialogDevicesBtnAddDevice;

  @NonNull
  public final RecyclerView dialogDevicesRvDevices;

  @NonNull
  public final SwipeRefreshLayout dialogDevicesSwipeRefresh;

  @NonNull
  public final TextView dialogDevicesTvNoDevices;

  @Nullable
  public final TextView dialogDevicesTvSave;

  @NonNull
  public final TextView dialogDevicesTvTitles;

  /**
   * Subclasses pass the views in this parameter order, which need not match the order of the ids
   * in the layout.
   */
  protected DialogDevicesBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout dialogDevicesActionBar, Button dialogDevicesBtnAddDevice, RecyclerView dialogDevicesRvDevices, SwipeRefreshLayout dialogDevicesSwipeRefresh, TextView dialogDevicesTvNoDevices, TextView dialogDevicesTvSave, TextView dialogDevicesTvTitles) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogDevicesActionBar = dialogDevicesActionBar;
    this.dialogDevicesBtnAddDevice = dialogDevicesBtnAddDevice;
    this.dialogDevicesRvDevices = dialogDevicesRvDevices;
    this.dialogDevicesSwipeRefresh = dialogDevicesSwipeRefresh;
    this.dialogDevicesTvNoDevices = dialogDevicesTvNoDevices;
    this.dialogDevicesTvSave = dialogDevicesTvSave;
    this.dialogDevicesTvTitles = dialogDevicesTvTitles;
  }

  @NonNull
  public static DialogDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true, the new tree is added to root; if false, root only supplies layout
    // parameters.
    return ViewDataBinding.<DialogDevicesBinding>inflateInternal(inflater, R.layout.dialog_devices, root, attachToRoot, component);
  }

  @NonNull
  public static DialogDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the root's layout_ attributes from the XML are not applied.
    return ViewDataBinding.<DialogDevicesBinding>inflateInternal(inflater, R.layout.dialog_devices, null, false, component);
  }

  public static DialogDevicesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogDevicesBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view tree that was inflated from this layout without going through inflate.
    return (DialogDevicesBinding)bind(component, view, R.layout.dialog_devices);
  }
}
