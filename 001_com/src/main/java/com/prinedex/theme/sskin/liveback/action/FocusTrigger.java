/*
 * Defines a trigger read from a focusTrigger element that carries only a name and an enable flag,
 * and adds no state of its own. loadScheme fills those base fields and passes each nested do
 * element to the base Trigger loader on the same parser. It rejects any other attribute or
 * element. It returns true once the matching end tag is reached, leaving the parser on it.
 */
package com.prinedex.theme.sskin.liveback.action;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class FocusTrigger extends Trigger {

	public FocusTrigger(Actioner actioner) {
		super(actioner);
	}

	@Override
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage tp) {
    	ArrayList<String> tagStack = new ArrayList<String>();
		
		try
		{
			while( true )
			{
				int eventType = parser.getEventType();
				String tagName = parser.getName();
				
				if( eventType == XmlPullParser.START_TAG )
				{
					if( tagName.equals( "focusTrigger" ) )
					{
						// Attributes are applied in document order, and the first unknown one
						// fails the load. enable is true only for "true" in any letter case, so a
						// value such as "yes" disables the trigger.
						int nAttrCount = parser.getAttributeCount();
						for( int i = 0; i < nAttrCount; ++i )
						{
							String atttrName = parser.getAttributeName( i );
							String attrValue = parser.getAttributeValue( i );
							if( atttrName.equals( "name" ) )
							{
								// An empty name is ignored, so the id keeps whatever value the
								// base class set.
								if( attrValue.length() > 0 )
									mTriggerId = attrValue;
							}
							else if( atttrName.equals( "enable" ) )
								mEnabled = Boolean.parseBoolean( attrValue );
							else
								return Scheme.schemeFail( "unknown attribute " + atttrName, parser.getLineNumber() );
						}
						
						DebugInfo.logScheme( "[FocusTriggerItem.loadScheme]" + "<" + tagName + ">" );
						tagStack.add( tagName );
					}
					else if( tagName.equals( "do" ) == true )
					{
						// A do element is accepted only directly inside focusTrigger.
						if( tagStack.get( tagStack.size() - 1 ).equals( "focusTrigger" ) == false )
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
					DebugInfo.logScheme( "[FocusTriggerItem.loadScheme]" + "</" + parser.getName() + ">" );
						
					if( parentTagName.equals( parser.getName() ) == false )
					{
						DebugInfo.logScheme( "[FocusTriggerItem.loadScheme]loadScheme : not match tag!" );						
						return Scheme.schemeFail( "invalid scheme", parser.getLineNumber() );
					}
					
					tagStack.remove( tagStack.size() - 1 );
					if( parentTagName.equals( "focusTrigger" ) )
						break;
				}
				
				parser.next();				
			}
		}
		catch( XmlPullParserException e )
		{
			// Parser and I/O errors become a failure without a line number.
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
