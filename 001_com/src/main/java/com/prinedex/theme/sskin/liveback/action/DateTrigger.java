/*
 * Defines a trigger tied to calendar dates. loadScheme reads a dateTrigger element's name, enable
 * flag and from/to dates in month/day form. It hands each nested do element to the base Trigger
 * loader, then marks whether the span wraps past the end of the year. isTriggerDate matches the
 * start date alone. isTerm tests whether a given month and day fall within the span, inclusive at
 * both ends, using that wrap flag.
 */
package com.prinedex.theme.sskin.liveback.action;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class DateTrigger extends Trigger
{
	private int mFromMonth, mFromDay;	///< trigger 발생시작 지정날자/월
	private int mToMonth, mToDay;		///< trigger 발생종료 지정날자/월
	private boolean mTermOver;			///< 기간이 신년을 걸쳐있다.
	
	public DateTrigger( Actioner actioner )
	{
		super( actioner );
		mTermOver = false;
	}
	
	/**
	 * True only on the exact start month and day; the end date plays no part.
	 */
	public boolean isTriggerDate( int currentMonth, int currentDay )
	{
		return ( mFromMonth == currentMonth && mFromDay == currentDay );
	}
	
	/**
	 * A span that wraps past December is laid out on a 24-month line: the end month, and any
	 * current date before the start, get 12 added, then both inclusive bounds are compared.
	 * Example, from 12/20 to 1/10: toMon is 13. For 1/5, curMon is 13, which is past 12 and equal
	 * to 13 with 5 <= 10, so true. For 12/25, curMon stays 12, which is at or after 12/20 and
	 * below 13, so true. For 2/1, curMon is 14, above 13, so false.
	 */
	public boolean isTerm( int currentMonth, int currentDay )
	{		
		boolean isCurrentMonth = false;
		
		int fromMon = mFromMonth;
    	int fromDay = mFromDay;
    	
    	int toMon = ( mTermOver == false ) ? mToMonth : mToMonth + 12;
    	
    	int curMon = ( mTermOver == true && ( currentMonth < mFromMonth || ( currentMonth == mFromMonth && currentDay < mFromDay ) || currentMonth > 12 ) ) ? currentMonth + 12 : currentMonth;

		if( curMon > fromMon )
		    isCurrentMonth = true;
		else if( curMon == fromMon && currentDay >= fromDay )
		    isCurrentMonth = true;
		if( isCurrentMonth )
		{
		    if( curMon < toMon )
		        return true;
		    else if( curMon == toMon && currentDay <= mToDay )
		        return true;
		}
		return false;
	}


    /**
     * Expects the first start tag met to be dateTrigger. It stops on that element's end tag and
     * leaves the parser there. Only then does it derive the wrap flag, so a failed load returns
     * before the flag is set.
     */
    @Override
    public boolean loadScheme( XmlPullParser parser, AbstractThemePackage tp )
    {
    	ArrayList<String> tagStack = new ArrayList<String>();

    	try
        {
            while( true )
            {
                int eventType = parser.getEventType();
                String tagName = parser.getName();

                if( eventType == XmlPullParser.START_TAG )
                {
                    if( tagName.equals( "dateTrigger" ) )
                    {
						int nAttrCount = parser.getAttributeCount();
						for( int i = 0; i < nAttrCount; ++i )
						{
							String atttrName = parser.getAttributeName( i );
							String attrValue = parser.getAttributeValue( i );
							if( atttrName.equals( "name" ) )
							{
								if( attrValue.length() > 0 )
									mTriggerId = attrValue;
							}
							else if( atttrName.equals( "enable" ) )
								mEnabled = Boolean.parseBoolean( attrValue );
							else if( atttrName.equals( "from" ) )
							{
								// The value is split at the first slash into month and day. A
								// missing slash fails here, and an empty or non-numeric part such
								// as "12/" fails in parseInt.
								int find = attrValue.indexOf( "/" );
								if( find < 0 || find == attrValue.length() )
									return Scheme.schemeFail( "invalid attribute value " + attrValue, parser.getLineNumber() );

								try
								{
									mFromMonth = Integer.parseInt( attrValue.substring( 0, find ) );
									mFromDay = Integer.parseInt( attrValue.substring( find + 1 ) );
								}
								catch( NumberFormatException e )
								{
									return Scheme.schemeFail( "invalid attribute value " + attrValue, parser.getLineNumber() );
								}

								// The day is checked only against 1..31, not against the month's
								// length, so 2/30 is accepted.
								if( mFromMonth < 1 || mFromMonth > 12 )
									return Scheme.schemeFail( "invalid attribute value " + attrValue, parser.getLineNumber() );
								if( mFromDay < 1 || mFromDay > 31 )
									return Scheme.schemeFail( "invalid attribute value " + attrValue, parser.getLineNumber() );
							}
							else if( atttrName.equals( "to" ) )
							{
								int find = attrValue.indexOf( "/" );
								if( find < 0 || find == attrValue.length() )
									return Scheme.schemeFail( "invalid attribute value " + attrValue, parser.getLineNumber() );

								try
								{
									mToMonth = Integer.parseInt( attrValue.substring( 0, find ) );
									mToDay = Integer.parseInt( attrValue.substring( find + 1 ) );
								}
								catch( NumberFormatException e )
								{
									return Scheme.schemeFail( "invalid attribute value " + attrValue, parser.getLineNumber() );
								}

								if( mToMonth < 1 || mToMonth > 12 )
									return Scheme.schemeFail( "invalid attribute value " + attrValue, parser.getLineNumber() );
								if( mToDay < 1 || mToDay > 31 )
									return Scheme.schemeFail( "invalid attribute value " + attrValue, parser.getLineNumber() );
							}
							else
								return Scheme.schemeFail( "unknown attribute " + atttrName, parser.getLineNumber() );
						}
						
						DebugInfo.logScheme( "[DateTriggerItem.loadScheme]" + "<" + tagName + ">" );
						tagStack.add( tagName );
                    }
                    else if( tagName.equals( "do" ) == true )
					{
						if( tagStack.get( tagStack.size() - 1 ).equals( "dateTrigger" ) == false )
							return Scheme.schemeFail( "invalid scheme", parser.getLineNumber() );

						// Each do element is read by the base loader from the same parser; if that
						// fails, this load ends with no extra message.
						if( super.loadScheme( parser, tp ) == false )
							return false;
					}
					else
						return Scheme.schemeFail( "unknown element " + tagName, parser.getLineNumber() );
                }
                else if( eventType == XmlPullParser.END_TAG )
                {
                    String parentTagName = tagStack.get( tagStack.size() - 1 );
                    DebugInfo.logScheme( "[DateTriggerItem.loadScheme]" + "</" + parser.getName() + ">" );

                    if( parentTagName.equals( parser.getName() ) == false )
                    {
                        DebugInfo.logScheme( "[DateTriggerItem.loadScheme]loadScheme : not match tag!" );
                        return Scheme.schemeFail( "invalid scheme", parser.getLineNumber() );
                    }

                    tagStack.remove( tagStack.size() - 1 );
                    if( parentTagName.equals( "dateTrigger" ) == true )
                        break;
                }
                parser.next();
            }
        }
        catch( XmlPullParserException e )
        {
            e.printStackTrace();
            return Scheme.schemeFail( "unknown error" );
        }
        catch( IOException e )
        {
            e.printStackTrace();
            return Scheme.schemeFail( "unknown error" );
        }

		// The span wraps when the end date comes before the start within one year, for example
		// from 11/15 to 2/1. Equal dates do not wrap and match one day only.
		if( mToMonth < mFromMonth )
			mTermOver = true;
		else if( mToMonth == mFromMonth )
		{
			if( mToDay < mFromDay )
				mTermOver = true;
		}

    	return true;
    }

}
