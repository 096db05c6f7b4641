/*
 * Wires the lock dialog's views to a LockDialogFragment handler. The constructor locates 24 views
 * by slot, clears their mapping tags, creates three numbered click callbacks and schedules a full
 * bind. executeBindings attaches the handler's digit-click and focus listeners whenever the
 * handler changes, but attaches the fixed callbacks only on a full bind. Each fixed callback goes
 * through _internalCallbackOnClick, which looks up the current handler at click time. Setters and
 * the binding pass share mDirtyFlags and guard it by synchronizing on this object.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysavex.easyremotepro.R;

public class DialogLockFragmentBindingImpl extends DialogLockFragmentBinding implements com.cysavex.easyremotepro.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only views with an id but no binding expression are listed here, in slots 16 to 23.
        // Slots 0 to 15 are the tagged views that carry bindings, and mapBindings finds those by
        // tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.dialog_lock_fragment_tv_title, 16);
        sViewsWithIds.put(R.id.dialog_lock_tv_password, 17);
        sViewsWithIds.put(R.id.dialog_lock_tv_keep_unlock, 18);
        sViewsWithIds.put(R.id.dialog_lock_switch_keep_unlock, 19);
        sViewsWithIds.put(R.id.dialog_lock_tv_confirmation, 20);
        sViewsWithIds.put(R.id.dialog_lock_v_divider, 21);
        sViewsWithIds.put(R.id.dialog_lock_fragment_ll_number_container, 22);
        sViewsWithIds.put(R.id.dialog_lock_fragment_ll_number_container_2, 23);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Slot 13. Its only binding is callback 1, which calls removeLastCharacterEditText on the
     * handler.
     */
    @NonNull
    private final android.widget.ImageButton mboundView13;
    /**
     * Cached across binding passes. A handler change reuses the same listener object and only
     * swaps its target.
     */
    @Nullable
    private OnFocusChangeListenerImpl mHandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener;
    @Nullable
    private OnClickListenerImpl mHandlerNumberButtonOnClickAndroidViewViewOnClickListener;
    /**
     * Each callback carries a source id (1, 2 or 3) that _internalCallbackOnClick switches on.
     * They are created once and attached only on a full bind.
     */
    private final android.view.View.OnClickListener mCallback15;
    private final android.view.View.OnClickListener mCallback16;
    private final android.view.View.OnClickListener mCallback14;

    public DialogLockFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 slots: 0 is the root LinearLayout, 1 and 2 are the password and confirmation fields,
        // and 3 to 12 are digit buttons 0 to 9. Slot 13 is the image button, 14 and 15 are the
        // negative and positive buttons, and 16 to 23 are the id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private DialogLockFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class that no observable fields are watched, which is why
        // onFieldChange can return false unconditionally.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[12]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.TextView) bindings[16]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[15]
            , (androidx.appcompat.widget.SwitchCompat) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (android.view.View) bindings[21]
            );
        // Clears the tags that mapBindings used to find these views, which leaves each view's tag
        // free for other code.
        this.dialogLockBtn0.setTag(null);
        this.dialogLockBtn1.setTag(null);
        this.dialogLockBtn2.setTag(null);
        this.dialogLockBtn3.setTag(null);
        this.dialogLockBtn4.setTag(null);
        this.dialogLockBtn5.setTag(null);
        this.dialogLockBtn6.setTag(null);
        this.dialogLockBtn7.setTag(null);
        this.dialogLockBtn8.setTag(null);
        this.dialogLockBtn9.setTag(null);
        this.dialogLockFragmentEtConfirmation.setTag(null);
        this.dialogLockFragmentEtPassword.setTag(null);
        this.dialogLockNegativeBtn.setTag(null);
        this.dialogLockPositiveBtn.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView13 = (android.widget.ImageButton) bindings[13];
        this.mboundView13.setTag(null);
        setRootTag(root);
        // listeners
        mCallback15 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 2);
        mCallback16 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 3);
        mCallback14 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 marks a full rebind and matches both the 0x5 and 0x4 masks in
                // executeBindings, so every listener is set. It also replaces the all-ones initial
                // value of mDirtyFlags.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 3 selects the handler and id 5 the view model. Any other id returns false,
        // telling the caller this layout does not declare it. Passing an object of the wrong type
        // for a matched id throws ClassCastException.
        if (3 == variableId) {
            setHandler((com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment) variable);
        }
        else if (5 == variableId) {
            setViewModel((com.cysavex.easyremotepro.ui.dialogs.LockViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHandler(@Nullable com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Bit 0x1 records a handler change. The next pass re-runs only the 0x5 block, not the
            // fixed callbacks.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property id 3, the same id that setVariable uses for the handler.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.cysavex.easyremotepro.ui.dialogs.LockViewModel ViewModel) {
        // Stores the model only: no dirty bit is set and no rebind is requested. executeBindings
        // never reads mViewModel.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot and clears the flags under the lock. A setter that runs during this
            // pass then marks bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads mHandler once, so the rest of the pass sees a single value even if setHandler runs
        // at the same time.
        com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment handler = mHandler;
        OnFocusChangeListenerImpl handlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener = null;
        OnClickListenerImpl handlerNumberButtonOnClickAndroidViewViewOnClickListener = null;

        // Runs when the handler changed (0x1) or on a full bind (0x4). Example: after the
        // constructor the flags are 0x4, and 0x4 & 0x5 = 0x4, so this block runs. With no handler
        // yet, both listener locals stay null, so every digit button and both fields get null
        // listeners.
        if ((dirtyFlags & 0x5L) != 0) {

                // setValue returns the cached listener with its target swapped, so one listener
                // object serves all ten digit buttons and one serves both fields.
                if (handler != null) {
                    // read handler::onFocusChangedListener
                    handlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener = (((mHandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener == null) ? (mHandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener = new OnFocusChangeListenerImpl()) : mHandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener).setValue(handler));
                    // read handler::numberButtonOnClick
                    handlerNumberButtonOnClickAndroidViewViewOnClickListener = (((mHandlerNumberButtonOnClickAndroidViewViewOnClickListener == null) ? (mHandlerNumberButtonOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mHandlerNumberButtonOnClickAndroidViewViewOnClickListener).setValue(handler));
                }

                // handler::numberButtonOnClick
                this.dialogLockBtn0.setOnClickListener(handlerNumberButtonOnClickAndroidViewViewOnClickListener);
                // handler::numberButtonOnClick
                this.dialogLockBtn1.setOnClickListener(handlerNumberButtonOnClickAndroidViewViewOnClickListener);
                // handler::numberButtonOnClick
                this.dialogLockBtn2.setOnClickListener(handlerNumberButtonOnClickAndroidViewViewOnClickListener);
                // handler::numberButtonOnClick
                this.dialogLockBtn3.setOnClickListener(handlerNumberButtonOnClickAndroidViewViewOnClickListener);
                // handler::numberButtonOnClick
                this.dialogLockBtn4.setOnClickListener(handlerNumberButtonOnClickAndroidViewViewOnClickListener);
                // handler::numberButtonOnClick
                this.dialogLockBtn5.setOnClickListener(handlerNumberButtonOnClickAndroidViewViewOnClickListener);
                // handler::numberButtonOnClick
                this.dialogLockBtn6.setOnClickListener(handlerNumberButtonOnClickAndroidViewViewOnClickListener);
                // handler::numberButtonOnClick
                this.dialogLockBtn7.setOnClickListener(handlerNumberButtonOnClickAndroidViewViewOnClickListener);
                // handler::numberButtonOnClick
                this.dialogLockBtn8.setOnClickListener(handlerNumberButtonOnClickAndroidViewViewOnClickListener);
                // handler::numberButtonOnClick
                this.dialogLockBtn9.setOnClickListener(handlerNumberButtonOnClickAndroidViewViewOnClickListener);
                // handler::onFocusChangedListener
                com.cysavex.easyremotepro.utils.BindingAdapterKt.onFocusChange(this.dialogLockFragmentEtConfirmation, handlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener);
                // handler::onFocusChangedListener
                com.cysavex.easyremotepro.utils.BindingAdapterKt.onFocusChange(this.dialogLockFragmentEtPassword, handlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener);
        }
        // Only a full bind attaches these three callbacks. A handler change does not reattach
        // them, because they read mHandler when clicked.
        if ((dirtyFlags & 0x4L) != 0) {
            this.dialogLockNegativeBtn.setOnClickListener(mCallback15);
            this.dialogLockPositiveBtn.setOnClickListener(mCallback16);
            this.mboundView13.setOnClickListener(mCallback14);
        }
    }
    /**
     * Forwards a click on any digit button to the handler's numberButtonOnClick, passing along the
     * clicked view.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment value;
        public OnClickListenerImpl setValue(com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment value) {
            this.value = value;
            // Returns null for a null target, so the view gets no listener rather than one with no
            // handler to call.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) { 
            this.value.numberButtonOnClick(arg0);
        }
    }
    /**
     * Forwards focus changes on the password and confirmation fields to the handler's
     * onFocusChangedListener, passing the view and its new focus state.
     */
    public static class OnFocusChangeListenerImpl implements android.view.View.OnFocusChangeListener{
        private com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment value;
        public OnFocusChangeListenerImpl setValue(com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onFocusChange(android.view.View arg0, boolean arg1) { 
            this.value.onFocusChangedListener(arg0, arg1);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // Source id 1 comes from the slot-13 image button.
            case 1: {
                // localize variables for thread safety
                // handler
                com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // The handler was copied to a local before this check, so a setHandler(null) that
                // runs at the same time cannot clear it between the check and the call. With no
                // handler the click is ignored.
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    // call handler method
                    handler.removeLastCharacterEditText();
                }
                break;
            }
            // Source id 2 comes from the negative button.
            case 2: {
                // localize variables for thread safety
                // handler
                com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    // call handler method
                    handler.negativeBtnClicked();
                }
                break;
            }
            // Source id 3 comes from the positive button.
            case 3: {
                // localize variables for thread safety
                // handler
                com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    // call handler method
                    handler.positiveBtnClicked();
                }
                break;
            }
        }
    }
    /**
     * Starts with every bit set. The constructor's invalidateAll overwrites it with 0x4 before any
     * pass reads it.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
