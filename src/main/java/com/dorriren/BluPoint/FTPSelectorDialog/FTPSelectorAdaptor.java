/*
 * Lists the zip files at the top level of the app's bundled assets and hands the chosen name back
 * to the owning FTPSelectorActivity. The constructor fills the list once. Each view holder shows
 * one name. A tap on a row calls select with that row's position, which looks up the asset and
 * passes its name to the activity's onClickEvent.
 */
package com.dorriren.BluPoint.FTPSelectorDialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FTPSelectorAdaptor extends RecyclerView.Adapter<FTPSelectorAdaptor.AssetItemVH>
{
    FTPSelectorActivity context;

    List<Asset> zipFiles = new ArrayList<Asset>();

    FTPSelectorAdaptor(FTPSelectorActivity context)
    {
        super();
        this.context = context;

        getAssets();
    }


    private void getAssets() {
        try {
            String[] fileNames;
            // list("") returns the top level of the assets. If it throws, the list stays empty and
            // the dialog shows no rows.
            fileNames = this.context.getAssets().list("");
            for (String fileName : fileNames)
            {
                // Any name containing ".zip" anywhere matches, not only names ending in it, so
                // "a.zip.old" is listed too.
                if(fileName.contains(".zip"))
                {
                    Asset asset = new Asset();
                    asset.name = fileName;
                    zipFiles.add(asset);
                }
            }
            notifyDataSetChanged();
        } catch (IOException e) {

        }
    }

    private class Asset
    {
        protected String name;
    }


    private void select(int index)
    {
        context.onClickEvent(zipFiles.get(index).name);
    }


    @Override
    public FTPSelectorAdaptor.AssetItemVH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.asset_item, parent, false);
        return new FTPSelectorAdaptor.AssetItemVH(view);
    }

    @Override
    public void onBindViewHolder(FTPSelectorAdaptor.AssetItemVH holder, int position)
    {
        Asset item = zipFiles.get(position);
        holder.id = position;
        holder.name.setText(item.name);

        holder.itemView.setOnClickListener(v -> {
            // The position is captured when the row is bound, so a click reports the row this
            // holder was last bound to.
            select(position);
        });
    }

    @Override
    public int getItemCount()
    {
        if(!zipFiles.isEmpty())
        {
            return zipFiles.size();
        }
        return 0;
    }




    static class AssetItemVH extends RecyclerView.ViewHolder
    {
        int id = -1;

        TextView name;

        public AssetItemVH(View itemView)
        {
            super(itemView);

            name = itemView.findViewById(R.id.item_name);
        }
    }
}
