/*
 * Binds the wide-screen footer_project_layout variant, also rooted in a FrameLayout, and turns a
 * click on the root into onNewProjectClick on a ProjectViewHolder handler. The constructor maps
 * the tree and creates one callback object that reports back to this binding with source id 1. It
 * then calls invalidateAll, and the resulting rebind sets that callback as the root's click
 * listener. setHandler, reached directly or through setVariable with id 3, stores the handler and
 * marks flag 0x1L. Clicks read the handler when they happen, so replacing it touches no view.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cysavex.easyremotepro.R;

/**
 * Binds the wide-screen variant of footer_project_layout: a click on the cell reaches the handler's
 * onNewProjectClick.
 */
public class FooterProjectLayoutBindingSw600dpImpl extends FooterProjectLayoutBinding implements com.cysavex.easyremotepro.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The ImageView takes slot 1 after the root's slot 0, giving mapBindings a size of two.
        sViewsWithIds.put(R.id.imageView, 1);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback5;

    public FooterProjectLayoutBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FooterProjectLayoutBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields are passed, so onFieldChange has no observable to report on.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 1);
        // mCallback5 must be assigned before this call so the scheduled rebind has a listener to
        // install.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting 0x2L outright discards a pending 0x1L, which executeBindings ignores in
                // any case.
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
        // Other ids return false to signal the variable is foreign to this layout. A wrong
        // non-null type fails here with ClassCastException.
        if (3 == variableId) {
            setHandler((com.cysavex.easyremotepro.ui.projects.adapter.ProjectViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable com.cysavex.easyremotepro.ui.projects.adapter.ProjectViewHolder Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // The callback reads the handler on click, so no binding depends on this flag.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers registered on this binding that variable 3 changed, before the rebind
        // request.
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
        // Only a full invalidation installs the listener.
        if ((dirtyFlags & 0x2L) != 0) {

            // The listener goes on the FrameLayout root, so the whole cell reacts to a tap.
            this.mboundView0.setOnClickListener(mCallback5);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // handler
        com.cysavex.easyremotepro.ui.projects.adapter.ProjectViewHolder handler = mHandler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;

        // A click that arrives before a handler is set is ignored.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {

            // sourceId is ignored because only one callback object feeds this method.
            handler.onNewProjectClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
