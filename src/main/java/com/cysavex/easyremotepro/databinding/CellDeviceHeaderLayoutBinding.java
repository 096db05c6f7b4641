/*
 * Declares the typed binding for cell_device_header_layout, which has no view fields and one
 * bindable String, headerTitle. The concrete subclass implements setHeaderTitle and stores the
 * value in mHeaderTitle, which getHeaderTitle returns. The static factories inflate the layout or
 * bind an existing view; the plain ones pass DataBindingUtil's default component to the deprecated
 * ones, which carry the layout id to ViewDataBinding.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;

/**
 * Binding for R.layout.cell_device_header_layout, the header above the devices added by IP
 * address. It shows headerTitle next to the header's fixed label.
 */
public abstract class CellDeviceHeaderLayoutBinding extends ViewDataBinding {
  /**
   * Null until setHeaderTitle is called; the subclass reads it when binding the text.
   */
  @Bindable
  protected String mHeaderTitle;

  /**
   * The binding exposes no views, so only the root and the local field count go to the base class.
   */
  protected CellDeviceHeaderLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setHeaderTitle(@Nullable String headerTitle);

  @Nullable
  public String getHeaderTitle() {
    return mHeaderTitle;
  }

  @NonNull
  public static CellDeviceHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellDeviceHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CellDeviceHeaderLayoutBinding>inflateInternal(inflater, R.layout.cell_device_header_layout, root, attachToRoot, component);
  }

  @NonNull
  public static CellDeviceHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellDeviceHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller attaches the root view itself.
    return ViewDataBinding.<CellDeviceHeaderLayoutBinding>inflateInternal(inflater, R.layout.cell_device_header_layout, null, false, component);
  }

  public static CellDeviceHeaderLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CellDeviceHeaderLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (CellDeviceHeaderLayoutBinding)bind(component, view, R.layout.cell_device_header_layout);
  }
}
