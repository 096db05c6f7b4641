/*
 * Base binding for the footer_project_layout: it exposes one ImageView and holds a
 * ProjectViewHolder handler that a subclass sets. The static inflate and bind methods delegate to
 * ViewDataBinding and DataBindingUtil with that layout id and return the result typed as this
 * class.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.projects.adapter.ProjectViewHolder;

public abstract class FooterProjectLayoutBinding extends ViewDataBinding {
  /**
   * Located by the subclass and handed in through the constructor.
   */
  @NonNull
  public final ImageView imageView;

  @Bindable
  protected ProjectViewHolder mHandler;

  /**
   * _localFieldCount is how many observable slots the subclass registers.
   */
  protected FooterProjectLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
  }

  public abstract void setHandler(@Nullable ProjectViewHolder handler);

  @Nullable
  public ProjectViewHolder getHandler() {
    return mHandler;
  }

  /**
   * Uses the default component; attachToRoot decides whether the new view is added to root.
   */
  @NonNull
  public static FooterProjectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FooterProjectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.footer_project_layout and returns its binding.
    return ViewDataBinding.<FooterProjectLayoutBinding>inflateInternal(inflater, R.layout.footer_project_layout, root, attachToRoot, component);
  }

  @NonNull
  public static FooterProjectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the view stays detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FooterProjectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FooterProjectLayoutBinding>inflateInternal(inflater, R.layout.footer_project_layout, null, false, component);
  }

  /**
   * For a view already inflated from footer_project_layout.
   */
  public static FooterProjectLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FooterProjectLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the footer_project_layout binding for the view and casts it to this type.
    return (FooterProjectLayoutBinding)bind(component, view, R.layout.footer_project_layout);
  }
}
