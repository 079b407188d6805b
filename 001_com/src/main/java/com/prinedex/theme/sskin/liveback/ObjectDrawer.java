/*
 * Parses an "object" liveback scheme from an XML pull parser into one background page and a set of
 * object definitions. Walking the parser's events from the current tag, it keeps a stack of open
 * tag names to check nesting. Each "background" under "liveback" becomes a Page added to the page
 * list, and each "object" under "liveback" goes to a lazily created ObjectManager. Loading ends
 * early when the loader reports it was stopped, and it succeeds only with at most one page, after
 * which the current page index is set to zero.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ObjectDrawer extends PageDrawer {

	public ObjectDrawer(Context context) {
		super(context);
		mLivebackType = "object";
	}

	@Override
	public boolean loadScheme(XmlPullParser xpp,
			AbstractThemePackage atp,
			LivebackManager.LoaderStatus loadStatus) {
		// Only the tag the parser is on at entry is pushed here; start tags met inside the loop
		// are never pushed. So any end tag that reaches this loop must close that starting
		// element, or the scheme fails.
		ArrayList<String> tagStack = new ArrayList<String>();
		String curTag = xpp.getName();
		DebugInfo.logScheme("[ObjectDrawer.loadScheme]<"+curTag+">");
		tagStack.add(curTag);

		try {
			while (true) {
				// A stopped loader returns false directly, without going through
				// Scheme.schemeFail.
				if (LivebackManager.isLoaderStopped(this, loadStatus))
					return false;

				int tagType = xpp.getEventType();
				curTag = xpp.getName();
				if (tagType == XmlPullParser.START_TAG) {
					// Since nothing else is pushed, the stack top is always the starting tag, and
					// it must be "liveback" for a child to be accepted.
					String peekTag = tagStack.get(tagStack.size() - 1);

					if (curTag.equals("background")) {
						if (!peekTag.equals("liveback"))
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());

						Page page = Page.obtainPage(mContext, this, mSupportOrientaion);
						if (!page.loadScheme(xpp, atp, loadStatus))
							return false;
						
						mPageList.add(page);
						
					} else if (curTag.equals("object")) {
						if (!peekTag.equals("liveback"))
							return Scheme.schemeFail("invalid scheme",
									xpp.getLineNumber());

						// A single ObjectManager collects every "object" element of the scheme.
						if (mObjManager == null)
							mObjManager = new ObjectManager(mContext, this);
						if (!mObjManager.loadScheme(xpp, atp))
							return false;
						
					}
				} else if (tagType == XmlPullParser.END_TAG) {
					String peekTag = tagStack.get(tagStack.size() - 1);

					DebugInfo.logScheme("[ObjectDrawer.loadScheme]</"+xpp.getName()+">");
					if (!peekTag.equals(xpp.getName())) {
						DebugInfo.logScheme("[ObjectDrawer.loadScheme]not match tag!");
						return Scheme.schemeFail("invalid scheme",
								xpp.getLineNumber());
					}
					tagStack.remove(tagStack.size() - 1);
				}
				// The first pass handles the event the parser was already on; later passes handle
				// each event fetched here, until END_DOCUMENT.
				if (xpp.next() == XmlPullParser.END_DOCUMENT)
					break;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}
		
		// For example, two "background" elements give two pages and fail the load; zero or one
		// page passes.
		mMultiPage = (mPageList.size() > 1);
		if(mMultiPage)
			return Scheme.schemeFail("object type liveback have only one page");
		mCurPageIndex = 0;
		
		tagStack.clear();
		return true;
	}
	
}
