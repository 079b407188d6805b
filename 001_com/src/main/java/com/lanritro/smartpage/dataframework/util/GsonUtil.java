package com.lanritro.smartpage.dataframework.util;

import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * The shared Gson of the smart page, and an XML reader that binds XML answers through it.
 */
public class GsonUtil
{
	private static GsonUtil sInstance;
	private static GsonXml sGsonXml;
	private final Gson mGson = new Gson();

	public static synchronized GsonUtil getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new GsonUtil();
		}
		return sInstance;
	}

	public static synchronized GsonXml getGsonXml()
	{
		if (sGsonXml == null)
		{
			sGsonXml = new GsonXml(getInstance().getGson());
		}
		return sGsonXml;
	}

	public Gson getGson()
	{
		return mGson;
	}

	/**
	 * Reads XML into a JSON tree and binds it with Gson: the root's children are the fields; an
	 * element whose name ends in "_list" is an array of its children; text is a value.
	 */
	public static class GsonXml
	{
		private final Gson mGson;

		GsonXml(Gson gson)
		{
			mGson = gson;
		}

		public <T> T fromXml(String xml, Class<T> clazz) throws Exception
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			while (parser.next() != XmlPullParser.START_TAG)
			{
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
				{
					return null;
				}
			}
			return mGson.fromJson(readElement(parser), clazz);
		}

		private JsonElement readElement(XmlPullParser parser) throws Exception
		{
			boolean isList = parser.getName().endsWith("_list");
			JsonObject object = new JsonObject();
			JsonArray array = new JsonArray();
			StringBuilder text = new StringBuilder();
			boolean hasChild = false;
			int event;
			while ((event = parser.next()) != XmlPullParser.END_TAG)
			{
				if (event == XmlPullParser.START_TAG)
				{
					hasChild = true;
					String name = parser.getName();
					JsonElement child = readElement(parser);
					if (isList)
					{
						array.add(child);
					}
					else
					{
						object.add(name, child);
					}
				}
				else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT)
				{
					text.append(parser.getText());
				}
				else if (event == XmlPullParser.END_DOCUMENT)
				{
					break;
				}
			}
			if (isList)
			{
				return array;
			}
			return hasChild ? object : new JsonPrimitive(text.toString().trim());
		}
	}
}
