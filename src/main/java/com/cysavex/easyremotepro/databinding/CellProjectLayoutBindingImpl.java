/*
 * Concrete binding for cell_project_layout that shows the view model's project name in the
 * TextView and picks the sync indicator's background from projectSync. It also sends root clicks
 * to ProjectViewHolder.onProjectClick. Setters and LiveData change callbacks each OR a bit into
 * mDirtyFlags and request a rebind; executeBindings takes the bits and re-reads only the parts
 * they cover. The two LiveData objects occupy observable slots 0 and 1, registered during binding
 * so later value changes come back through onFieldChange. Clicks read mHandler at click time, so a
 * new handler needs no view work.
 */
package com.cysavex.easyremotepro.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.ui.projects.adapter.ProjectViewHolder;
import com.cysavex.easyremotepro.ui.projects.adapter.ProjectViewModel;
import com.cysavex.easyremotepro.utils.BindingAdapterKt;

public class CellProjectLayoutBindingImpl extends CellProjectLayoutBinding implements com.cysavex.easyremotepro.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id map, mapBindings places all three views by their layout tags: the root in
        // slot 0, the name in slot 1 and the sync indicator in slot 2.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.view.View syncIndicator;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback1;

    public CellProjectLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CellProjectLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable slots, one for each LiveData watched in executeBindings.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            );
        // All three views were found by tag, so each tag is cleared once its reference is stored.
        this.cellProjectTvName.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.syncIndicator = (android.view.View) bindings[2];
        this.syncIndicator.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-invalidation bit; it lies in every mask executeBindings tests,
                // so the first pass binds the name, the indicator and the click listener.
                mDirtyFlags = 0x10L;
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
        // Id 3 selects the handler and id 5 the view model; any other id returns false so the
        // caller knows this layout has no such variable.
        if (3 == variableId) {
            setHandler((ProjectViewHolder) variable);
        }
        else if (5 == variableId) {
            setViewModel((ProjectViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable ProjectViewHolder Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Bit 0x4 lies in none of executeBindings' masks, so a new handler changes no view;
            // the click callback simply reads the new value.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setViewModel(@Nullable ProjectViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is in both the 0x19 and 0x1a masks, so a new view model makes the pass
            // re-read and re-register both LiveData objects.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration, 0 for projectName and 1
        // for projectSync; returning true asks the base class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelGetProjectName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelGetProjectSync((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelGetProjectName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelGetProjectName, int fieldId) {
        // Only fieldId 0, the whole-value change a LiveData reports, marks the name dirty; any
        // other id returns false and causes no rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModelGetProjectSync(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelGetProjectSync, int fieldId) {
        // Works like the name handler but sets bit 0x2, which only the indicator's 0x1a mask
        // includes.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and zeroing under the lock keeps bits set by a LiveData change during
            // this pass for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // handler
        com.cysavex.easyremotepro.ui.projects.adapter.ProjectViewHolder handler = mHandler;
        // viewModel
        com.cysavex.easyremotepro.ui.projects.adapter.ProjectViewModel viewModel = mViewModel;
        // viewModel.projectSync.getValue() ? @drawable/cell_project_rounded_view : @drawable/cell_project_not_sync_rounded_view_
        Drawable viewModelProjectSyncDrawable = null;
        // viewModel.projectSync
        MutableLiveData<java.lang.Boolean> viewModelProjectSync = null;
        // viewModel.projectName
        MutableLiveData<java.lang.String> viewModelProjectName = null;
        // viewModel.projectSync.getValue()
        java.lang.Boolean viewModelProjectSyncGetValue = null;
        // safeUnbox(viewModel.projectSync.getValue())
        boolean viewModelProjectSyncBoolean = false;
        // viewModel.projectName.getValue()
        java.lang.String viewModelProjectNameGetValue = null;

        // 0x1b covers the name, sync, view model and full-invalidation bits; a handler-only change
        // (0x4) skips all reading.
        if ((dirtyFlags & 0x1bL) != 0) {
            // Example: a projectName change gives flags 0x1; 0x1 & 0x19 is non-zero but 0x1 & 0x1a
            // is zero, so only the name path runs and the indicator keeps its background.
            if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    // read viewModel.projectName
                    viewModelProjectName = viewModel.getProjectName();
                }
                // Called even when the LiveData is null, so switching to a null view model drops
                // observation of the old one; the base class only observes LiveData once a
                // lifecycle owner is set on this binding.
                updateLiveDataRegistration(0, viewModelProjectName);


                if (viewModelProjectName != null) {
                    // read viewModel.projectName.getValue()
                    viewModelProjectNameGetValue = viewModelProjectName.getValue();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (viewModel != null) {
                    // read viewModel.projectSync
                    viewModelProjectSync = viewModel.getProjectSync();
                }
                // Slot 1 tracks projectSync the same way slot 0 tracks projectName.
                updateLiveDataRegistration(1, viewModelProjectSync);


                if (viewModelProjectSync != null) {
                    // read viewModel.projectSync.getValue()
                    viewModelProjectSyncGetValue = viewModelProjectSync.getValue();
                }
                // A null view model, a null LiveData or a null value all unbox to false, which
                // selects the not-synced drawable.
                viewModelProjectSyncBoolean = ViewDataBinding.safeUnbox(viewModelProjectSyncGetValue);
                if ((dirtyFlags & 0x1aL) != 0) {
                    if (viewModelProjectSyncBoolean) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                // read viewModel.projectSync.getValue() ? @drawable/cell_project_rounded_view : @drawable/cell_project_not_sync_rounded_view_
                viewModelProjectSyncDrawable = viewModelProjectSyncBoolean ? AppCompatResources.getDrawable(syncIndicator.getContext(), R.drawable.cell_project_rounded_view) : AppCompatResources.getDrawable(syncIndicator.getContext(), R.drawable.cell_project_not_sync_rounded_view_);
            }
        }
        // The adapter receives the LiveData object itself, which is null when there is no view
        // model.
        if ((dirtyFlags & 0x19L) != 0) {

            BindingAdapterKt.setMutableText(this.cellProjectTvName, viewModelProjectName);
        }
        // The listener never changes, so it is attached only on full invalidation.
        if ((dirtyFlags & 0x10L) != 0) {

            this.rootLayout.setOnClickListener(mCallback1);
        }
        // Uses the same 0x1a mask as the block that chose the drawable, so the background is set
        // only from a freshly chosen drawable.
        if ((dirtyFlags & 0x1aL) != 0) {

            ViewBindingAdapter.setBackground(this.syncIndicator, viewModelProjectSyncDrawable);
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



        // With no handler set a click is ignored; sourceId is not checked because the root is the
        // only clickable view.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {


            handler.onProjectClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.projectName
        flag 1 (0x2L): viewModel.projectSync
        flag 2 (0x4L): handler
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
        flag 5 (0x20L): viewModel.projectSync.getValue() ? @drawable/cell_project_rounded_view : @drawable/cell_project_not_sync_rounded_view_
        flag 6 (0x40L): viewModel.projectSync.getValue() ? @drawable/cell_project_rounded_view : @drawable/cell_project_not_sync_rounded_view_
    flag mapping end*/
}
