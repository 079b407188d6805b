/*
 * Builds a paged background from scheme XML: a liveback element that holds an optional flick
 * trigger and a transition whose background children each become a Page. loadScheme walks the
 * parser one event at a time and checks each child against its parent on schemeStack. It hands
 * each background subtree to a Page's own loader. Between events, loading can be cancelled through
 * LivebackManager.isLoaderStopped. At the end of the document it records whether there is more
 * than one page and resets to the first.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;
import com.prinedex.theme.sskin.liveback.effect.Effect;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MultiPageDrawer extends PageDrawer {

	public MultiPageDrawer(Context context) {
		super(context);
		mLivebackType = "page";
	}
	
	@Override
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage themePackage, 
			LivebackManager.LoaderStatus loaderStatus) {
		
		// Seeded with the tag the parser is on when called; that tag must be liveback for trigger
		// and transition to be accepted.
		ArrayList<String> schemeStack = new ArrayList<String>();
		
		String tagName = parser.getName();
		DebugInfo.logScheme("[MultiPageDrawer.loadScheme]<" + tagName + ">");
		schemeStack.add(tagName);

		try {
			while (true) {
				
				// Checked before each event, so a stopped loader abandons the parse with false.
				if(LivebackManager.isLoaderStopped(this, loaderStatus)) {
					return false;
				}
				
				int eventType = parser.getEventType();
				tagName = parser.getName();
	
				if( eventType == XmlPullParser.START_TAG ) {
					
					String parentTag = schemeStack.get(schemeStack.size() - 1);
					if (tagName.equals("trigger")) {
						/*
						 * trigger.type
						 */
						if (!parentTag.equals("liveback")) {
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}

						// Only type "flick" is allowed; interval is accepted and ignored, and any
						// other attribute fails.
						int CNT = parser.getAttributeCount();
						for (int i = 0; i < CNT; i++) {
							String attribute = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							
							if (attribute.equals("type")) {
								if (!val.equals("flick")) {
									return Scheme.schemeFail("invalid attribute value", parser.getLineNumber());
								}
							} else if ( attribute.equals("interval") ) {
								// ignore
							} else {
								return Scheme.schemeFail("unknown attribute " + attribute,
										parser.getLineNumber());
							}
						}
							

						DebugInfo.logScheme("[MultiPageDrawer.loadScheme]<" + tagName + ">");
						schemeStack.add(tagName);
					
					} else if (tagName.equals("transition")) {
						if (!parentTag.equals("liveback")) { // liveback only
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}

						// The element takes exactly one attribute, type, whose value must appear
						// in Scheme.PROPERTY_TRANSITION_TYPE_VALUE; a second transition element
						// replaces the first one's effect.
						if (parser.getAttributeCount() != 1) {
							return Scheme.schemeFail("incorrect attribute count", parser.getLineNumber());
						}

						String attribute = parser.getAttributeName(0);

						if (!attribute.equals("type")) {
							return Scheme.schemeFail("unknown attribute" + attribute, parser.getLineNumber());
						}
						
						String val = parser.getAttributeValue(0);
						boolean isGood = false;

						for (int i = 0; i < Scheme.PROPERTY_TRANSITION_TYPE_VALUE.length; i++) {
							if (val.equals(Scheme.PROPERTY_TRANSITION_TYPE_VALUE[i])) {
								isGood = true;
							    break;
							}
						}

						if (!isGood) {
							return Scheme.schemeFail("unknown attribute value " + val, parser.getLineNumber());
						}

						mTransitionEffect = Effect.getEffect(val);
						DebugInfo.logScheme("[MultiPageDrawer.loadScheme]<" + tagName + ">");
						schemeStack.add(tagName);
					} else if( tagName.equals("background") ) {
						// background is not pushed on schemeStack; the new Page reads its subtree
						// and is appended, so page order follows document order. Start tags not
						// handled here are skipped without error.
						if (!parentTag.equals("transition")) { // transition only
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						}
						Page page = Page.obtainPage(mContext, this, mSupportOrientaion);
						if (!page.loadScheme(parser, themePackage, loaderStatus)) {
							return false;
						}
						mPageList.add(page);
					}
				} else if (eventType ==  XmlPullParser.END_TAG){
					String endTagName = schemeStack.get(schemeStack
							.size() - 1);
					DebugInfo.logScheme("[MultiPageDrawer.loadScheme]</" + parser.getName() + ">");
					
					if (!endTagName.equals(parser.getName())) {
						DebugInfo.logScheme("[MultiPageDrawer.loadScheme]loadScheme : not match tag!");
						return Scheme.schemeFail("invalid scheme",
								parser.getLineNumber());
					} else {
						schemeStack.remove(schemeStack
								.size() - 1);
					}
				}
				
				// The loop ends at the end of the document, not at the closing liveback tag.
				if (parser.next() == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}
		
		// Three background elements give mMultiPage true and one gives false; the current page
		// always restarts at index 0.
		mMultiPage = (mPageList.size() > 1) ? true : false;
		mCurPageIndex = 0;
		schemeStack.clear();
		
		return true;
	}
}
