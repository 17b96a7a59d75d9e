/*
 * RecyclerView adapter whose holders inflate item_simplevh and keep references to its title and
 * description text views. It reports zero items and binds nothing, so a list using it shows no
 * rows, and the Context given to the constructor is not stored.
 */
package com.dorriren.BluPoint.Fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.R;

/** A simple adapter */
public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleItemVH> {


    SimpleAdapter(Context context) {

    }

    @NonNull
    @Override
    public SimpleItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simplevh, parent, false);
        SimpleItemVH viewHolder = new SimpleItemVH(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleItemVH holder, int position) {

    }

    @Override
    public int getItemCount() {
        // With a count of 0, RecyclerView never asks this adapter to create or bind a holder.
        return 0;
    }

    static class SimpleItemVH extends RecyclerView.ViewHolder {

        TextView txtTitle;
        TextView txtDesc;

        SimpleItemVH(View itemView) {
            super(itemView);
            txtTitle = (TextView)itemView.findViewById(R.id.item_simplevh_txttitle);
            txtDesc = (TextView)itemView.findViewById(R.id.item_simplevh_txtdescription);
        }
    }
}
