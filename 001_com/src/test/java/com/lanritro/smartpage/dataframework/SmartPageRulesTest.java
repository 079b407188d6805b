/*
 * Unit checks of small framework rules that need no local server: URL rewriting through a system
 * property, the remaining-time text, the missed-call message code for each call count, and XML
 * binding of the news ranking. tearDown clears the property and the singletons so that neither
 * carries into another test.
 */
package com.lanritro.smartpage.dataframework;

import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;
import com.lanritro.smartpage.dataframework.manager.PolicyMaker;
import com.lanritro.smartpage.dataframework.network.RemoteDataHelper;
import com.lanritro.smartpage.dataframework.network.response.ResNewNateNews;
import com.lanritro.smartpage.dataframework.util.GsonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmartPageRulesTest {
	@After
	public void tearDown() {
		System.clearProperty(RemoteDataHelper.SERVER_PROPERTY);
		InstantSingletonManager.getInstane().clearAll();
	}

	@Test
	public void serverSettingReplacesOnlySchemeAndHost() {
		// Without the property the URL comes back unchanged, including its format placeholders.
		String literal = "https://api.service.example/spapi/smartgame/game/%s/toprecord?deviceId=%s";
		assertEquals(literal, RemoteDataHelper.url(literal));
		System.setProperty(RemoteDataHelper.SERVER_PROPERTY, "http://127.0.0.1:8080");
		// With the property set, the scheme and host are swapped, while the path, the query and
		// the %s placeholders stay as they were.
		assertEquals("http://127.0.0.1:8080/spapi/smartgame/game/%s/toprecord?deviceId=%s", RemoteDataHelper.url(literal));
		// A URL on a different host has its scheme and host replaced the same way.
		assertEquals("http://127.0.0.1:8080/Api/Launcher/RankXml?cate=spo", RemoteDataHelper.url("https://m.news.nate.com/Api/Launcher/RankXml?cate=spo"));
	}

	@Test
	public void remainingTimeTextLeavesOutZeroUnits() {
		SPDataFramework framework = SPDataFramework.getInstance(RuntimeEnvironment.getApplication());
		long minute = 60 * 1000;
		// 150 minutes splits into 2 hours and 30 minutes. A zero unit is left out, so 60 minutes
		// gives just "1 hour", and a count of one takes the singular form.
		assertEquals("2 hours 30 minutes", framework.getTimeTextFormat(150 * minute));
		assertEquals("1 hour", framework.getTimeTextFormat(60 * minute));
		assertEquals("1 minute", framework.getTimeTextFormat(minute));
		// Zero time gives an empty string rather than "0 minutes".
		assertEquals("", framework.getTimeTextFormat(0));
	}

	@Test
	public void missedCallMessageFollowsTheCallCount() {
		// Zero calls give an empty code instead of a message code.
		assertEquals("", PolicyMaker.getMissedCallMsgCode(0));
		assertEquals("CONMIS0001", PolicyMaker.getMissedCallMsgCode(1));
		assertEquals("CONMIS0002", PolicyMaker.getMissedCallMsgCode(3));
		assertEquals("CONMIS0003", PolicyMaker.getMissedCallMsgCode(4));
		assertEquals("CONMIS0004", PolicyMaker.getMissedCallMsgCode(7));
	}

	@Test
	public void rankingXmlBindsItsNewsList() throws Exception {
		// Two news items under news_list: the first title holds an escaped ampersand and the
		// second item has an empty image_url.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rank><result_code>1</result_code><result_message>OK</result_message>"
				+ "<news_list><news><rank>1</rank><title>A &amp; B</title><url>http://n/1</url><image_url>http://i/1</image_url></news>"
				+ "<news><rank>2</rank><title>C</title><url>http://n/2</url><image_url></image_url></news></news_list></rank>";
		ResNewNateNews news = GsonUtil.getGsonXml().fromXml(xml, ResNewNateNews.class);
		assertEquals(1, news.getResult_code());
		assertEquals(2, news.getNews_list().size());
		// The &amp; entity is decoded to '&' when the title is bound.
		assertEquals("A & B", news.getNews_list().get(0).getTitle());
		assertEquals("http://n/2", news.getNews_list().get(1).getUrl());
	}
}
