/*
 * Shows a small confirmation dialog whose text and buttons depend on the PopupMode set before it
 * is shown. The modes cover removing or adding a favorite contact, a one-button failure notice,
 * and confirming a character change for a CallImagePicker. The caller passes everything in through
 * setters: card context, image picker, contact views, selected and empty slot data, and the grid
 * flag. When a button is pressed, FavoriteClickListener reads those fields, edits the card
 * context's favorite list, saves it, rebinds the full card and then dismisses. onDismiss drops the
 * mode, context, picker and views, so each show needs a fresh round of setter calls.
 */
package com.cysanix.card.call.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.call.CallCardContext;
import com.cysanix.card.call.CallFullCard;
import com.cysanix.card.call.data.ContactData;
import com.cysanix.card.call.util.CallEventLogger;
import com.cysanix.card.call.util.CallEventLogger.CallEventKey;
import com.cysanix.card.call.view.CallContactView;
import com.cysanix.cfw.L;
import com.cysanix.cfw.old.CFWManagerFactory;
import com.cysanix.cfw.old.IFontManager;

import java.util.AbstractList;

public class CallCommonPopup extends DialogFragment {
	
	/**
	 * 모드에 따라서 팝업 Text를 세팅한다.
	 */
	public enum PopupMode {
		/**
		 * REMOVE and ADD edit the favorite list, FAIL only informs and closes, and INFORM passes
		 * the user's answer on to the image picker.
		 */
		REMOVE, ADD, FAIL, INFORM 
	}
	
	private CallCardContext cardContext            = null;
	private CallImagePicker imagePicker            = null;	
	private CallContactView contactView            = null;
	private CallContactView pickedContactView      = null;
	/**
	 * Null means the popup was never set up or was already dismissed; onCreateDialog then closes
	 * it at once.
	 */
	private PopupMode mode                         = null;	
	/**
	 * True when the action works through contactView and pickedContactView; false when it works
	 * directly on the selectedData and emptyData list entries.
	 */
	private boolean gridMode                       = false;
	private ContactData selectedData               = null; 
	/**
	 * Favorite list entry that an ADD fills in list mode; its position in the list decides whether
	 * a new empty slot is added after it.
	 */
	private ContactData emptyData               = null; 
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Requires setMode and setCardContext before show; onDismiss clears both, so they must be
		// set again before another show.
		// Re-created by the framework (after a rotation, say) without them, it has nothing to act
		// on and is closed.
		if (mode == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
			return null;
		}
		assert mode != null && cardContext != null;
		
		View             view = View.inflate(getActivity(), R.layout.cv10_card_call_favorite_popup, null);
		Dialog           dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
		TextView        textView = (TextView) view.findViewById(R.id.call_popup_text);
		Button         buttonOk = (Button) view.findViewById(R.id.call_popup_button_ok);
		Button         buttonCancel = (Button) view.findViewById(R.id.call_popup_button_cancel);
		// The font from the manager goes to both buttons only; the message text keeps the layout's
		// font.
		IFontManager   fontMgr          = (IFontManager) CFWManagerFactory.getManager(8);
		Typeface       typeface         = fontMgr.getFont(IFontManager.Fonts.SKP_GO_M);
		
		buttonOk.setTypeface(typeface);
		buttonCancel.setTypeface(typeface);
		
		if (mode == PopupMode.REMOVE) { /* 하트 표시 -> 하트 없음 */
			textView.setText(R.string.cv10_call_popup_favorite_remove);
			// A listener built with a null mode only dismisses, so each Cancel button here just
			// closes the dialog.
			buttonCancel.setOnClickListener(new FavoriteClickListener(dialog, null));
			buttonOk.setOnClickListener(new FavoriteClickListener(dialog, mode));
		} else if (mode == PopupMode.ADD) { /* 하트 없음 -> 하트 표시 */
			textView.setText(R.string.cv10_call_popup_favorite_add);
			buttonCancel.setOnClickListener(new FavoriteClickListener(dialog, null));
			buttonOk.setOnClickListener(new FavoriteClickListener(dialog, mode));
		} else if (mode == PopupMode.FAIL) { /* Fail */
			textView.setText(R.string.cv10_call_popup_favorite_fail);
			// Only OK remains, and its listener has no mode, so pressing it only closes the
			// notice.
			buttonCancel.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)buttonOk.getLayoutParams();
			params.rightMargin = params.leftMargin;
			buttonCancel.setLayoutParams(params);
			buttonOk.setOnClickListener(new FavoriteClickListener(dialog, null));
		} else if (mode == PopupMode.INFORM) { /* 주의 메시지 */
			textView.setText(R.string.cv10_call_popup_favorite_infom);
			// Both buttons carry INFORM; the listener tells them apart by view id.
			buttonCancel.setOnClickListener(new FavoriteClickListener(dialog, mode));
			buttonOk.setOnClickListener(new FavoriteClickListener(dialog, mode));
		}
		
				
		return dialog;
	}
	
	/**
	 * Holds the dialog to dismiss and the action to run. Every click, whatever the mode, ends by
	 * dismissing, which fires onDismiss and clears the popup's references.
	 */
	private class FavoriteClickListener implements View.OnClickListener {
		
		private final Dialog dialog;
		private final PopupMode mode;

		public FavoriteClickListener(Dialog dialog, PopupMode mode) {
			this.dialog = dialog;
			this.mode = mode;
		}

		@Override
		public void onClick(View v) {
			// The list lookups below compare by identity (== and !=), so selectedData and
			// emptyData must be the same objects that are stored in the favorite list.
			if (mode == PopupMode.REMOVE) {
				if(gridMode) contactView.clearData();
				// With more than three favorites the entry is taken out of the list; with three or
				// fewer it is only cleared in place, so this path never leaves fewer than three
				// entries.
				if(cardContext.getFavoriteContactDataList().size() > 3) {
				    if(gridMode) {
				    	contactView.setFavorite(false);
				    	contactView.setVisible(true);					
						selectedData = contactView.getContactData();
				    } else {
				    	selectedData.clear();
				    }
					for(int i = 0; i < cardContext.getFavoriteContactDataList().size(); ++i) {
						L.d("CallCommonPopup onClick Mode Remove index : " + i);
						if(cardContext.getFavoriteContactDataList().get(i) != selectedData) continue;
						L.d("CallCommonPopup onClick Mode Remove same index : " + i);
						// Example: with nine entries and the last one holding a number, removing
						// index 2 first appends an empty slot (ten entries), then removes index 2,
						// leaving nine entries that end with an empty slot. When the match is
						// index 8 itself, nothing is removed.
						if(cardContext.getFavoriteContactDataList().size() == 9) {
							if(((ContactData) cardContext.getFavoriteContactDataList().get(8)).getNumber() != null) {
								ContactData data = ContactData.newInstance();
								data.setEmptySlot(true);
								cardContext.getFavoriteContactDataList().add(data);
							}		
							if(i != 8) {
								cardContext.getFavoriteContactDataList().remove(i);	
							}
							L.d("CallCommonPopup onClick Mode Data size : " + cardContext.getFavoriteContactDataList().size());							
						} else {
							cardContext.getFavoriteContactDataList().remove(i);
						}
						break;
					}					
				} else {
					// In grid mode with three or fewer favorites the list is left unchanged here;
					// only the view was cleared above.
					if(!gridMode) {
						for(int i = 0; i < cardContext.getFavoriteContactDataList().size(); ++i) {
							L.d("CallCommonPopup Grid onClick Mode Remove index : " + i);
							if(cardContext.getFavoriteContactDataList().get(i) == selectedData) {
								L.d("CallCommonPopup Grid onClick Mode Remove same index : " + i);
								ContactData data = (ContactData) cardContext.getFavoriteContactDataList().get(i);
								data.clear();
								break;
							}
						}		
					}					
				}			
				// Persists the edited list and redraws the full card so it shows the change.
				cardContext.saveContactData();
				((CallFullCard) cardContext.getFullCard()).bindContactData();
			} else if (mode == PopupMode.ADD) {
				// Grid mode copies the tapped view's contact into the picked slot view and shows
				// that view; list mode copies selectedData into the empty slot entry in place.
				if(gridMode) {
					if(contactView != null && pickedContactView != null) {
						
						pickedContactView.setVisible(true);						
						pickedContactView.setContactData(contactView.getContactData());
					} 					
				} else {
					if(selectedData != null) {
						emptyData.copyFrom(selectedData);
					}
				}
				
				// Once the slot at emptyData is filled, a new empty slot is added only when
				// entries 0 to 2 all have numbers and the filled slot sits before index 8. For
				// example, filling index 3 with slots 0 to 2 set adds one, while filling index 8
				// adds none.
				for(int i = 0; i < cardContext.getFavoriteContactDataList().size(); ++i) {					
					if(cardContext.getFavoriteContactDataList().get(i) == emptyData) {
						if(((ContactData) cardContext.getFavoriteContactDataList().get(0)).getNumber() == null) {
							continue;
						}
						if(((ContactData) cardContext.getFavoriteContactDataList().get(1)).getNumber() == null) {
							continue;
						}
						if(((ContactData) cardContext.getFavoriteContactDataList().get(2)).getNumber() == null) {
							continue;
						}
						if(i >= 8) {
							continue;
						}
						
						L.d("[jdoe] add empty favorite!!");
						ContactData data = ContactData.newInstance();
						data.setEmptySlot(true);
						cardContext.setFavoriteContactData(data);
					}				
				}
				cardContext.saveContactData();
				((CallFullCard) cardContext.getFullCard()).bindContactData();				
				
				
				// Counts entries whose number is neither null nor empty, so empty slots are
				// skipped; for example, nine entries with five numbers log 5.
				int favoriteCount = 0;
				@SuppressWarnings("rawtypes")
				AbstractList list = cardContext.getFavoriteContactDataList();
				for (int i = 0; i != list.size(); ++i) {
					String number = ((ContactData) list.get(i)).getNumber();
					if (number == null || number.isEmpty())
						continue;
					++favoriteCount;
				}
				CallEventLogger.logCount(v.getContext(), CallEventKey.NUMBER_OF_FAVORITE_CONTACT, favoriteCount);
				
			} else if(mode == PopupMode.INFORM) {
				// True only for the OK button; Cancel passes false so the picker drops the choice.
				boolean applyFlag = v.getId() == R.id.call_popup_button_ok;
				imagePicker.confirmSelection(applyFlag);
				CallEventLogger.logFlag(v.getContext(), CallEventKey.CHANGE_CHARACTER, applyFlag);
			}				
			// Dismissing triggers onDismiss, which nulls cardContext, imagePicker and the views,
			// so code placed after this line would see those fields as null.
			dialog.dismiss();
		}

	}
	
	/**
	 * Must be called before show; onCreateDialog closes the popup if no mode is set.
	 */
	public void setMode(final PopupMode mode) {
		assert mode != null;
		
		this.mode = mode;
	}
	
	public void setGridMode(final boolean gridMode) {
		this.gridMode = gridMode;
	}
	
	public void setSelectedData(final ContactData data) {
		this.selectedData = data;
	}
	
	public void setEmptyData(final ContactData data) {
		this.emptyData = data;
	}

	public void setContactView (final CallContactView contactView) {
		assert contactView != null;
		this.contactView = contactView;
	}
	
	public void setPickedContactView (final CallContactView contactView) {
		assert contactView != null;
		this.pickedContactView = contactView;
	}
	
	/**
	 * Needed by REMOVE and ADD, which read, save and redraw the favorite list through this
	 * context.
	 */
	public void setCardContext(final CallCardContext context)
	{
		assert context != null;

		this.cardContext = context;
	}	

	public void setImagePicker(final CallImagePicker imagePicker) {
		this.imagePicker = imagePicker;
	}

	/**
	 * Clears the setup so a re-created or reused instance cannot act on stale views; gridMode,
	 * selectedData and emptyData keep their values.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		mode           = null;
	    cardContext    = null;
	    imagePicker    = null;
	    contactView         = null;
	    pickedContactView         = null;	    
		super.onDismiss(dialog);
	}
}
