/*
 * Connects the fragment_edit views to an EditViewModel through a two-bit dirty mask guarded by the
 * binding's own lock. setViewModel and invalidateAll set bits and ask for a rebind.
 * executeBindings later takes and clears the mask, reads the view model's cellsAdapter and passes
 * it to BindingAdapterKt.setAdapter for the cell list. The constructor resolves the views, clears
 * their tags and calls invalidateAll, so the first rebind covers the whole layout.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cysavex.easyremotepro.R;

/**
 * Binds fragment_edit: the cell list gets the view model's cellsAdapter.
 */
public class FragmentEditBindingImpl extends FragmentEditBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The overlay is located by its id rather than by a binding tag, and this entry places it
        // at index 2 of the bindings array.
        sViewsWithIds.put(R.id.edit_fragment_overlay, 2);
    }
    // views

    public FragmentEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the size of the bindings array: the container sits at 0, the cell list at 1 and the
        // overlay at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.editFragmentRlContainer.setTag(null);
        this.editFragmentRvCellList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing replaces the initial all-ones mask with 0x2. Since
                // executeBindings tests 0x3, either bit alone is enough to cause a full rebind.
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
        // 5 is the id this binding uses for viewModel, the same one passed to
        // notifyPropertyChanged. Any other id is refused, and false tells the caller the variable
        // is not part of this layout.
        if (5 == variableId) {
            setViewModel((com.cysavex.easyremotepro.ui.edit.EditViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.cysavex.easyremotepro.ui.edit.EditViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 marks the view model as changed. OR-ing keeps a pending 0x2 from
            // invalidateAll.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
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
            // The mask is copied and zeroed under the lock. A setViewModel call made during this
            // pass therefore sets a fresh bit and requests another rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // viewModel
        com.cysavex.easyremotepro.ui.edit.EditViewModel viewModel = mViewModel;
        // viewModel.cellsAdapter
        com.cysavex.easyremotepro.ui.edit.adapter.CellsAdapter viewModelCellsAdapter = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // Example: after setViewModel(null) the mask is 0x1, so this test passes, but the
                // adapter stays null and setAdapter is skipped below.
                if (viewModel != null) {
                    // read viewModel.cellsAdapter
                    viewModelCellsAdapter = viewModel.getCellsAdapter();
                }
        }
        // batch finished
        // BindingAdapterKt.setAdapter takes a non-null adapter, so it is only called once there is one.
        if ((dirtyFlags & 0x3L) != 0 && viewModelCellsAdapter != null) {

            com.cysavex.easyremotepro.utils.BindingAdapterKt.setAdapter(this.editFragmentRvCellList, viewModelCellsAdapter);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
