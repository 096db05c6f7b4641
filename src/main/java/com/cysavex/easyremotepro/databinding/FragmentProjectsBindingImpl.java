/*
 * Links the fragment_projects views to a ProjectsAdapter variable through a two-bit dirty mask
 * guarded by the binding's lock. setAdapter sets bit 0x1 and invalidateAll sets 0x2, and each
 * requests a rebind. executeBindings takes and clears the mask and hands the stored adapter
 * straight to BindingAdapterKt.setAdapter for the project list. The constructor also keeps the
 * root FrameLayout, clears tags and calls invalidateAll, so the first rebind runs.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cysavex.easyremotepro.R;

/**
 * Binds fragment_projects: the project list gets the adapter variable.
 */
public class FragmentProjectsBindingImpl extends FragmentProjectsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These two views are found by id. They are stored at index 2 (swipe container) and 3
        // (login popup) of the bindings array.
        sViewsWithIds.put(R.id.swipe_to_refresh, 2);
        sViewsWithIds.put(R.id.login_popup, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentProjectsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root FrameLayout at 0, the project list at 1, the swipe container at 2 and
        // the login popup at 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentProjectsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.cysavex.easyremotepro.ui.projects.CloudAccountPopup) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[2]
            );
        // The root FrameLayout is kept only in this class, because the abstract binding exposes no
        // field for it.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.projectsFragmentRvProjectList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 replaces the initial all-ones mask and still passes the 0x3 test, so the
                // first pass binds everything.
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
        // 1 is the id this binding uses for the adapter variable, matching notifyPropertyChanged.
        // Any other id returns false.
        if (1 == variableId) {
            setAdapter((com.cysavex.easyremotepro.ui.projects.adapter.ProjectsAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAdapter(@Nullable com.cysavex.easyremotepro.ui.projects.adapter.ProjectsAdapter Adapter) {
        this.mAdapter = Adapter;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll set.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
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
            // Copying and zeroing under the lock lets a setAdapter made mid-pass set a new bit and
            // request another rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // adapter
        com.cysavex.easyremotepro.ui.projects.adapter.ProjectsAdapter adapter = mAdapter;
        // batch finished
        // BindingAdapterKt.setAdapter takes a non-null adapter, so it is only called once there is one.
        if ((dirtyFlags & 0x3L) != 0 && adapter != null) {

            // The variable itself is the adapter, so no getter is read first. Example:
            // setAdapter(null) sets 0x1, but the null check skips this call and the list keeps its
            // old adapter.
            com.cysavex.easyremotepro.utils.BindingAdapterKt.setAdapter(this.projectsFragmentRvProjectList, adapter);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): adapter
        flag 1 (0x2L): null
    flag mapping end*/
}
