/*
 * Lets an adapter report the measured height of one row and the list's size to its screen.
 */
package com.pridavan.dosl_live_streaming.bottom_menu.adapters

interface OnSingleRowHeightGotListener {
    fun onSingleRowHeightGot(height: Int, listSize: Int)
}
