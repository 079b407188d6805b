/*
 * Builds Volley requests for weather, common messages, news feeds, the contents layout, consent
 * and a game-player service, and hands each one to a shared NetworkManager. Replies come back
 * asynchronously through the listener and error listener that each caller passes in; nothing here
 * waits for or stores them. Every host literal passes through url(), so one system property can
 * send all calls to a single server. The helper is a lazily built singleton registered with
 * InstantSingletonManager, whose kill() drops the static reference so the next getInstance builds
 * a new one.
 */
package com.lanritro.smartpage.dataframework.network;

import android.content.Context;
import android.location.Location;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;
import com.lanritro.smartpage.dataframework.manager.NetworkManager;
import com.lanritro.smartpage.dataframework.network.common.GsonRequest;
import com.lanritro.smartpage.dataframework.network.response.ResAgree;
import com.lanritro.smartpage.dataframework.network.response.ResContentsObj;
import com.lanritro.smartpage.dataframework.network.response.ResNewsObj;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGame;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGameTopRecord;
import com.lanritro.smartpage.dataframework.network.response.ResWeatherObj;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataHelper implements InstantSingletonManager.SingleTon
{
	/**
	 * System property naming the server that answers for every smart-page host, e.g.
	 * "http://127.0.0.1:8080". Unset, the literal URLs are used as they are.
	 */
	public static final String SERVER_PROPERTY = "smartpage.server";

	/**
	 * The one shared instance, set by getInstance and reset to null by clear or kill.
	 */
	private static RemoteDataHelper sInstance;
	/**
	 * Every request method hands its request to this manager, and cancelAllRequest forwards to it
	 * as well.
	 */
	private NetworkManager mNetworkManager;

	/**
	 * Private so that instances come only from getInstance; ctx is only passed on to
	 * NetworkManager.getInstance.
	 */
	private RemoteDataHelper(Context ctx)
	{
		mNetworkManager = NetworkManager.getInstance(ctx);
	}

	/**
	 * Synchronized so that two threads cannot both see null and build two helpers. Only the first
	 * call's ctx is used; later calls return the existing helper and ignore ctx. The new instance
	 * is registered with InstantSingletonManager so that a global kill can reach kill() and drop
	 * it.
	 */
	public static synchronized RemoteDataHelper getInstance(final Context ctx)
	{
		if (null == sInstance)
		{
			sInstance = new RemoteDataHelper(ctx);

			InstantSingletonManager.getInstane().add(sInstance);
		}
		return sInstance;
	}

	/**
	 * literal with its scheme and host replaced by the server that SERVER_PROPERTY names; the
	 * path and query stay.
	 */
	public static String url(String literal)
	{
		// The property is read on every call, so setting or clearing it affects the next request
		// built; requests already queued keep the URL they were built with.
		String server = System.getProperty(SERVER_PROPERTY);
		if (Utils.isEmptyString(server))
		{
			return literal;
		}
		int pathStart = literal.indexOf('/', literal.indexOf("://") + 3);
		// A literal with no slash after the host gives -1, and the result is then the server
		// string alone.
		return server + ((pathStart < 0) ? "" : literal.substring(pathStart));
	}

	/**
	 * Used by kill; true while a helper is held in sInstance.
	 */
	public static boolean isInstanceExist()
	{
		return (null != sInstance) ? true : false;
	}

	/**
	 * Drops only the static reference; requests already handed to the NetworkManager are not
	 * cancelled here.
	 */
	public static void clear()
	{
		sInstance = null;
	}

	/**
	 * Reached through InstantSingletonManager, which this instance joined in getInstance; after it
	 * runs, the next getInstance makes a new helper.
	 */
	@Override
	public void kill() {
		if(isInstanceExist()){
			clear();
		}
	}

	/**
	 * Delegates entirely to the NetworkManager; this class keeps no list of the requests it has
	 * queued.
	 */
	public void cancelAllRequest()
	{
		mNetworkManager.cancelAllRequests();
	}

	/**
	 * loc must not be null, because it is read for logging before the request is built. The reply
	 * is parsed into ResWeatherObj.
	 */
	public void requestWeatherCurrent(final Location loc, Response.Listener<ResWeatherObj> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = url("https://weather.service.example/weather/weather/sp/current");

		Logger.i("@@@@@ [requestWeatherCurrent] url : " + httpUrl);
		Logger.i("@@@@@ [requestWeatherCurrent] location.getLatitude() : " + loc.getLatitude());
		Logger.i("@@@@@ [requestWeatherCurrent] location.getLongitude() : " + loc.getLongitude());

		// A raw HashMap holds the coordinates as boxed doubles rather than strings and goes
		// unchanged to the POST constructor of GsonRequest, unlike requestAgree, whose map is
		// String to String.
		HashMap params = new HashMap<>();
		params.put("latitude", loc.getLatitude());  // 위도
		params.put("longitude", loc.getLongitude());// 경도

		GsonRequest<ResWeatherObj> request = new GsonRequest<ResWeatherObj>(Method.POST, httpUrl, params, listener, errorListner, ResWeatherObj.class);

		mNetworkManager.addRequest(request);
	}

	/**
	 * A GET with no body that returns the reply as a raw JSONObject, so any parsing into model
	 * objects is left to the listener.
	 */
	public void requestCommonMsg(Response.Listener<JSONObject> listener, Response.ErrorListener errorListner)
	{
		String url = url("https://api.service.example/spapi/message/getMessages");

		Logger.i("@@@@@ [requestCommonMsg] url : " + url);

		JsonObjectRequest request = new JsonObjectRequest (Request.Method.GET, url, (JSONObject) null, listener, errorListner)
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Logger.i("@@@@@@@@@@ [JsonObjectRequest] getHeaders" );
				Map<String, String> neHeaders = new HashMap<String, String>();

				Map<String, String> basicHeaders = super.getHeaders();
				if (basicHeaders != null)
				{
					neHeaders.putAll(basicHeaders);
				}

				neHeaders.put("accessKey", "YOUR_ACCESS_KEY");

				return neHeaders;
			}
		};

		mNetworkManager.addRequest(request);
	}

	/**
	 * Uses the four-argument GsonRequest with no method or params, as requestContents,
	 * getPlayerInfo and topRecords do, and parses the reply into ResNewsObj.
	 */
	public void requestNews(Response.Listener<ResNewsObj> listener, Response.ErrorListener errorListner)
	{
		String httpUrl =  url("https://m.news.nate.com/launcher/api");

		Logger.i("@@@@@ [requestNews] url : " + httpUrl);

		GsonRequest<ResNewsObj> request = new GsonRequest<ResNewsObj>(httpUrl, ResNewsObj.class, listener, errorListner);

		mNetworkManager.addRequest(request);
	}

	/**
	 * Volley's StringRequest with only a URL and listeners sends a GET and passes the body to the
	 * listener unparsed. The three ranking methods differ only in the cate query value, which
	 * url() keeps because it follows the path.
	 */
	public void requestNewNateNewsSisa(Response.Listener<String> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = url("https://m.news.nate.com/Api/Launcher/RankXml?cate=sisa");

		StringRequest stringRequest = new StringRequest(httpUrl, listener, errorListner);

		mNetworkManager.addRequest(stringRequest);
	}

	/**
	 * Same request as the sisa variant except for the category value.
	 */
	public void requestNewNateNewsEnt(Response.Listener<String> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = url("https://m.news.nate.com/Api/Launcher/RankXml?cate=ent");

		StringRequest stringRequest = new StringRequest(httpUrl, listener, errorListner);

		mNetworkManager.addRequest(stringRequest);
	}

	/**
	 * Same request again, with the sports category value.
	 */
	public void requestNewNateNewsSports(Response.Listener<String> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = url("https://m.news.nate.com/Api/Launcher/RankXml?cate=spo");

		StringRequest stringRequest = new StringRequest(httpUrl, listener, errorListner);

		mNetworkManager.addRequest(stringRequest);
	}

	/**
	 * Sends no device or location data and parses the reply into ResContentsObj.
	 */
	public void requestContents(Response.Listener<ResContentsObj> listener, Response.ErrorListener errorListner)
	{
		String httpUrl =  url("https://api.service.example/spapi/contents/getContentsLayout");

		Logger.i("@@@@@ [requestContents] url : " + httpUrl);

		GsonRequest<ResContentsObj> request = new GsonRequest<ResContentsObj>(httpUrl, ResContentsObj.class, listener, errorListner);

		mNetworkManager.addRequest(request);
	}

	public void requestAgree(String deviceId, String deviceIdWithoutSim, int requestType, Response.Listener<ResAgree> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = "";
		// requestType selects the operation: 0 create, 1 withdraw and 2 info. All three are POSTs
		// to the newagree path family with the same two-id body.
		switch(requestType)
		{
		case 0:
			httpUrl = url("https://api.service.example/spapi/newagree/create");
			break;
		case 1:
			httpUrl = url("https://api.service.example/spapi/newagree/withdraw");
			break;
		case 2:
			httpUrl = url("https://api.service.example/spapi/newagree/info");
			break;
		}

		Logger.i("@@@@@ [requestAgree] url : " + httpUrl);
		Logger.i("@@@@@ [requestAgree] deviceId : " + deviceId);
		Logger.i("@@@@@ [requestAgree] deviceIdWithoutSim : " + deviceIdWithoutSim);

		Map<String, String> params = new HashMap<String, String>();

		params.put("deviceId", deviceId);
		// The server key is deviceIdWithMissingSim even though the parameter is named
		// deviceIdWithoutSim; a rename must keep this key.
		params.put("deviceIdWithMissingSim", deviceIdWithoutSim);

		GsonRequest<ResAgree> request = new GsonRequest<ResAgree>(Method.POST, httpUrl, params, listener, errorListner, ResAgree.class);

		mNetworkManager.addRequest(request);
	}

	/**
	 * Maps requestType 0, 1 and 2 onto the agree path family in the same way, but sends only
	 * deviceId in the body.
	 */
	public void requestAgree_4_0(String deviceId, int requestType, Response.Listener<ResAgree> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = "";
		switch(requestType)
		{
			case 0:
				httpUrl = url("https://api.service.example/spapi/agree/create");
				break;
			case 1:
				httpUrl = url("https://api.service.example/spapi/agree/withdraw");
				break;
			case 2:
				httpUrl = url("https://api.service.example/spapi/agree/info");
				break;
		}

		Logger.i("@@@@@ [requestAgree_4_0] url : " + httpUrl);
		Logger.i("@@@@@ [requestAgree_4_0] deviceId : " + deviceId);

		Map<String, String> params = new HashMap<String, String>();

		params.put("deviceId", deviceId);

		GsonRequest<ResAgree> request = new GsonRequest<ResAgree>(Method.POST, httpUrl, params, listener, errorListner, ResAgree.class);

		mNetworkManager.addRequest(request);
	}

	/**
	 * The player is keyed by Utils.getDevicesUuidWithoutSim(ctx) in the path. Every player call
	 * uses that same value, so for a given return value they all address the same player.
	 */
	public void getPlayerInfo(Context ctx, Response.Listener<ResSmartGame> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = "";
		try
		{
			// url() runs on the template before String.format, so the %s placeholder stays in the
			// kept path and the id is filled in after the host is replaced.
			httpUrl = String.format(url("https://api.service.example/spapi/smartgame/player/%s"), Utils.getDevicesUuidWithoutSim(ctx));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Logger.i("@@@@@ [getPlayerInfo] url : " + httpUrl);

		GsonRequest<ResSmartGame> request = new GsonRequest<ResSmartGame>(httpUrl, ResSmartGame.class, listener, errorListner);

		mNetworkManager.addRequest(request);
	}

	/**
	 * Creation is the only player call that sends the device id in the JSON body instead of in the
	 * path.
	 */
	public void createPlayer(Context ctx, String nickname, Response.Listener<ResSmartGame> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = url("https://api.service.example/spapi/smartgame/player");

		JSONObject json = new JSONObject();
		try
		{
			json.put("deviceId", Utils.getDevicesUuidWithoutSim(ctx));
			json.put("nickname", nickname);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// This GsonRequest constructor takes a JSONObject body instead of a params map.
		GsonRequest<ResSmartGame> request = new GsonRequest<ResSmartGame>(Method.POST, httpUrl, json, listener, errorListner, ResSmartGame.class);

		mNetworkManager.addRequest(request);
	}

	/**
	 * A PUT to the player's own path with only the new nickname in the body.
	 */
	public void updatePlayer(Context ctx, String nickname, Response.Listener<ResSmartGame> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = "";
		try
		{
			httpUrl = String.format(url("https://api.service.example/spapi/smartgame/player/%s"), Utils.getDevicesUuidWithoutSim(ctx));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		JSONObject json = new JSONObject();
		try
		{
			json.put("nickname", nickname);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		GsonRequest<ResSmartGame> request = new GsonRequest<ResSmartGame>(Method.PUT, httpUrl, json, listener, errorListner, ResSmartGame.class);

		mNetworkManager.addRequest(request);
	}

	/**
	 * Also a PUT carrying the nickname, but sent to the player's reset sub-path.
	 */
	public void resetPlayer(Context ctx, String nickname, Response.Listener<ResSmartGame> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = "";
		try
		{
			httpUrl = String.format(url("https://api.service.example/spapi/smartgame/player/%s/reset"), Utils.getDevicesUuidWithoutSim(ctx));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		JSONObject json = new JSONObject();
		try
		{
			json.put("nickname", nickname);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		GsonRequest<ResSmartGame> request = new GsonRequest<ResSmartGame>(Method.PUT, httpUrl, json, listener, errorListner, ResSmartGame.class);

		mNetworkManager.addRequest(request);
	}

	/**
	 * count and gameId are put as the Strings they arrive as, so they travel as JSON strings, not
	 * numbers. addCoin and subCoin differ only in the last path segment.
	 */
	public void addCoin(Context ctx, String count, String gameId, Response.Listener<ResSmartGame> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = "";
		try
		{
			httpUrl = String.format(url("https://api.service.example/spapi/smartgame/player/%s/addcoin"), Utils.getDevicesUuidWithoutSim(ctx));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		JSONObject json = new JSONObject();
		try
		{
			json.put("count", count);
			json.put("gameId", gameId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		GsonRequest<ResSmartGame> request = new GsonRequest<ResSmartGame>(Method.POST, httpUrl, json, listener, errorListner, ResSmartGame.class);

		mNetworkManager.addRequest(request);
	}

	public void subCoin(Context ctx, String count, String gameId, Response.Listener<ResSmartGame> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = "";
		try
		{
			httpUrl = String.format(url("https://api.service.example/spapi/smartgame/player/%s/subcoin"), Utils.getDevicesUuidWithoutSim(ctx));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		JSONObject json = new JSONObject();
		try
		{
			json.put("count", count);
			json.put("gameId", gameId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		GsonRequest<ResSmartGame> request = new GsonRequest<ResSmartGame>(Method.POST, httpUrl, json, listener, errorListner, ResSmartGame.class);

		mNetworkManager.addRequest(request);
	}

	/**
	 * Here the path carries gameId and the device id moves into the body, the reverse of the coin
	 * calls.
	 */
	public void recordGame(Context ctx, String gameId, String score, String coin, Response.Listener<ResSmartGame> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = "";
		try
		{
			httpUrl = String.format(url("https://api.service.example/spapi/smartgame/game/%s/recordgame"), gameId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Logger.i("@@@@@ [RemoteDataHelper] recordGame / gameId : " + gameId);
		Logger.i("@@@@@ [RemoteDataHelper] recordGame / score : " + score);
		Logger.i("@@@@@ [RemoteDataHelper] recordGame / gameCoin : " + coin);

		JSONObject json = new JSONObject();
		try
		{
			json.put("deviceId", Utils.getDevicesUuidWithoutSim(ctx));
			// playTime is the epoch time in milliseconds at the moment this request is built, not
			// a time supplied by the caller.
			json.put("playTime", System.currentTimeMillis());
			json.put("score", score);
			json.put("gameCoin", coin);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		GsonRequest<ResSmartGame> request = new GsonRequest<ResSmartGame>(Method.POST, httpUrl, json, listener, errorListner, ResSmartGame.class);

		mNetworkManager.addRequest(request);
	}

	/**
	 * Reads the top records for gameId and parses the reply into ResSmartGameTopRecord.
	 */
	public void topRecords(Context ctx, String gameId, Response.Listener<ResSmartGameTopRecord> listener, Response.ErrorListener errorListner)
	{
		String httpUrl = "";
		try
		{
			// The two %s values are filled in order: gameId into the path, then the device id into
			// the query, which url() keeps because it follows the path.
			httpUrl = String.format(url("https://api.service.example/spapi/smartgame/game/%s/toprecord?deviceId=%s"), gameId, Utils.getDevicesUuidWithoutSim(ctx));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Logger.i("topRecords / url : " + httpUrl);

		GsonRequest<ResSmartGameTopRecord> request = new GsonRequest<ResSmartGameTopRecord>(httpUrl, ResSmartGameTopRecord.class, listener, errorListner);

		mNetworkManager.addRequest(request);
	}
}
