/*
 * Fetches the user's card list from a remote service and returns it to the calling activity; this
 * activity sets no layout of its own. onCreate initialises FortuneNetworkManager and checks
 * SessionManager for a stored member id. If an id exists, the card list is requested at once; if
 * not, a confirm dialog appears whose OK button calls authID. The id then arrives in
 * onActivityResult, is saved, and triggers the same request. The response is parsed with Gson,
 * filtered, sorted by stored click counts and returned as a RESULT_OK extra. Empty, failed or
 * unparsable responses show a WarningDialog, and dismissing it finishes the activity.
 */
package com.cysanix.launcher.syrup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.cysanix.launcher.R;
import com.cysanix.launcher.syrup.session.SessionManager;
import com.cysanix.launcher.syrup.network.api.FortuneNetworkManager;
import com.cysanix.launcher.syrup.network.response.PointCard;
import com.cysanix.launcher.syrup.network.response.ResponseCardListData;
import com.cysanix.launcher.syrup.network.response.ResponseCardListData.CardList;
import com.cysanix.launcher.syrup.network.response.TokenData;
import com.cysanix.launcher.util.LauncherLog;
import com.skplanet.openwalletplusservicelib.OWLink;
import com.skplanet.pmss.secure.intent.SecureIntentResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class SyrupHelperActivity extends Activity {
	public static final String DIALOG_FRAGMENT_TAG_SyrupHelperActivity_SyrupAuthenticationConfirmDialogFragment = "SyrupHelperActivity_SyrupAuthenticationConfirmDialogFragment";
	public static final String DIALOG_FRAGMENT_TAG_SyrupHelperActivity_Warning_NotSupported = "SyrupHelperActivity_Warning_NotSupported";
	public static final String DIALOG_FRAGMENT_TAG_SyrupHelperActivity_Error_Unknown = "SyrupHelperActivity_Error_Unknown";
	public static final String DIALOG_FRAGMENT_TAG_SyrupHelperActivity_NoCard = "SyrupHelperActivity_NoCard";
	/**
	 * Extra key under which the sorted ResponseCardListData is returned together with RESULT_OK.
	 */
	static final public String EXTRA_SYRUP_CARD_LIST = "extra.syrup.card.list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The network manager singleton is set up before any request method below runs, since
		// every request goes through it.
		FortuneNetworkManager.getInstance().initialize(this);

		// A null or empty stored id means onActivityResult has not yet saved one, so the user must
		// confirm authentication before any card request is made.
		if (SessionManager.getInstance().getOwpMemberId(this) == null || SessionManager.getInstance().getOwpMemberId(this).equals("")) {
			DialogFragment dialog = SyrupAuthenticationConfirmDialogFragment.newInstance();
			dialog.show(getFragmentManager(), DIALOG_FRAGMENT_TAG_SyrupHelperActivity_SyrupAuthenticationConfirmDialogFragment);
		} else {
			requestCardListData(SessionManager.getInstance().getOwpMemberId(this));
		}
	}

	/**
	 * Requests the card list for owpMemberId. Both listeners end the flow: one returns the sorted
	 * list, the other shows the no-card warning, whose dismissal finishes the activity.
	 */
	public void requestCardListData(String owpMemberId) {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LauncherLog.e("SyrupHelperActivity", "onResponse response:" + response);

				try {
					Gson gson = new Gson();
					// A parse failure, a null parsed object or a null cardCount all throw inside
					// this try. Each of them lands in the catch below and shows the same no-card
					// warning.
					ResponseCardListData list = gson.fromJson(response, ResponseCardListData.class);
					ResponseCardListData sortList = sortCardList(list);

					// The check uses the server's cardCount string, not the size of the filtered
					// list. So a count of "2" returns the list even if validCardInfo rejected both
					// cards.
					if (!sortList.cardCount.equalsIgnoreCase("0")) {
						Intent intent = new Intent();
						intent.putExtra(EXTRA_SYRUP_CARD_LIST, sortList);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						int warnningResId = R.string.syrup_no_card;
						WarningDialog.newInstance(warnningResId).show(getFragmentManager(), DIALOG_FRAGMENT_TAG_SyrupHelperActivity_NoCard);
					}
				} catch (Exception e) {
					int warnningResId = R.string.syrup_no_card;
					WarningDialog.newInstance(warnningResId).show(getFragmentManager(), DIALOG_FRAGMENT_TAG_SyrupHelperActivity_NoCard);
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					// If networkResponse is null this line throws. The catch then skips the
					// logging, and the warning below is still shown.
					int statusCode = error.networkResponse.statusCode;
					NetworkResponse response = error.networkResponse;
					LauncherLog.d("SyrupHelperActivity", "" + statusCode);

					// Decodes the body with the platform default charset; it is used only for
					// logging.
					String json = new String(response.data);
					if (json != null) {
						LauncherLog.d("SyrupHelperActivity", "json : " + json);
					}

					LauncherLog.d("SyrupHelperActivity", "requestCardListData() error");
				} catch (Exception e) {

				}

				// Placed outside the try so the warning appears whether or not the logging above
				// succeeded.
				int warnningResId = R.string.syrup_no_card;
				WarningDialog.newInstance(warnningResId).show(getFragmentManager(), DIALOG_FRAGMENT_TAG_SyrupHelperActivity_NoCard);
			}

		};

		FortuneNetworkManager.getInstance().requestCardList(responseListener, errorListener, owpMemberId);
	}

	/**
	 * Requests an access token. On a parsable response it stores tokenData.accessToken in
	 * SessionManager; parse errors are ignored and network errors are only logged.
	 */
	public void requestAccessTokenData() {
		LauncherLog.d("SyrupHelperActivity", "requestAccessTokenData()");
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					TokenData tokenData = new TokenData();
					Gson gson = new Gson();
					tokenData = gson.fromJson(response, TokenData.class);

					SessionManager.getInstance().setAccessToken(tokenData.accessToken);
				} catch (Exception e) {
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null) {
					LauncherLog.d("SyrupHelperActivity", error.networkResponse.statusCode + " " + error.networkResponse.data);
					LauncherLog.d("SyrupHelperActivity", "requestAccessTokenData() error");
				}
			}
		};

		FortuneNetworkManager.getInstance().requestToken(responseListener, errorListener);
	}

	/**
	 * Requests point data for the given identifiers. The response is logged and parsed into a
	 * local PointCard.
	 */
	public void requestPointData(String clientIdStr, String urlStr, String rdTxnNoStr, String timeStampStr) {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LauncherLog.e("SyrupHelperActivity", "onResponse : " + response);
				try {
					Gson gson = new Gson();
					PointCard pointCardListData = gson.fromJson(response, PointCard.class);
				} catch (Exception e) {

				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					// With a null networkResponse the next access throws into the empty catch, so
					// nothing is logged.
					NetworkResponse response = error.networkResponse;
					String json = null;

					if (response.data != null) {
						json = new String(response.data);
					}

					if (json != null) {
						LauncherLog.d("SyrupHelperActivity", "json : " + json);
					}

					LauncherLog.d("SyrupHelperActivity", "requestCardListData() error");
				} catch (Exception e) {

				}
			}
		};
		LauncherLog.d("SyrupHelperActivity", "requestCardListData()");
		FortuneNetworkManager.getInstance().requestPoinetData(responseListener, errorListener, clientIdStr, urlStr, rdTxnNoStr, timeStampStr);
	}

	/**
	 * Sends a validity request for empNumber. Success does nothing, and an error logs its status
	 * code only when a networkResponse is present.
	 */
	public void requestUserValidData(String empNumber) {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse == null) {
					return;
				}
				int statusCode = error.networkResponse.statusCode;
				NetworkResponse response = error.networkResponse;
				LauncherLog.d("SyrupHelperActivity", "--------------requestUserValidData() error");
				LauncherLog.d("SyrupHelperActivity", statusCode + " " + response.data);

				LauncherLog.d("SyrupHelperActivity", "---------------requestUserValidData() error");
			}
		};
		LauncherLog.d("SyrupHelperActivity", "requestUserValidData()");
		FortuneNetworkManager.getInstance().requesUserValid(responseListener, errorListener, empNumber);
	}

	/**
	 * Orders cards by descending clickCount. For example, counts 7, 2 and 5 sort to 7, 5, 2.
	 */
	static class CardComparator implements Comparator<ResponseCardListData.CardList> {
		@Override
		public int compare(CardList lhs, CardList rhs) {
			return rhs.clickCount - lhs.clickCount;
		}
	}

	/**
	 * When cardCount is "0", returns the input object unchanged. Otherwise it returns a new object
	 * with the same cardCount, holding only the cards that pass validCardInfo, most-clicked first.
	 * The kept cards are the same objects as in the input, and their clickCount is overwritten in
	 * place.
	 */
	private ResponseCardListData sortCardList(ResponseCardListData cardListData) {
		ResponseCardListData copyData = new ResponseCardListData();
		copyData.cardCount = cardListData.cardCount;

		if (!copyData.cardCount.equalsIgnoreCase("0")) {
			copyData.cardList.clear();
			ArrayList<CardList> tempArr = new ArrayList<ResponseCardListData.CardList>();
			tempArr.clear();
			for (CardList card : cardListData.cardList) {
				// The click count comes from SessionManager by card id, replacing any value parsed
				// from the response, so the sort reflects counts held on this device.
				card.clickCount = SessionManager.getInstance().getClickCount(card.id);
				if (validCardInfo(card)) {
					tempArr.add(card);
				}
			}

			// 정렬.
			Collections.sort(tempArr, new CardComparator());

			// The stable Collections.sort keeps server order among cards with equal click counts.
			copyData.cardList.addAll(tempArr);
			return copyData;
		}
		return cardListData;
	}

	/**
	 * Keeps a card only if name, id, image and type are all non-empty, its id is not "145", and
	 * validCardType accepts its type. All string checks are case-insensitive equality tests.
	 */
	public boolean validCardInfo(CardList cardInfo) {
		boolean ret = true;

		if ((cardInfo.name == null || cardInfo.name.equalsIgnoreCase("")) || (cardInfo.id == null || cardInfo.id.equalsIgnoreCase(""))
				|| (cardInfo.id == null || cardInfo.id.equalsIgnoreCase("145")) || (cardInfo.image == null || cardInfo.image.equalsIgnoreCase(""))
				|| (cardInfo.type == null || cardInfo.type.equalsIgnoreCase("")) || validCardType(cardInfo) == false) {
			ret = false;
			LauncherLog.d("SyrupCardContext", "validCardInfo false");
		}

		return ret;
	}

	/**
	 * Accepts only type "3" or "17". type must be non-null; validCardInfo checks this before
	 * calling here, thanks to short-circuit evaluation.
	 */
	public boolean validCardType(CardList cardInfo) {
		boolean ret = false;
		if (cardInfo.type.equalsIgnoreCase("3") || cardInfo.type.equalsIgnoreCase("17"))
			ret = true;

		return ret;
	}

	/**
	 * Starts authentication through OWLink.authSmartWalletToActivity with a JSON options object. A
	 * result of 0 only logs; 2 and -2 both show the not-supported warning; any other value
	 * finishes the given activity. Any exception is ignored. The method is static so the confirm
	 * dialog can call it with its host activity.
	 */
	public static void authID(Activity activity) {
		JSONObject jsonObj = new JSONObject();

		try {
			// A JSONException here is only printed, and the object is still passed on with
			// whatever keys were set.
			jsonObj.put("packageName", "com.cysanix.card.syrup");
			jsonObj.put("ignoreAgreementYN", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OWLink bridge = new OWLink();

		try {
			int linkResult = bridge.authSmartWalletToActivity(activity, "10000", "2.0", "<APP_ID>", "<APP_KEY>", "syrupcard://fullcard",
					jsonObj);
			if (linkResult == 0) {
				LauncherLog.d("SyrupCard", "OWLink.SUCCESS");
			} else if (linkResult == 2) {
				LauncherLog.d("SyrupCard", "OWLink.NOTSUPPORTED");
				int warnningResId = R.string.syrup_warning_not_supported;
				WarningDialog.newInstance(warnningResId).show(activity.getFragmentManager(), DIALOG_FRAGMENT_TAG_SyrupHelperActivity_Warning_NotSupported);
			} else if (linkResult == -2) {
				LauncherLog.d("SyrupCard", "OWLink.ERROR_UNKNOWN");
				int warnningResId = R.string.syrup_warning_not_supported;
				WarningDialog.newInstance(warnningResId).show(activity.getFragmentManager(), DIALOG_FRAGMENT_TAG_SyrupHelperActivity_Warning_NotSupported);
			} else {
				activity.finish();
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 19999) {
			if (SecureIntentResolver.isSecureIntent(data)) {
				try {
					Intent secureIntent = SecureIntentResolver.getOriginalIntent(data);
					// A missing resultcode defaults to -1, which is treated as failure.
					int resCode = secureIntent.getIntExtra("resultcode", -1);
					if (resCode == 0) { // 정상
						String swMinApiVer = secureIntent.getStringExtra("swminapiver");
						String swApiVer = secureIntent.getStringExtra("swapiver");

						String owpMemberId = secureIntent.getStringExtra("owpmemberid");
						// Saving the member id lets later launches skip the confirm dialog and go
						// straight to requestCardListData in onCreate.
						SessionManager.getInstance().setOwpMemberId(this, owpMemberId);
						requestCardData();
					} else {
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * Asks the user to confirm authentication. OK calls authID on the host activity; Cancel, Back
	 * or a touch outside the dialog finishes the host.
	 */
	public static class SyrupAuthenticationConfirmDialogFragment extends DialogFragment {
		public static SyrupAuthenticationConfirmDialogFragment newInstance() {
			SyrupAuthenticationConfirmDialogFragment f = new SyrupAuthenticationConfirmDialogFragment();
			f.setArguments(new Bundle());
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Dialog dialog = new Dialog(getActivity());
			final ViewGroup dialogView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);

			dialog.setContentView(dialogView);

			final TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title);
			dialogTitle.setText(R.string.syrup_card_auth_confirm_title);

			final FrameLayout dialogContent = (FrameLayout) dialogView.findViewById(R.id.content);
			dialogContent.addView(getActivity().getLayoutInflater().inflate(R.layout.dialog_syrup_auth_confirm, dialogContent, false));

			View bottom = dialogView.findViewById(R.id.bottom);

			TextView ok = (TextView) bottom.findViewById(R.id.btn_preference_ok_text);
			ok.setText(R.string.syrup_card_auth_confirm_button_ok);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					authID(getActivity());
					dialog.dismiss();
				}
			});

			TextView cancel = (TextView) bottom.findViewById(R.id.btn_preference_cancel_text);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().finish();
					dialog.dismiss();
				}
			});

			// Made cancelable so that Back or an outside tap reaches onCancel, which finishes the
			// host activity.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			dialog.dismiss();
			getActivity().finish();
		}
	}

	/**
	 * Shows one string resource with a single OK button. However the dialog is dismissed,
	 * onDismiss finishes the activity behind it, so every warning ends the flow.
	 */
	public static class WarningDialog extends DialogFragment {
		public static WarningDialog newInstance(int stringId) {
			WarningDialog f = new WarningDialog();
			Bundle args = new Bundle();
			args.putInt("stringId", stringId);
			f.setArguments(args);
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reads the id stored by newInstance; fragment arguments are kept when the fragment is
			// recreated.
			int stringId = this.getArguments().getInt("stringId");
			Activity activity = this.getActivity();
			final Dialog dialog = new Dialog(activity);
			View view = View.inflate(activity, R.layout.dialog_default, null);
			dialog.setContentView(view);

			View titleContainer = view.findViewById(R.id.title_container);
			titleContainer.setVisibility(View.GONE);

			FrameLayout content = (FrameLayout) view.findViewById(R.id.content);
			LayoutInflater inflater = activity.getLayoutInflater();
			inflater.inflate(R.layout.dialog_warning, content, true);

			TextView warning = (TextView) content.findViewById(R.id.dialog_warning_text_view);
			warning.setText(stringId);

			View button = view.findViewById(R.id.btn_preference_ok);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

			// Reuses the two-button default layout, so the cancel button is hidden and only OK
			// remains.
			view.findViewById(R.id.btn_preference_cancel).setVisibility(View.GONE);

			return dialog;
		}

		/**
		 * Relies on the dialog's context being a wrapper whose base context is the host activity;
		 * the casts throw if that does not hold.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			((Activity) ((ContextWrapper) ((Dialog) dialog).getContext()).getBaseContext()).finish();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
	}

	/**
	 * Called after authentication succeeds. shouldSkipCardRequest returns false, so this always
	 * requests the card list for the saved member id.
	 */
	public void requestCardData() {
		if (!shouldSkipCardRequest()) {
			requestCardListData(SessionManager.getInstance().getOwpMemberId(this));
		}
	}

	private boolean shouldSkipCardRequest() {
		return false;
	}
	public static void moveToSyrupCard(Context context, String cardId) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("tsw://MW_PUSH?CMD=475&CARD_ID=" + cardId));
		context.startActivity(intent);
	}

}
