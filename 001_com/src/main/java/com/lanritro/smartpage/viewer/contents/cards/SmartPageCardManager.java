/*
 * Builds the card boxes shown on the smart page from two data sources. Context cards (weather,
 * anniversaries, schedule, missed calls) come from a ContextDataCollection, and content cards come
 * from a ContentsDataCollection. Each request* method raises the SmartPageState transaction count
 * by the number of listener results it expects, and each listener lowers it after rebuilding its
 * list and posting a handler message (what 0 for context, 1 for content). The view then calls
 * makeCardListForAll, makeCardListForContext or makeCardListForContent, which merge the two lists
 * into cardList. In cardList the first mContextCount entries are context boxes and the rest are
 * content boxes.
 */
package com.lanritro.smartpage.viewer.contents.cards;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.data.collection.ContentsDataCollection;
import com.lanritro.smartpage.dataframework.data.collection.ContextDataCollection;
import com.lanritro.smartpage.dataframework.data.listener.IContentsDataResultListener;
import com.lanritro.smartpage.dataframework.data.listener.IContextDataResultListener;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.model.Anniversary;
import com.lanritro.smartpage.dataframework.model.BasicCard;
import com.lanritro.smartpage.dataframework.model.MissedCall;
import com.lanritro.smartpage.dataframework.model.NextEvent;
import com.lanritro.smartpage.dataframework.model.Weather;
import com.lanritro.smartpage.dataframework.model.WeatherAlert;
import com.lanritro.smartpage.dataframework.model.WeatherChanged;
import com.lanritro.smartpage.dataframework.model.WeatherDust;
import com.lanritro.smartpage.dataframework.model.WeatherForecast;
import com.lanritro.smartpage.dataframework.model.box.CTSBXT;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsBox;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplate;
import com.lanritro.smartpage.dataframework.util.NetworkStatusUtil;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.SmartPageView;
import com.lanritro.smartpage.viewer.common.SmartPageState;
import com.lanritro.smartpage.viewer.common.ViewerConstants;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.contents.card.CardBox;
import com.lanritro.smartpage.viewer.contents.card.CardPool;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.contents.card.body.AbsNateNewsTypeCard;
import com.lanritro.smartpage.viewer.contents.card.body.ContentType1Card;
import com.lanritro.smartpage.viewer.contents.card.body.ContentType2Card;
import com.lanritro.smartpage.viewer.contents.card.body.ContentType3Card;
import com.lanritro.smartpage.viewer.contents.card.body.ContentType4Card;
import com.lanritro.smartpage.viewer.contents.card.body.ContentType5Card;
import com.lanritro.smartpage.viewer.contents.card.body.FortuneCard;
import com.lanritro.smartpage.viewer.contents.card.body.GameCard;
import com.lanritro.smartpage.viewer.contents.card.body.NateNewsType1Card;
import com.lanritro.smartpage.viewer.contents.card.body.NateNewsType2Card;
import com.lanritro.smartpage.viewer.contents.card.body.NateNewsType3Card;
import com.lanritro.smartpage.viewer.contents.card.body.NewsType1Card;
import com.lanritro.smartpage.viewer.contents.card.body.NewsType2Card;
import com.lanritro.smartpage.viewer.contents.card.body.NewsType3Card;
import com.lanritro.smartpage.viewer.contents.card.header.AnniversaryCard;
import com.lanritro.smartpage.viewer.contents.card.header.DefaultCard;
import com.lanritro.smartpage.viewer.contents.card.header.DefaultTextCard;
import com.lanritro.smartpage.viewer.contents.card.header.ExtendViewCard;
import com.lanritro.smartpage.viewer.contents.card.header.MissedCallCard;
import com.lanritro.smartpage.viewer.contents.card.header.ScheduleCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherChangeCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherDustCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherForecastCard;
import com.lanritro.smartpage.viewer.contents.card.header.WeatherSpecialCard;

import java.util.ArrayList;
import java.util.Calendar;

public class SmartPageCardManager {
	/**
	 * View the cards call back into and the source of the Context; release() sets it to null.
	 */
	private SmartPageView smartPageOperator;
	/**
	 * Content boxes built from the last content result; clearContentData empties it before each
	 * rebuild.
	 */
	private ArrayList<CardBox> contentCardList;
	/**
	 * Flat list of the cards that refreshData walks; only NewsType1Card and the NateNewsType cards
	 * are added to it.
	 */
	private ArrayList<Card> contentCards; 
	/**
	 * Static, so it is shared by every instance; assigned only when a successful result has at
	 * least one content item.
	 */
	public static ContentsDataCollection mContentResult;
	private Context context;
	/**
	 * Merged list handed to the view: context boxes at indices 0 to mContextCount-1, then content
	 * boxes.
	 */
	private ArrayList<CardBox> cardList;
	private Handler handler;

	/**
	 * True only after the last content result produced cards from data; every error or empty
	 * result sets it false.
	 */
	public boolean mNetworkingStatus = false;

	/**
	 * Static and shared like mContentResult; the context listener assigns it even when the result
	 * is null.
	 */
	public static ContextDataCollection mContextResult;
	private ArrayList<CardBox> contextCardList;
	/**
	 * Number of context boxes makeContext placed at the head of cardList; makeCardListForContext
	 * and makeCardListForContent use it to tell the two regions apart.
	 */
	public int mContextCount = 0;


	private CardPool cardPool;
	private CardFactory cardBoxFactory;
	private SPDataFramework dataFramework;

	/**
	 * Expand-toggle box, created lazily by getExtendViewCard and appended as the last context box
	 * when there is more than one.
	 */
	public CardBox mExtendViewCard = null;
	public boolean isUseContentList = false;

	/**
	 * Created lazily by getDefaultContextText and reused; makeCardListForContext skips releasing
	 * boxes of its card type.
	 */
	public CardBox mContextTextCard = null;
	public boolean isFirst = false;

	/**
	 * The card pool and the factory both take the view's context, while the data framework
	 * singleton is fetched with the application context.
	 */
	public SmartPageCardManager(SmartPageView smartPageOperator, Handler handler) {
		this.smartPageOperator = smartPageOperator;
		this.context = this.smartPageOperator.getContext();
		cardPool = new CardPool(context);
		cardBoxFactory = new CardFactory(smartPageOperator, cardPool);
		this.handler = handler;
		this.dataFramework = SPDataFramework.getInstance(context.getApplicationContext());
		contextCardList = new ArrayList<CardBox>();
		contentCardList = new ArrayList<CardBox>();
		contentCards = new ArrayList<Card>();

		cardList = new ArrayList<CardBox>();
	}

	public void setSmartPageOperator(SmartPageView smartPageOperator) {
		this.smartPageOperator = smartPageOperator;
	}

	public ArrayList<CardBox> getContextCardList() {
		return contextCardList;
	}
	public ArrayList<CardBox> getContentCardList() {
		return contentCardList;
	}

	/**
	 * Raises the counter by one because only the context listener will answer; that listener
	 * lowers it again in onResult.
	 */
	public void requestContextData() {
		SmartPageState.INSTANCE.increaseDataUpdatingTransCount(1);
		dataFramework.requestContextData(contextResultListener);
		this.smartPageOperator.updateAirLogDau();
	}
	public void requestContentData() {
		SmartPageState.INSTANCE.increaseDataUpdatingTransCount(1);

		dataFramework.requestContentsData(contentsResultListener);
	}

	public void requestData() {
		// Two listeners are passed, so two decrements are expected, one from each onResult.
		SmartPageState.INSTANCE.increaseDataUpdatingTransCount(2);

		dataFramework.refreshAllData(contextResultListener, contentsResultListener);
	}

	public void requestDataWithCache() {
		SmartPageState.INSTANCE.increaseDataUpdatingTransCount(1);

		// Only the contents listener is passed, so only one decrement is expected.
		dataFramework.refreshAllData(null, contentsResultListener);
	}

	/**
	 * Uses the basic card from the last context result if there is one; otherwise it builds a
	 * local one from the framework's date and message. It returns a new box holding a single
	 * DefaultCard.
	 */
	public CardBox getContextDefaultCard() {
		BasicCard basicCard;
		CardBox cardBox = new CardBox(context);

		if(mContextResult != null && mContextResult.getBasicCard() != null){
			basicCard = mContextResult.getBasicCard();
		}else{
			basicCard = new BasicCard();
			basicCard.setmFullDate(dataFramework.getBasicCardDate());
			basicCard.setmMessage(dataFramework.getLocalBasicCardMsg());
		}

		DefaultCard card = new DefaultCard(context);
		card.setSmartPageOperator(smartPageOperator);
		card.setSPDataFramework(dataFramework);
		card.setCardType(ViewerConstants.CARD_CONTEXT_DEFAULT_TYPE);
		card.setData(basicCard);
		card.setView();
		cardBox.addCard(card);

		return cardBox;
	}

	/**
	 * With isDeviceType true, the error kind comes from device state: no mobile or wifi plus
	 * airplane mode gives NETWORK_AIRMODE, no mobile or wifi without airplane mode gives
	 * NETWORK_DISCONNECT, and a live connection gives NETWORK_ERROR. With false, errorType is
	 * passed through unchanged.
	 */
	public CardBox getNetworkExceptionCardBox(boolean isDeviceType, int errorType){
		if(isDeviceType){
			if(!NetworkStatusUtil.use3GnWifi(this.context)){
				if(NetworkStatusUtil.isAirplaneMode(this.context)){
					return cardBoxFactory.getNextworkExceptionCardBox(ViewerConstants.NETWORK_AIRMODE);
				}else{
					return cardBoxFactory.getNextworkExceptionCardBox(ViewerConstants.NETWORK_DISCONNECT);
				}
			}else{
				return cardBoxFactory.getNextworkExceptionCardBox(ViewerConstants.NETWORK_ERROR);		
			}
		}else{
			return cardBoxFactory.getNextworkExceptionCardBox(errorType);
		}

	}

	/**
	 * Appends one box per item of mContentResult without clearing contentCardList first, so
	 * callers clear it beforehand, as the contents listener does. mContentResult must be non-null.
	 */
	public void makeContentCardList() {
		CardBox cardBox = null;
		Card card = null;

		CTSBXT data = null;

		for(int i = 0; i < mContentResult.getContents().size(); i++) {
			data = mContentResult.getContents().get(i);

			cardBox = new CardBox(context);

			// The three type codes in this chain each give a title plus exactly one news card.
			// Only the first of them is registered in contentCards for refreshData.
			if(data.getType().equals("CTSBXT0006")) {
				cardBox.setTitleCard(data.getIconImageUrl(), data.getTitle());

				card = new NewsType1Card(context);
				card.setSmartPageOperator(smartPageOperator);
				card.setData(data);
				card.setCardType(ViewerConstants.CARD_NEWS_TYPE1);

				cardBox.addCard(card);
				contentCards.add(card);

				card = null;

			} else if(data.getType().equals("CTSBXT0007")) {
				cardBox.setTitleCard(data.getIconImageUrl(), data.getTitle());

				card = new NewsType2Card(context);
				card.setSmartPageOperator(smartPageOperator);
				card.setData(data);
				card.setCardType(ViewerConstants.CARD_NEWS_TYPE2);

				cardBox.addCard(card);

				card = null;

			} else if(data.getType().equals("CTSBXT0008")) {
				cardBox.setTitleCard(data.getIconImageUrl(), data.getTitle());

				card = new NewsType3Card(context);
				card.setSmartPageOperator(smartPageOperator);
				card.setData(data);
				card.setCardType(ViewerConstants.CARD_NEWS_TYPE3);

				cardBox.addCard(card);

				card = null;

			} else {
				// Any other type code is cast to ContentsBox, which yields one body card per
				// template; a non-ContentsBox item here would throw ClassCastException.
				ContentsBox dataContents = (ContentsBox)data;

				cardBox.setTitleCard(dataContents.getIconImageUrl(), dataContents.getTitle());

				// Each template picks a card class by its contents type. Data, type, box id and
				// title are filled in after the chain, and only for templates that produced a
				// card.
				for(ContentsTemplate tem  : dataContents.getContentsTemplate()) {
					if(tem.getContentsType().equals("CTSBXT0005")) {
						card = new ContentType1Card(context);
						card.setSmartPageOperator(smartPageOperator);
						card.setCardType(ViewerConstants.CARD_CONTENT_TYPE1);
					} else if(tem.getContentsType().equals("CTSBXT0001")) {
						card = new ContentType2Card(context);
						card.setSmartPageOperator(smartPageOperator);
						card.setCardType(ViewerConstants.CARD_CONTENT_TYPE2);
					} else if(tem.getContentsType().equals("CTSBXT0002")) {
						card = new ContentType3Card(context);
						card.setSmartPageOperator(smartPageOperator);
						card.setCardType(ViewerConstants.CARD_CONTENT_TYPE3);
					} else if(tem.getContentsType().equals("CTSBXT0003")) {
						card = new ContentType4Card(context);
						card.setSmartPageOperator(smartPageOperator);
						card.setCardType(ViewerConstants.CARD_CONTENT_TYPE4);
					} else if(tem.getContentsType().equals("CTSBXT0004")) {
						card = new ContentType5Card(context);
						card.setSmartPageOperator(smartPageOperator);
						card.setCardType(ViewerConstants.CARD_CONTENT_TYPE5);
					} else if(tem.getContentsType().equals("CTSBXT0009")) {
						card = new GameCard(context);
						card.setSmartPageOperator(smartPageOperator);
						card.setCardType(ViewerConstants.CARD_CONTENT_GAME);
						((GameCard)card).setSPDataFramework(dataFramework);
						((GameCard)card).setCardBox(cardBox);
					} else if(tem.getContentsType().equals("CTSBXT0010")) {
						card = new FortuneCard(context);
						card.setSmartPageOperator(smartPageOperator);
						card.setCardType(ViewerConstants.CARD_CONTENT_FORTUNE);
						((FortuneCard)card).setTitle(dataContents.getIconImageUrl(), dataContents.getTitle());
					} else if(tem.getContentsType().equals("NEWRAN0001")) {

						// The news templates need a minimum item count: 5 for NEWRAN0001, 4 for
						// NEWRAN0003 and 5 for NEWRAN0002. For example, NEWRAN0003 with 3 items
						// sets card to null and adds nothing to the box.
						if(tem.getContentsList() != null && tem.getContentsList().size() >= 5) {
							card = new NateNewsType1Card(context);
							card.setSmartPageOperator(smartPageOperator);
							card.setCardType(ViewerConstants.CARD_CONTENT_NATENEWS_TYPE1);

							((NateNewsType1Card)card).setCardBox(cardBox);
							contentCards.add(card);
						} else {
							card = null;
						}
					} else if(tem.getContentsType().equals("NEWRAN0003")) {

						if(tem.getContentsList() != null && tem.getContentsList().size() >= 4) {
							card = new NateNewsType2Card(context);
							card.setSmartPageOperator(smartPageOperator);
							card.setCardType(ViewerConstants.CARD_CONTENT_NATENEWS_TYPE2);

							((NateNewsType2Card)card).setCardBox(cardBox);
							contentCards.add(card);
						} else {
							card = null;
						}

					} else if(tem.getContentsType().equals("NEWRAN0002")) {
						if(tem.getContentsList() != null && tem.getContentsList().size() >= 5) {
							card = new NateNewsType3Card(context);
							card.setSmartPageOperator(smartPageOperator);
							card.setCardType(ViewerConstants.CARD_CONTENT_NATENEWS_TYPE3);

							((NateNewsType3Card)card).setCardBox(cardBox);
							contentCards.add(card);
						} else {
							card = null;
						}
					} else {
						// Unknown template types produce no card and are skipped without error.
						card = null;
					}
					if(card != null) {
						card.setData(tem.getContentsList());
						card.setmBoxType(tem.getContentsType());
						card.setmBoxId(dataContents.getId());
						card.setmBoxTitle(dataContents.getTitle());

						// Only the NateNews family receives the box's news id.
						if(card instanceof AbsNateNewsTypeCard)
							((AbsNateNewsTypeCard) card).setNewsId(dataContents.getNewsID());

						cardBox.addCard(card);
						// card is reset so a later template that matches nothing cannot re-add
						// this card.
						card = null;
					}
				}
			}

			// A box is kept only when its card list holds more than one entry; smaller boxes are
			// dropped.
			if(cardBox != null && cardBox.getCardList().size() > 1) {
				contentCardList.add(cardBox);
			}
		}

		if(contentCardList != null && contentCardList.size() > 0) {
			// The last card of the last kept box gets extra bottom padding so the end of the list
			// has spacing.
			Card tempCard = contentCardList.get(contentCardList.size() -1).getCard(contentCardList.get(contentCardList.size() -1).getCardList().size()-1);
			tempCard.setLastCardBottomPadding(tempCard.getView());
		}

		// If no box survived, a single network error box is added so the content area is never
		// empty.
		if(contentCardList.size() == 0) {
			contentCardList.add(getNetworkExceptionCardBox(false, ViewerConstants.NETWORK_ERROR));
		}

	}

	/**
	 * Box order is weather alerts, morning anniversaries, forecast, schedules, missed calls, dust,
	 * weather change, afternoon anniversaries, then the factory's extra cards. Each item gets its
	 * own box.
	 */
	public void makeContextCardList() {
		// Stops header animations and empties the list but does not release the cards. It also
		// creates the extend-view box if none exists yet.
		clearContextData();

		CardBox cardBox = null;

		if(mContextResult != null) {

			// The hour is read once here, so both anniversary blocks test the same time.
			Calendar currentDate = Calendar.getInstance();

			Weather contextWeatherInfo = mContextResult.getWeather();
			if (contextWeatherInfo != null) {
				if (contextWeatherInfo.getmWeatherAlertList() != null ) {
					for (WeatherAlert alert : contextWeatherInfo.getmWeatherAlertList()) {
						cardBox = new CardBox(context);

						WeatherSpecialCard card = new WeatherSpecialCard(context);
						card.setSmartPageOperator(smartPageOperator);
						card.setSPDataFramework(dataFramework);
						card.setCardType(ViewerConstants.CARD_CONTEXT_WEATHER_SPECIAL_TYPE);
						card.setData(alert);
						card.setView();
						cardBox.addCard(card);

						contextCardList.add(cardBox);

					}
				}
			}


			if(mContextResult.getAnniversaryList() != null) {
				// HOUR_OF_DAY runs from 0 to 23, so exactly one of the two anniversary blocks
				// runs. At 09:00 anniversaries lead the list after the alerts; at 14:00 they
				// follow the weather change card.
				if(currentDate.get(Calendar.HOUR_OF_DAY) >= 0 && currentDate.get(Calendar.HOUR_OF_DAY) < 12) {
					for(Anniversary anniversary : mContextResult.getAnniversaryList()) {

						cardBox = new CardBox(context);

						AnniversaryCard card = new AnniversaryCard(context);
						card.setSmartPageOperator(smartPageOperator);
						card.setCardType(ViewerConstants.CARD_CONTEXT_ANNIVERSARY_TYPE);
						card.setData(anniversary);

						card.setView();

						cardBox.addCard(card);

						contextCardList.add(cardBox);
					}
				}
			}
			if(contextWeatherInfo != null) {
				if(contextWeatherInfo.getmWeatherForecast() != null) {
					cardBox = new CardBox(context);
					WeatherForecast weatherForecast = contextWeatherInfo.getmWeatherForecast();

					WeatherForecastCard card = new WeatherForecastCard(context);
					card.setSmartPageOperator(smartPageOperator);
					card.setSPDataFramework(dataFramework);
					card.setCardType(ViewerConstants.CARD_CONTEXT_WEATHER_FORECAST_TYPE);
					card.setData(weatherForecast);
					card.setView();

					cardBox.addCard(card);

					contextCardList.add(cardBox);

				}
			}
			if(mContextResult.getNextEventList() != null) {
				for(NextEvent nextEvent : mContextResult.getNextEventList()) {
					cardBox = new CardBox(context);

					ScheduleCard card = new ScheduleCard(context);
					card.setSmartPageOperator(smartPageOperator);
					card.setSPDataFramework(dataFramework);
					card.setCardType(ViewerConstants.CARD_CONTEXT_SCHEDULE_TYPE);
					card.setData(nextEvent);
					card.setView();

					cardBox.addCard(card);

					contextCardList.add(cardBox);
				}
			}

			if(mContextResult.getMissedCallList() != null) {
				for(MissedCall missedCall : mContextResult.getMissedCallList()) {
					cardBox = new CardBox(context);

					MissedCallCard card = new MissedCallCard(context);
					card.setSmartPageOperator(smartPageOperator);
					card.setCardType(ViewerConstants.CARD_CONTEXT_MISSEDCALL_TYPE);
					card.setData(missedCall);
					card.setView();

					cardBox.addCard(card);

					contextCardList.add(cardBox);
				}
			}

			if(contextWeatherInfo != null) {
				if(contextWeatherInfo.getmWeatherDust() != null) {
					cardBox = new CardBox(context);
					WeatherDust weatherDust = contextWeatherInfo.getmWeatherDust();

					WeatherDustCard card = new WeatherDustCard(context);
					card.setSmartPageOperator(smartPageOperator);
					card.setSPDataFramework(dataFramework);
					card.setCardType(ViewerConstants.CARD_CONTEXT_WEATHER_DUST_TYPE);
					card.setData(weatherDust);
					card.setView();

					cardBox.addCard(card);

					contextCardList.add(cardBox);
				}
			}

			if(contextWeatherInfo != null) {
				if(contextWeatherInfo.getmWeatherChanged() != null){
					cardBox = new CardBox(context);
					final WeatherChanged weatherChanged = contextWeatherInfo.getmWeatherChanged();

					WeatherChangeCard card = new WeatherChangeCard(context);
					card.setSmartPageOperator(smartPageOperator);
					card.setSPDataFramework(dataFramework);
					card.setCardType(ViewerConstants.CARD_CONTEXT_WEATHER_CHANGE_TYPE);

					card.setData(weatherChanged);

					card.setView();

					cardBox.addCard(card);

					contextCardList.add(cardBox);
				}
			}

			if(mContextResult.getAnniversaryList() != null) {
				if(currentDate.get(Calendar.HOUR_OF_DAY) >= 12 && currentDate.get(Calendar.HOUR_OF_DAY) < 24) {
					for(Anniversary anniversary : mContextResult.getAnniversaryList()) {

						cardBox = new CardBox(context);

						AnniversaryCard card = new AnniversaryCard(context);
						card.setSmartPageOperator(smartPageOperator);
						card.setCardType(ViewerConstants.CARD_CONTEXT_ANNIVERSARY_TYPE);
						card.setData(anniversary);

						card.setView();

						cardBox.addCard(card);

						contextCardList.add(cardBox);
					}
				}
			}

			// The factory's extra cards are appended only when a context result exists.
			createDummyData();

		}

		// Without any data, one default card is shown so the context area is never empty.
		if(contextCardList.size() == 0) {
			CardBox box = getContextDefaultCard();
			contextCardList.add(box);
		}

		// The toggle is added only when there are at least two boxes. mExtendViewCard is non-null
		// here because clearContextData at the top called getExtendViewCard, and the view it hid
		// is made visible again.
		if(contextCardList.size() > 1) {
			mExtendViewCard.getCard(0).getView().setVisibility(View.VISIBLE);
			contextCardList.add(mExtendViewCard);
		}

		// what 0 tells the handler that the context list is ready.
		sendRefreshMessage(0);
	}
	/**
	 * Targets 0 and 1 set what; any other target leaves what at the default of 0 that
	 * obtainMessage gives a fresh message, so it acts like 0.
	 */
	public void sendRefreshMessage(int target) {
		Message msg = handler.obtainMessage();

		if(target == 0) {
			msg.what = 0;
		} else if(1 == target) {
			msg.what = 1;
		}

		handler.sendMessage(msg);

	}

	/**
	 * Only the first card of each context box is checked, and only a HeaderCard is told to stop
	 * animating.
	 */
	public void animationStop() {
		for(CardBox cardBox : contextCardList) {
			if(cardBox.getCardList() != null && cardBox.getCardList().size() > 0) {
				if(cardBox.getCard(0) instanceof HeaderCard) {
					((HeaderCard)cardBox.getCard(0)).animationStop();
				}
			}
		}
	}

	public void createDummyData() {
		Card card = null;
		// getContextData is fetched again on every pass; each card it returns is wrapped in its
		// own new box.
		for(int index = 0; index < cardBoxFactory.getContextData().size(); index++) {
			CardBox cardBox = new CardBox(context);

			card = cardBoxFactory.getContextData().get(index);
			cardBox.addCard(card);

			contextCardList.add(cardBox);

		}
	}

	public void clearContextData() {
		if(contextCardList != null) {
			animationStop();

			contextCardList.clear();

			// getExtendViewCard always returns a box whose first card is an ExtendViewCard, so the
			// cast holds. The icon is reset to the open drawable and the toggle is hidden until
			// makeContextCardList shows it again.
			if(getExtendViewCard() != null){
				((ExtendViewCard)getExtendViewCard().getCard(0)).getIconView().setBackgroundResource(R.drawable.bt_open);
				getExtendViewCard().getCard(0).getView().setVisibility(View.GONE);
			}


		}

	}

	/**
	 * Releases every card of every content box, then empties both content lists; the boxes
	 * themselves are not released here.
	 */
	public void clearContentData() {

		if(contentCardList != null) {
			releaseCard(contentCardList);
			contentCardList.clear();
		}

		if(contentCards != null) {
			contentCards.clear();
		}

	}

	/**
	 * Asks each card registered in contentCards during makeContentCardList to reload its data.
	 */
	public void refreshData(){
		if(contentCards != null && contentCards.size() > 0) {
			for(Card card : contentCards) {
				if(card != null) {
					card.refreshData();
				}
			}
		}
	}

	/**
	 * Rebuilds cardList from scratch: context boxes are inserted at the head with fade-in alpha,
	 * and content boxes follow.
	 */
	public ArrayList<CardBox> makeCardListForAll() {
		cardListClear();

		makeContext(true);

		makeContent();
		return cardList;
	}



	/**
	 * Gives every card of every content box 15dp left and right padding while keeping its top and
	 * bottom padding, then appends the box after the context region. Boxes with a null card list
	 * are skipped.
	 */
	public void makeContent() {
		if(contentCardList != null && contentCardList.size() > 0) {
			for(int index = 0; index < contentCardList.size(); index++) {

				CardBox cardBox = contentCardList.get(index);

				if(cardBox.getCardList() != null) {
					for(int cardindex = 0; cardindex < cardBox.getCardList().size(); cardindex++) {
						cardBox.getCard(cardindex).getView().setPadding(Utils.getPxFromDp(context, R.dimen.dp15), cardBox.getCard(cardindex).getView().getPaddingTop(), Utils.getPxFromDp(context, R.dimen.dp15), cardBox.getCard(cardindex).getView().getPaddingBottom());
					}
					cardList.add(cardBox);
				}
			}
		}

	}

	/**
	 * The first box is inserted at index 0. On SDK 19 and later its padding is first reset to a
	 * 24dp top (which also zeroes the bottom), and then 10dp sides are applied. Its height is
	 * 144/120dp when more boxes follow and 154/130dp when it is alone.
	 */
	public void makeContext(boolean isAniamtion) {
		if(contextCardList != null) {
			// Counted before any insertion, so it is the number of head entries the
			// makeCardListFor methods later strip.
			mContextCount = contextCardList.size();
			if(contextCardList.size() > 0) {
				CardBox box = contextCardList.get(0);
				if(box.getCardList() != null && box.getCardList().size() != 0) {
					if(android.os.Build.VERSION.SDK_INT >= 19){  
						box.getCard(0).getView().setPadding(0, Utils.getPxFromDp(context, R.dimen.dp24), 0, 0);  
					}  

					box.getCard(0).getView().setPadding(Utils.getPxFromDp(context, R.dimen.dp10), box.getCard(0).getView().getPaddingTop(), Utils.getPxFromDp(context, R.dimen.dp10), box.getCard(0).getView().getPaddingBottom());

					if(isAniamtion) {
						// Alpha 0 leaves the first card invisible until the view animates it in.
						box.getCard(0).getView().setAlpha(0);
					}

					cardList.add(0, box);
					if(contextCardList.size() > 1) {
						RelativeLayout.LayoutParams params;
						if(android.os.Build.VERSION.SDK_INT >= 19){  
							params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(context, R.dimen.dp144));
						} else {
							params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(context, R.dimen.dp120));
						}
						box.getCard(0).getView().setLayoutParams(params);
						for(int index = 1; index < contextCardList.size(); index++) {
							// The last context box, which is the toggle when makeContextCardList
							// appended one, is shown with a fixed 10dp-high LinearLayout height.
							if(contextCardList.size() - 1 == index) {
								CardBox cardBox = contextCardList.get(index);
								if(cardBox != null && cardBox.getCardList() != null && cardBox.getCardList().size() != 0) {
									LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(context, R.dimen.dp10));
									cardBox.getCard(0).getView().setVisibility(View.VISIBLE);
									cardBox.getCard(0).getView().setLayoutParams(lparams);
									cardList.add(index, cardBox);
								}
							} else {
								CardBox cardBox = contextCardList.get(index);
								if(cardBox != null && cardBox.getCardList() != null && cardBox.getCardList().size() != 0) {
									// Middle boxes start collapsed at zero height and fully
									// transparent, ready for the toggle to expand them. The box at
									// index 1 gets a 30dp top padding and later ones 20dp.
									cardBox.getCard(0).getView().setAlpha(0);
									RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
									cardBox.getCard(0).getView().setLayoutParams(params1);

									if(index == 1){
										cardBox.getCard(0).getView().setPadding(Utils.getPxFromDp(context, R.dimen.dp10), Utils.getPxFromDp(context, R.dimen.dp30), Utils.getPxFromDp(context, R.dimen.dp10), cardBox.getCard(0).getView().getPaddingBottom());
									} else{
										cardBox.getCard(0).getView().setPadding(Utils.getPxFromDp(context, R.dimen.dp10), Utils.getPxFromDp(context, R.dimen.dp20), Utils.getPxFromDp(context, R.dimen.dp10), cardBox.getCard(0).getView().getPaddingBottom());
									}

									// Inserting at index keeps context boxes in their original
									// order ahead of content boxes; for example, with 4 context
									// boxes the toggle ends at index 3.
									cardList.add(index, cardBox);
								}
							}
						}
					} else {

						RelativeLayout.LayoutParams params;
						if(android.os.Build.VERSION.SDK_INT >= 19){  
							params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(context, R.dimen.dp154));
						} else {
							params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(context, R.dimen.dp130));
						}
						box.getCard(0).getView().setLayoutParams(params);

						box.getCard(0).getView().setPadding(Utils.getPxFromDp(context, R.dimen.dp10), box.getCard(0).getView().getPaddingTop(), Utils.getPxFromDp(context, R.dimen.dp10), box.getCard(0).getView().getPaddingBottom());

					}
				}

			}

		}

	}

	/**
	 * Creates the box on first use and adds an initially hidden ExtendViewCard whenever the box
	 * has no cards, so repeated calls return the same box and card.
	 */
	public CardBox getExtendViewCard() {
		if(mExtendViewCard == null) {
			mExtendViewCard = new CardBox(context);
		}

		if(mExtendViewCard.getCardList() == null || mExtendViewCard.getCardList().size() < 1) {
			ExtendViewCard card = new ExtendViewCard(context);
			card.setCardType(ViewerConstants.CARD_CONTEXT_EXTENDVIEW_TYPE);
			card.getView().setVisibility(View.GONE);
			mExtendViewCard.addCard(card);
		}

		return mExtendViewCard;

	}


	/**
	 * Removes and releases everything after the context region, then appends fresh content boxes.
	 * For example, with mContextCount 3 and 7 entries, index 3 is removed four times, leaving the
	 * 3 context boxes.
	 */
	public ArrayList<CardBox> makeCardListForContent() {
		if(cardList != null) {
			if(cardList.size()  > 0) {
				int contextCount = mContextCount;
				int totalCount = cardList.size();

				for(int i = contextCount; i < totalCount; i++) {
					// The index stays at contextCount because every removal shifts the next
					// content box down into that slot.
					CardBox cardBox = cardList.get(contextCount);
					cardBox.release();
					cardList.remove(contextCount);
				}
			}
		} else {
			cardList = new ArrayList<CardBox>();
		}

		makeContent();

		return cardList;
	}
	/**
	 * Removes the first mContextCount entries from the head, releasing each one except the reused
	 * extend-view and default-text boxes. makeContext then inserts the new context boxes at index
	 * 0 ahead of the untouched content boxes.
	 */
	public ArrayList<CardBox> makeCardListForContext(boolean isAnimation) {
		if(cardList != null) {
			if(cardList.size()  > 0) {
				int contextCount = mContextCount;

				for(int i = 0; i < contextCount; i++) {
					CardBox cardBox = cardList.get(0);

					if(cardBox.getCardList() != null && cardBox.getCardList().size() > 0){
						if(cardBox.getCard(0).getCardType() == ViewerConstants.CARD_CONTEXT_EXTENDVIEW_TYPE || cardBox.getCard(0).getCardType() == ViewerConstants.CARD_CONTEXT_DEFAULTTEXT_TYPE){
							// extend view and default text cards are reused, so they are not released
						}else {
							cardBox.release();
						}

					}else{
						cardBox.release();
					}

					cardList.remove(0);
				}
			}
		} else {
			cardList = new ArrayList<CardBox>();
		}

		makeContext(isAnimation);

		return cardList;
	}

	public void addContentCardList(CardBox cardBox){
		contentCardList.add(cardBox);
	}


	/**
	 * Stops header animations on the context region, then resets the count and empties cardList
	 * without releasing any box.
	 */
	public void cardListClear() {

		if(mContextCount != 0 && cardList != null && cardList.size() > 0) {

			for(int index = 0; index < mContextCount; index++) {
				CardBox cardBox = cardList.get(index);
				if(cardBox.getCardList() != null && cardBox.getCardList().size() > 0) {
					if(cardBox.getCard(0) instanceof HeaderCard) {
						((HeaderCard)cardBox.getCard(0)).animationStop();
					}
				}

			}
		}

		mContextCount = 0;

		cardList.clear();

	}


	public ArrayList<CardBox> getCardList() {
		return cardList;
	}

	/**
	 * Lazily creates a reused box holding one DefaultTextCard; nothing in this class adds it to a
	 * list.
	 */
	public CardBox getDefaultContextText(){
		if(mContextTextCard == null)
			mContextTextCard = new CardBox(context);

		if(mContextTextCard.getCardList() == null || mContextTextCard.getCardList().size() < 1){
			DefaultTextCard textCard = new DefaultTextCard(context);
			textCard.setSPDataFramework(dataFramework);
			textCard.setCardType(ViewerConstants.CARD_CONTEXT_DEFAULTTEXT_TYPE);
			mContextTextCard.addCard(textCard);
		}

		return mContextTextCard;
	}

	public void addContextCardList(CardBox cardBox){
		contextCardList.add(cardBox);
	}

	/**
	 * Only drops the view reference; cards and lists are left as they are.
	 */
	public void release() {
		smartPageOperator = null;
	}

	/**
	 * Releases each card in each box but leaves the list and boxes in place, so the caller clears
	 * the list afterward.
	 */
	public void releaseCard(ArrayList<CardBox> cardList) {

		if(cardList != null && cardList.size() > 0) {
			CardBox cardBox = null;
			for(int i = 0; i < cardList.size(); i++) {
				cardBox = cardList.get(i);
				if(cardBox != null) {
					if(cardBox.getCardList() != null && cardBox.getCardList().size() > 0) {

						for(int index = 0; index < cardBox.getCardList().size(); index++) {
							cardBox.getCard(index).release();
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the result even when it is null (makeContextCardList then falls back to the default
	 * card), rebuilds, and lowers the transaction counter.
	 */
	private IContextDataResultListener contextResultListener = new IContextDataResultListener() {

		@Override
		public void onResult(ContextDataCollection contextResult) {
			mContextResult = contextResult;
			makeContextCardList();
			SmartPageState.INSTANCE.decreaseDataUpdatingTransCount();
		}

	};

	/**
	 * Old content is cleared first, so each result fully replaces the previous list. Every outcome
	 * except a successful non-empty result ends with a single network error box and
	 * mNetworkingStatus false.
	 */
	private IContentsDataResultListener contentsResultListener = new IContentsDataResultListener() {

		@Override
		public void onResult(ContentsDataCollection contentsResult, int status) {
			clearContentData();
			if(status == Define.ResultStatus.SUCCEED) {
				if(contentsResult != null && contentsResult.getContents() != null && contentsResult.getContents().size() != 0) {
					mContentResult = contentsResult;
					makeContentCardList();
					mNetworkingStatus = true;
				} else {
					contentCardList.add(getNetworkExceptionCardBox(false, ViewerConstants.NETWORK_ERROR));
					mNetworkingStatus = false;
				}
			} else if(status == Define.ResultStatus.NETWORK_ERROR) {
				contentCardList.add(getNetworkExceptionCardBox(false, ViewerConstants.NETWORK_ERROR));
				mNetworkingStatus = false;

			} else if(status == Define.ResultStatus.TIMEOUT) {

				contentCardList.add(getNetworkExceptionCardBox(false, ViewerConstants.NETWORK_ERROR));
				mNetworkingStatus = false;

			} else {

				contentCardList.add(getNetworkExceptionCardBox(false, ViewerConstants.NETWORK_ERROR));
				mNetworkingStatus = false;

			}

			// what 1 tells the handler the content list changed; the counter is lowered only after
			// the message is posted.
			sendRefreshMessage(1);

			SmartPageState.INSTANCE.decreaseDataUpdatingTransCount();
		}
	};
}
