/*
 * Binds a project cell: a name text view fed from viewModel.projectName, a sync indicator whose
 * background follows viewModel.projectSync, and a root click that reaches the handler's
 * onProjectClick. Setting the view model or the handler raises a dirty bit and schedules a rebind.
 * executeBindings then reads the view model's two LiveData objects, registers them in local field
 * slots 0 and 1, and updates only the views whose bits are set. When either LiveData later
 * changes, onFieldChange raises that slot's bit, so the next pass refreshes just that view.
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

/**
 * Binds the wide-screen variant of cell_project_layout, with the same slots and expressions as the
 * phone variant.
 */
public class CellProjectLayoutBindingSw600dpImpl extends CellProjectLayoutBinding implements com.cysavex.easyremotepro.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views are found only through layout tags: slot 0 is the root, 1 is the name text and 2
        // is the sync indicator.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.view.View syncIndicator;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback2;

    public CellProjectLayoutBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of three views from the inflated tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CellProjectLayoutBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local field slots hold the LiveData observed for the name and for the sync state.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            );
        // Clearing the tags removes the markers mapBindings used to find each view.
        this.cellProjectTvName.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.syncIndicator = (android.view.View) bindings[2];
        this.syncIndicator.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 1);
        // Runs last, after the click callback exists, so the first full bind can install it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-rebind bit, which every update mask in executeBindings
                // includes.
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
        if (3 == variableId) {
            setHandler((ProjectViewHolder) variable);
        }
        else if (5 == variableId) {
            setViewModel((ProjectViewModel) variable);
        }
        else {
            // Any id other than 3 or 5 is refused.
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable ProjectViewHolder Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // The handler bit 0x4 is in no mask that executeBindings tests; the click callback
            // reads mHandler when it fires.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setViewModel(@Nullable ProjectViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 is in both the name mask 0x19 and the sync mask 0x1a, so a new view model
            // rereads both LiveData objects and re-registers their observers.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the projectName LiveData and slot 1 is the projectSync LiveData, matching the
        // indexes given to updateLiveDataRegistration.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelGetProjectName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelGetProjectSync((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelGetProjectName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelGetProjectName, int fieldId) {
        switch (fieldId) {
            // Only field id 0 marks the name dirty; other ids return false, and no rebind follows.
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
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Sets the sync bit 0x2, which only the 0x1a mask includes.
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
            dirtyFlags = mDirtyFlags;
            // Bits are snapshotted and cleared under the lock, so a change during binding waits
            // for the next pass.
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

        // 0x1b is the union of the name mask 0x19 and the sync mask 0x1a.
        if ((dirtyFlags & 0x1bL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    // read viewModel.projectName
                    viewModelProjectName = viewModel.getProjectName();
                }
                // Registering even a null LiveData drops the observer of a previous view model in
                // slot 0.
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
                // The same applies to slot 1: the observer moves to the current view model's
                // projectSync, or is removed if there is none.
                updateLiveDataRegistration(1, viewModelProjectSync);


                if (viewModelProjectSync != null) {
                    // read viewModel.projectSync.getValue()
                    viewModelProjectSyncGetValue = viewModelProjectSync.getValue();
                }
                // safeUnbox turns a null value into false, so a missing view model or an unset
                // sync value shows the not-synced drawable.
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
        if ((dirtyFlags & 0x19L) != 0) {

            // The LiveData object itself is passed, not its current value.
            BindingAdapterKt.setMutableText(this.cellProjectTvName, viewModelProjectName);
        }
        // Only a full rebind reinstalls the click listener, because mCallback2 never changes.
        if ((dirtyFlags & 0x10L) != 0) {

            this.rootLayout.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // For example, when projectSync changes to true, onFieldChange sets 0x2, 0x2 & 0x1a is
            // non-zero, the value unboxes to true, and the indicator gets
            // cell_project_rounded_view.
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



        // A click before any handler is set does nothing; the source id is ignored because only
        // one callback exists.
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
