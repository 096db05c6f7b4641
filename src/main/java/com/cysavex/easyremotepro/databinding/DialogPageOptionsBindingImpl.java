/*
 * Concrete binding for dialog_page_options. Every option TextView gets the same click listener,
 * which forwards to PageOptionsDialog.onButtonClicked with the clicked view. The constructor maps
 * seven tagged views and calls invalidateAll. setHandler sets dirty bit 0x1 and schedules a
 * rebind. executeBindings then clears the bits under the lock and, whenever either bit was set,
 * reattaches the shared listener, or null when no handler is set.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DialogPageOptionsBindingImpl extends DialogPageOptionsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Null because every mapped view carries a binding tag, so no id-only views need extra
        // slots.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private OnClickListenerImpl mHandlerOnButtonClickedAndroidViewViewOnClickListener;

    public DialogPageOptionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: slot 0 for the root LinearLayout and slots 1–6 for the option TextViews.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DialogPageOptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Positional mapping to the base fields: slot 5 is browse projects, 6 delete, 3 duplicate,
        // 1 edit, 2 lock and 4 new page.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the binding tags now that the views are mapped.
        this.dialogPageOptionsTvBrowseProjects.setTag(null);
        this.dialogPageOptionsTvDeletePage.setTag(null);
        this.dialogPageOptionsTvDuplicatePage.setTag(null);
        this.dialogPageOptionsTvEditPage.setTag(null);
        this.dialogPageOptionsTvLockPage.setTag(null);
        this.dialogPageOptionsTvNewPage.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 so the first pass attaches listeners even before any handler is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-invalidate bit; it falls within the 0x3 mask, so a full pass
                // always reattaches the listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit is still unconsumed.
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
            // Only id 3, the handler, belongs to this layout; any other id returns false.
            if (3 == variableId) {
                setHandler((com.cysavex.easyremotepro.ui.live.dialogs.PageOptionsDialog) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.cysavex.easyremotepro.ui.live.dialogs.PageOptionsDialog Handler) {
        // Stores the handler, marks bit 0x1 and notifies observers of property 3, then schedules
        // the rebind.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because the local field count passed to super is 0 and no fields are
        // watched.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the bits atomically, so a setHandler that arrives during the pass
        // triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.cysavex.easyremotepro.ui.live.dialogs.PageOptionsDialog Handler = mHandler;
        android.view.View.OnClickListener HandlerOnButtonClickedAndroidViewViewOnClickListener = null;

        // Mask 0x3 covers the handler bit and the full-invalidate bit. For example, after
        // invalidateAll the flags are 0x2, and 0x2 & 0x3 = 0x2, so the listener is built.
        if ((dirtyFlags & 0x3L) != 0) {



                // When the handler is null the listener stays null, which removes click handling
                // from all six options.
                if (Handler != null) {
                    // read handler::onButtonClicked
                    HandlerOnButtonClickedAndroidViewViewOnClickListener = (((mHandlerOnButtonClickedAndroidViewViewOnClickListener == null) ? (mHandlerOnButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mHandlerOnButtonClickedAndroidViewViewOnClickListener).setValue(Handler));
                }
        }
        // One shared listener serves all six options, so onButtonClicked tells them apart by the
        // view it receives.
        if ((dirtyFlags & 0x3L) != 0) {
            this.dialogPageOptionsTvBrowseProjects.setOnClickListener(HandlerOnButtonClickedAndroidViewViewOnClickListener);
            this.dialogPageOptionsTvDeletePage.setOnClickListener(HandlerOnButtonClickedAndroidViewViewOnClickListener);
            this.dialogPageOptionsTvDuplicatePage.setOnClickListener(HandlerOnButtonClickedAndroidViewViewOnClickListener);
            this.dialogPageOptionsTvEditPage.setOnClickListener(HandlerOnButtonClickedAndroidViewViewOnClickListener);
            this.dialogPageOptionsTvLockPage.setOnClickListener(HandlerOnButtonClickedAndroidViewViewOnClickListener);
            this.dialogPageOptionsTvNewPage.setOnClickListener(HandlerOnButtonClickedAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The current handler, reassigned on each rebind that has a non-null handler.
         */
        private com.cysavex.easyremotepro.ui.live.dialogs.PageOptionsDialog value;
        public OnClickListenerImpl setValue(com.cysavex.easyremotepro.ui.live.dialogs.PageOptionsDialog value) {
            this.value = value;
            // Returning null for a null value keeps this instance from being attached with nothing
            // to call.
            return value == null ? null : this;}
        @Override
        public void onClick(android.view.View arg0) {
            // Calls through value without a null check, relying on setValue's null-returning
            // contract.
            this.value.onButtonClicked(arg0); }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
