/*
 * Declares the typed binding for the activity_live layout: it exposes the tab layout and the
 * non-swipeable pager as final fields, and offers static factories that either inflate the layout
 * or attach to an existing view. Each convenience factory fills in DataBindingUtil's default
 * component and delegates to its deprecated twin, which passes R.layout.activity_live to the
 * ViewDataBinding helpers. The concrete subclass built by those helpers supplies the views through
 * the constructor.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.tabs.TabLayout;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.custom.NonSwipeableViewPager;

/**
 * Binding for R.layout.activity_live: the page tabs and the pager of the live screen. The
 * layout declares no variables.
 */
public abstract class ActivityLiveBinding extends ViewDataBinding {
  @NonNull
  public final TabLayout liveActivityTl;

  @NonNull
  public final NonSwipeableViewPager liveActivityVp;

  /**
   * Views arrive already found by the subclass, so the fields are set once here and never change;
   * _localFieldCount is the number of observable slots the base class tracks.
   */
  protected ActivityLiveBinding(Object _bindingComponent, View _root, int _localFieldCount, TabLayout liveActivityTl, NonSwipeableViewPager liveActivityVp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.liveActivityTl = liveActivityTl;
    this.liveActivityVp = liveActivityVp;
  }

  @NonNull
  public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLiveBinding>inflateInternal(inflater, R.layout.activity_live, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root element's layout params are not applied and the view is returned
    // unattached.
    return ViewDataBinding.<ActivityLiveBinding>inflateInternal(inflater, R.layout.activity_live, null, false, component);
  }

  public static ActivityLiveBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLiveBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_live.
    return (ActivityLiveBinding)bind(component, view, R.layout.activity_live);
  }
}
