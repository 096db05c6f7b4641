/*
 * Registers data binding adapters so the layout attributes adapter, mutableText, onFocusChange and
 * android:visibility set the matching property on RecyclerView, TextView, EditText and View.
 */
package com.cysavex.easyremotepro.utils

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

@BindingAdapter("adapter")
fun setAdapter(view: RecyclerView, adapter: RecyclerView.Adapter<*>) {
    view.adapter = adapter
}

@BindingAdapter("mutableText")
fun setMutableText(view: TextView, text: MutableLiveData<String>?) {
    // The LiveData value is read once, when the binding runs; a null LiveData sets null text.
    view.text = text?.value
}

@BindingAdapter("onFocusChange")
fun onFocusChange(editText: EditText, listener: View.OnFocusChangeListener) {
    editText.onFocusChangeListener = listener
}

@BindingAdapter("android:visibility")
fun setVisibility(view: View, value: Boolean) {
    // False gives GONE, which also frees the view's layout space.
    view.visibility = if (value) View.VISIBLE else View.GONE
}
