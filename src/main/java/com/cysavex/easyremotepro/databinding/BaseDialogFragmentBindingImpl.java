/*
 * Concrete binding for base_dialog_fragment. The constructor maps six views, keeps the buttons'
 * click listeners as two fixed callbacks and requests a first full bind; executeBindings installs
 * those listeners only on that full pass. Clicks come back through _internalCallbackOnClick with
 * the callback's source id, which reads mHandler at that moment and calls the matching handler
 * method. setVariable routes variable id 3 to setHandler, whose dirty flag no binding expression
 * tests.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cysavex.easyremotepro.R;

/**
 * Binds base_dialog_fragment: the two buttons use fixed callbacks that look up the handler
 * at click time, so a new handler needs no new listeners.
 */
public class BaseDialogFragmentBindingImpl extends BaseDialogFragmentBinding implements com.cysavex.easyremotepro.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The title, text and edit text are found by resource id into slots 3 to 5; the root and
        // the two buttons fill slots 0 to 2.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.base_dialog_tv_title, 3);
        sViewsWithIds.put(R.id.base_dialog_tv_text, 4);
        sViewsWithIds.put(R.id.base_dialog_edit_text, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    @NonNull
    private final android.view.View.OnClickListener mCallback2;

    public BaseDialogFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private BaseDialogFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent constructor's field order differs from slot order: slot 5 is the edit text, 1
        // and 2 are the buttons, 4 is the body text and 3 is the title.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[5]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Clearing the tags removes the markers mapBindings used to find these views.
        this.baseDialogNegativeBtn.setTag(null);
        this.baseDialogPositiveBtn.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        // Source id 1 calls onNegativeButtonClick and 2 calls onPositiveButtonClick.
        mCallback1 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 2);
        // Runs after the callbacks are built, because the full bind it schedules hands them to the
        // buttons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind flag; it is the only bit executeBindings tests.
                mDirtyFlags = 0x2L;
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
        // False once executeBindings has consumed the flags and nothing has set them since.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id is refused with false.
        if (3 == variableId) {
            setHandler((com.cysavex.easyremotepro.ui.base.BaseDialogFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable com.cysavex.easyremotepro.ui.base.BaseDialogFragment Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // No binding expression reads the handler; the callbacks read it on click.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property id 3, the same id that setVariable accepts for the
        // handler.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only a full invalidation installs the listeners.
        if ((dirtyFlags & 0x2L) != 0) {

            this.baseDialogNegativeBtn.setOnClickListener(mCallback1);
            // Because the callbacks never change, a setHandler call alone (flag 0x1) leaves them
            // in place.
            this.baseDialogPositiveBtn.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // A source id other than 1 or 2 matches no case, and the click is dropped.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // handler
                com.cysavex.easyremotepro.ui.base.BaseDialogFragment handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                    // A click before any handler is set does nothing.
                    handler.onNegativeButtonClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // handler
                com.cysavex.easyremotepro.ui.base.BaseDialogFragment handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                    handler.onPositiveButtonClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
