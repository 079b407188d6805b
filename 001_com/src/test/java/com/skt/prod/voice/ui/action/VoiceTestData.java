package com.skt.prod.voice.ui.action;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.server.AuthServer;
import com.skt.prod.voice.server.CardServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;

/** Builds understood commands as the NLU engine hands them over. */
public class VoiceTestData {
	private static AuthServer sAuth;
	private static CardServer sCard;

	/**
	 * One card server for all tests: the card manager is a process-wide singleton that reads the
	 * card host setting once, so every test talks to the same server. It trusts the tokens of its
	 * auth server (see agree).
	 */
	public static synchronized CardServer cardServer() throws IOException {
		if (sCard == null) {
			sAuth = new AuthServer();
			sCard = new CardServer(sAuth);
			System.setProperty("aicloud.card.host", sCard.host());
			System.setProperty("aicloud.card.port", String.valueOf(sCard.port()));
		}
		return sCard;
	}

	/** The device agrees at the card server's auth server, as after the terms screen; returns the token issued. */
	public static String agree(String deviceId) throws IOException {
		return agree(sAuth, deviceId);
	}

	public static String agree(AuthServer auth, String deviceId) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(auth.url() + "/AuthServer/createAuth").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("deviceId=" + deviceId).getBytes("UTF-8"));
		c.getInputStream().close();
		return auth.token(deviceId);
	}

	/** The content of a card server's command 21: one n-best entry with its entities. */
	public static String nluContent(String text, String action, String... typeText) {
		StringBuilder entities = new StringBuilder();
		for (int i = 0; i < typeText.length; i += 2) {
			if (i > 0) entities.append(',');
			entities.append("{\"type\":\"").append(typeText[i]).append("\",\"text\":\"").append(typeText[i + 1]).append("\"}");
		}
		return "{\"request\":{\"requestId\":\"r1\"},\"command\":{\"commandInfo\":"
				+ "{\"engine\":[{\"code\":\"nlu\",\"error\":{\"code\":\"0\"},\"result\":{\"text\":\"" + text + "\"},"
				+ "\"nlu_nbest\":[{\"action\":\"" + action + "\",\"entities\":[" + entities + "]}]}]}}}";
	}

	public static ResultNLU command(String action, String... typeText) {
		ResultNLU result = new ResultNLU();
		result.setAction(action);
		ArrayList<ResultNLU.Entities> list = new ArrayList<ResultNLU.Entities>();
		for (int i = 0; i < typeText.length; i += 2) {
			ResultNLU.Entities e = new ResultNLU.Entities();
			e.type = typeText[i];
			e.text = typeText[i + 1];
			list.add(e);
		}
		result.setEntityList(list);
		return result;
	}

	/** An app in the launcher's list, with its label. */
	public static void addLauncherApp(Application app, String pkg, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

}
