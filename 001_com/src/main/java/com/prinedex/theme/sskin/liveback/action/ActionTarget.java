/*
 * Declares the contract a view must meet for scheme actions to drive it, as one base interface
 * plus nested layers that each add abilities. The base gives the context, actioner lookup by id,
 * size and position, fit ratios, trigger switches, touch coordinates, pause, resume, cancel and a
 * state string. Animation targets add update start and stop, and image targets add images and
 * effects. Property targets add angle, alpha, scale and position, while text, object and page
 * targets build on these.
 */
package com.prinedex.theme.sskin.liveback.action;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.prinedex.theme.sskin.liveback.effect.Effect;

public interface ActionTarget
{
	///< 액션을 적용할 최소 객체
	public interface AnimationActionTarget extends ActionTarget
	{		
		void startUpdate(); ///< 가장큰 View 부터 액션 적용
		void stopUpdate();
	}
	
	/// 액션을 적용할 이미지 객체
	public interface ImageActionTarget extends AnimationActionTarget
	{
		void setImage( BitmapDrawable image );	///< image를 직접적용 , transition 안됨
		void setToImage( BitmapDrawable image, String endColorString );
		void setEffect( Effect effect, boolean horizontal );
		String getImageName();
	}
	
	/// 이미지의 속성을 변경할수 있는 객체
	public interface PropertyActionTarget extends ImageActionTarget
	{
		int getAngle();
		void setAngle( int angle );
		int getAlpha();
		void setAlpha( int alpha );
		int getScale();
		void setScale( int scale );
		/**
		 * getPosX and getPosY restate methods already declared on ActionTarget, so implementers
		 * owe no extra method.
		 */
		@Override
		int getPosX();
		@Override
		int getPosY();
		void setPosition( int x, int y );
	}

	/// 혹시 추가적인 액션 필요
	public interface TextActionTarget extends PropertyActionTarget
	{
		void setText( String text );
		String getText();
	}

	/// 페이지 액션
	public interface PageActionTarget extends ImageActionTarget
	{
		boolean setToPage( String pageName );
		void setPageChangeEffect( Effect effect, boolean horizontal );
		
		void prepareTransition();
		void updateTransition();
		void endTransition();

		void createObject( String objectName, int x, int y );
		int getObjectCount( String objectName );
	}
	
	///< ObjectView 객체
	public interface ObjectActionTarget extends PropertyActionTarget
	{
		void remove();
	}
	
	
	void pauseAction();
	void resumeAction();
	
	Context getContext();
	Actioner getActioner();
	Actioner getActionerById( String id );
	ActionTarget getActionTarget( String name );
	
	int getWidth();
	int getHeight();
	
	int getPosX();
	int getPosY();
	
	float getFitRatioWidth();
	float getFitRatioHeight();	
	
	boolean isTriggerEnable( String triggerId );
	void enableTrigger( String trigger, boolean enable );
	
	int getTouchX();
	int getTouchY();	
	
	void cancelAction();
	
	void setActionState( String stateString );
}
