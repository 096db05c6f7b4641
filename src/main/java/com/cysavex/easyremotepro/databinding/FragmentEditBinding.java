/*
 * Holds the views of the fragment_edit layout together with the EditViewModel bound to it, and
 * provides the static ways to create such a binding. The inflate overloads without a component
 * pass DataBindingUtil's default component to their deprecated twins. Those twins call
 * ViewDataBinding.inflateInternal with R.layout.fragment_edit. bind does the same for a view tree
 * that already exists. FragmentEditBindingImpl fills the three view fields through this
 * constructor and implements setViewModel, which stores mViewModel and schedules the rebind that
 * hands the view model's cellsAdapter to the cell list.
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
import com.cysavex.easyremotepro.ui.edit.EditViewModel;

/**
 * Binding for R.layout.fragment_edit. The cell list takes its adapter from the view model's
 * cellsAdapter.
 */
public abstract class FragmentEditBinding extends ViewDataBinding {
  @NonNull
  public final View editFragmentOverlay;

  @NonNull
  public final RelativeLayout editFragmentRlContainer;

  @NonNull
  public final RecyclerView editFragmentRvCellList;

  @Bindable
  protected EditViewModel mViewModel;

  /**
   * The view references arrive already located in the inflated tree and stay fixed for the life of
   * the binding. The subclass passes 0 for _localFieldCount because it observes no field of its
   * own.
   */
  protected FragmentEditBinding(Object _bindingComponent, View _root, int _localFieldCount, View editFragmentOverlay, RelativeLayout editFragmentRlContainer, RecyclerView editFragmentRvCellList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editFragmentOverlay = editFragmentOverlay;
    this.editFragmentRlContainer = editFragmentRlContainer;
    this.editFragmentRvCellList = editFragmentRvCellList;
  }

  /**
   * Implementations store the model and mark the binding dirty. A null model is accepted; the next
   * rebind then finds no adapter and leaves the list's current adapter untouched.
   */
  public abstract void setViewModel(@Nullable EditViewModel viewModel);

  @Nullable
  public EditViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout parameters, and the caller must add
    // the returned root view to a parent itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentEditBinding>inflateInternal(inflater, R.layout.fragment_edit, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view is neither attached nor given layout parameters from a
    // container.
    return ViewDataBinding.<FragmentEditBinding>inflateInternal(inflater, R.layout.fragment_edit, null, false, component);
  }

  public static FragmentEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentEditBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from fragment_edit; a view from another
    // layout yields a binding of another class.
    return (FragmentEditBinding)bind(component, view, R.layout.fragment_edit);
  }
}
