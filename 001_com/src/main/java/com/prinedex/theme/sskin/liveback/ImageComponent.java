/*
 * Parses, draws and routes touches for a container component: a box holding child components,
 * clipped and optionally rotated and scaled. loadScheme reads an <image> element, or a tag
 * registered through addScheme, from a pull parser. Attributes, triggers and actions go to the
 * base Component, and each nested component tag becomes a child. Drawing and lifecycle calls then
 * pass from this box to its children in list order. Touches go to the children in reverse order,
 * in coordinates local to the box.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.liveback.action.Trigger;
import com.prinedex.theme.sskin.liveback.common.DebugInfo;
import com.prinedex.theme.sskin.liveback.common.Scheme;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageComponent extends Component {

	/**
	 * Children in drawing order; later entries are painted over earlier ones and are offered
	 * touches first.
	 */
	protected ArrayList<Component> mComponentList;
	/**
	 * Extra tag names accepted as this element's own tag besides "image"; addScheme keeps it free
	 * of duplicates.
	 */
	ArrayList<String> mSchemeList;
	
	public ImageComponent(Context context, ComponentManager componentManager, Component superComponent) {
		super(context, componentManager, superComponent);
		
		mComponentList = new ArrayList<Component>();
		mSchemeList = new ArrayList<String>();
	}

	public void draw(Canvas canvas, Paint paint) {
		
		int alpha = (paint != null) ? paint.getAlpha() : 255;
		// Combines this component's alpha, clamped to 0..255, with the alpha inherited from the
		// parent paint; for example mAlpha 128 under an inherited 200 gives 128 * 200 / 255 = 100,
		// so nested transparency compounds.
		alpha = Math.min(255, Math.max(0, mAlpha)) * alpha / 255;
		if (alpha == 0)
			return;
		
		// The save here and the restore at the end confine the translate, clip, rotation and scale
		// to this component and its children.
		canvas.save();
		canvas.translate(mPosX, mPosY);
		
		canvas.clipRect(0, 0, mWidth, mHeight);
		
		// Rotation and scale pivot on the center of the box, in coordinates already shifted to the
		// component's position.
		if (mAngle % 360 != 0)
			canvas.rotate(mAngle, mWidth / 2, mHeight / 2);
			
		if (mScale != 100)
			canvas.scale(mScale / 100.0f, mScale / 100.0f, mWidth / 2, mHeight / 2);
		
		// Reuses this component's own Paint: the parent's settings are copied into it and the
		// combined alpha is set, so children receive the already combined alpha.
		Paint newPaint = mPaint;
		if (paint != null)
			newPaint.set(paint);
		
		newPaint.setAlpha(alpha);
		super.draw(canvas, newPaint);
		
		Iterator<Component> itrComponent = mComponentList.iterator();
		while (itrComponent.hasNext()) {
			
			Component component = itrComponent.next();
			component.draw(canvas, newPaint);
		}
		
		canvas.restore();
	}
	
	public void pause() {
		
		super.pause();
		
		Iterator<Component> itrComponent = mComponentList.iterator();
		while (itrComponent.hasNext())
			itrComponent.next().pause();
	}
	
	public void resume() {
		
		super.resume();
		
		Iterator<Component> itrComponent = mComponentList.iterator();
		while (itrComponent.hasNext())
			itrComponent.next().resume();
	}
	
	public void recycle() {
		
		if (mActioner != null)
			mActioner.recycle();
		
		Iterator<Component> itrComponent = mComponentList.iterator();
		while (itrComponent.hasNext())
			itrComponent.next().recycle();
	}

	public void apply() {
		
		super.apply();
		
		Iterator<Component> itrComponent = mComponentList.iterator();
		while (itrComponent.hasNext())
			itrComponent.next().apply();
	}

	/**
	 * Stops with the parser left on the closing tag of the element that opened it. Returns false
	 * after reporting through Scheme.schemeFail on an unexpected tag, a mismatched end tag or a
	 * parser error.
	 */
	public boolean loadScheme(XmlPullParser parser, AbstractThemePackage atp) {

		// Holds only this component's own element tags, since nested components parse their own
		// elements.
		ArrayList<String> stackOfTags = new ArrayList<String>();
		
		try {
		
			while (true) {
				
				int which = parser.getEventType();
				
				String tagname = parser.getName();
						
				if (which == XmlPullParser.START_TAG) {
					
					// Because && binds before ||, "image" opens only as the outermost tag, while a
					// name added through addScheme is accepted at any depth.
					if (stackOfTags.size() == 0 && tagname.equals("image") || mSchemeList.contains(tagname)) {
						
						if (!super.loadScheme(parser, atp))
							return false;

						DebugInfo.logScheme("[Image.loadScheme]<" + tagname + ">");
						stackOfTags.add(tagname);
					} else if (Trigger.isTrigger(tagname)) {
						
						// Triggers and actions are accepted only directly inside an <image>
						// element.
						String currentTag = stackOfTags.get(stackOfTags.size() - 1);
						if (!currentTag.equals("image"))
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						
						if (!super.loadScheme(parser, atp))
							return false;
						
					} else if (tagname.equals("action")) {
						
						String currentTag = stackOfTags.get(stackOfTags.size() - 1);
						if (!currentTag.equals("image"))
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						
						if (!super.loadScheme(parser, atp))
							return false;
						
					} else if (ComponentManager.isComponent(tagname)) {
						
						// The child is created with this as its parent and reads its own element
						// before being appended.
						Component curComponent = mComponentManager.createComponent(tagname, this);
						
						if (curComponent == null)
							return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
						
						if (!curComponent.loadScheme(parser, atp))
							return Scheme.schemeFail();
						
						mComponentList.add(curComponent);
						
					} else {
						return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
					}
				} else if (which == XmlPullParser.END_TAG) {
					
					String currentTag = stackOfTags.get(stackOfTags.size() - 1);
					
					DebugInfo.logScheme("[Image.loadScheme]</" + parser.getName() + ">");

					if (currentTag.equals(parser.getName()) == false) {
					
						DebugInfo.logScheme("[Image.loadScheme]loadScheme : not match tag!");
						
						return Scheme.schemeFail("invalid scheme", parser.getLineNumber());
					} else {
						
						stackOfTags.remove(stackOfTags.size() - 1);
						// Closing the outermost tag breaks out before parser.next(), which is what
						// leaves the parser on that end tag.
						if ((stackOfTags.size() == 0) && (currentTag.equals("image") || mSchemeList.contains(currentTag))) {
							
							break;
						}
					}
				}
				
				parser.next();
				
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return Scheme.schemeFail("unknown error");
		}
		
		stackOfTags.clear();

		return true;
	}
	
	/**
	 * Returns true only if some child handled the touch; the base component's result decides
	 * whether children are tried at all.
	 */
	public boolean onTouch(int posX, int posY) {
		
		boolean processed = super.onTouch(posX, posY);
		if (processed) {
			
			processed = false;
			int sizeOfComponent = mComponentList.size();
			// Shifts into this box's coordinates using its position scaled by the fit ratio; for
			// example posX 300 with getPosX 100 and width ratio 1.5 gives offsetX 300 - 150 = 150.
			int offsetX = posX - (int)(this.getPosX() * this.getFitRatioWidth());
			int offsetY = posY - (int)(this.getPosY() * this.getFitRatioHeight());
			
			// Every child is tried, topmost first, and a child that handles the touch does not
			// stop the others.
			for (int index = sizeOfComponent - 1; index >= 0; index--) {
				Component component = mComponentList.get(index);

				if (component.onTouch(offsetX, offsetY))
					processed = true;
			}
		}

		return processed;
	}
	
	void addScheme(String schemeName)
	{
		if (mSchemeList.contains(schemeName) == false)
			mSchemeList.add(schemeName);
	}
	
	void deleteScheme(String schemeName)
	{
		if (mSchemeList.contains(schemeName))
			mSchemeList.remove(schemeName);
	}
}
