/*
 * Builds the viewer's cards and content boxes from data bundled with the app and from hard-coded
 * values. getContextData() walks the list returned by getContextTypeList() and creates the
 * matching header card for each type. It fills each card with a model that getContextData(Context,
 * int) builds from a string-array resource, and calls setView() last. The other methods map a card
 * type to a title string or a drawable, wrap an error code in a one-card box, or assemble three
 * fixed news boxes of thirty items each.
 */
package com.lanritro.smartpage.viewer.contents.cards;

import android.content.Context;

import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.model.Anniversary;
import com.lanritro.smartpage.dataframework.model.BasicCard;
import com.lanritro.smartpage.dataframework.model.MissedCall;
import com.lanritro.smartpage.dataframework.model.NextEvent;
import com.lanritro.smartpage.dataframework.model.WeatherAlert;
import com.lanritro.smartpage.dataframework.model.WeatherChanged;
import com.lanritro.smartpage.dataframework.model.WeatherDust;
import com.lanritro.smartpage.dataframework.model.WeatherForecast;
import com.lanritro.smartpage.dataframework.model.box.CTSBXT;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsBox;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplate;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItem;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItemExternalLink;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.SmartPageView;
import com.lanritro.smartpage.viewer.common.SmartPageState;
import com.lanritro.smartpage.viewer.common.ViewerConstants;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.contents.card.CardBox;
import com.lanritro.smartpage.viewer.contents.card.CardPool;
import com.lanritro.smartpage.viewer.contents.card.body.NetworkExceptionCard;
import com.lanritro.smartpage.viewer.contents.card.header.AnniversaryCard;
import com.lanritro.smartpage.viewer.contents.card.header.DefaultCard;
import com.lanritro.smartpage.viewer.contents.card.header.MissedCallCard;
import com.lanritro.smartpage.viewer.contents.card.header.ScheduleCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherChangeCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherDustCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherForecastCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherSpecialCard;

import java.util.ArrayList;

public class CardFactory {

	protected CardPool cardPool;
	protected Context context;

	/**
	 * View passed to every card through setSmartPageOperator(); the factory also takes its Context
	 * from it.
	 */
	private SmartPageView pageOperator;

	/**
	 * getContentTypeList() returns a local list with the same name and leaves this field as it is.
	 */
	public ArrayList<String> mAvailableContentTypeList;
	/**
	 * Replaced on every getContextData() call with the list from getContextTypeList(), so it holds
	 * the type list of the last build.
	 */
	public ArrayList<Integer> mAvailableContextTypeList;

	/**
	 * The context comes from the operator view, so operator must not be null, and every card is
	 * built with that view's context.
	 */
	public CardFactory(final SmartPageView operator, CardPool cardPool) {
		this.cardPool = cardPool;
		this.pageOperator = operator;
		this.context = operator.getContext();
	}

	/**
	 * Produces one card per entry in getContextTypeList(), keeping that order. Every branch sets
	 * the operator, the type and the data before setView(). The default, weather-special, dust,
	 * change, schedule and forecast branches also attach the shared data framework, while the
	 * missed-call and anniversary branches do not.
	 */
	public ArrayList<Card> getContextData() {
		mAvailableContextTypeList = getContextTypeList();
		ArrayList<Card> cardList = new ArrayList<Card>();
		for (int i = 0; i < mAvailableContextTypeList.size(); i++) {
			if (ViewerConstants.CARD_CONTEXT_DEFAULT_TYPE == mAvailableContextTypeList.get(i)) {
				DefaultCard card = new DefaultCard(context);
				card.setSmartPageOperator(pageOperator);
				// The framework instance is looked up with the application context, not the view
				// context.
				card.setSPDataFramework(SPDataFramework.getInstance(context.getApplicationContext()));
				card.setCardType(ViewerConstants.CARD_CONTEXT_DEFAULT_TYPE);
				card.setData(getContextData(context, ViewerConstants.CARD_CONTEXT_DEFAULT_TYPE));
				card.setView();
				cardList.add(card);
			} else if (ViewerConstants.CARD_CONTEXT_MISSEDCALL_TYPE == mAvailableContextTypeList.get(i)) {
				MissedCallCard card = new MissedCallCard(context);
				card.setSmartPageOperator(pageOperator);
				card.setCardType(ViewerConstants.CARD_CONTEXT_MISSEDCALL_TYPE);
				card.setData(getContextData(context, ViewerConstants.CARD_CONTEXT_MISSEDCALL_TYPE));
				card.setView();
				cardList.add(card);
			} else if (ViewerConstants.CARD_CONTEXT_WEATHER_SPECIAL_TYPE == mAvailableContextTypeList.get(i)) {
				WeatherSpecialCard card = new WeatherSpecialCard(context);
				card.setSmartPageOperator(pageOperator);
				card.setSPDataFramework(SPDataFramework.getInstance(context.getApplicationContext()));
				card.setCardType(ViewerConstants.CARD_CONTEXT_WEATHER_SPECIAL_TYPE);
				card.setData(getContextData(context, ViewerConstants.CARD_CONTEXT_WEATHER_SPECIAL_TYPE));
				card.setView();
				cardList.add(card);
			} else if (ViewerConstants.CARD_CONTEXT_ANNIVERSARY_TYPE == mAvailableContextTypeList.get(i)) {
				AnniversaryCard card = new AnniversaryCard(context);
				card.setSmartPageOperator(pageOperator);
				card.setCardType(ViewerConstants.CARD_CONTEXT_ANNIVERSARY_TYPE);
				card.setData(getContextData(context, ViewerConstants.CARD_CONTEXT_ANNIVERSARY_TYPE));
				card.setView();
				cardList.add(card);
			} else if (ViewerConstants.CARD_CONTEXT_WEATHER_DUST_TYPE == mAvailableContextTypeList.get(i)) {
				WeatherDustCard card = new WeatherDustCard(context);
				card.setSmartPageOperator(pageOperator);
				card.setSPDataFramework(SPDataFramework.getInstance(context.getApplicationContext()));
				card.setCardType(ViewerConstants.CARD_CONTEXT_WEATHER_DUST_TYPE);
				card.setData(getContextData(context, ViewerConstants.CARD_CONTEXT_WEATHER_DUST_TYPE));
				card.setView();
				cardList.add(card);
			} else if (ViewerConstants.CARD_CONTEXT_WEATHER_CHANGE_TYPE == mAvailableContextTypeList.get(i)) {
				WeatherChangeCard card = new WeatherChangeCard(context);
				card.setSmartPageOperator(pageOperator);
				card.setCardType(ViewerConstants.CARD_CONTEXT_WEATHER_CHANGE_TYPE);
				card.setSPDataFramework(SPDataFramework.getInstance(context.getApplicationContext()));
				card.setData(getContextData(context, ViewerConstants.CARD_CONTEXT_WEATHER_CHANGE_TYPE));
				card.setView();
				cardList.add(card);
			} else if (ViewerConstants.CARD_CONTEXT_SCHEDULE_TYPE == mAvailableContextTypeList.get(i)) {
				ScheduleCard card = new ScheduleCard(context);
				card.setSmartPageOperator(pageOperator);
				card.setCardType(ViewerConstants.CARD_CONTEXT_SCHEDULE_TYPE);
				card.setData(getContextData(context, ViewerConstants.CARD_CONTEXT_SCHEDULE_TYPE));
				// Here the framework is attached after setData(), unlike the weather branches, but
				// it still comes before setView().
				card.setSPDataFramework(SPDataFramework.getInstance(context.getApplicationContext()));
				card.setView();
				cardList.add(card);
			} else if (ViewerConstants.CARD_CONTEXT_WEATHER_FORECAST_TYPE == mAvailableContextTypeList.get(i)) {
				WeatherForecastCard card = new WeatherForecastCard(context);
				card.setSmartPageOperator(pageOperator);
				card.setCardType(ViewerConstants.CARD_CONTEXT_WEATHER_FORECAST_TYPE);
				card.setSPDataFramework(SPDataFramework.getInstance(context.getApplicationContext()));
				card.setData(getContextData(context, ViewerConstants.CARD_CONTEXT_WEATHER_FORECAST_TYPE));
				card.setView();
				cardList.add(card);
			} else {

				// Any unrecognised type falls back to a DefaultCard with default data. Unlike the
				// explicit default branch, this one attaches no data framework.
				DefaultCard card = new DefaultCard(context);
				card.setSmartPageOperator(pageOperator);
				card.setCardType(ViewerConstants.CARD_CONTEXT_DEFAULT_TYPE);
				card.setData(getContextData(context, ViewerConstants.CARD_CONTEXT_DEFAULT_TYPE));
				card.setView();
				cardList.add(card);
			}

		}

		return cardList;
	}

	/**
	 * Resolves the title by resource name through Utils.getString. Content types 1 to 5 map to
	 * news_title_type4 to type8, shifted by three after the three news types. Only news type 1
	 * appends the current wallpaper brightness, giving "<title> , Brightness = <value>". Unknown
	 * types get the type 1 title without that suffix.
	 */
	public String getDummyCardTitle(int cardType) {
		if (ViewerConstants.CARD_NEWS_TYPE1 == cardType) {
			return Utils.getString(context, "news_title_type1") + " , Brightness = "
					+ SmartPageState.INSTANCE.getWallpaperBrightness();
		} else if (ViewerConstants.CARD_NEWS_TYPE2 == cardType) {
			return Utils.getString(context, "news_title_type2");
		} else if (ViewerConstants.CARD_NEWS_TYPE3 == cardType) {
			return Utils.getString(context, "news_title_type3");
		} else if (ViewerConstants.CARD_CONTENT_TYPE1 == cardType) {
			return Utils.getString(context, "news_title_type4");
		} else if (ViewerConstants.CARD_CONTENT_TYPE2 == cardType) {
			return Utils.getString(context, "news_title_type5");
		} else if (ViewerConstants.CARD_CONTENT_TYPE3 == cardType) {
			return Utils.getString(context, "news_title_type6");
		} else if (ViewerConstants.CARD_CONTENT_TYPE4 == cardType) {
			return Utils.getString(context, "news_title_type7");
		} else if (ViewerConstants.CARD_CONTENT_TYPE5 == cardType) {
			return Utils.getString(context, "news_title_type8");
		} else {
			return Utils.getString(context, "news_title_type1");
		}
	}

	/**
	 * Drawable for each card type, in the same order as getDummyCardTitle(). Content types 4 and 5
	 * share icon_humor, and unknown types fall back to icon_news, as news type 1 does.
	 */
	public int getDummyCardTitleImg(int cardType) {
		if (ViewerConstants.CARD_NEWS_TYPE1 == cardType) {
			return R.drawable.icon_news;
		} else if (ViewerConstants.CARD_NEWS_TYPE2 == cardType) {
			return R.drawable.icon_photo;
		} else if (ViewerConstants.CARD_NEWS_TYPE3 == cardType) {
			return R.drawable.icon_tv;
		} else if (ViewerConstants.CARD_CONTENT_TYPE1 == cardType) {
			return R.drawable.icon_star;
		} else if (ViewerConstants.CARD_CONTENT_TYPE2 == cardType) {
			return R.drawable.icon_king;
		} else if (ViewerConstants.CARD_CONTENT_TYPE3 == cardType) {
			return R.drawable.icon_video;
		} else if (ViewerConstants.CARD_CONTENT_TYPE4 == cardType) {
			return R.drawable.icon_humor;
		} else if (ViewerConstants.CARD_CONTENT_TYPE5 == cardType) {
			 return R.drawable.icon_humor;
		 } else {
			return R.drawable.icon_news;
		}
	}

	/**
	 * Returns a new empty list on each call. The local variable shadows the field, so the field is
	 * not written.
	 */
	public ArrayList<String> getContentTypeList() {
		ArrayList<String> mAvailableContentTypeList = new ArrayList<String>();

		return mAvailableContentTypeList;
	}

	/**
	 * Returns a new empty list on each call, and getContextData() iterates over it. The local
	 * variable shadows the field, which getContextData() assigns itself.
	 */
	public ArrayList<Integer> getContextTypeList() {
		ArrayList<Integer> mAvailableContextTypeList = new ArrayList<Integer>();

		return mAvailableContextTypeList;
	}

	/**
	 * Builds the sample model for a card type by reading fixed positions of a string-array
	 * resource. Each array needs at least as many entries as its branch reads, or an
	 * ArrayIndexOutOfBoundsException follows: default 4, missed call 3, weather special 6,
	 * anniversary 3, dust 6, change 5, schedule 2, forecast 5. Weather icon codes are fixed
	 * strings, not resource values. The card that receives the returned Object in setData() must
	 * accept the model class its type selects here.
	 */
	public Object getContextData(Context context, int cardType) {
		Object obj = null;

		if (ViewerConstants.CARD_CONTEXT_DEFAULT_TYPE == cardType) {
			String[] mDefaultList = context.getResources().getStringArray(R.array.card_context_default_data);
			BasicCard model = new BasicCard();

			model.setmFullDate(mDefaultList[0]);
			model.setmMessage(mDefaultList[1]);
			model.setmLocation(mDefaultList[2]);
			model.setmTemperature(mDefaultList[3]);
			model.setmWeatherIconCode("Clear");

			obj = model;
		} else if (ViewerConstants.CARD_CONTEXT_MISSEDCALL_TYPE == cardType) {
			String[] mMissedcallList = context.getResources().getStringArray(R.array.card_context_missedcall_data);
			MissedCall model = new MissedCall();

			model.setmTitle(mMissedcallList[0]);
			model.setmPhoneNum(mMissedcallList[1]);
			model.setmTime(mMissedcallList[2]);

			obj = model;
		} else if (ViewerConstants.CARD_CONTEXT_WEATHER_SPECIAL_TYPE == cardType) {
			String[] mWeatherSpecialList = context.getResources().getStringArray(R.array.card_context_weather_special_data);
			WeatherAlert model = new WeatherAlert();

			model.setmSimpleLocation(mWeatherSpecialList[0]);
			model.setmMessage(mWeatherSpecialList[1]);
			model.setmValue(mWeatherSpecialList[2]);
			model.setmTemperature(mWeatherSpecialList[3]);
			model.setmRainfallProb(mWeatherSpecialList[4]);
			model.setmDust(mWeatherSpecialList[5]);
			model.setmCurrentIconCode("Clear");

			obj = model;
		} else if (ViewerConstants.CARD_CONTEXT_ANNIVERSARY_TYPE == cardType) {
			// Indices 0 to 2 of the anniversary array become the title, the subtitle and the phone
			// number.
			String[] mIncomingCallList = context.getResources().getStringArray(R.array.card_context_anniversary_data);
			Anniversary model = new Anniversary();

			model.setmTitle(mIncomingCallList[0]);
			model.setmSubTitle(mIncomingCallList[1]);
			model.setmPhoneNum(mIncomingCallList[2]);

			obj = model;
		} else if (ViewerConstants.CARD_CONTEXT_WEATHER_DUST_TYPE == cardType) {
			String[] mWeatherDustList = context.getResources().getStringArray(R.array.card_context_weather_dust_data);
			WeatherDust model = new WeatherDust();

			model.setmSimpleLocation(mWeatherDustList[0]);
			model.setmMessage(mWeatherDustList[1]);
			model.setmValue(mWeatherDustList[2]);
			model.setmTemperature(mWeatherDustList[3]);
			model.setmRainfallProb(mWeatherDustList[4]);
			model.setmDust(mWeatherDustList[5]);
			model.setmCurrentIconCode("Clear");

			obj = model;
		} else if (ViewerConstants.CARD_CONTEXT_WEATHER_CHANGE_TYPE == cardType) {
			String[] mWeatherChangeList = context.getResources().getStringArray(R.array.card_context_weather_change_data);
			WeatherChanged model = new WeatherChanged();

			model.setmSimpleLocation(mWeatherChangeList[0]);
			model.setmMessage(mWeatherChangeList[1]);
			model.setmTemperature(mWeatherChangeList[2]);
			model.setmRainfallProb(mWeatherChangeList[3]);
			model.setmDust(mWeatherChangeList[4]);
			model.setmCurrentIconCode("Clear");
			// The current, changed and general icon codes all get the same fixed value.
			model.setmChangedIconCode("Clear");
			model.setmIconCode("Clear");
			obj = model;
		} else if (ViewerConstants.CARD_CONTEXT_SCHEDULE_TYPE == cardType) {
			String[] mWeatherNextEventList = context.getResources().getStringArray(R.array.card_context_shedule_data);
			NextEvent model = new NextEvent();

			model.setTitle(mWeatherNextEventList[0]);
			model.setDescroption(mWeatherNextEventList[1]);
			// The start date is a fixed long, not a value from the resource array.
			model.setStartDate(65L);

			obj = model;
		} else if (ViewerConstants.CARD_CONTEXT_WEATHER_FORECAST_TYPE == cardType) {
			String[] mWeatherForecastList = context.getResources().getStringArray(R.array.card_context_weather_forecast_data);
			WeatherForecast model = new WeatherForecast();

			model.setmSimpleLocation(mWeatherForecastList[0]);
			model.setmMessage(mWeatherForecastList[1]);
			model.setmTemperature(mWeatherForecastList[2]);
			model.setmRainfallProb(mWeatherForecastList[3]);
			model.setmDust(mWeatherForecastList[4]);
			model.setmCurrentIconCode("Clear");
			model.setmIconCode("Rain");

			obj = model;
		} else { // default
			String[] mDefaultList = context.getResources().getStringArray(R.array.card_context_default_data);
			BasicCard model = new BasicCard();

			model.setmFullDate(mDefaultList[0]);
			model.setmMessage(mDefaultList[1]);
			model.setmLocation(mDefaultList[2]);
			model.setmTemperature(mDefaultList[3]);
			model.setmWeatherIconCode("Clear");

			obj = model;
		}

		return obj;
	}

	/**
	 * Wraps one NetworkExceptionCard holding the error code in a new CardBox. The card gets its
	 * data, then its view, and only then is added to the box. Unlike the context cards, it gets no
	 * operator and no card type.
	 */
	public CardBox getNextworkExceptionCardBox(int errorCode) {
		CardBox box = new CardBox(context);

		NetworkExceptionCard card = new NetworkExceptionCard(context);
		card.setData(errorCode);
		card.setView();

		box.addCard(card);
		return box;
	}

	/**
	 * Returns three boxes in a fixed order, one per news code. Each is a ContentsBox, which must
	 * be assignable to CTSBXT for the list to accept it.
	 */
	public ArrayList<CTSBXT> getCTSBXTListForNateNews() {

		ArrayList<CTSBXT> ctsbxtList = new ArrayList<CTSBXT>();
		ctsbxtList.add(getContentsBoxForNateNews("NEWRAN0001"));
		ctsbxtList.add(getContentsBoxForNateNews("NEWRAN0002"));
		ctsbxtList.add(getContentsBoxForNateNews("NEWRAN0003"));

		return ctsbxtList;
	}

	/**
	 * Builds a box with one template holding 30 items. All three codes share the same icon, id,
	 * item title and link. They differ in the box title and in whether items get a thumbnail. Any
	 * other code returns a ContentsBox with nothing set. A null code throws NullPointerException
	 * from the string switch.
	 */
	public ContentsBox getContentsBoxForNateNews(String contentsType) {

		ContentsBox newBox = new ContentsBox();

		switch (contentsType) {

		case "NEWRAN0001":
			newBox.setIconImageUrl("http://cdn.example/smartpage/icon/icon_game.png");
			newBox.setTitle("시사 뉴스");
			newBox.setId("246");

			ArrayList<ContentsTemplate> contentsTemplateList = new ArrayList<ContentsTemplate>();

			ContentsTemplate contentsTemplate = new ContentsTemplate();

			contentsTemplate.setContentsType("NEWRAN0001");

			ArrayList<ContentsTemplateItem> contentsList = new ArrayList<ContentsTemplateItem>();

			// The loop bound fixes the count at 30 items, and item i gets the prefix i + 1, so
			// titles run from "1. " to "30. ".
			for (int i = 0; i < 30; i++) {
				ContentsTemplateItem item = new ContentsTemplateItem();

				item.setTitle((i + 1) + ". 현대차 \'엔진결함\' 제보자, 해고 이어 형사처벌 위기(종합)");

				// app/web switching
				item.setIsApp("n");

				ContentsTemplateItemExternalLink link = new ContentsTemplateItemExternalLink();
				link.setContentsURL("http://news.nate.com/view/20170425n09090?mid=n1006");

				item.setExternalLink(link);

				contentsList.add(item);
			}

			contentsTemplate.setContentsList(contentsList);

			contentsTemplateList.add(contentsTemplate);
			newBox.setContentsTemplate(contentsTemplateList);

			break;

		// Same as the first case except for the box title, the template's content type and a
		// thumbnail on every item.
		case "NEWRAN0002":
			newBox.setIconImageUrl("http://cdn.example/smartpage/icon/icon_game.png");
			newBox.setTitle("스포츠 뉴스");
			newBox.setId("246");

			ArrayList<ContentsTemplate> contentsTemplateList2 = new ArrayList<ContentsTemplate>();

			ContentsTemplate contentsTemplate2 = new ContentsTemplate();

			contentsTemplate2.setContentsType("NEWRAN0002");

			ArrayList<ContentsTemplateItem> contentsList2 = new ArrayList<ContentsTemplateItem>();

			for (int i = 0; i < 30; i++) {
				ContentsTemplateItem item = new ContentsTemplateItem();

				item.setTitle((i + 1) + ". 현대차 \'엔진결함\' 제보자, 해고 이어 형사처벌 위기(종합)");

				// app/web switching
				item.setIsApp("n");

				ContentsTemplateItemExternalLink link = new ContentsTemplateItemExternalLink();
				link.setContentsURL("http://news.nate.com/view/20170425n09090?mid=n1006");

				item.setExternalLink(link);

				item.setThumbnailUrl("http://thumbnews.nateimg.co.kr/view610/http://news.nateimg.co.kr/orgImg/yt/2017/04/25/AKR20170424131451061_02_i.jpg");
				contentsList2.add(item);
			}

			contentsTemplate2.setContentsList(contentsList2);

			contentsTemplateList2.add(contentsTemplate2);
			newBox.setContentsTemplate(contentsTemplateList2);

			break;

		// Identical to the second case apart from the box title and the content type.
		case "NEWRAN0003":
			newBox.setIconImageUrl("http://cdn.example/smartpage/icon/icon_game.png");
			newBox.setTitle("연예 뉴스");
			newBox.setId("246");

			ArrayList<ContentsTemplate> contentsTemplateList3 = new ArrayList<ContentsTemplate>();

			ContentsTemplate contentsTemplate3 = new ContentsTemplate();

			contentsTemplate3.setContentsType("NEWRAN0003");

			ArrayList<ContentsTemplateItem> contentsList3 = new ArrayList<ContentsTemplateItem>();

			for (int i = 0; i < 30; i++) {
				ContentsTemplateItem item = new ContentsTemplateItem();

				item.setTitle((i + 1) + ". 현대차 \'엔진결함\' 제보자, 해고 이어 형사처벌 위기(종합)");

				// app/web switching
				item.setIsApp("n");

				ContentsTemplateItemExternalLink link = new ContentsTemplateItemExternalLink();
				link.setContentsURL("http://news.nate.com/view/20170425n09090?mid=n1006");

				item.setExternalLink(link);

				item.setThumbnailUrl("http://thumbnews.nateimg.co.kr/view610/http://news.nateimg.co.kr/orgImg/yt/2017/04/25/AKR20170424131451061_02_i.jpg");
				contentsList3.add(item);
			}

			contentsTemplate3.setContentsList(contentsList3);

			contentsTemplateList3.add(contentsTemplate3);
			newBox.setContentsTemplate(contentsTemplateList3);

			break;

		// Unrecognised codes leave the box empty.
		default:
			break;
		}

		return newBox;
	}

}
