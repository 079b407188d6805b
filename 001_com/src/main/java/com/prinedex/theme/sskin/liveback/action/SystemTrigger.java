/*
 * Defines a trigger fired by a system event type chosen from the fixed list
 * Scheme.PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE. loadScheme reads a systemTrigger element's name, type
 * and enable attributes. It passes each nested do element to the base Trigger loader on the same
 * parser and ends on the matching end tag. isType then tells whether a given type string matches
 * the loaded one.
 */
package com.prinedex.theme.sskin.liveback.action;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

class SystemTrigger extends Trigger
{
	private String mType;	///< trigger 발생조건
	
	public SystemTrigger( Actioner actioner )
	{
		super( actioner );
	}

	/**
	 * Null-safe: gives false when no type attribute was loaded.
	 */
	public boolean isType( String type )
	{
		return mType != null && mType.equals( type );		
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
					if( tagName.equals( "systemTrigger" ) )
					{
						int nAttrCount = parser.getAttributeCount();
						for( int i = 0; i < nAttrCount; ++i )
						{
							String atttrName = parser.getAttributeName( i );
							String attrValue = parser.getAttributeValue( i );
							// An empty name is ignored, which keeps the id the base class set.
							if( atttrName.equals( "name" ) )
							{
								if( attrValue.length() > 0 )
									mTriggerId = attrValue;
							}
							else if( atttrName.equals( "type" ) )
							{
								// The value must equal one list entry exactly, letter case
								// included. A value outside the list fails the load with the
								// element's line number instead of leaving mType unset.
								boolean validAttrValue = false;
								for( int j = 0; j < Scheme.PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE.length; ++j )
								{
									if( attrValue.equals( Scheme.PROPERTY_SYSTEM_TRIGGER_TYPE_VALUE[j] ) )
									{
										mType = attrValue;
										validAttrValue = true;
										break;
									}
								}
								
								if( validAttrValue == false )
									return Scheme.schemeFail( "unknown attribute value " + attrValue, parser.getLineNumber() );
							}
							else if( atttrName.equals( "enable" ) )
								mEnabled = Boolean.parseBoolean( attrValue );
							else
								return Scheme.schemeFail( "unknown attribute " + atttrName, parser.getLineNumber() );
						}

						DebugInfo.logScheme( "[SystemTriggerItem.loadScheme]" + "<" + tagName + ">" );
						tagStack.add( tagName );
					}
					else if( tagName.equals( "do" ) == true )
					{
						if( tagStack.get( tagStack.size() - 1 ).equals( "systemTrigger" ) == false )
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
					DebugInfo.logScheme( "[SystemTriggerItem.loadScheme]" + "</" + parser.getName() + ">" );
						
					if( parentTagName.equals( parser.getName() ) == false )
					{
						DebugInfo.logScheme( "[SystemTriggerItem.loadScheme]loadScheme : not match tag!" );						
						return Scheme.schemeFail( "invalid scheme", parser.getLineNumber() );
					}
					
					tagStack.remove( tagStack.size() - 1 );
					
					if( parentTagName.equals( "systemTrigger" ) )
						break;
				}

				parser.next();
			}			
		}
		catch( Exception e )
		{
			// Every exception is turned into an unknown error failure, including runtime ones such
			// as those thrown by the base do loader. The other triggers catch only parser and I/O
			// errors.
			e.printStackTrace();
			return Scheme.schemeFail( "unknown error" );
		}
		
		return true;
	}
}
