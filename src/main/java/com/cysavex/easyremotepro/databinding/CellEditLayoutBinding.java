/*
 * Declares the typed handle for the cell_edit_layout view tree: public references to the
 * container, the plus icon and the SquareView, plus a bindable CellViewHolder handler. All of the
 * static inflate and bind overloads end in ViewDataBinding's inflateInternal or bind with
 * R.layout.cell_edit_layout. They hand back the concrete binding that implements setHandler. The
 * constructor is protected and expects the views to be already located, so callers get instances
 * only through these factories.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.custom.SquareView;
import com.cysavex.easyremotepro.ui.edit.adapter.CellViewHolder;

public abstract class CellEditLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout cellEditLayoutContainer;

  @NonNull
  public final ImageView cellEditLayoutIvPlus;

  @NonNull
  public final SquareView cellEditLayoutSquare;

  @Bindable
  protected CellViewHolder mHandler;

  /**
   * The three views must already be located in the inflated tree; _localFieldCount is the number
   * of observable slots the subclass tracks.
   */
  protected CellEditLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout cellEditLayoutContainer, ImageView cellEditLayoutIvPlus,
      SquareView cellEditLayoutSquare) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cellEditLayoutContainer = cellEditLayoutContainer;
    this.cellEditLayoutIvPlus = cellEditLayoutIvPlus;
    this.cellEditLayoutSquare = cellEditLayoutSquare;
  }

  /**
   * The implementation stores the handler, marks it dirty and schedules a rebind, so the click
   * listener follows the new holder.
   */
  public abstract void setHandler(@Nullable CellViewHolder handler);

  @Nullable
  public CellViewHolder getHandler() {
    return mHandler;
  }

  @NonNull
  public static CellEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component; with attachToRoot false, root only supplies layout
    // parameters and the row is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CellEditLayoutBinding>inflateInternal(inflater, R.layout.cell_edit_layout, root, attachToRoot, component);
  }

  @NonNull
  public static CellEditLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CellEditLayoutBinding>inflateInternal(inflater, R.layout.cell_edit_layout, null, false, component);
  }

  public static CellEditLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CellEditLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Attaches to an already inflated cell_edit_layout root instead of inflating a new tree.
    return (CellEditLayoutBinding)bind(component, view, R.layout.cell_edit_layout);
  }
}
