/*
 * Supplies the item count and per-row binding from a list the adapter keeps by reference.
 * Subclasses create holders with the shared inflater and fill one holder per model in bind.
 */
package com.library.ui.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * An adapter over a plain list: subclasses create the holders and bind one model each.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final Context context;
    /**
     * Held by reference, not copied: its owner changes it and then notifies the adapter.
     */
    protected final List<T> list;
    protected final LayoutInflater inflater;

    public BaseRecyclerViewAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract void bind(VH holder, T model);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The position must be within the list's current size, or get throws.
        bind(holder, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
