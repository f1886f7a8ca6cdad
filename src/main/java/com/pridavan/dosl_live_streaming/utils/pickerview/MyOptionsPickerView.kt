/*
 * Shows two NumberPicker wheels filled from two lists, each row showing an item's toString. The
 * wheels hold indices from 0 to size minus 1, so setSelectOptions and the listener deal in
 * positions into the lists given to setPicker, not in the items themselves.
 */
package com.pridavan.dosl_live_streaming.utils.pickerview

import android.app.Dialog
import android.content.Context
import android.widget.NumberPicker
import com.pridavan.dosl_live_streaming.R
import kotlinx.android.synthetic.main.view_options_picker.*

/**
 * A dialog with a title and two wheels of options; OK reports the chosen index of each wheel.
 */
class MyOptionsPickerView<T>(context: Context) : Dialog(context) {

    private var options1: List<T> = emptyList()
    private var options2: List<T> = emptyList()
    private var listener: OnOptionsSelectListener? = null

    init {
        setContentView(R.layout.view_options_picker)
        btn_picker_submit.setOnClickListener {
            // The third argument is always 0; the dialog closes after reporting, and with no
            // listener set it only closes.
            listener?.onOptionsSelect(np_option_first.value, np_option_second.value, 0)
            dismiss()
        }
    }

    fun setPicker(options1: List<T>, options2: List<T>, linkage: Boolean) {
        this.options1 = options1
        this.options2 = options2
        fill(np_option_first, options1)
        fill(np_option_second, options2)
    }

    private fun fill(picker: NumberPicker, options: List<T>) {
        // displayedValues is cleared before the range changes, because NumberPicker rejects a
        // displayed array shorter than the new range.
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = options.size - 1
        picker.displayedValues = options.map { it.toString() }.toTypedArray()
    }

    fun setTitle(title: String) {
        tv_picker_title.text = title
    }

    fun setCyclic(cyclic1: Boolean, cyclic2: Boolean, cyclic3: Boolean) {
        np_option_first.wrapSelectorWheel = cyclic1
        np_option_second.wrapSelectorWheel = cyclic2
    }

    // These are indices into the lists given to setPicker, so call this after setPicker.
    fun setSelectOptions(option1: Int, option2: Int) {
        np_option_first.value = option1
        np_option_second.value = option2
    }

    fun setOnoptionsSelectListener(listener: OnOptionsSelectListener) {
        this.listener = listener
    }

    interface OnOptionsSelectListener {
        fun onOptionsSelect(options: Int, option: Int, time: Int)
    }
}
