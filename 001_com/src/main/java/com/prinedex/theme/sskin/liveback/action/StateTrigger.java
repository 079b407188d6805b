/*
 * Defines a trigger bound to a named state string. loadScheme reads a stateTrigger element's name,
 * enable flag and state. It hands each nested do element to the base Trigger loader on the same
 * parser and stops at the matching end tag, leaving the parser there. isState then compares a
 * given state string with the one loaded.
 */
package com.prinedex.theme.sskin.liveback.action;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class StateTrigger extends Trigger
{
	/**
	 * Any text is accepted; it is not checked against a list of known states.
	 */
	private String mState;

	public StateTrigger( Actioner actioner )
	{
		super( actioner );
	}
	
	/**
	 * mState is dereferenced directly, so call this only after a load that set the state
	 * attribute. A null argument simply gives false.
	 */
	public boolean isState( String state )
	{		
		return mState.equals( state );		
	}
	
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
					if( tagName.equals( "stateTrigger" ) )
					{
						int nAttrCount = parser.getAttributeCount();
						for( int i = 0; i < nAttrCount; ++i )
						{
							String atttrName = parser.getAttributeName( i );
							String attrValue = parser.getAttributeValue( i );
							// An empty name leaves the id as the base class set it; enable is true
							// only for "true" in any letter case.
							if( atttrName.equals( "name" ) )
							{
								if( attrValue.length() > 0 )
									mTriggerId = attrValue;
							}
							else if( atttrName.equals( "enable" ) )
								mEnabled = Boolean.parseBoolean( attrValue );
							else if( atttrName.equals( "state" ) )
								mState = attrValue;
							else
								return Scheme.schemeFail( "unknown attribute " + atttrName, parser.getLineNumber() );
						}

						DebugInfo.logScheme( "[StateTriggerItem.loadScheme]" + "<" + tagName + ">" );
						tagStack.add( tagName );
					}
					else if( tagName.equals( "do" ) == true )
					{
						// A do element is accepted only directly inside stateTrigger; any other
						// element fails with its line number.
						if( tagStack.get( tagStack.size() - 1 ).equals( "stateTrigger" ) == false )
							return Scheme.schemeFail( "invalid scheme", parser.getLineNumber() );

						if( super.loadScheme( parser, tp ) == false )
							return false;
					}
					else
						return Scheme.schemeFail( "unknown element " + tagName, parser.getLineNumber() );
				}
				else if( eventType == XmlPullParser.END_TAG )
				{
					String parentTagName = tagStack.get( tagStack.size() - 1 );
					DebugInfo.logScheme( "[StateTriggerItem.loadScheme]" + "</" + parser.getName() + ">" );
						
					if( parentTagName.equals( parser.getName() ) == false )
					{
						DebugInfo.logScheme( "[StateTriggerItem.loadScheme]loadScheme : not match tag!" );						
						return Scheme.schemeFail( "invalid scheme", parser.getLineNumber() );
					}
					
					tagStack.remove( tagStack.size() - 1 );
					
					if( parentTagName.equals( "stateTrigger" ) )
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
		
		return true;
	}

}
