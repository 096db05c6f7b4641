/*
 * Connects a dialog layout's views to a ParamsElementDialogFragment handler and a
 * ParamsElementViewModel. The constructor maps the inflated tree into a views array, passes the
 * typed views to the superclass, creates three click listeners and calls invalidateAll. Setters
 * and observable callbacks OR bits into mDirtyFlags and request a rebind. executeBindings takes
 * and clears those bits under the object lock, re-reads only the show-area and show-scene
 * observables whose bits are set, and passes their values to BindingAdapterKt.setVisibility; on a
 * full refresh it also attaches the listeners. Button clicks come back through
 * _internalCallbackOnClick, which picks the handler method by source id.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cysavex.easyremotepro.R;
import com.cysavex.easyremotepro.generated.callback.OnClickListener;

public class DialogParamsElementBindingImpl extends DialogParamsElementBinding implements OnClickListener.Listener {

    /**
     * There are no included sub-layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views found by resource id rather than by binding tag, each with its slot in the
     * bindings array. Slots 6 to 11 follow slots 0 to 5, which hold the root, the three buttons
     * and the two item views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.params_dialog_rl_container, 6);
        sViewsWithIds.put(R.id.dialog_params_sv, 7);
        sViewsWithIds.put(R.id.dialog_params_container_ll, 8);
        sViewsWithIds.put(R.id.dialog_params_element_tv_title, 9);
        sViewsWithIds.put(R.id.dialog_params_element_et_title, 10);
        sViewsWithIds.put(R.id.dialog_params_cip_trigger, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Each listener carries a source id. This one has id 3 and goes to the positive button;
     * mCallback1 (id 1) goes to duplicate and mCallback2 (id 2) to negative.
     * _internalCallbackOnClick switches on that id.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public DialogParamsElementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the size of the bindings array, one more than the highest slot index, 11, in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private DialogParamsElementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots: slot 0 for getShowArea and slot 1 for
        // getShowScene, matching onFieldChange and the updateRegistration calls. Views are taken
        // from the array by slot, for example the trigger from slot 11 and the outer
        // RelativeLayout from slot 6.
        super(bindingComponent, root, 2
            , (com.cysavex.easyremotepro.ui.custom.CustomItemParamsDialog) bindings[11]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.EditText) bindings[10]
            , (com.cysavex.easyremotepro.ui.custom.CustomItemParamsDialog) bindings[4]
            , (com.cysavex.easyremotepro.ui.custom.CustomItemParamsDialog) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ScrollView) bindings[7]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            );
        // Clearing the tags removes the markers mapBindings used to locate these views.
        this.dialogParamsElementItemArea.setTag(null);
        this.dialogParamsElementItemScene.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.paramsDialogBtnDuplicate.setTag(null);
        this.paramsDialogBtnNegative.setTag(null);
        this.paramsDialogBtnPositive.setTag(null);
        // Stores this binding on the root view so that a later lookup of the root can find it.
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        // Ends construction with every binding pending, so the first executeBindings sets both
        // visibilities and all three listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. Bit 0x10 lies in every mask that executeBindings
                // tests (0x1b, 0x19, 0x1a and 0x10), so it alone forces a full refresh; for
                // example, 0x10 & 0x19 = 0x10.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is true from construction until an executeBindings pass clears the flags, and
            // true again after any setter call or observable change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 3 is the handler and 5 is the view model. Any other id stores nothing and
        // returns false, and an object of the wrong type makes the cast throw ClassCastException.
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
        // No mask tested in executeBindings contains bit 0x4. The click path reads mHandler when
        // the click happens, so a new or null handler takes effect on the next click.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementViewModel ViewModel) {
        // Bit 0x8 is in both 0x19 (0x10|0x8|0x1) and 0x1a (0x10|0x8|0x2). A new view model, or
        // null, therefore makes the next pass re-read and re-register both observables.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration. Returning true tells the base
        // class that the change needs a rebind; unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelGetShowArea((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelGetShowScene((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelGetShowArea(androidx.databinding.ObservableBoolean ViewModelGetShowArea, int fieldId) {
        // Field id 0 means the whole observable changed, which is what ObservableBoolean reports
        // when its value is set; other ids are ignored.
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
        // The flags are copied and zeroed inside the lock, so bits set by another thread during
        // this pass survive for the next pass.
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

        // 0x1b covers area (0x1), scene (0x2), view model (0x8) and full refresh (0x10).
        // Observables are read only when one of these bits is set.
        if ((dirtyFlags & 0x1bL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getShowArea()
                        viewModelGetShowArea = viewModel.getShowArea();
                    }
                    // This runs even when the view model is null. Registering null drops the
                    // listener on the previous observable, and a non-null observable sends its
                    // changes to onFieldChange slot 0.
                    updateRegistration(0, viewModelGetShowArea);


                    // With no view model or no observable, boolean1 stays false, and false is what
                    // setVisibility receives.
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
                    // Works like slot 0, here for the scene observable, whose changes arrive as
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
        // The listener objects never change, so they are attached only on a full refresh and not
        // on each observable change.
        if ((dirtyFlags & 0x10L) != 0) {

            this.paramsDialogBtnDuplicate.setOnClickListener(mCallback1);
            this.paramsDialogBtnNegative.setOnClickListener(mCallback2);
            this.paramsDialogBtnPositive.setOnClickListener(mCallback3);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each OnClickListener in the constructor: 1 is duplicate, 2
        // is negative and 3 is positive.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // handler
                com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;

                // mHandler is read once into a local, so the null check and the call use the same
                // reference. With no handler, the click does nothing.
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
