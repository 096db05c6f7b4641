/*
 * Binds the same handler and view model as DialogParamsElementBindingImpl, but to a layout variant
 * whose view tree has one container fewer and a different slot order. The constructor locates
 * views into an 11-slot array, builds three listeners and invalidates everything. The setters and
 * two ObservableBoolean slots mark bits in mDirtyFlags; executeBindings drains those bits under
 * the lock and applies only the visibility and listener updates whose bits are set. Clicks reach
 * the handler through _internalCallbackOnClick by source id.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.generated.callback.OnClickListener;

public class DialogParamsElementBindingSw600dpImpl extends DialogParamsElementBinding implements OnClickListener.Listener {

    /**
     * No included sub-layouts are passed to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 6 to 10 are for views found by id; the root takes slot 0, the item views 1 and 2,
        // and the buttons 3 to 5.
        sViewsWithIds.put(R.id.dialog_params_sv, 6);
        sViewsWithIds.put(R.id.dialog_params_container_ll, 7);
        sViewsWithIds.put(R.id.dialog_params_element_tv_title, 8);
        sViewsWithIds.put(R.id.dialog_params_element_et_title, 9);
        sViewsWithIds.put(R.id.dialog_params_cip_trigger, 10);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Source ids: this listener is 2 (negative button), mCallback8 is 3 (positive) and mCallback6
     * is 1 (duplicate). The field names do not follow the ids.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    public DialogParamsElementBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots means indexes 0 to 10, the highest being the trigger at slot 10 in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private DialogParamsElementBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots, area and scene. The final view argument is null because this
        // layout's id table has no entry for the outer container.
        super(bindingComponent, root, 2
            , (com.cysavex.easyremotepro.ui.custom.CustomItemParamsDialog) bindings[10]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.EditText) bindings[9]
            , (com.cysavex.easyremotepro.ui.custom.CustomItemParamsDialog) bindings[1]
            , (com.cysavex.easyremotepro.ui.custom.CustomItemParamsDialog) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ScrollView) bindings[6]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , null
            );
        // Drops the binding tags that mapBindings used to locate these views.
        this.dialogParamsElementItemArea.setTag(null);
        this.dialogParamsElementItemScene.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.paramsDialogBtnDuplicate.setTag(null);
        this.paramsDialogBtnNegative.setTag(null);
        this.paramsDialogBtnPositive.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new OnClickListener(this, 2);
        mCallback8 = new OnClickListener(this, 3);
        mCallback6 = new OnClickListener(this, 1);
        // invalidateAll marks everything stale, so the first pass applies visibilities and
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending bits with 0x10. That bit is in every mask executeBindings
                // tests, so nothing is skipped on the next pass.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the 0x4 from setHandler, counts as a pending binding.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 3 is routed to setHandler and id 5 to setViewModel; other ids return false with no
        // change.
        if (3 == variableId) {
            setHandler((com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment) variable);
        }
        else if (5 == variableId) {
            setViewModel((com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment Handler) {
        // Bit 0x4 triggers no view update. Clicks read mHandler at click time, so the new value is
        // used from the next click on.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementViewModel ViewModel) {
        // Bit 0x8 matches both 0x19 and 0x1a, so the next pass re-fetches both observables from
        // the new model and re-registers them.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot numbers match the updateRegistration calls: 0 is area and 1 is scene. A true
        // result asks the base class for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelGetShowArea((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelGetShowScene((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelGetShowArea(androidx.databinding.ObservableBoolean ViewModelGetShowArea, int fieldId) {
        // Only field id 0, a whole-value change, marks the area bit 0x1.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetShowScene(androidx.databinding.ObservableBoolean ViewModelGetShowScene, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock keeps bits set meanwhile by another thread
        // for the following pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableBoolean viewModelGetShowArea = null;
        androidx.databinding.ObservableBoolean viewModelGetShowScene = null;
        com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment handler = mHandler;
        boolean boolean1 = false;
        boolean boolean0 = false;
        com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementViewModel viewModel = mViewModel;

        // 0x1b = 0x1|0x2|0x8|0x10. If only 0x4 is set, for example, nothing is read and no view
        // changes.
        if ((dirtyFlags & 0x1bL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getShowArea()
                        viewModelGetShowArea = viewModel.getShowArea();
                    }
                    // Registering null when there is no view model removes the listener from the
                    // previous observable.
                    updateRegistration(0, viewModelGetShowArea);


                    // A missing view model or observable leaves the value false.
                    if (viewModelGetShowArea != null) {
                        // read viewModel.getShowArea().get()
                        boolean1 = viewModelGetShowArea.get();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getShowScene()
                        viewModelGetShowScene = viewModel.getShowScene();
                    }
                    // Slot 1 tracks the scene observable, so its changes come back as
                    // onFieldChange slot 1.
                    updateRegistration(1, viewModelGetShowScene);


                    if (viewModelGetShowScene != null) {
                        // read viewModel.getShowScene().get()
                        boolean0 = viewModelGetShowScene.get();
                    }
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            com.cysavex.easyremotepro.utils.BindingAdapterKt.setVisibility(this.dialogParamsElementItemArea, boolean1);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            com.cysavex.easyremotepro.utils.BindingAdapterKt.setVisibility(this.dialogParamsElementItemScene, boolean0);
        }
        // Listeners are attached once per full refresh; later observable changes do not re-attach
        // them.
        if ((dirtyFlags & 0x10L) != 0) {

            this.paramsDialogBtnDuplicate.setOnClickListener(mCallback6);
            this.paramsDialogBtnNegative.setOnClickListener(mCallback7);
            this.paramsDialogBtnPositive.setOnClickListener(mCallback8);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Ids come from the OnClickListener constructors: 1 is duplicate, 2 is negative and 3 is
        // save.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // handler
                com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;

                // A single read of mHandler keeps the check and the call on one reference; a null
                // handler makes the click a no-op.
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                    handler.onDuplicateClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // handler
                com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                    handler.onNegativeBtnParamsClicked();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // handler
                com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                    handler.onSaveClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getShowArea()
        flag 1 (0x2L): viewModel.getShowScene()
        flag 2 (0x4L): handler
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
