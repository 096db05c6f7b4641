/*
 * Declares the view references and two bindable variables shared by every concrete binding of the
 * dialog_lock_fragment layout. The variables are a LockViewModel and the LockDialogFragment that
 * acts as handler. Each inflate and bind factory passes that layout id to the data binding
 * library, which returns the concrete subclass. That subclass implements the abstract setters and
 * wires the views. Click and focus listeners reach the digit buttons and text fields only after
 * setHandler has been called. Until then, the concrete binding attaches null listeners to them.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment;
import com.cysavex.easyremotepro.ui.dialogs.LockViewModel;

public abstract class DialogLockFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button dialogLockBtn0;

  @NonNull
  public final Button dialogLockBtn1;

  @NonNull
  public final Button dialogLockBtn2;

  @NonNull
  public final Button dialogLockBtn3;

  @NonNull
  public final Button dialogLockBtn4;

  @NonNull
  public final Button dialogLockBtn5;

  @NonNull
  public final Button dialogLockBtn6;

  @NonNull
  public final Button dialogLockBtn7;

  @NonNull
  public final Button dialogLockBtn8;

  @NonNull
  public final Button dialogLockBtn9;

  @NonNull
  public final EditText dialogLockFragmentEtConfirmation;

  @NonNull
  public final EditText dialogLockFragmentEtPassword;

  @NonNull
  public final LinearLayout dialogLockFragmentLlNumberContainer;

  @NonNull
  public final LinearLayout dialogLockFragmentLlNumberContainer2;

  @NonNull
  public final TextView dialogLockFragmentTvTitle;

  @NonNull
  public final Button dialogLockNegativeBtn;

  @NonNull
  public final Button dialogLockPositiveBtn;

  @NonNull
  public final SwitchCompat dialogLockSwitchKeepUnlock;

  @NonNull
  public final TextView dialogLockTvConfirmation;

  @NonNull
  public final TextView dialogLockTvKeepUnlock;

  @NonNull
  public final TextView dialogLockTvPassword;

  @NonNull
  public final View dialogLockVDivider;

  /**
   * Read through getViewModel. Only the subclass setter writes this field, so it is null until
   * setViewModel is called.
   */
  @Bindable
  protected LockViewModel mViewModel;

  /**
   * Holds the fragment whose methods the subclass attaches as click and focus listeners. It is
   * null until setHandler runs.
   */
  @Bindable
  protected LockDialogFragment mHandler;

  /**
   * Receives views that the subclass has already located. _localFieldCount tells ViewDataBinding
   * how many observable fields to track; the subclass shown passes 0.
   */
  protected DialogLockFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button dialogLockBtn0, Button dialogLockBtn1, Button dialogLockBtn2, Button dialogLockBtn3,
      Button dialogLockBtn4, Button dialogLockBtn5, Button dialogLockBtn6, Button dialogLockBtn7,
      Button dialogLockBtn8, Button dialogLockBtn9, EditText dialogLockFragmentEtConfirmation,
      EditText dialogLockFragmentEtPassword, LinearLayout dialogLockFragmentLlNumberContainer,
      LinearLayout dialogLockFragmentLlNumberContainer2, TextView dialogLockFragmentTvTitle,
      Button dialogLockNegativeBtn, Button dialogLockPositiveBtn,
      SwitchCompat dialogLockSwitchKeepUnlock, TextView dialogLockTvConfirmation,
      TextView dialogLockTvKeepUnlock, TextView dialogLockTvPassword, View dialogLockVDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogLockBtn0 = dialogLockBtn0;
    this.dialogLockBtn1 = dialogLockBtn1;
    this.dialogLockBtn2 = dialogLockBtn2;
    this.dialogLockBtn3 = dialogLockBtn3;
    this.dialogLockBtn4 = dialogLockBtn4;
    this.dialogLockBtn5 = dialogLockBtn5;
    this.dialogLockBtn6 = dialogLockBtn6;
    this.dialogLockBtn7 = dialogLockBtn7;
    this.dialogLockBtn8 = dialogLockBtn8;
    this.dialogLockBtn9 = dialogLockBtn9;
    this.dialogLockFragmentEtConfirmation = dialogLockFragmentEtConfirmation;
    this.dialogLockFragmentEtPassword = dialogLockFragmentEtPassword;
    this.dialogLockFragmentLlNumberContainer = dialogLockFragmentLlNumberContainer;
    this.dialogLockFragmentLlNumberContainer2 = dialogLockFragmentLlNumberContainer2;
    this.dialogLockFragmentTvTitle = dialogLockFragmentTvTitle;
    this.dialogLockNegativeBtn = dialogLockNegativeBtn;
    this.dialogLockPositiveBtn = dialogLockPositiveBtn;
    this.dialogLockSwitchKeepUnlock = dialogLockSwitchKeepUnlock;
    this.dialogLockTvConfirmation = dialogLockTvConfirmation;
    this.dialogLockTvKeepUnlock = dialogLockTvKeepUnlock;
    this.dialogLockTvPassword = dialogLockTvPassword;
    this.dialogLockVDivider = dialogLockVDivider;
  }

  /**
   * Abstract, so each concrete binding decides whether a new value sets a dirty flag and requests
   * a rebind. The implementation shown does neither.
   */
  public abstract void setViewModel(@Nullable LockViewModel viewModel);

  @Nullable
  public LockViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * In the implementation shown, this setter marks a dirty bit, notifies property id 3 and
   * requests a rebind, which reattaches the digit and focus listeners.
   */
  public abstract void setHandler(@Nullable LockDialogFragment handler);

  @Nullable
  public LockDialogFragment getHandler() {
    return mHandler;
  }

  /**
   * Uses the default DataBindingComponent. If attachToRoot is true, the inflated tree is added to
   * root. If it is false, root still supplies the layout params.
   */
  @NonNull
  public static DialogLockFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogLockFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.dialog_lock_fragment and returns the concrete binding
    // class the library maps to that layout, typed as this class.
    return ViewDataBinding.<DialogLockFragmentBinding>inflateInternal(inflater, R.layout.dialog_lock_fragment, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the root view to a
   * container itself.
   */
  @NonNull
  public static DialogLockFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogLockFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogLockFragmentBinding>inflateInternal(inflater, R.layout.dialog_lock_fragment, null, false, component);
  }

  /**
   * Binds a view tree that is already inflated instead of inflating a new one. The view passed in
   * must be the root of a dialog_lock_fragment layout.
   */
  public static DialogLockFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogLockFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding class to create for the view. The result is
    // cast down to this type.
    return (DialogLockFragmentBinding)bind(component, view, R.layout.dialog_lock_fragment);
  }
}
