/*
 * Binds the wide-screen dialog_add_element variant, whose root is a LinearLayout, placing its
 * RecyclerView into the shared binding field. The constructor maps the tree into a two-slot array
 * through the static id table, tags the root and calls invalidateAll. The rebind that follows only
 * clears the dirty flags, as the layout has no expressions or observables.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cysavex.easyremotepro.R;

/**
 * Holds the views of the wide-screen variant of dialog_add_element; it declares no variables.
 */
public class DialogAddElementBindingSw600dpImpl extends DialogAddElementBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The root takes slot 0 and the list slot 1, matching the size of 2 given to mapBindings.
        sViewsWithIds.put(R.id.dialog_add_element_rv_elements, 1);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogAddElementBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private DialogAddElementBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields are tracked, so onFieldChange has nothing to report.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        // This cast throws ClassCastException if the root element of this layout variant becomes
        // another type.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Removes the inflater's marker tag from the root; setRootTag then attaches this binding
        // to the root.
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
            // Any non-zero flag, including the initial all-ones value, counts as pending.
            if (mDirtyFlags != 0) {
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
            // Zeroing inside the lock lets a concurrent invalidateAll survive as a pending flag
            // for the next pass.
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
