/*
 * Declares the typed binding for cell_device_layout: no view fields, two bindable slots for a
 * DeviceViewHolder handler and a Device, and static factories that inflate the layout or bind an
 * existing view through ViewDataBinding. The concrete subclass implements both setters and stores
 * the values in mHandler and mDevice, which the getters read back. It reads the device when
 * binding text and reads the handler only when the row is clicked. The plain factories pass
 * DataBindingUtil's default component to the deprecated ones, which carry the layout id.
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
import com.cysavex.easyremotepro.ui.edit.adapter.DeviceViewHolder;
import com.cysavex.remotesdk.devices.models.Device;

/**
 * Binding for R.layout.cell_device_layout: one device row showing the device's name and address.
 * A click on the row calls the handler's onDeviceClicked.
 */
public abstract class CellDeviceLayoutBinding extends ViewDataBinding {
  @Bindable
  protected DeviceViewHolder mHandler;

  /**
   * May be null; the subclass then binds null for both the name and the address.
   */
  @Bindable
  protected Device mDevice;

  /**
   * No views are exposed, so only the base-class arguments are passed on.
   */
  protected CellDeviceLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setHandler(@Nullable DeviceViewHolder handler);

  @Nullable
  public DeviceViewHolder getHandler() {
    return mHandler;
  }

  public abstract void setDevice(@Nullable Device device);

  @Nullable
  public Device getDevice() {
    return mDevice;
  }

  @NonNull
  public static CellDeviceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellDeviceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CellDeviceLayoutBinding>inflateInternal(inflater, R.layout.cell_device_layout, root, attachToRoot, component);
  }

  @NonNull
  public static CellDeviceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellDeviceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CellDeviceLayoutBinding>inflateInternal(inflater, R.layout.cell_device_layout, null, false, component);
  }

  public static CellDeviceLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CellDeviceLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (CellDeviceLayoutBinding)bind(component, view, R.layout.cell_device_layout);
  }
}
