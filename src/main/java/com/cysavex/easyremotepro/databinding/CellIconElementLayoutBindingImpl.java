/*
 * Concrete binding for cell_icon_element_layout that routes root clicks to the current
 * ElementIconViewHolder. The root LinearLayout gets one fixed listener, mCallback1, which calls
 * back into _internalCallbackOnClick. That callback reads mHandler at that moment and calls
 * onElementClick when it is non-null. Because the handler is resolved per click, executeBindings
 * installs the listener only after a full invalidation (bit 0x2), and setHandler's bit 0x1
 * requests a rebind that leaves the views untouched. Dirty flags are guarded by synchronizing on
 * the binding.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.edit.adapter.ElementIconViewHolder;

public class CellIconElementLayoutBindingImpl extends CellIconElementLayoutBinding implements com.cysavex.easyremotepro.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The logo and name are found by id into slots 1 and 2; slot 0 holds the tagged root
        // layout.
        sViewsWithIds.put(R.id.cell_add_element_iv_logo, 1);
        sViewsWithIds.put(R.id.cell_add_element_tv_name, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback1;

    public CellIconElementLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CellIconElementLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Kept private here; only the logo and name views are exposed through the base class.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only bit executeBindings reacts to, so this is what attaches the
                // click listener in the first place.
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
            setHandler((ElementIconViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable ElementIconViewHolder Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Example: setHandler alone leaves the flags at 0x1, and 0x1 & 0x2 is zero, so the
            // next pass changes nothing on screen; the new handler is still used on the next
            // click.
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
            // Taking and clearing the flags under the lock keeps a concurrent setHandler's bit for
            // the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.rootLayout.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // handler
        com.cysavex.easyremotepro.ui.edit.adapter.ElementIconViewHolder handler = mHandler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;



        // A click that arrives while no handler is set is ignored instead of throwing.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {


            handler.onElementClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
