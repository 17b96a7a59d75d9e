/*
 * A RecyclerView adapter that currently shows no rows: getItemCount always returns 0, so
 * RecyclerView has nothing to create or bind.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.R;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleItemVH> {

    /**
     * The context argument is accepted but not stored.
     */
    SimpleAdapter(Context context) {

    }

    @Override
    public SimpleItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simplevh, parent, false);
        return new SimpleItemVH(itemView);
    }

    @Override
    public void onBindViewHolder(SimpleItemVH holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Holds the title and description views of the item_simplevh layout, found once per holder.
     */
    static class SimpleItemVH extends RecyclerView.ViewHolder {
        TextView txtTitle, txtDesc;

        SimpleItemVH(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.item_simplevh_txttitle);
            txtDesc = itemView.findViewById(R.id.item_simplevh_txtdescription);
        }
    }
}
