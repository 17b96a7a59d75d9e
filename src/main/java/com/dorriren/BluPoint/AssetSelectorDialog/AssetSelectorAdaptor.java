/*
 * Lists the firmware files bundled in the app's assets in a RecyclerView and hands the tapped
 * file's name back to the hosting AssetSelectorActivity. The constructor scans the firmware asset
 * folder once into firmwareFiles. Binding reads that list by position, and each row's click
 * handler calls select, which forwards the name to the activity's onClickEvent.
 */
package com.dorriren.BluPoint.AssetSelectorDialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AssetSelectorAdaptor extends RecyclerView.Adapter<AssetSelectorAdaptor.AssetItemVH> {
    AssetSelectorActivity context;
    /**
     * Filled only by getAssets during construction; row positions index directly into it.
     */
    List<Asset> firmwareFiles = new ArrayList<>();
    private class Asset {
        protected String name;

        Asset() {}
    }
    AssetSelectorAdaptor(AssetSelectorActivity context) {
        this.context = context;
        getAssets();
    }
    //Method to get files containing .gbl from the /firmware folder in Assets
    private void getAssets() {
        // If listing the folder throws IOException, the list stays empty and getItemCount reports
        // zero rows.
        try {
            String[] list = context.getAssets().list("firmware");
            for (String file : list) {
                // This is a substring match, so a name with .gbl anywhere in it is listed; entries
                // keep the order the asset listing returned.
                if (file.contains(".gbl")) {
                    Asset firmwareFile = new Asset();
                    firmwareFile.name = file;
                    firmwareFiles.add(firmwareFile);
                }
            }
            notifyDataSetChanged();
        } catch (IOException e) {
        }
    }

    //Method to handle clicks on files received
    private void select(int position) {
        Asset fileAsset = firmwareFiles.get(position);
        String filename = fileAsset.name;
        context.onClickEvent(filename);
    }

    static class AssetItemVH extends RecyclerView.ViewHolder {
        /**
         * Holds the position last bound to this holder, or -1 before any bind.
         */
        int id = -1;
        TextView name;

        public AssetItemVH(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_name);
        }
    }

    @NonNull
    @Override
    public AssetItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.asset_item, parent, false);
        return new AssetItemVH(v);
    }

    /**
     * Shows the file name and sets a click handler that captures this bind's position, so a tap
     * makes select read that same index and pass its name to the activity.
     */
    @Override
    public void onBindViewHolder(@NonNull AssetItemVH holder, final int position) {
        // Get current firmware file.
        Asset file = firmwareFiles.get(position);

        // Fill firmware file details into view holder.
        holder.id = position;
        holder.name.setText(file.name);

        // assign on click handler.
        holder.itemView.setOnClickListener(v -> select(position));
    }

    @Override
    public int getItemCount() {
        if (firmwareFiles.isEmpty()) return 0;
        return firmwareFiles.size();
    }
}
