/*
 * Typed handle for cell_project_layout, exposing the name TextView and two bindable variables: a
 * ProjectViewHolder handler for clicks and a ProjectViewModel for the displayed data. The static
 * inflate and bind overloads resolve the layout through ViewDataBinding with
 * R.layout.cell_project_layout. The concrete subclass implements both setters so that each one
 * marks its own dirty bit and requests a rebind.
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
import com.cysavex.easyremotepro.ui.projects.adapter.ProjectViewHolder;
import com.cysavex.easyremotepro.ui.projects.adapter.ProjectViewModel;

public abstract class CellProjectLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView cellProjectTvName;

  /**
   * Consulted only when the root is clicked, not while views are bound.
   */
  @Bindable
  protected ProjectViewHolder mHandler;

  /**
   * Source of the name and sync LiveData; replacing it makes the binding re-read and re-observe
   * both.
   */
  @Bindable
  protected ProjectViewModel mViewModel;

  protected CellProjectLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cellProjectTvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cellProjectTvName = cellProjectTvName;
  }

  public abstract void setHandler(@Nullable ProjectViewHolder handler);

  @Nullable
  public ProjectViewHolder getHandler() {
    return mHandler;
  }

  /**
   * Can be called before or after setHandler; the dirty bits from both setters accumulate until
   * the next executeBindings reads them.
   */
  public abstract void setViewModel(@Nullable ProjectViewModel viewModel);

  @Nullable
  public ProjectViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static CellProjectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellProjectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated row is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<CellProjectLayoutBinding>inflateInternal(inflater, R.layout.cell_project_layout, root, attachToRoot, component);
  }

  @NonNull
  public static CellProjectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellProjectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CellProjectLayoutBinding>inflateInternal(inflater, R.layout.cell_project_layout, null, false, component);
  }

  public static CellProjectLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CellProjectLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Attaches to an already inflated cell_project_layout root instead of inflating a new one.
    return (CellProjectLayoutBinding)bind(component, view, R.layout.cell_project_layout);
  }
}
