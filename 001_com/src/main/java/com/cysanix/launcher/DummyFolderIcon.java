/*
 * Inflates a folder icon from a layout for a FolderInfo, and wires its name and preview views,
 * tag, click handler and content description to the launcher. It then creates a WorkspaceFolder
 * bound to the same info, links it both ways to the icon, and sets the folder drawable from the
 * resource manager as the preview background.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

public class DummyFolderIcon extends WorkspaceFolderIcon {
    public DummyFolderIcon(Context context) {
        super(context);
    }

    public DummyFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static DummyFolderIcon create(int layoutResId, Launcher launcher, ViewGroup group,
            FolderInfo folderInfo) {
    	// The layout's root view must be a DummyFolderIcon, or this cast fails.
    	DummyFolderIcon icon = (DummyFolderIcon) LayoutInflater.from(launcher).inflate(layoutResId, group, false);

        // The name and preview views must be set first, because the lines below use mFolderName
        // and mPreviewBackground.
        icon.setFolderName((BubbleTextView) icon.findViewById(R.id.folder_icon_name));
        icon.setPreviewBackground((ImageView) icon.findViewById(R.id.preview_background));
        icon.mFolderName.setText(folderInfo.title);
        icon.mFolderName.setBubbleEnabled(launcher.isBubbleEnabled());
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        icon.mFolderInfo = folderInfo;
        icon.mLauncher = launcher;
        icon.setContentDescription(String.format(launcher.getString(R.string.folder_name_format), folderInfo.title));
        Folder folder = WorkspaceFolder.create(launcher);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(icon);
        // The folder knows its icon and info before the info is attached to it, and the icon holds
        // the folder through mFolder.
        folder.bind(folderInfo);
        icon.mFolder = folder;

        folderInfo.attachFolder(folder);
        icon.mPreviewBackground.setBackgroundDrawable(
        		LauncherApp.getInstance().getResourceManager().getDrawable(R.drawable.foldericon));
        return icon;
    }
}
