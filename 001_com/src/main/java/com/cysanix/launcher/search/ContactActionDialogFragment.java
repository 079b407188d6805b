/*
 * Shows a dialog of actions for one contact: one dial row per phone entry, one SMS row for the
 * first mobile number, an email row when an email is given, and a last row that opens the contact
 * uri. newInstance packs the values into the fragment arguments, and onCreateDialog reads them
 * back, builds the items list and binds it through ContactActionAdapter. Both the adapter and
 * onItemClick read the same items field, so list positions map one to one onto items. A row click
 * picks its action by comparing the row's label with localized strings. Tapping a phone row's icon
 * places the call directly once CALL_PHONE is granted.
 */
package com.cysanix.launcher.search;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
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

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactActionDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener{
	public static final String TAG = "ContactActionDialogFragment";
	
	private String name;
	private ArrayList<HashMap<String, String>> phoneNumbers;
	private String email;
	private String uri;
	
	private Launcher launcher;
	private ListView listView;
	private ContactActionAdapter adapter;
	private ArrayList<ContactActionItem> items;

	/**
	 * Values go into the argument Bundle rather than fields, so the framework can restore them
	 * when it recreates the fragment; phoneNumbers must be Serializable for putSerializable.
	 */
	public static ContactActionDialogFragment newInstance(String name, ArrayList<HashMap<String, String>> phoneNumbers, String email, String uri) {
		ContactActionDialogFragment f = new ContactActionDialogFragment();

		Bundle args = new Bundle();
		args.putString("name", name);
		args.putSerializable("phone_numbers", phoneNumbers);
		args.putString("email", email);
		args.putString("uri", uri);
		
		f.setArguments(args);

		return f;
	}

	/**
	 * 생성
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Needs the arguments set by newInstance; a fragment built any other way has null
		// arguments and this line throws.
		name = getArguments().getString("name");
		phoneNumbers = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("phone_numbers");
		email = getArguments().getString("email");
		uri = getArguments().getString("uri");
		
		// The cast requires the host activity to be a Launcher, which later serves as the dialog
		// context, the permission-check context and the starter of the contact intent.
		launcher = (Launcher) getActivity();
		// Dialog 생성
		Dialog actionDialog = new Dialog(launcher);
		// 타이틀 삭제
		actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// layout 생성
		View dialogLayout = View.inflate(launcher, R.layout.dialog_contact_action, null);
		actionDialog.setContentView(dialogLayout);

		TextView title = (TextView) dialogLayout.findViewById(R.id.dialog_contact_action_title_textview);
		title.setText(name);
		
		// 닫기 버튼
		FrameLayout close = (FrameLayout) dialogLayout.findViewById(R.id.close_button);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		
		// Each phone map yields at most one row, checked as mobile, then work, then home, so a map
		// holding both mobile and work gives only a mobile row. Example:
		// [{work:A},{mobile:B},{mobile:C}] gives rows work A, mobile B, mobile C, then SMS B.
		items = new ArrayList<ContactActionItem>();
		String headerSMS = "";
		int length = phoneNumbers == null ? 0 : phoneNumbers.size();
		if (length > 0) {

			for (int i = 0; i < length; i++) {
				if (((HashMap<String, String>) phoneNumbers.get(i))
						.containsKey("mobile")) {
					String phoneNumberFormatted = formatPhoneNumber(((HashMap<String, String>) phoneNumbers
							.get(i)).get("mobile"));
					items.add(new ContactActionItem(R.drawable.popup_call,
							getString(R.string.contact_action_popup_phone_mobile),
							phoneNumberFormatted));
					// headerSMS keeps only the first mobile number; later mobiles still get dial
					// rows but do not replace it.
					if (!"".equals(headerSMS))
						continue;
					headerSMS = phoneNumberFormatted;
					continue;
				}
				if (((HashMap<String, String>) phoneNumbers.get(i))
						.containsKey("work")) {
					String phoneNumberFormatted = formatPhoneNumber(((HashMap<String, String>) phoneNumbers
							.get(i)).get("work"));
					items.add(new ContactActionItem(R.drawable.popup_call,
							getString(R.string.contact_action_popup_phone_work),
							phoneNumberFormatted));
					continue;
				}
				if (((HashMap<String, String>) phoneNumbers.get(i))
						.containsKey("home")) {
					String phoneNumberFormatted = formatPhoneNumber(((HashMap<String, String>) phoneNumbers
							.get(i)).get("home"));
					items.add(new ContactActionItem(R.drawable.popup_call,
							getString(R.string.contact_action_popup_phone_home),
							phoneNumberFormatted));
				}
			}
			// The single SMS row goes after every phone row and appears only when a mobile number
			// was seen.
			if (!"".equals(headerSMS))
				items.add(new ContactActionItem(R.drawable.popup_sms,
						getString(R.string.contact_action_popup_sms), headerSMS));
		}
		if (email != null && !"".equals(email))
			items.add(new ContactActionItem(R.drawable.popup_email,
					getString(R.string.contact_action_popup_email), email));
		// The contact row is always added, even when uri is null; onItemClick then returns without
		// doing anything.
		items.add(new ContactActionItem(R.drawable.popup_contect,
				getString(R.string.contact_action_popup_contact), uri));
		
		
		listView = (ListView) dialogLayout.findViewById(R.id.dialog_contact_action_listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// The adapter reads the fragment's items field directly, so items must be complete before
		// the list is bound.
		adapter = new ContactActionAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return actionDialog;
	}

	/**
	 * 시작
	 * dimmed 
	 */
	@Override
	public void onStart() {
		super.onStart();

		// dimmed
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// getDialog() returns the dialog built in onCreateDialog, so the window can be adjusted
		// here; 0.5 dims the screen behind it to half.
		wlp.dimAmount = 0.5f;
		wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
	}

	/**
	 * Any exception while formatting is logged and the unformatted input is returned, so a row
	 * always gets some text.
	 */
	private String formatPhoneNumber(String number) {
		try {
			number = PhoneNumberUtils.formatNumber(number);
		} catch (Exception e) {
			LauncherLog.error(TAG, e == null ? "NumberParseException"
					: e.toString());
		}
		return number;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Labels act as action keys, so the string resources for the six types must differ; if two
		// matched, the earlier branch would win. Phone rows open the dialer with the number filled
		// in (ACTION_DIAL) rather than calling, and the icon tap is the direct-call path.
		ContactActionItem item = (ContactActionItem)parent.getItemAtPosition(position);
		try {
		if(getString(R.string.contact_action_popup_phone_work).equals(item.getTypeName())){
			Uri number = Uri.parse("tel:"+item.getInfo());
			Intent dial = new Intent(Intent.ACTION_DIAL, number);
			startActivity(dial);
		}else if(getString(R.string.contact_action_popup_phone_home).equals(item.getTypeName())){
			Uri number = Uri.parse("tel:"+item.getInfo());
			Intent dial = new Intent(Intent.ACTION_DIAL, number);
			startActivity(dial);
		}else if(getString(R.string.contact_action_popup_phone_mobile).equals(item.getTypeName())){
			Uri number = Uri.parse("tel:"+item.getInfo());
			Intent dial = new Intent(Intent.ACTION_DIAL, number);
			startActivity(dial);
		}else if(getString(R.string.contact_action_popup_sms).equals(item.getTypeName())){
			Uri smsUri = Uri.parse("smsto:"+item.getInfo());
		    Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		    startActivity(intent); 
		}else if(getString(R.string.contact_action_popup_email).equals(item.getTypeName())){
			// Uses the email field, which equals this row's info because the email row is only
			// ever built from it.
			Uri smsUri = Uri.parse("mailto:"+email);
		    Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		    startActivity(intent); 
		}else if(getString(R.string.contact_action_popup_contact).equals(item.getTypeName())){
			if(items.get(position).getInfo() == null)
				return;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(items.get(position).getInfo()));
			try {
				// This branch catches ActivityNotFoundException itself. When no app can open the
				// contact, the failure is just printed.
				launcher.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 주소록 앱이 없는 경우 에러 처리 해주세요
				e.printStackTrace();
			}
		}
		} catch (ActivityNotFoundException e) {
			// Covers the dial, SMS and email branches when no installed app handles the intent.
			LauncherLog.error(TAG, e.toString());
		}
	}
	
	/**
	 * Serves the enclosing fragment's items list, using each position as its item id.
	 */
	class ContactActionAdapter extends BaseAdapter{
		
		private Context context;
		
		public ContactActionAdapter( Context cxt){
			this.context = cxt;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int possition) {
			return items.get(possition);
		}

		@Override
		public long getItemId(int possition) {
			return possition;
		}

		@Override
		public View getView(int possition, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Holder pattern: a newly inflated row stores its child views in a tag, and a recycled
			// row reuses them without another lookup.
			if(convertView == null){
				LayoutInflater li = (LayoutInflater)context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.dialog_contact_action_list_item, null);
				
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.contact_action_icon_imageview);
				holder.typeNameView = (TextView)convertView.findViewById(R.id.contact_action_type_name_textview);
				holder.infoView = (TextView)convertView.findViewById(R.id.contact_action_info_textview);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final ContactActionItem  item = (ContactActionItem)getItem(possition);

			if(holder.icon != null){
				final int iconRes = item.getIconRes();
				holder.icon.setImageResource(iconRes);
				// Only call rows get a tappable icon; other rows clear the listener, because a
				// recycled row view may still hold a call listener from its earlier item.
				if(R.drawable.popup_call == iconRes){
					holder.icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without CALL_PHONE, the permission page is opened and the dialog
							// closed; with it, ACTION_CALL dials the row's number at once.
							final boolean permissionAppliedState = CompatibilitySupport.checkPermission(launcher, Manifest.permission.CALL_PHONE);						
							if (!permissionAppliedState) {
								PermissionPageController.getInstance().showPermissionPage(launcher,
										new String[] {Manifest.permission.CALL_PHONE},
										true);
								dismiss();
							} else {
								Uri number = Uri.parse("tel:"+item.getInfo());
								Intent call = new Intent(Intent.ACTION_CALL, number);
								startActivity(call);
							}
						}
					});
				}else{
					holder.icon.setOnClickListener(null);
					holder.icon.setClickable(false);
				}
				
			}
				
			if(holder.typeNameView != null)
				holder.typeNameView.setText(item.getTypeName());
			
			if(holder.infoView != null){
				// The contact row's info is a uri, so its text is hidden and cleared instead of
				// shown.
				if(getString(R.string.contact_action_popup_contact).equals(item.getTypeName())){
					holder.infoView.setVisibility(View.GONE);
					holder.infoView.setText("");
				}else{
					holder.infoView.setVisibility(View.VISIBLE);
					holder.infoView.setText(item.getInfo());
				}
			}
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon = null;
			TextView typeNameView = null;
			TextView infoView = null;
			
		}
		
	}
	
	/**
	 * One list row: icon resource, label (also the action key used by onItemClick) and the number,
	 * email or uri the action uses.
	 */
	class ContactActionItem{
		private int iconRes;
		private String typeName;
		private String info;
		
		public ContactActionItem(int iconRes, String typeName, String info){
			this.iconRes = iconRes;
			this.typeName = typeName;
			this.info = info;
		}

		public int getIconRes() {
			return iconRes;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		public String getTypeName() {
			return typeName;
		}

		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}
	}
	
	
}
