/*
 * One kind of sprite read from a <simpleObject> element: its image, its default position, angle,
 * scale and alpha expressions, and the triggers and actions its instances use. loadScheme reads
 * the attributes, creates an ActionObjectItem for each nested <instance> and hands the parser to
 * it, and passes trigger and action elements to the type's Actioner. newObjectItem builds items
 * whose Actioners attach to this type's, registers them with the ObjectManager, and in the
 * positioned variant applies them at once. recycle detaches the type's Actioner before the base
 * cleanup.
 */
package com.prinedex.theme.sskin.liveback;

import android.graphics.drawable.BitmapDrawable;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.Actioner;
import com.prinedex.theme.sskin.liveback.action.Function;
import com.prinedex.theme.sskin.liveback.action.Trigger;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionObjectType extends ObjectType {
	/**
	 * Package-private so ActionObjectItem.identify can read them directly as fallbacks when an
	 * item has no function of its own.
	 */
	BitmapDrawable mImage;
    String mImageName;
    Function mLeftFunction;
    Function mTopFunction;
    Function mAngleFunction;
    Function mScaleFunction; 
    Function mAlphaFunction;
    
    /**
     * The type's Actioner has no target since the type itself is never drawn. It is attached to
     * the container's Actioner, and each item's Actioner in turn attaches to it.
     */
    public ActionObjectType(ObjectManager container) {
    	super(container);
		mActioner = new Actioner(null);
        mActioner.attach(container.getContainerActioner());
    }
    
	@Override
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage atp) {
        ArrayList<String> schemeTags = new ArrayList<String>();
        try
        {
            while (true)
            {            	
                int eventType = parser.getEventType();
                String tag = parser.getName();
                if (eventType == XmlPullParser.START_TAG)
                { // Start tag
                    if (tag.equals("simpleObject"))
                    {
                    	int size = parser.getAttributeCount();
            			for (int i=0; i<size; i++) {
            				String attrName  = parser.getAttributeName(i);
            				String attrValue = parser.getAttributeValue(i);
            				if (attrName.equals("name")) {
            					mActioner.setActionerId(attrValue);
            				} else if(attrName.equals("src")) {
	        					// Resolves the file under metainfo/liveback/ and casts the result
	        					// to BitmapDrawable. A missing resource fails the load.
	        					mImage = (BitmapDrawable)atp.getThemedDrawableLiveback("metainfo/liveback/" + attrValue, true, false);
	        					if (mImage == null)
			                    {
			                        return Scheme.schemeFail("resource not found " + attrValue,
		                            parser.getLineNumber());    	                    	
			                    }
	        					mImageName = attrValue;
	        					// Sets the bounds to the bitmap's own size so drawing the drawable
	        					// covers exactly its pixels.
	        					mImage.setBounds(0, 0, mImage.getIntrinsicWidth(), mImage.getIntrinsicHeight());
            				} else if(attrName.equals("left")) {
	        					// Only compiled here; items evaluate it later against themselves
	        					// in identify.
	        					mLeftFunction = Function.getFunction(new StringBuffer(attrValue));
	    	        			if (mLeftFunction == null)
	    	        			{
	    						    return Scheme.schemeFail("function or condition syntax error " + attrValue,
	                                parser.getLineNumber());	    	        				
	    	        			}
            				} else if(attrName.equals("top")) {
	        					mTopFunction = Function.getFunction(new StringBuffer(attrValue));
	    	        			if (mTopFunction == null)
	    	        			{
	    						    return Scheme.schemeFail("function or condition syntax error " + attrValue,
	                                parser.getLineNumber());	    	        				
	    	        			}
            				} else if(attrName.equals("state")) {
	        					mActioner.setActionState(attrValue);
            				} else if(attrName.equals("alpha")) {
	        					mAlphaFunction = Function.getFunction(new StringBuffer(attrValue));
	    	        			if (mAlphaFunction == null)
	    	        			{
	    						    return Scheme.schemeFail("function or condition syntax error " + attrValue,
	                                parser.getLineNumber());	    	        				
	    	        			}
            				} else if(attrName.equals("angle")) {
	        					mAngleFunction = Function.getFunction(new StringBuffer(attrValue));
	    	        			if (mAngleFunction == null)
	    	        			{
	    						    return Scheme.schemeFail("function or condition syntax error " + attrValue,
	                                parser.getLineNumber());	    	        				
	    	        			}
            				} else if(attrName.equals("scale")) {
	        					mScaleFunction = Function.getFunction(new StringBuffer(attrValue));
	    	        			if (mScaleFunction == null)
	    	        			{
	    						    return Scheme.schemeFail("function or condition syntax error " + attrValue,
	                                parser.getLineNumber());	    	        				
	    	        			}
            				} else {
		                        return Scheme.schemeFail("unknown attribute " + attrName,
	                            parser.getLineNumber());	        					
            				}
            			}            	
                        DebugInfo.logScheme("[SimpleObjectType.loadScheme]<" + tag + ">");                        
                        schemeTags.add(tag);
                        
                    }
                    else if (tag.equals("instance"))
                    { 
                        // instance, trigger and action elements are accepted only when the
                        // innermost open tag is simpleObject.
                        if (!schemeTags.get(schemeTags.size() - 1).equals("simpleObject"))
                        {
                            return Scheme.schemeFail("invalid scheme",
                                parser.getLineNumber());
                        }
                        // Creating the item also runs identify and registers it with the manager
                        // before its own attributes are parsed.
                        ActionObjectItem item = (ActionObjectItem) newObjectItem();
                        // The item consumes everything through </instance>, so that end tag never
                        // reaches this loop's end-tag branch.
                        if (!item.loadScheme(parser, atp)) return false;
                    }
                    else if (Trigger.isTrigger(tag)) { 
                        if (!schemeTags.get(schemeTags.size() - 1).equals("simpleObject"))
                        {
                            return Scheme.schemeFail("invalid scheme",
                                parser.getLineNumber());
                        }
                        // Triggers and actions belong to the type's Actioner. Items reach the
                        // triggers through the trigger list that identify copies.
                        if (!mActioner.loadScheme(parser, atp)) return false;
                    }
                    else if (tag.equals("action")) { 
                        if (!schemeTags.get(schemeTags.size() - 1).equals("simpleObject"))
                        {
                            return Scheme.schemeFail("invalid scheme",
                                parser.getLineNumber());
                        }
                        if (!mActioner.loadScheme(parser, atp)) return false;  	                    	
                    }
                    else
                    {
                        return Scheme.schemeFail("invalid scheme",
                            parser.getLineNumber());	                        
                    }
                }
                else if (eventType == XmlPullParser.END_TAG)
                { // End tag
                    // The closing tag must match the innermost open tag. Closing simpleObject pops
                    // it and ends the loop with the parser on that end tag.
                    String openTag = schemeTags.get(schemeTags.size() - 1);
                    DebugInfo.logScheme("[SimpleObjectType.loadScheme]</" + parser.getName() + ">");
                    
                    if (openTag.equals(parser.getName()))
                    { // Valid end
                        schemeTags.remove(schemeTags.size() - 1);
                        
                        if (openTag.equals("simpleObject"))
                        { // End of tag <simpleObject>
                            break;
                        }
                    } else {
                        return Scheme.schemeFail("invalid scheme",
                            parser.getLineNumber());	                    	
                    }
                }	            	
                
                parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return Scheme.schemeFail("unknown error");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return Scheme.schemeFail("unknown error");
        }

	    schemeTags.clear();
		return true;
	}
	
	@Override
	public void clearDelta() {
	}

	@Override
	public ObjectItem newObjectItem() {
		DebugInfo.log("[SimpleObjectType.newObjectItem]");
		
		// identify evaluates position from the functions. No apply is called here, unlike the
		// positioned variant.
		ActionObjectItem object = new ActionObjectItem(this);
		object.identify(this);
		if (mObjectManager != null)
			mObjectManager.addObject(object, false);
	
		return object;
	}
	
	@Override
	public ObjectItem newObjectItem(int x, int y) {
		DebugInfo.log("[SimpleObjectType.newObjectItem]x=" + x + " y=" + y);
		
		ActionObjectItem object = new ActionObjectItem(this);
		object.identify(this, x, y);	
		if (mObjectManager != null)
			mObjectManager.addObject(object, false);
	
		// Starts the new item's actions straight away, after it has been added to the manager.
		object.apply();
	
		return object;
	}

	@Override
	public void setDelta(int deltaX, int deltaY) {
	}

	@Override
	public void recycle() {
		// Detaches from the container's Actioner before the base class recycles the type.
		mActioner.detatch();
		super.recycle();
	}	  
}
