/*
 * Binds one device row: the constructor takes the root LinearLayout and two TextViews from
 * mapBindings, and the setters store the handler and device, set a dirty bit and request a rebind.
 * executeBindings copies and clears the bits under the lock, then writes the name and host address
 * and, on a full invalidation, attaches the click listener. A click goes through mCallback3 to
 * _internalCallbackOnClick, which reads the handler only at that moment.
 */
package com.cysavex.easyremotepro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binds cell_device_layout: the device's name and address, and a row click that reaches the
 * handler's onDeviceClicked.
 */
public class CellDeviceLayoutBindingImpl extends CellDeviceLayoutBinding implements com.cysavex.easyremotepro.generated.callback.OnClickListener.Listener {

    /**
     * Both static maps are null, so mapBindings gets no included layouts and no extra id map.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback3;

    public CellDeviceLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: bindings[0] is the root row and bindings[1] and bindings[2] are the name
        // and address TextViews.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CellDeviceLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag mapBindings used to find this view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.cysavex.easyremotepro.generated.callback.OnClickListener(this, 1);
        // Sets flag 0x4 so the first pass fills both texts and attaches mCallback3, which must
        // already be built by then.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which replaces the all-ones starting value; 0x4 alone
                // still passes the 0x6 text test.
                mDirtyFlags = 0x4L;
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
        // Ids 3 and 2 match the ids the setters pass to notifyPropertyChanged. Any other id stores
        // nothing and returns false, and a non-null value of the wrong type throws
        // ClassCastException.
        if (3 == variableId) {
            setHandler((com.cysavex.easyremotepro.ui.edit.adapter.DeviceViewHolder) variable);
        }
        else if (2 == variableId) {
            setDevice((com.cysavex.remotesdk.devices.models.Device) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable com.cysavex.easyremotepro.ui.edit.adapter.DeviceViewHolder Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // The row callback reads the handler on click, so no binding depends on this flag.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setDevice(@Nullable com.cysavex.remotesdk.devices.models.Device Device) {
        this.mDevice = Device;
        synchronized(this) {
            // Only this bit and 0x4 meet the 0x6 mask, so a new device refreshes both texts but
            // leaves the listener alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reading and clearing under the lock means a setter running during this pass marks its
        // bit for the next pass instead of losing it.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // device
        com.cysavex.remotesdk.devices.models.Device device = mDevice;
        // device.name
        java.lang.String deviceName = null;
        // device.inetAddress
        java.net.InetAddress deviceInetAddress = null;
        // device.inetAddress.hostAddress
        java.lang.String deviceInetAddressHostAddress = null;

        // 0x6 covers a new device (0x2) and a full invalidation (0x4).
        if ((dirtyFlags & 0x6L) != 0) {

                // With a null device both locals stay null and both TextViews are given null text.
                if (device != null) {
                    // read device.name
                    deviceName = device.getName();
                    // read device.inetAddress
                    deviceInetAddress = device.getInetAddress();
                }


                // A device without an address shows an empty second line.
                if (deviceInetAddress != null) {
                    // read device.inetAddress.hostAddress
                    deviceInetAddressHostAddress = deviceInetAddress.getHostAddress();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x4L) != 0) {

            // The listener object never changes, so it is attached only on a full invalidation.
            this.mboundView0.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // For example, setDevice leaves 0x2: 0x2 & 0x6 = 0x2, so the texts update, while 0x2 &
            // 0x4 = 0, so the listener is skipped. A handler-only change (0x1) passes neither
            // test, so the pass writes nothing.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, deviceName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, deviceInetAddressHostAddress);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // handler
        com.cysavex.easyremotepro.ui.edit.adapter.DeviceViewHolder handler = mHandler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;

        // The handler is read once into a local so the null check and the call see the same object
        // even if setHandler runs meanwhile.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {

            // sourceId is not checked; mCallback3, built with id 1, is the only source.
            handler.onDeviceClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): device
        flag 2 (0x4L): null
    flag mapping end*/
}
