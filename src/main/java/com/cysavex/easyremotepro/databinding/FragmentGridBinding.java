/*
 * Holds the views of the fragment_grid layout together with the GridViewModel bound to it, and
 * provides the static ways to create such a binding. Overloads without a component use
 * DataBindingUtil's default component and forward to deprecated twins. Those twins call
 * ViewDataBinding.inflateInternal with R.layout.fragment_grid, or bind a view tree that already
 * exists. FragmentGridBindingImpl supplies the two views through the constructor and implements
 * setViewModel, whose rebind gives the view model's cellsAdapter to the cell list.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.grid.GridViewModel;

/**
 * Binding for R.layout.fragment_grid. The cell list takes its adapter from the view model's
 * cellsAdapter.
 */
public abstract class FragmentGridBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout gridFragmentRlContainer;

  @NonNull
  public final RecyclerView gridFragmentRvCellList;

  @Bindable
  protected GridViewModel mViewModel;

  /**
   * The two views come already located in the inflated tree and are fixed for the binding's life.
   * The subclass passes 0 for _localFieldCount because it observes no field.
   */
  protected FragmentGridBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout gridFragmentRlContainer, RecyclerView gridFragmentRvCellList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gridFragmentRlContainer = gridFragmentRlContainer;
    this.gridFragmentRvCellList = gridFragmentRvCellList;
  }

  /**
   * Implementations store the model and mark the binding dirty. With a null model the list keeps
   * its current adapter.
   */
  public abstract void setViewModel(@Nullable GridViewModel viewModel);

  @Nullable
  public GridViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only provides layout parameters, and the caller adds the
    // returned view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentGridBinding>inflateInternal(inflater, R.layout.fragment_grid, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent, the root view is not attached and gets no layout parameters from a
    // container.
    return ViewDataBinding.<FragmentGridBinding>inflateInternal(inflater, R.layout.fragment_grid, null, false, component);
  }

  public static FragmentGridBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGridBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from fragment_grid.
    return (FragmentGridBinding)bind(component, view, R.layout.fragment_grid);
  }
}
