/*
 * Binds the resize-cell dialog layout to a ResizeCellDialogFragment handler. The constructor
 * locates five views, creates two click listeners and marks everything stale. With no observable
 * fields, executeBindings only attaches the listeners on a full refresh. A click reaches the
 * handler's cancel or apply method through _internalCallbackOnClick, chosen by source id. The view
 * model is only stored and is read nowhere in this binding.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.generated.callback.OnClickListener;

public class DialogResizeCellBindingImpl extends DialogResizeCellBinding implements OnClickListener.Listener {

    /**
     * No included sub-layouts are passed to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The title and the segmented control are found by id in slots 3 and 4; the root and the
        // two buttons take slots 0 to 2.
        sViewsWithIds.put(R.id.dialog_resize_cell_tv_title, 3);
        sViewsWithIds.put(R.id.dialog_resize_segmented_control, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Source id 2 (positive button, apply). mCallback4 carries id 1 (negative button, cancel).
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    public DialogResizeCellBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A size of 5 covers slots 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogResizeCellBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots, so onFieldChange never receives a slot.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl) bindings[4]
            );
        // Clears the tags by which mapBindings found the buttons and the root.
        this.dialogResizeNegativeBtn.setTag(null);
        this.dialogResizePositiveBtn.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new OnClickListener(this, 2);
        mCallback4 = new OnClickListener(this, 1);
        // Leaves the full-refresh bit pending, so the first pass attaches both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the only bit executeBindings tests, so this single value forces the
                // listener setup.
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
        // Id 3 is the handler and 5 is the view model; other ids return false.
        if (3 == variableId) {
            setHandler((com.cysavex.easyremotepro.ui.edit.dialogs.ResizeCellDialogFragment) variable);
        }
        else if (5 == variableId) {
            setViewModel((com.cysavex.easyremotepro.ui.edit.dialogs.ResizeCellViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.cysavex.easyremotepro.ui.edit.dialogs.ResizeCellDialogFragment Handler) {
        // Bit 0x1 is not tested in executeBindings. The handler is read when a click arrives, so
        // the new one applies from the next click.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.cysavex.easyremotepro.ui.edit.dialogs.ResizeCellViewModel ViewModel) {
        // Stores the model without setting a dirty bit or requesting a rebind; executeBindings
        // does not read it.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no registered observables, every call returns false and no rebind follows.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and zeroed under the lock, so concurrent setters leave their bits
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.cysavex.easyremotepro.ui.edit.dialogs.ResizeCellDialogFragment handler = mHandler;

        // Only a full refresh attaches listeners. A handler change alone (0x1) leaves the views
        // untouched.
        if ((dirtyFlags & 0x4L) != 0) {

            this.dialogResizeNegativeBtn.setOnClickListener(mCallback4);
            this.dialogResizePositiveBtn.setOnClickListener(mCallback5);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Id 1 is the negative button, which calls onCancelClick, and id 2 is the positive button,
        // which calls onApplySizeClick.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // handler
                com.cysavex.easyremotepro.ui.edit.dialogs.ResizeCellDialogFragment handler = mHandler;

                // The handler is checked on the local copy, so a null handler makes the click do
                // nothing.
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onCancelClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // handler
                com.cysavex.easyremotepro.ui.edit.dialogs.ResizeCellDialogFragment handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;

                // Same single read of mHandler for the apply path.
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                    handler.onApplySizeClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
