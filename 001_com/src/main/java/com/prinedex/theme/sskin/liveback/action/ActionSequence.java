/*
 * Builds an ordered list of action items from one actionSequence element of a scheme XML, and
 * frees them again. loadScheme reads from the parser's current event and keeps a tag stack. Each
 * child start tag becomes an ActionItem chosen by its tag name. That item reads its own element
 * from the same shared parser before it is appended, so list order follows document order. recycle
 * releases every item and empties the list so the sequence can be loaded again.
 */
package com.prinedex.theme.sskin.liveback.action;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ActionSequence
{
	ArrayList<ActionItem> mActionItemList;		///< ActionItem 목록
	
	public ActionSequence()
	{
		mActionItemList = new ArrayList<ActionItem>();
	}
	
	/**
	 * Each item is recycled before the list is cleared, so no item is dropped without being
	 * released.
	 */
	public void recycle()
	{
		for( ActionItem item : mActionItemList )
			item.recycle();		
		mActionItemList.clear();
	}
	
	/**
	 * The first start tag met must be actionSequence, because each child tag checks the top of the
	 * stack. Returns true on the actionSequence end tag and leaves the parser there. Any failure
	 * returns false.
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
					if( tagName.equals( "actionSequence" ) )
					{
						DebugInfo.logScheme( "[ActionSequence.loadScheme]" + "<" + tagName + ">" );
							
						tagStack.add( tagName );
					}
					else
					{
						// Only direct children are handled here; deeper tags are read by the
						// item's own loader.
						if( tagStack.get( tagStack.size() - 1 ).equals( "actionSequence" ) == false )
							return Scheme.schemeFail( "invalid scheme", parser.getLineNumber() );
						
						ActionItem actionItem = ActionItem.createActionItem( tagName );
						DebugInfo.logScheme( "[ActionSequence.loadScheme]" + "actionItem=" + actionItem );
						if( actionItem == null )
							return Scheme.schemeFail( "invalid actionItem " + tagName, parser.getLineNumber() );
						if( actionItem.loadScheme( parser, tp ) == false )
							return false;

						mActionItemList.add( actionItem );
					}					
				}
				else if( eventType == XmlPullParser.END_TAG )
				{
					String parentTagName = tagStack.get( tagStack.size() - 1 );
					DebugInfo.logScheme( "[ActionSequence.loadScheme]" + "</" + parser.getName() + ">" );
						
					if( parentTagName.equals( parser.getName() ) == false )
					{
						DebugInfo.logScheme( "[ActionSequence.loadScheme]loadScheme : not match tag!" );						
						return Scheme.schemeFail( "invalid scheme", parser.getLineNumber() );
					}
					
					tagStack.remove( tagStack.size() - 1 );
					
					if( parentTagName.equals( "actionSequence" ) )
						return true;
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
	}
}
