/*
 * Reports a tapped row's adapter position and its model to the screen that owns the list.
 */
package com.library.ui.listener;

public interface ItemClickListener<T> {
    void onItemClicked(int position, T model);
}
