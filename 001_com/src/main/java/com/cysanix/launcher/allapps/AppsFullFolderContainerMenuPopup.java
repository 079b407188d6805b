/*
 * Pop-up menu of folder actions that forwards each tapped item to a MenuActionListener and then
 * closes. init inflates the container, sets the pop-up size and focus, wires the more button, and
 * adds text items built from one item layout. A single click listener tells them apart by view id.
 * The edit item is offered only when the all-apps sort type is DEFAULT.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures.Settings2;

public class AppsFullFolderContainerMenuPopup extends PopupWindow {

    private Context context;
    private LayoutInflater inflater;

    private TextView addItem;
    private TextView editItem;
    private TextView renameItem;
    private TextView deleteItem;
    private LinearLayout menuLayout;
    private ImageView moreButton;

    private MenuActionListener listener;

    /**
     * Shared by every instance and bumped for each item added, so each item built in this process
     * gets an id of its own.
     */
    private static int nextItemId = 100;

    /**
     * Each method is called at most once per tap, just before the pop-up dismisses.
     */
    public interface MenuActionListener {
        void appMoveDelete();
        void appAdd();
        void folderNameChange();
        void folderDelete();
    }

    public AppsFullFolderContainerMenuPopup(Context context) {
        super(context);
        init(context);
    }

    public AppsFullFolderContainerMenuPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppsFullFolderContainerMenuPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        menuLayout = (LinearLayout) inflater.inflate(R.layout.apps_menu_layout, null);

        setContentView(menuLayout);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A focusable pop-up takes focus while shown, so key input such as Back goes to it.
        setFocusable(true);

        moreButton = (ImageView) menuLayout.findViewById(R.id.more);
        moreButton.setOnClickListener(clickListener);
        addMenuItems();
    }

    /**
     * Field initializers run before any constructor body, so this listener is already set when
     * init attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The more button's id comes from the layout and the items' ids from nextItemId. The
            // more button only closes the pop-up, and without a listener every tap is a plain
            // dismissal.
            if (moreButton.getId() == view.getId()) {
                dismiss();
            } else if (editItem.getId() == view.getId()) {
                if (listener != null) {
                    listener.appMoveDelete();
                }
                dismiss();
            } else if (addItem.getId() == view.getId()) {
                if (listener != null) {
                    listener.appAdd();
                }
                dismiss();
            } else if (renameItem.getId() == view.getId()) {
                if (listener != null) {
                    listener.folderNameChange();
                }
                dismiss();
            } else if (deleteItem.getId() == view.getId()) {
                if (listener != null) {
                    listener.folderDelete();
                }
                dismiss();
            }
        }
    };

    private void addMenuItems() {
        editItem = (TextView) inflater.inflate(R.layout.allapps_menu_popup_item, menuLayout, false);
        // Otherwise the edit item is inflated, hidden and never added, and it gets no click
        // listener, so appMoveDelete cannot be triggered.
        if (Settings2.AllAppsSortType.DEFAULT == Settings2.getAllAppsType(context)) {
            editItem.setId(nextItemId++);
            editItem.setText(R.string.allapps_autofolder_popup_menu_item_text_edit);
            editItem.setOnClickListener(clickListener);
            menuLayout.addView(editItem);
        } else {
            editItem.setVisibility(View.GONE);
        }

        // Items are added in the order edit, add, rename, delete. Each is inflated with
        // attachToRoot false, so it takes layout params from menuLayout before addView.
        addItem = (TextView) inflater.inflate(R.layout.allapps_menu_popup_item, menuLayout, false);
        addItem.setId(nextItemId++);
        addItem.setText(R.string.allapps_autofolder_popup_menu_item_text_add);
        addItem.setOnClickListener(clickListener);
        menuLayout.addView(addItem);

        renameItem = (TextView) inflater.inflate(R.layout.allapps_menu_popup_item, menuLayout, false);
        renameItem.setId(nextItemId++);
        renameItem.setText(R.string.allapps_autofolder_popup_menu_item_text_name);
        renameItem.setOnClickListener(clickListener);
        menuLayout.addView(renameItem);

        deleteItem = (TextView) inflater.inflate(R.layout.allapps_menu_popup_item, menuLayout, false);
        deleteItem.setId(nextItemId++);
        deleteItem.setText(R.string.allapps_autofolder_popup_menu_item_text_removal);
        deleteItem.setOnClickListener(clickListener);
        menuLayout.addView(deleteItem);

        // The spacer is attached directly to menuLayout, after the delete item.
        inflater.inflate(R.layout.allapps_menu_popup_item_space, menuLayout, true);
    }

    public void setActionListener(MenuActionListener actionListener) {
        listener = actionListener;
    }
}
