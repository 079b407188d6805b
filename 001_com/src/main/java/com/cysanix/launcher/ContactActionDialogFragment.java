/*
 * Shows a contact's actions as a dialog list: call each stored number, text the mobile number,
 * send an email and open the contact record. newInstance packs the name, number maps, email and
 * contact uri into the arguments, and onCreateDialog reads them back. onCreateDialog then builds
 * actionItems in that order and binds it through ActionAdapter. A tap on a row is dispatched on
 * the row's label to a dial, SMS, mail or view intent. A tap on a call row's icon instead places
 * the call directly, after a CALL_PHONE permission check.
 */
package com.cysanix.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactActionDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	private Activity activity;
	/**
	 * Each map is checked for one of the keys "mobile", "work" or "home", and the value under that
	 * key is the number.
	 */
	private ArrayList<HashMap<String, String>> phoneNumbers;
	private String email;
	private String contactName;
	private ArrayList<ActionItem> actionItems;
	private String uri;
	
	
	private ListView listView;
	private ActionAdapter adapter;
	
	/**
	 * The number list goes in as a Serializable, which ArrayList of HashMap satisfies, and is cast
	 * back in onCreateDialog.
	 */
	public static ContactActionDialogFragment newInstance(String name, ArrayList<HashMap<String, String>> phoneNumbers, String email, String uri){
		ContactActionDialogFragment dialog = new ContactActionDialogFragment();
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putSerializable("phone_numbers", phoneNumbers);
		args.putString("email", email);
		args.putString("uri", uri);
		dialog.setArguments(args);
		return dialog;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		contactName = getArguments().getString("name");
		// A missing list comes back as null and is treated below as zero numbers.
		phoneNumbers = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("phone_numbers");
		email = getArguments().getString("email");
		uri = getArguments().getString("uri");
		
		// activity must be set here, before the loop below calls formatPhoneNumber, which reads
		// its telephony service.
		activity = getActivity();

		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentsLayout = View.inflate(activity, R.layout.dialog_contact_action, null);
		dialog.setContentView(contentsLayout);
		
		TextView mTitle = (TextView) contentsLayout.findViewById(R.id.dialog_contact_action_title_textview);
		mTitle.setText(contactName);
		
		FrameLayout closeButton = (FrameLayout)contentsLayout.findViewById(R.id.close_button);
	    closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	dismiss();
			}
	
	    });
		
		actionItems = new ArrayList<ContactActionDialogFragment.ActionItem>();
		// Holds the formatted number of the last map with a "mobile" key, for the SMS row; it
		// stays empty, and no SMS row is added, when no map has that key.
		String formatedFirstPhone = "";
		int count = phoneNumbers == null?0: phoneNumbers.size();
		
		if(count > 0){
			//전화번호
			for(int i=0 ; i<count ; i++){
				HashMap<String, String> data = phoneNumbers.get(i);
				if(data.containsKey("mobile")){
					formatedFirstPhone = formatPhoneNumber(phoneNumbers.get(i).get("mobile"));
					actionItems.add(new ActionItem(R.drawable.popup_call, getString(R.string.contact_action_popup_phone_mobile), formatedFirstPhone));
				}else if(data.containsKey("work")){
					String formatedPhone = formatPhoneNumber(phoneNumbers.get(i).get("work"));
					actionItems.add(new ActionItem(R.drawable.popup_call, getString(R.string.contact_action_popup_phone_work), formatedPhone));
				}else if(data.containsKey("home")){
					String formatedPhone = formatPhoneNumber(phoneNumbers.get(i).get("home"));
					actionItems.add(new ActionItem(R.drawable.popup_call, getString(R.string.contact_action_popup_phone_home), formatedPhone));
				}
			}
			
			// SMS goes to the mobile number only
			if(formatedFirstPhone != null && !"".equals(formatedFirstPhone))
				actionItems.add(new ActionItem(R.drawable.popup_sms, getString(R.string.contact_action_popup_sms), formatedFirstPhone));
		}
		//메일
		if(email != null && !"".equals(email)){
			actionItems.add(new ActionItem(R.drawable.popup_email, getString(R.string.contact_action_popup_email), email));
		}
		// The contact row is always added, even when uri is null; onItemClick then does nothing
		// for it and the adapter hides its info text.
		actionItems.add(new ActionItem(R.drawable.popup_contect,getString(R.string.contact_action_popup_contact),uri));
		
		listView = (ListView) contentsLayout.findViewById(R.id.dialog_contact_action_listview);
		// Both calls are made so that no divider line or gap shows between rows.
		listView.setDivider(null);
		listView.setDividerHeight(0);
		adapter = new ActionAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Applied in onStart because the dialog window only exists after onCreateDialog has built
		// the dialog; 0.5 dims the screen behind to half.
		params.dimAmount = 0.5f;
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);
	}
	
	/**
	 * One list row: an icon resource, a label shown as the row title and used to choose the
	 * action, and info holding the number, email or contact uri.
	 */
	class ActionItem{
		private int iconRes;
		private String label;
		private String info;
		
		public ActionItem(int iconRes, String label, String info) {
			super();
			this.iconRes = iconRes;
			this.label = label;
			this.info = info;
		}

		public int getIconRes() {
			return iconRes;
		}

		public String getLabel() {
			return label;
		}

		public String getInfo() {
			return info;
		}
	}
	
	
	class ActionAdapter extends BaseAdapter{
		
		private Context context;
		
		public ActionAdapter(Context context){
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return actionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return actionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Reuses convertView and its tagged ViewHolder when given, so the child views are
			// looked up only once per inflated row.
			ViewHolder holder = null;
			if (convertView == null){
		        LayoutInflater inflater = (LayoutInflater)context
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView = inflater.inflate(R.layout.dialog_contact_action_list_item, null);
		        holder = new ViewHolder();
		        holder.icon = (ImageView) convertView
						.findViewById(R.id.contact_action_icon_imageview);
		        holder.typeName = (TextView) convertView
						.findViewById(R.id.contact_action_type_name_textview);
                holder.infoText = (TextView) convertView
						.findViewById(R.id.contact_action_info_textview);
		        convertView.setTag(holder);
		   } else{
		            holder = (ViewHolder) convertView.getTag();
		   }
			
			final ActionItem item = (ActionItem) getItem(position);
			if (holder.icon != null) {
				holder.icon.setImageResource(item.getIconRes());
				// Call rows are recognised by their icon; every other row clears the listener and
				// clickability because a recycled view may still carry a call listener from an
				// earlier row.
				if (R.drawable.popup_call == item.getIconRes()) {
					holder.icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without CALL_PHONE, the permission page opens and the dialog closes
							// instead of calling; ACTION_CALL places the call at once, unlike the
							// ACTION_DIAL used for row taps.
							if (!CompatibilitySupport.checkPermission(activity, Manifest.permission.CALL_PHONE)) {
								PermissionPageController.getInstance().showPermissionPage(activity,
										new String[] {Manifest.permission.CALL_PHONE}, true);
								dismiss();
								return;
							}
							Uri uri = Uri.parse("tel:" + item.getInfo());
							Intent sendIt = new Intent(
									Intent.ACTION_CALL, uri);
							startActivity(sendIt);
						}
					});
				} else {
					holder.icon.setOnClickListener(null);
					holder.icon.setClickable(false);
				}
			}
			if (holder.typeName != null) {
				holder.typeName.setText(item.getLabel());
			}
			if (holder.infoText != null) {
				// The contact row is found by its label and its uri is hidden; the text is cleared
				// too, so a recycled view shows no stale value.
				if (getString(R.string.contact_action_popup_contact).equals(
						item.getLabel())) {
					holder.infoText.setVisibility(View.GONE);
					holder.infoText.setText("");
				} else {
					holder.infoText.setVisibility(View.VISIBLE);
					holder.infoText.setText(item.getInfo());
				}
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon = null;
            TextView typeName = null;
            TextView infoText = null;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The action is picked by comparing the row label with the resource strings, so two
		// actions must not share the same label text.
		ActionItem item = (ActionItem) parent.getItemAtPosition(position);
		try {
		if (getString(R.string.contact_action_popup_phone_work).equals(
				item.getLabel())) {
			// Work, home and mobile rows all open the dialer with the number filled in, without
			// placing the call.
			Uri uri = Uri.parse("tel:" + item.getInfo());
			Intent sendIt = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(sendIt);
		} else if (getString(R.string.contact_action_popup_phone_home).equals(
				item.getLabel())) {
			Uri uri = Uri.parse("tel:" + item.getInfo());
			Intent sendIt = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(sendIt);
		} else if (getString(R.string.contact_action_popup_phone_mobile)
				.equals(item.getLabel())) {
			Uri uri = Uri.parse("tel:" + item.getInfo());
			Intent sendIt = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(sendIt);
		} else if (getString(R.string.contact_action_popup_sms).equals(
				item.getLabel())) {
			Uri uri = Uri.parse("smsto:" + item.getInfo());
			Intent i = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(i);
		} else if (getString(R.string.contact_action_popup_email).equals(
				item.getLabel())) {
			// Uses the email field rather than the row info; for the email row both hold the same
			// value.
			Uri mail = Uri.parse("mailto:" + email);
			Intent sendIt = new Intent(Intent.ACTION_SENDTO, mail);
			startActivity(sendIt);
		} else if (getString(R.string.contact_action_popup_contact).equals(
				item.getLabel())) {
			// A null uri means there is no record to open, so the tap is ignored.
			if (actionItems.get(position).getInfo() == null)
				return;
			Intent contactIntent = new Intent(Intent.ACTION_VIEW);
			contactIntent.setData(Uri.parse(actionItems.get(position).getInfo()));
			// This inner catch handles a missing contacts viewer; the outer catch logs the same
			// failure from the other intents.
			try {
				activity.startActivity(contactIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		} catch (ActivityNotFoundException e) {
			Log.e("ContactActionDialogFragment", e.toString());
		}
	}
	
	/**
	 * 전화번호형식 포멧
	 */
	private String formatPhoneNumber(String original) {
		// Starts from the stored number, so a thrown exception or a null result from formatNumber
		// leaves the number shown unchanged.
		String formatNumber = original;
		try {
			TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			formatNumber = PhoneNumberUtils.formatNumber(original, manager.getSimCountryIso());
			// formatNumber gives null for a number it cannot format (no SIM country): it is shown as stored.
			if (formatNumber == null)
				formatNumber = original;
		} catch (Exception e) {
			formatNumber = original;
			Log.e("ContactActionDialogFragment", e == null ? "NumberParseException" : e.toString());
		}
		return formatNumber;
	}
}
