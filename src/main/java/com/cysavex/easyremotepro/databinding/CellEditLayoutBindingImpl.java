/*
 * Concrete binding for cell_edit_layout that wires the container's click to the current
 * CellViewHolder. setHandler stores the holder, sets dirty bit 0x1 and requests a rebind, while
 * invalidateAll sets bit 0x2. executeBindings later takes the flags and, if either bit was set,
 * installs a reused OnClickListenerImpl that forwards clicks to handler.onCellClick, or clears the
 * listener when the handler is null. mDirtyFlags is the shared state and is guarded by
 * synchronizing on the binding.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.edit.adapter.CellViewHolder;

public class CellEditLayoutBindingImpl extends CellEditLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array: the square goes to slot 1 and the plus
        // icon to slot 2, while the tagged root container lands in slot 0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cell_edit_layout_square, 1);
        sViewsWithIds.put(R.id.cell_edit_layout_iv_plus, 2);
    }
    // listeners
    @Nullable
    private OnClickListenerImpl mHandlerClickListener;

    public CellEditLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and returns an array of 3 views in the slot order
        // set up in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CellEditLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[2]
            , (com.cysavex.easyremotepro.ui.custom.SquareView) bindings[1]
            );
        // Only the container's tag is cleared because the other two views were found by id, not by
        // tag; setRootTag then lets bind() find this binding again from the root view.
        this.cellEditLayoutContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags instead of ORing them; bit 0x2 alone still makes the next
                // pass rebind everything.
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setHandler((CellViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable CellViewHolder Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Bit 0x1 is enough for executeBindings, whose 0x3 mask covers both the handler bit
            // and the full-invalidation bit.
            mDirtyFlags |= 0x1L;
        }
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
            // Snapshotting and zeroing under the lock means a bit set while this pass runs is kept
            // for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        com.cysavex.easyremotepro.ui.edit.adapter.CellViewHolder handler = mHandler;
        // Example: after setHandler alone the flags are 0x1, and 0x1 & 0x3 is non-zero, so the
        // listener is rebound; with no bits set nothing is touched.
        if ((dirtyFlags & 0x3L) != 0) {
            android.view.View.OnClickListener handlerOnCellClickAndroidViewViewOnClickListener = null;
            // read handler != null
            boolean handlerJavaLangObjectNull = (handler) != (null);
            // A single OnClickListenerImpl is created on first use and retargeted on later passes,
            // so rebinding does not allocate a new listener.
            if (handlerJavaLangObjectNull) {
                // read handler::onCellClick
                handlerOnCellClickAndroidViewViewOnClickListener = (((mHandlerClickListener == null) ? (mHandlerClickListener = new OnClickListenerImpl()) : mHandlerClickListener).setValue(handler));
            }

            // A null listener here removes the one left by an earlier handler, so the container
            // stops reacting once the handler is cleared.
            this.cellEditLayoutContainer.setOnClickListener(handlerOnCellClickAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Holder captured at the last bind; a later setHandler only reaches clicks after
         * executeBindings runs again.
         */
        private CellViewHolder value;
        @Override
        public void onClick(android.view.View view) {
            this.value.onCellClick(view); 
        }

        public OnClickListenerImpl setValue(CellViewHolder value) {
            this.value = value;
            // Returning null for a null holder lets the caller pass the result straight to
            // setOnClickListener to detach the listener.
            return value == null ? null : this;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
