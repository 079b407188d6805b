/*
 * Shows PermissionItem entries in a RecyclerView: each row is inflated from permission_list_item
 * into a PermissionViewHolder, then filled with the item's icon, name and description.
 */
package com.lanritro.smartpage.viewer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.cards.PermissionItem;

import java.util.ArrayList;

public class PermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context appContext;
    private LayoutInflater inflater;
    private ArrayList<PermissionItem> items;

    public PermissionAdapter(Context ctx, ArrayList<PermissionItem> items) {
        appContext = ctx.getApplicationContext();
        // The inflater is taken from the context passed in, not from the application context
        // stored above.
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.permission_list_item, parent, false);
        return new PermissionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The item is read before the holder type is checked, so the position must be inside the
        // list for any holder type.
        PermissionItem item = items.get(position);

        if (holder instanceof PermissionViewHolder) {

            PermissionViewHolder itemViewHolder = (PermissionViewHolder) holder;
            itemViewHolder.iconImageView.setImageResource(item.getIconResourceId());
            itemViewHolder.nameTextView.setText(item.getName());
            itemViewHolder.descriptionTextView.setText(item.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows rather than failing on
        // size().
        return (items == null) ? 0 : items.size();
    }
}
