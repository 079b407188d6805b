/*
 * Matches the spoken name of a call command against the phone's stored numbers. It hands an
 * ActionResult to the listener on the calling thread, holding every matched row and, when one row
 * stands out, the number to dial directly. hasPhoneBookList is a separate check for whether any
 * phone number is stored at all.
 */
package com.skt.prod.voice.ui.action;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.skt.prod.voice.engine.Constants;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.ui.data.CallItem;

import java.util.ArrayList;

/**
 * Finds the contact a call or message command names in the phone book. One contact whose name
 * equals the spoken one is a direct call; otherwise every contact containing it is offered.
 */
public class CallHelper {

	public interface Listener {
		void getActionResult(ActionResult result);
	}

	public static boolean hasPhoneBookList(Context context) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
			// True only when the query yields at least one phone-number row. A query that throws a
			// runtime exception counts as none, and the cursor is closed on every path.
			return c != null && c.getCount() > 0;
		} catch (RuntimeException e) {
			return false;
		} finally {
			if (c != null) c.close();
		}
	}

	/** The spoken name: a person, relation or position entity, or text without a type (a retry). */
	static String findName(ResultNLU resultNLU) {
		String name = ActionRunner.findText(resultNLU, Constants.ENTITY_PERSON_NAME, Constants.ENTITY_PERSON_RELATION,
				Constants.ENTITY_PERSON_POSITION);
		if (name == null && resultNLU.getEntityList() != null) {
			for (ResultNLU.Entities entities : resultNLU.getEntityList()) {
				// The loop keeps overwriting, so the last untyped entity with text wins.
				if (entities != null && entities.type == null && !TextUtils.isEmpty(entities.text)) name = entities.text;
			}
		}
		return name;
	}

	public static void call(Context context, ResultNLU resultNLU, Listener listener) {
		ActionResult result = new ActionResult();
		String name = findName(resultNLU);
		// With no name, the listener gets a fresh result on which success was never set.
		if (TextUtils.isEmpty(name)) {
			listener.getActionResult(result);
			return;
		}

		ArrayList<CallItem> list = new ArrayList<CallItem>();
		CallItem exact = null;
		int exactCount = 0;
		// The match is a substring match, so "길동" also finds "홍길동". Each row is one phone number,
		// so a contact with two numbers gives two items.
		Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[]{"%" + name.trim() + "%"}, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					CallItem item = new CallItem(c.getString(0), c.getString(1));
					list.add(item);
					if (name.trim().equals(item.getName())) {
						exact = item;
						exactCount++;
					}
				}
			} finally {
				c.close();
			}
		}

		result.setSuccess(true);
		result.setCallList(list);
		// A direct call needs exactly one row whose name equals the spoken one, or a single row of
		// any name. Two exact rows (one contact with two numbers) plus other matches leave only
		// the list.
		if (exactCount == 1 || list.size() == 1) {
			CallItem item = exact != null ? exact : list.get(0);
			result.setDirectCall(item.getName(), item.getPhoneNumber(), resultNLU.isEntityCheck(Constants.ENTITY_CALL_TYPE_SPEAKER));
		}
		listener.getActionResult(result);
	}
}
