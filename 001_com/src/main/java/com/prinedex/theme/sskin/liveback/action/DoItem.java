/*
 * Reads one do element of a scheme into a target id, an action name and an optional condition.
 * loadScheme starts at the parser's current event and fills the fields from the element's
 * attributes. The if attribute is parsed into a Function that must pass the boolean check. The
 * loop stops at the first do end tag and leaves the parser on it.
 */
package com.prinedex.theme.sskin.liveback.action;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DoItem
{
	String mTarget;			///< 액션을 적용할 대상 ID
	String mActionName;		///< 적용할 액션 ID
	/**
	 * Stays null when no if attribute is given; target and action also stay null if their
	 * attributes are absent.
	 */
	Function mCondition;		///< 적용 조건
	
	/**
	 * scheme xml파일을 parsing해서 DoItem 데이터를 구성한다.
	 */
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
					// Any start tag other than do fails, so a do element may hold no child
					// elements.
					if( tagName.equals( "do" ) == false )
						return Scheme.schemeFail( "unknown element " + tagName, parser.getLineNumber() );
					else
					{
						int nAttrCount = parser.getAttributeCount();
						for( int i = 0; i < nAttrCount; ++i )
						{
							String atttrName = parser.getAttributeName( i );
							String attrValue = parser.getAttributeValue( i );
							
							if( atttrName.equals( "target" ) )
								mTarget = attrValue;
							else if( atttrName.equals( "action" ) )
								mActionName = attrValue;
							else if( atttrName.equals( "if" ) )
							{
								Function condition = Function.getFunction( new StringBuffer( attrValue ) );
								// A condition that fails the boolean check rejects the whole load
								// rather than being dropped.
								if( Function.checkBooleanFunc( condition) )
									mCondition = condition;
								else
									return Scheme.schemeFail( "function or condition syntax error", parser.getLineNumber() );
							}
							else
								return Scheme.schemeFail( "unknown attribute " + atttrName, parser.getLineNumber() );
						}
						
						DebugInfo.logScheme( "[DoItem.loadScheme]" + "<" + tagName + ">" );
						tagStack.add( tagName );
					}					
				}
				else if( eventType == XmlPullParser.END_TAG )
				{
					String parentTagName = tagStack.get( tagStack.size() - 1 );
					DebugInfo.logScheme( "[DoItem.loadScheme]" + "</" + parser.getName() + ">" );
						
					if( parentTagName.equals( parser.getName() ) == false )
					{
						DebugInfo.logScheme( "[DoItem.loadScheme]loadScheme : not match tag!" );						
						return Scheme.schemeFail( "invalid scheme", parser.getLineNumber() );
					}
					
					tagStack.remove( tagStack.size() - 1 );
					
					if( parentTagName.equals( "do" ) )
						break;
				}
				
				parser.next();
			}
		}
		catch( XmlPullParserException e )
		{
			// Parser and I/O errors are reported without a line number.
			e.printStackTrace();
			return Scheme.schemeFail( "unknown error" );
		}
		catch( IOException e )
		{
			e.printStackTrace();
			return Scheme.schemeFail( "unknown error" );
		}
		
		return true;
	}
}
