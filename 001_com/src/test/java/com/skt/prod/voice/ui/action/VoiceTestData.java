package com.skt.prod.voice.ui.action;

import com.skt.prod.voice.engine.data.ResultNLU;

import java.util.ArrayList;

/** Builds understood commands as the NLU engine hands them over. */
public class VoiceTestData {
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
}
