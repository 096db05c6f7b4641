/*
 * Exposes the RecyclerView of dialog_add_element and creates or attaches the binding for that
 * layout. Each inflate overload ends in ViewDataBinding.inflateInternal and each bind overload
 * ends in the base bind, both with this layout id. The inflated variant therefore decides which
 * concrete subclass is built. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.easyremotepro.R;

/**
 * Binding for R.layout.dialog_add_element, the element picker. The layout declares no
 * variables.
 */
public abstract class DialogAddElementBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView dialogAddElementRvElements;

  /**
   * Only subclasses call this, passing the RecyclerView they found in the inflated tree.
   */
  protected DialogAddElementBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView dialogAddElementRvElements) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogAddElementRvElements = dialogAddElementRvElements;
  }

  @NonNull
  public static DialogAddElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogAddElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true, the new tree is added to root; if false, root is used only for
    // layout parameters.
    return ViewDataBinding.<DialogAddElementBinding>inflateInternal(inflater, R.layout.dialog_add_element, root, attachToRoot, component);
  }

  @NonNull
  public static DialogAddElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogAddElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the root's layout_ attributes from the XML are not applied.
    return ViewDataBinding.<DialogAddElementBinding>inflateInternal(inflater, R.layout.dialog_add_element, null, false, component);
  }

  public static DialogAddElementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogAddElementBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogAddElementBinding)bind(component, view, R.layout.dialog_add_element);
  }
}
