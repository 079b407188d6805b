package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The bar over the app drawer in its edit (multi-select) mode: how many apps are picked, a button
 * that makes a folder of them, and a menu that ends the edit mode. It acts on the drawer view of
 * the sort mode shown (Launcher.getEditModeHost).
 */
public class SelectionBar extends LinearLayout {

	private TextView countView;
	private Button folderButton;
	private PopupWindow popup;
	private boolean open;

	public SelectionBar(Context context) {
		this(context, null);
	}

	public SelectionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		countView = (TextView) findViewById(R.id.selection_bar_count);
		folderButton = (Button) findViewById(R.id.selection_bar_folder);
		folderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditModeHost host = getHost();
				if (host != null && host.getSelectedCount() > 0) {
					host.createFolder(host.getSelectedAppInfos(), getContext().getText(R.string.folder_name));
				}
			}
		});
		findViewById(R.id.selection_bar_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v);
			}
		});
		setActionsEnabled(false);
	}

	private EditModeHost getHost() {
		return getContext() instanceof Launcher ? ((Launcher) getContext()).getEditModeHost() : null;
	}

	private void showPopup(View anchor) {
		View content = LayoutInflater.from(getContext()).inflate(R.layout.selection_bar_popup, null);
		content.findViewById(R.id.selection_bar_done).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				EditModeHost host = getHost();
				if (host != null) {
					host.setEditMode(false);
				}
				close();
			}
		});
		popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.showAsDropDown(anchor);
	}

	public boolean isPopupShowing() {
		return popup != null && popup.isShowing();
	}

	public void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}

	/** Shows the bar (fading in when animate) with the drawer's present selection. */
	public void show(boolean animate) {
		open = true;
		refresh(false);
		if (animate && getVisibility() != VISIBLE) {
			setAlpha(0f);
			setVisibility(VISIBLE);
			animate().alpha(1f).setDuration(200).start();
		} else {
			setVisibility(VISIBLE);
		}
	}

	public void close() {
		open = false;
		dismissPopup();
		animate().cancel();
		setAlpha(1f);
		setVisibility(GONE);
	}

	public boolean isOpen() {
		return open;
	}

	/** Reads the count of picked apps from the drawer view shown again. */
	public void refresh(boolean animate) {
		EditModeHost host = getHost();
		setSelectionCount(host != null ? host.getSelectedCount() : 0);
	}

	/** Shows count picked apps; the actions need at least one. */
	public void setSelectionCount(int count) {
		countView.setText(getContext().getString(R.string.selection_bar_count, count));
		setActionsEnabled(count > 0);
	}

	public void setActionsEnabled(boolean enabled) {
		folderButton.setEnabled(enabled);
	}
}
