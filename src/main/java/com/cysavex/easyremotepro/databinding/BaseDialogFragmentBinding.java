/*
 * Declares the typed binding for base_dialog_fragment: five final view fields, a bindable handler
 * of type BaseDialogFragment, and static factories that inflate the layout or bind an existing
 * view through ViewDataBinding. The concrete subclass implements setHandler, stores the handler in
 * mHandler and wires the two buttons to it; getHandler reads that field back. The non-deprecated
 * factories pass DataBindingUtil's default component to the deprecated ones, which carry
 * R.layout.base_dialog_fragment to the base-class helpers.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.base.BaseDialogFragment;

/**
 * Binding for R.layout.base_dialog_fragment. The two buttons call the handler's
 * onNegativeButtonClick and onPositiveButtonClick.
 */
public abstract class BaseDialogFragmentBinding extends ViewDataBinding {
  @NonNull
  public final EditText baseDialogEditText;

  @NonNull
  public final Button baseDialogNegativeBtn;

  @NonNull
  public final Button baseDialogPositiveBtn;

  @NonNull
  public final TextView baseDialogTvText;

  @NonNull
  public final TextView baseDialogTvTitle;

  /**
   * Written only by the subclass's setHandler; it stays null until a handler is set, and the
   * button callbacks skip the call in that case.
   */
  @Bindable
  protected BaseDialogFragment mHandler;

  /**
   * Views are passed in by the subclass constructor, which picks each one from its slot in the
   * mapped array.
   */
  protected BaseDialogFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText baseDialogEditText, Button baseDialogNegativeBtn, Button baseDialogPositiveBtn, TextView baseDialogTvText, TextView baseDialogTvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseDialogEditText = baseDialogEditText;
    this.baseDialogNegativeBtn = baseDialogNegativeBtn;
    this.baseDialogPositiveBtn = baseDialogPositiveBtn;
    this.baseDialogTvText = baseDialogTvText;
    this.baseDialogTvTitle = baseDialogTvTitle;
  }

  /**
   * Implemented by the subclass, which also marks the binding dirty and fires a property change
   * for id 3.
   */
  public abstract void setHandler(@Nullable BaseDialogFragment handler);

  @Nullable
  public BaseDialogFragment getHandler() {
    return mHandler;
  }

  @NonNull
  public static BaseDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BaseDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BaseDialogFragmentBinding>inflateInternal(inflater, R.layout.base_dialog_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static BaseDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BaseDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BaseDialogFragmentBinding>inflateInternal(inflater, R.layout.base_dialog_fragment, null, false, component);
  }

  public static BaseDialogFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BaseDialogFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (BaseDialogFragmentBinding)bind(component, view, R.layout.base_dialog_fragment);
  }
}
