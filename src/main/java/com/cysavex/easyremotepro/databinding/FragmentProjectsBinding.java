/*
 * Holds the views of the fragment_projects layout (the login popup, the project list and the
 * swipe-to-refresh container) and the ProjectsAdapter variable bound to it. The static inflate and
 * bind methods create the binding. Overloads without a component forward, with DataBindingUtil's
 * default component, to deprecated twins that call inflateInternal or bind with
 * R.layout.fragment_projects. FragmentProjectsBindingImpl fills the fields and implements
 * setAdapter, whose rebind installs the adapter on the project list.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.projects.CloudAccountPopup;
import com.cysavex.easyremotepro.ui.projects.adapter.ProjectsAdapter;

/**
 * Binding for R.layout.fragment_projects. The project list takes the adapter variable as its
 * adapter.
 */
public abstract class FragmentProjectsBinding extends ViewDataBinding {
  @NonNull
  public final CloudAccountPopup loginPopup;

  @NonNull
  public final RecyclerView projectsFragmentRvProjectList;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  @Bindable
  protected ProjectsAdapter mAdapter;

  /**
   * The three views arrive already located in the inflated tree and stay fixed for the binding's
   * life. The subclass passes 0 for _localFieldCount because it observes no field.
   */
  protected FragmentProjectsBinding(Object _bindingComponent, View _root, int _localFieldCount, CloudAccountPopup loginPopup, RecyclerView projectsFragmentRvProjectList, SwipeRefreshLayout swipeToRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginPopup = loginPopup;
    this.projectsFragmentRvProjectList = projectsFragmentRvProjectList;
    this.swipeToRefresh = swipeToRefresh;
  }

  /**
   * Implementations store the adapter and mark the binding dirty. A null adapter leaves the list's
   * current adapter in place.
   */
  public abstract void setAdapter(@Nullable ProjectsAdapter adapter);

  @Nullable
  public ProjectsAdapter getAdapter() {
    return mAdapter;
  }

  @NonNull
  public static FragmentProjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only provides layout parameters, and the caller must add the
    // returned root view to a parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentProjectsBinding>inflateInternal(inflater, R.layout.fragment_projects, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentProjectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentProjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view is neither attached nor given container layout
    // parameters.
    return ViewDataBinding.<FragmentProjectsBinding>inflateInternal(inflater, R.layout.fragment_projects, null, false, component);
  }

  public static FragmentProjectsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentProjectsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from fragment_projects.
    return (FragmentProjectsBinding)bind(component, view, R.layout.fragment_projects);
  }
}
