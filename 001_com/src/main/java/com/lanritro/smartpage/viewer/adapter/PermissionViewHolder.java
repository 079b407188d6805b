/*
 * Looks up the icon, name and description views of a permission row once, when the holder is
 * built, so PermissionAdapter can set them on every bind without searching the row again.
 */
package com.lanritro.smartpage.viewer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritro.smartpage.viewer.R;

class PermissionViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconImageView;
    public TextView nameTextView;
    public TextView descriptionTextView;

    PermissionViewHolder(View v) {
        super(v);
        iconImageView = (ImageView) v.findViewById(R.id.permission_notice_icon_imageview);
        nameTextView = (TextView) v.findViewById(R.id.permission_notice_name_textview);
        descriptionTextView = (TextView) v.findViewById(R.id.permission_notice_description_textview);
    }

}
