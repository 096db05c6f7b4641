/*
 * Connects the views of a lock-dialog layout to a LockDialogFragment handler. The constructor
 * finds 24 views, hands them to the base class, and then schedules a first binding pass.
 * setHandler sets dirty bit 0x1 and requests a rebind. executeBindings then uses the dirty bits to
 * attach one shared number-button click listener and one shared focus listener, both of which
 * forward to the handler. The positive, negative and image buttons get fixed callbacks instead;
 * these route through _internalCallbackOnClick by numeric id and read whichever handler is current
 * at click time.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysavex.easyremotepro.R;

/**
 * Implements the generated OnClickListener.Listener so that the three fixed callbacks can report
 * clicks back here, tagged with their source id.
 */
public class DialogLockFragmentBindingSw600dpImpl extends DialogLockFragmentBinding  implements com.cysavex.easyremotepro.generated.callback.OnClickListener.Listener {

    /**
     * No included sub-layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 16–23 of the bindings array, for views that have an id but no binding
     * expression; slots 0–15 are filled from the layout's binding tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry puts a view id at a fixed array index that the private constructor reads
        // back, so index changes must be mirrored there.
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
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Image button at slot 13 with no public field; only its click callback is bound.
     */
    @NonNull
    private final android.widget.ImageButton mboundView13;
    /**
     * Fixed click callbacks, built once in the constructor and never replaced.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    // listeners
    private OnClickListenerImpl mHandlerNumberButtonOnClickAndroidViewViewOnClickListener;
    /**
     * Cached listener instances, created lazily in executeBindings and reused across rebinds, with
     * setValue swapping in the current handler.
     */
    private OnFocusChangeListenerImpl mHandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener;

    /**
     * The array size of 24 must cover the highest slot used, which is 23.
     */
    public DialogLockFragmentBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each array slot to the type the base constructor expects; the order is positional,
     * e.g. slot 2 becomes the confirmation EditText and slot 1 the password EditText. A local
     * field count of 0 means no observable fields are watched.
     */
    private DialogLockFragmentBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // Clears the tags that mapBindings used to find these views, because they have no further
        // role once the views are mapped.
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
        // Tags the root with this binding so that a later bind or getBinding on the root returns
        // this instance.
        setRootTag(root);
        // listeners
        mCallback11 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 3);
        // The ids 3, 2 and 1 must match the cases in _internalCallbackOnClick: 3 is the positive
        // button, 2 the negative button and 1 the image button.
        mCallback10 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 2);
        mCallback9 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 1);
        // Must come last, so that the first executeBindings pass sees every view and callback
        // already assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR is enough, because 0x4 also satisfies the 0x5
                // mask in executeBindings, so the handler listeners are rebuilt anyway.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is still unconsumed by executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any id other than the handler (3) or view model (5), which tells the
     * caller that this layout has no such variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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

    @Override
    public void setHandler(@Nullable com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of the handler property, id 3, before the rebind is scheduled.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Stores the reference only; no dirty bit is set and executeBindings never reads it.
     */
    @Override
    public void setViewModel(@Nullable com.cysavex.easyremotepro.ui.dialogs.LockViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    /**
     * Always false, since no observable fields are registered.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Runs on the binding pass scheduled by requestRebind and applies only the work selected by
     * the dirty bits.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the bits under the lock, so a setHandler call that lands during this
        // pass sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copied once so the whole pass uses one handler even if mHandler changes meanwhile.
        com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment Handler = mHandler;
        OnClickListenerImpl HandlerNumberButtonOnClickAndroidViewViewOnClickListener = null;
        OnFocusChangeListenerImpl HandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener = null;

        // Mask 0x5 is the handler bit (0x1) or the full-invalidate bit (0x4). After setHandler
        // alone, 0x1 & 0x5 is nonzero, so these listeners are rebuilt, while 0x1 & 0x4 is zero, so
        // the fixed callbacks below are left alone.
        if ((dirtyFlags & 0x5L) != 0) {
                // With a null handler both locals stay null, so the buttons and fields below get
                // null listeners, which detaches them.
                if (Handler != null) {
                    // read handler::numberButtonOnClick
                    HandlerNumberButtonOnClickAndroidViewViewOnClickListener = (((mHandlerNumberButtonOnClickAndroidViewViewOnClickListener == null) ? (mHandlerNumberButtonOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mHandlerNumberButtonOnClickAndroidViewViewOnClickListener).setValue(Handler));
                    // read handler::onFocusChangedListener
                    HandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener = (((mHandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener == null) ? (mHandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener = new OnFocusChangeListenerImpl()) : mHandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener).setValue(Handler));
                }
        }
        // All ten digit buttons share one listener; the handler receives the clicked view to tell
        // them apart.
        if ((dirtyFlags & 0x5L) != 0) {
            this.dialogLockBtn0.setOnClickListener(HandlerNumberButtonOnClickAndroidViewViewOnClickListener);
            this.dialogLockBtn1.setOnClickListener(HandlerNumberButtonOnClickAndroidViewViewOnClickListener);
            this.dialogLockBtn2.setOnClickListener(HandlerNumberButtonOnClickAndroidViewViewOnClickListener);
            this.dialogLockBtn3.setOnClickListener(HandlerNumberButtonOnClickAndroidViewViewOnClickListener);
            this.dialogLockBtn4.setOnClickListener(HandlerNumberButtonOnClickAndroidViewViewOnClickListener);
            this.dialogLockBtn5.setOnClickListener(HandlerNumberButtonOnClickAndroidViewViewOnClickListener);
            this.dialogLockBtn6.setOnClickListener(HandlerNumberButtonOnClickAndroidViewViewOnClickListener);
            this.dialogLockBtn7.setOnClickListener(HandlerNumberButtonOnClickAndroidViewViewOnClickListener);
            this.dialogLockBtn8.setOnClickListener(HandlerNumberButtonOnClickAndroidViewViewOnClickListener);
            this.dialogLockBtn9.setOnClickListener(HandlerNumberButtonOnClickAndroidViewViewOnClickListener);
            // Focus changes on both text fields go through the app's onFocusChange binding adapter
            // with the same listener.
            com.cysavex.easyremotepro.utils.BindingAdapterKt.onFocusChange(this.dialogLockFragmentEtConfirmation, HandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener);
            com.cysavex.easyremotepro.utils.BindingAdapterKt.onFocusChange(this.dialogLockFragmentEtPassword, HandlerOnFocusChangedListenerAndroidViewViewOnFocusChangeListener);
        }
        // Runs only on a full invalidate, because these callbacks look up mHandler when clicked
        // and so need no refresh when the handler changes.
        if ((dirtyFlags & 0x4L) != 0) {
            this.dialogLockNegativeBtn.setOnClickListener(mCallback10);
            this.dialogLockPositiveBtn.setOnClickListener(mCallback11);
            this.mboundView13.setOnClickListener(mCallback9);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // handler != null
        boolean handlerJavaLangObjectNull = false;

        // Each case reads mHandler at click time and skips the call when it is null, so a click
        // before any handler is set, or after it is cleared, does nothing.
        switch(sourceId) {
            case 3: {
                // handler
                com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment Handler = mHandler;
                // handler != null
                handlerJavaLangObjectNull = (Handler) != (null);

                if (handlerJavaLangObjectNull) {
                    Handler.positiveBtnClicked();
                }
                break;
            }
            case 2: {
                // handler
                com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment Handler = mHandler;
                // handler != null
                handlerJavaLangObjectNull = (Handler) != (null);

                if (handlerJavaLangObjectNull) {
                    Handler.negativeBtnClicked();
                }
                break;
            }
            case 1: {
                // handler
                com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment Handler = mHandler;
                // handler != null
                handlerJavaLangObjectNull = (Handler) != (null);

                if (handlerJavaLangObjectNull) {
                    Handler.removeLastCharacterEditText();
                }
                break;
            }
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The handler that onClick forwards to, replaced on each rebind through setValue.
         */
        private com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment value;
        /**
         * Returns null for a null handler, so executeBindings hands views a null listener rather
         * than one that would call through null.
         */
        public OnClickListenerImpl setValue(com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment value) {
            this.value = value;
            return value == null ? null : this;}
        @Override
        public void onClick(android.view.View arg0) {
            // Dereferences value without a check, relying on setValue having given out this
            // instance only with a non-null handler.
            this.value.numberButtonOnClick(arg0); }
    }
    /**
     * Same shape as OnClickListenerImpl, but forwards the view and its new focus state to the
     * handler.
     */
    public static class OnFocusChangeListenerImpl implements android.view.View.OnFocusChangeListener{
        private com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment value;
        public OnFocusChangeListenerImpl setValue(com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment value) {
            this.value = value;
            return value == null ? null : this;}
        @Override
        public void onFocusChange(android.view.View arg0, boolean arg1) {
            // Passes arg1, the focus-gained flag, straight through.
            this.value.onFocusChangedListener(arg0, arg1); }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 2 (0x4L): null
    flag mapping end*/
}
