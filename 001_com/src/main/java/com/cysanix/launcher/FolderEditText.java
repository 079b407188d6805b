/*
 * Edits a folder's name and commits it when the back key arrives before the input method handles
 * it. It holds either a drawer folder or a folder, and the drawer folder takes precedence when
 * both are set.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class FolderEditText extends EditText {

	private Folder folder;
	private AbstractFolder drawerFolder;

	public FolderEditText(Context context) {
        super(context);
    }

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFolder(Folder folder) {
    	this.folder = folder;
    }

    /** The drawer's folder, whose name is committed through commitRename. */
    public void setFolder(AbstractFolder folder) {
    	this.drawerFolder = folder;
    }

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The drawer folder is used if set; otherwise the folder must have been set. The event is
        // still passed to the superclass, so committing the name does not consume the back key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (drawerFolder != null) {
					drawerFolder.commitRename(true);
				} else {
					folder.doneEditingFolderName(true);
				}

        }
        return super.onKeyPreIme(keyCode, event);
	}
    

}
