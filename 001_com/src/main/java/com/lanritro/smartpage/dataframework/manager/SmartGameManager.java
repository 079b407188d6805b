/*
 * Wraps the player and game-record requests of RemoteDataHelper behind simple result callbacks.
 * Each method fetches the helper with getInstance(mContext), starts one request with a success
 * listener and an error listener, and returns without a value. A success passes the parsed
 * response unchanged to the caller's listener. A Volley error prints its stack trace and passes
 * null instead. The stored Context is the only shared state, and the methods need no particular
 * call order.
 */
package com.lanritro.smartpage.dataframework.manager;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanritro.smartpage.dataframework.data.listener.ISmartGameListener;
import com.lanritro.smartpage.dataframework.data.listener.ISmartGameTopRecordListener;
import com.lanritro.smartpage.dataframework.network.RemoteDataHelper;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGame;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGameTopRecord;
import com.lanritro.smartpage.dataframework.util.Logger;

public class SmartGameManager {

	/**
	 * Kept for the manager's lifetime and given both to getInstance and to each request.
	 */
	private Context mContext;

	public SmartGameManager(Context context) {
		this.mContext = context;
	}
	
	// 플레이어 정보를 반환합니다.
	public void getPlayerInfo(final ISmartGameListener listener) {
		
		// Only the Context is sent with this request. The listener is used without a null check,
		// so passing null fails with a NullPointerException once either callback runs.
		RemoteDataHelper.getInstance(mContext).getPlayerInfo(mContext, new Response.Listener<ResSmartGame>() {

			@Override
			public void onResponse(ResSmartGame response) {
				listener.onResult(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				// Only this method also logs the error's message, string form, localized message
				// and networkResponse, at verbose level under the tag VV.
				Logger.v("VV", "volleyError.getMessage() = " + volleyError.getMessage());
				Logger.v("VV", "volleyError.toString() = " + volleyError.toString());
				Logger.v("VV", "volleyError.getLocalizedMessage() = " + volleyError.getLocalizedMessage());
				Logger.v("VV", "volleyError.networkResponse = " + volleyError.networkResponse);
				// Null stands for every failure, and the VolleyError is not passed on. Listeners
				// must check for null and cannot tell one error from another.
				listener.onResult(null);
			}
		});
	}
	
	// 플레이어를 생성합니다.
	public void createPlayer(String playerName, final ISmartGameListener listener) {
		// playerName is forwarded unchanged, with no empty or null check, so such values reach
		// RemoteDataHelper as given.
		RemoteDataHelper.getInstance(mContext).createPlayer(mContext, playerName, new Response.Listener<ResSmartGame>() {

			@Override
			public void onResponse(ResSmartGame response) {
				listener.onResult(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				listener.onResult(null);
			}
		});
	}

	// 플레이어 정보를 변경합니다.
	public void updatePlayer(String playerName, final ISmartGameListener listener) {
		RemoteDataHelper.getInstance(mContext).updatePlayer(mContext, playerName, new Response.Listener<ResSmartGame>() {

			@Override
			public void onResponse(ResSmartGame response) {
				listener.onResult(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				listener.onResult(null);
			}
		});
	}

	// 플레이어 정보를 초기화합니다.
	public void resetPlayer(String playerName, final ISmartGameListener listener) {
		
		RemoteDataHelper.getInstance(mContext).resetPlayer(mContext, playerName, new Response.Listener<ResSmartGame>() {

			@Override
			public void onResponse(ResSmartGame response) {
				listener.onResult(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				listener.onResult(null);
			}
		});
	}
	
	// 플레이어 코인을 추가합니다.
	public void addCoin(String playerName, String coinCount, final ISmartGameListener listener) {
		
		// coinCount stays a String and is not parsed or range-checked here, so a value such as
		// "10" or non-numeric text is sent as written.
		RemoteDataHelper.getInstance(mContext).addCoin(mContext, playerName, coinCount, new Response.Listener<ResSmartGame>() {

			@Override
			public void onResponse(ResSmartGame response) {
				listener.onResult(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				listener.onResult(null);
			}
		});
	}
	
	// 플레이어 코인을 뺍니다.
	public void subCoin(String playerName, String coinCount, final ISmartGameListener listener) {
		
		RemoteDataHelper.getInstance(mContext).subCoin(mContext, playerName, coinCount, new Response.Listener<ResSmartGame>() {

			@Override
			public void onResponse(ResSmartGame response) {
				listener.onResult(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				listener.onResult(null);
			}
		});
	}
	
	// 게임 결과를 기록합니다.
	public void recordGame(String gameName, String playerName, String recordName, final ISmartGameListener listener) {
		
		// The three Strings go to recordGame in the order gameName, playerName, recordName, so
		// swapping arguments here would send each value in the wrong slot.
		RemoteDataHelper.getInstance(mContext).recordGame(mContext, gameName, playerName, recordName, new Response.Listener<ResSmartGame>() {

			@Override
			public void onResponse(ResSmartGame response) {
				listener.onResult(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				listener.onResult(null);
			}
		});
	}
	
	
	// 결과 리스트를 가져옵니다.
	public void topRecords(String gameName, final ISmartGameTopRecordListener listener) {
		
		// Unlike the other methods, the response type is ResSmartGameTopRecord and it goes to an
		// ISmartGameTopRecordListener, so a caller needs that second listener type for this call.
		RemoteDataHelper.getInstance(mContext).topRecords(mContext, gameName, new Response.Listener<ResSmartGameTopRecord>() {

			@Override
			public void onResponse(ResSmartGameTopRecord response) {
				listener.onResult(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				listener.onResult(null);
			}
		});
	}
	
}
