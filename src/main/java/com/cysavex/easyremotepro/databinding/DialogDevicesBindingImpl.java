/*
 * Binds the dialog_devices variant whose root is a ConstraintLayout and which contains every view
 * of the binding, including the nullable action bar and Done text. The static table gives each id
 * a slot from 1 to 7 in the array mapBindings fills, with slot 0 for the root. The constructor
 * casts the slots into the superclass fields, tags the root and calls invalidateAll. The rebind
 * that follows only clears the dirty flags.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cysavex.easyremotepro.R;

/**
 * Holds the views of the phone variant of the devices dialog, which has its own action bar
 * with a Done text; it declares no variables.
 */
public class DialogDevicesBindingImpl extends DialogDevicesBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each slot number is the index the constructor reads; changing one here without the
        // matching cast puts a view of the wrong type into a field.
        sViewsWithIds.put(R.id.dialog_devices_action_bar, 1);
        sViewsWithIds.put(R.id.dialog_devices_tv_titles, 2);
        sViewsWithIds.put(R.id.dialog_devices_tv_save, 3);
        sViewsWithIds.put(R.id.dialog_devices_swipe_refresh, 4);
        sViewsWithIds.put(R.id.dialog_devices_rv_devices, 5);
        sViewsWithIds.put(R.id.dialog_devices_tv_no_devices, 6);
        sViewsWithIds.put(R.id.dialog_devices_btn_add_device, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogDevicesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DialogDevicesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in superclass parameter order, not slot order: action bar 1, add button
        // 7, list 5, refresh container 4, empty-list text 6, Done 3, title 2.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.Button) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the inflater's marker tag; setRootTag then stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // True from construction until the first executeBindings, and after every
                // invalidateAll.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables in this layout: every id is reported as set, as for the generated bindings.
        boolean variableSet = true;
        return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the flags in one locked step means an invalidateAll on another
            // thread is never lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
