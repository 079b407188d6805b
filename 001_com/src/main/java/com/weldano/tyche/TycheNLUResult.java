/*
 * Holds a result parsed from a JSON response with json-simple. parseResult first sets the error
 * code and message. It then takes the action, its meaning and the entity list from the first
 * nlu_nbest candidate of the first nlu_result entry. copyFrom duplicates another result into this
 * one. The entities field doubles as a status: null means nothing was parsed or parsing failed,
 * while an empty list means parsing succeeded but found no entities. jsonResult holds the raw text
 * only when that text was passed to the constructor.
 */
package com.weldano.tyche;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TycheNLUResult{

	public String jsonResult;
	public long error_code;
	public String error_message;
	public String action;
	public String action_meaning;
	public List<TycheNLUEntity> entities;

	/**
	 * Leaves entities null, which copyFrom treats as an unparsed result.
	 */
	public TycheNLUResult() {
		entities = null;
		action = null;
		action_meaning = null;
	}

	public TycheNLUResult(String js) {
		jsonResult = js;
		parseResult(js);
	}

	public void parseResult(String js){
		// A fresh list is made on each call. action and action_meaning are not reset, so a parse
		// that finds no candidate keeps their earlier values.
		entities = new ArrayList<TycheNLUEntity>();

		JSONParser parser = new JSONParser();
		JSONObject root, nluResult, bestCandidate, entity;
		JSONArray jArr, jArr1, jArr2;

		String id;
		Iterator<JSONObject> iterator, iterator1, iterator2;

		String text = null, type = null, type_kr = null, role = null;

		try {
			root = (JSONObject) parser.parse(js);
			JSONObject error_obj;

			// nested error object
			if((error_obj=(JSONObject)root.get("error")) != null) {			
				// json-simple parses whole numbers as Long. If code is missing, unboxing null
				// throws, the catch sets entities to null, and fields set before the throw keep
				// their values.
				error_code = (Long)error_obj.get("code");
				error_message = (String)error_obj.get("message");
			}
			else { // top-level error fields
				error_code = (Long)root.get("error_code");
				error_message = (String)root.get("error_message");
			}

			id = (String)root.get("id");
			jArr = (JSONArray)root.get("nlu_result");

			iterator=jArr.iterator();
			// Only the first nlu_result entry and its first nlu_nbest candidate are read; any
			// further candidates are ignored.
			if(iterator.hasNext()) {
				nluResult=iterator.next();
				jArr1=(JSONArray)nluResult.get("nlu_nbest");

				iterator1 = jArr1.iterator();
				if(iterator1.hasNext()){
					bestCandidate = iterator1.next();
					action = (String)bestCandidate.get("action");
					action_meaning = (String)bestCandidate.get("action_kr");

					jArr2 = (JSONArray)bestCandidate.get("entities");

					// A candidate with no entities array leaves the list empty rather than null.
					if(jArr2!=null){
						iterator2 = jArr2.iterator();
						while(iterator2.hasNext()){
							entity = iterator2.next();
							text = (String)entity.get("text");
							type = (String)entity.get("type");
							type_kr = (String)entity.get("type_kr");
							role = (String)entity.get("role");
							// type_kr goes in the third position, which copyFrom reads back as
							// type_meaning.
							entities.add(new TycheNLUEntity(text, type, type_kr, role));
						}
					}
				}
			}
		} catch(Exception e){
			Log.e("TycheNLUResult","JSON parsing exception",e);
			// Any failure, such as a missing nlu_result or a cast to the wrong type, marks the
			// result as unparsed.
			entities=null;
		}
	}

	public String getActionMeaning(){
		return action_meaning;
	}

	public void copyFrom(TycheNLUResult voiceNLUResult){
		// When the source's entities is null, this branch clears action, entities and jsonResult
		// but leaves the error fields and action_meaning unchanged.
		if(voiceNLUResult.entities != null){
			error_code = voiceNLUResult.error_code;
			error_message = voiceNLUResult.error_message;
			action = voiceNLUResult.action;
			action_meaning = voiceNLUResult.action_meaning;
			entities = new ArrayList<TycheNLUEntity>();
			for(TycheNLUEntity item:voiceNLUResult.entities){
				// Each entity is rebuilt from its four fields into a new list, so later changes to
				// the source's list do not reach this copy.
				entities.add(new TycheNLUEntity(item.text, item.type, item.type_meaning, item.role));
			}
			jsonResult = voiceNLUResult.jsonResult;
		}
		else {
			action = null;
			entities = null;
			jsonResult = null;
		}
	}

	/**
	 * Each row pairs an action code at index 0 with a Korean description at index 1.
	 */
	private String Action_meaning_table[][] = {
            {"ask.help", "도움말 요청"},
            {"request.voice_search", "음성 검색 요청"},
            {"set.volume.up", "볼륨 크게"},
            {"set.volume.down", "볼륨 작게"},
            {"set.volume.mute", "무음모드"},
            {"confirm.yes",	"긍정"},
            {"confirm.no",	"부정"},
            {"show.destination.recent", "최근목적지 리스트요청"},
            {"show.destination.favorite", "즐겨찾기 리스트요청"},
            {"set.destination.home", "집으로"},
            {"set.destination.workplace", "회사로"},
            {"zoom_in.map",	"지도 확대"},
            {"zoom_out.map",	"지도 축소"},
            {"change.map.to_express_mode", "고속도로 지도모드 변경"},
            {"change.map.mode",	"지도모드 순차변경"},
            {"change.map.to_normal_mode", "일반도로 지도모드 변경"},
            {"show.first_screen", "첫 화면"},
            {"show.last_screen", "마지막 화면"},
            {"show.next_screen", "다음 화면"},
            {"show.prev_screen", "이전 화면"},
            {"select.first_item", "첫번째"},
            {"select.second_item", "두번째"},
            {"select.third_item", "세번째"},
            {"select.forth_item", "네번째"},
            {"select.fifth_item", "다섯번째"},
            {"select.sixth_item", "여섯번째"},
            {"select.seventh_item",	"일곱번째"},
            {"select.eighth_item", "여덟번째"},
            {"select.ninth_item", "아홉번째"},
            {"select.tenth_item", "열번째"},
            {"select.last_item", "마지막 선택"},
            {"research.destination",	"목적지 재검색"},
            {"show.first_page", "첫번째 목록 페이지"},
            {"show.last_page", "마지막 목록 페이지"},
            {"show.next_page", "다음 목록 페이지"},
            {"show.prev_page", "이전 목록 페이지"},
            {"turn_on.blackbox", "블랙박스 켜기"},
            {"turn_off.blackbox", "블랙박스 끄기"},
            {"start.guide",	"경로안내 시작"},
            {"research.route",	"경로 재탐색"},
            {"cancel.route", "경로안내 취소"},
            {"terminate.tmap", "T map 종료"},
            {"accept.call", "통화 수신"},
            {"reject.call", "통화 거절"},
            {"launch.public_traffic_app",	"대중교통앱 실행"},
            {"ask.info.traffic_status", "교통정보 요청"},
            {"ask.info.route", "상세경로 요청"},
            {"search.route", "경로 검색"},
            {"show.destination", "지도 표시"},
            {"set.destination", "목적지 설정"},
            {"ask.info.poi", "상세정보 요청"},
            {"set.stopby", "경유지 설정"},
            {"search.public_traffic.bus", "버스 검색"},
            {"ask.info.public_traffic.bus", "버스운행정보 요청"},
            {"search.public_traffic.bus_stop", "버스정류장 검색"},
            {"set.destination.bus_stop", "버스정류장 목적지설정"},
            {"ask.info.public_traffic.bus_stop", "버스정류장 상세정보 요청"},
            {"searchl.public_traffic.subway", "역 검색"},
            {"set.destination.subway_stop", "역 목적지 설정"},
            {"ask.info.subway_stop",	"역 상세정보 요청"},
            {"ask.info.distance", "남은거리 문의"},
            {"ask.info.left_time", "남은시간 문의"}
    };

}
