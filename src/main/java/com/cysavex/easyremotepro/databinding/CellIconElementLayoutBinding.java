/*
 * Typed handle for cell_icon_element_layout, exposing the logo ImageView, the name TextView and a
 * bindable ElementIconViewHolder handler. The static inflate and bind overloads resolve the layout
 * through ViewDataBinding with R.layout.cell_icon_element_layout. The concrete subclass supplies
 * setHandler. The protected constructor expects both views already located in the inflated tree.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.edit.adapter.ElementIconViewHolder;

public abstract class CellIconElementLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cellAddElementIvLogo;

  @NonNull
  public final TextView cellAddElementTvName;

  /**
   * Read at click time by the concrete subclass, so a new value takes effect on the next click
   * without waiting for a rebind.
   */
  @Bindable
  protected ElementIconViewHolder mHandler;

  protected CellIconElementLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cellAddElementIvLogo, TextView cellAddElementTvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cellAddElementIvLogo = cellAddElementIvLogo;
    this.cellAddElementTvName = cellAddElementTvName;
  }

  /**
   * The implementation stores the holder, sets its dirty bit and requests a rebind.
   */
  public abstract void setHandler(@Nullable ElementIconViewHolder handler);

  @Nullable
  public ElementIconViewHolder getHandler() {
    return mHandler;
  }

  @NonNull
  public static CellIconElementLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellIconElementLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads take an explicit binding component; the others pass
    // DataBindingUtil's default.
    return ViewDataBinding.<CellIconElementLayoutBinding>inflateInternal(inflater, R.layout.cell_icon_element_layout, root, attachToRoot, component);
  }

  @NonNull
  public static CellIconElementLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellIconElementLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CellIconElementLayoutBinding>inflateInternal(inflater, R.layout.cell_icon_element_layout, null, false, component);
  }

  public static CellIconElementLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CellIconElementLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Attaches to an already inflated cell_icon_element_layout root instead of inflating a new
    // one.
    return (CellIconElementLayoutBinding)bind(component, view, R.layout.cell_icon_element_layout);
  }
}
