package com.cysanix.cfw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 카드 객체 추상 클래스
 * 
 */
abstract public class Card {

	/**
	 * Stays null until setCardViewer is called; subclasses must not assume a viewer during
	 * construction.
	 */
	protected ICardViewer mCardViewer				= null;
	
	/** 
	 * mIsDestroyed 값이 true 이면 더이상 사용하지 않는 객체이다.
	 * {@link ICardViewer} 가 resume 처리를 수행해야 하는 경우 {@link #isNeedToResume()} 을 override 하여 처리하면 된다.
	 */
	protected boolean mIsDestroyed 					= true;
	
	/** 카드에게 이벤트를 전달하는 callback 객체 */
	protected Callback mCallback					= null;
	
	/** 업데이트 여부 */
	protected boolean mIsUpdatable					= false;
	
	/** 카드의 context 객체 */
	protected Context mContext						= null;
		
	/** 
	 * 생성자.
	 * @param cardContext 카드의 context 객체
	 */
	public Card( final CardContext cardContext ) {
		// cardContext must be non-null. Only its Context is kept, not the CardContext itself.
		mContext = cardContext.getContext();
	}
	
	/**
	 * 카드 콜백 인터페이스 객체 set.
	 * @param callback 카드의 callback 객체
	 */
	public void setCallback( final Callback callback ) {
		// Stored as the base type. FullCard and MiniCard cast it back, so their getCallback throws
		// ClassCastException unless the matching Callback subclass is passed.
		mCallback = callback;
	}
	
	/**
	 * 카드 뷰으로 제어할 수 있는 객체 set.
	 * @param cardViewer 카드의 viewer 객체
	 */
	public void setCardViewer( final ICardViewer cardViewer ) {
		mCardViewer = cardViewer;
	}

	/** 카드 life cycle ********************************************/
	
	public abstract void onAttach( final Activity activity );     
	
	public abstract void onCreate( final Bundle savedInstanceState );  
	
	/**
	 * 커스텀한 layout 을 사용하고 싶을 경우
	 * onCreateView 를 override 하여 layout 처리 및 view 리소스 처리를 수행할 수 있다.<br/>
	 * 이 경우 {@link #getCardLayout()} 는 사용되지 않는다.
	 * @param inflater inflater
	 * @param container container
	 * @param savedInstanceState savedInstanceState
	 * @return layout view
	 */
	@SuppressWarnings("deprecation")
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ){
		// With attachToRoot false, the returned view is the inflated layout root, and the
		// container only supplies layout params. The caller must add the view itself.
		return inflater.inflate( getCardLayout() , container, false);
	}
	
	/**
	 * View 및 리소스 등의 처리를 수행한다. 
	 * @param view view  
	 * {@link #getCardLayout()} 값을 통해서 inflate 시킨 layout
	 * @param savedInstanceState savedInstanceState 
	 */
	@SuppressWarnings("unused")
	@Deprecated
	public void onViewCreated( final View view, final Bundle savedInstanceState ) {
		
	}

	/** 
	 *  현재는 이 메소드가 deprecated 된 상태로서, 해당 메소드를 통해 별도로 처리할 수 있는 내용이 있으면 
	 *  {@link #onViewCreated(View, Bundle)} 메소드를 override 하여 처리하면 된다. 
	 *  @param savedInstanceState savedInstanceState
	 */
	@SuppressWarnings("unused")
	@Deprecated
	public void onActivityCreated( final Bundle savedInstanceState ){
		
	}
	
	public abstract void onStart();
	
	public abstract void onResume();
	
	public abstract void onPause();
	
	public abstract void onStop();

	public abstract void onDestroy();

	/**
	 * 현재는 이 메소드가 deprecated 된 상태로서, 해당 메소드를 통해 별도로 처리할 수 있는 내용이 있으면 
	 * {@link #onDetach()} 메소드를 override 하여 처리하면 된다.  
	 */
	@Deprecated
	public void onDestroyView() {
		
	}
	
	public abstract void onDetach();
	
	/** 에보 카드 업데이트 프로세스 */
	public abstract void update();
	
	/**
	 * @return 카드의 레이아웃을 return 해준다.
	 */
	public abstract int getCardLayout();
	
	/**
	 * {@link ICardViewer} 가 카드에 대해 별도의 resume 처리를 해야 하는지 여부를 return 한다.
	 * 기본값은 false 이며, 필요한 경우 override 하여 처리한다.
	 * 
	 * @return true : {@link ICardViewer} 에서 따로 resume 처리할 필요가 없는 상태<br/>
	 * 		   false : {@link ICardViewer} 에 카드가 계속해서 resume 된 상태서 refresh 를 시도해야 하는 상태 
	 */
	public boolean isNeedToResume() {
		// The default means no separate resume handling. A card only opts in by overriding this.
		return false;
	}

	/**
	 * 업데이트 flag set.<br/>
	 * @param isUpdatable 업데이트 필요 여부 flag
	 */
	public void setUpdatable( final boolean isUpdatable ) {
		mIsUpdatable = isUpdatable;
	}
	
	/**
	 * 카드가 destroy 된 상태인지 여부에 대한 flag 값 return
	 * @return boolean
	 */
	public boolean isDestroyed() {
		// True from construction until a subclass lifecycle method clears it. FullCard and
		// MiniCard clear it in onAttach or onCreate.
		return mIsDestroyed;
	}
	
	/**
	 * 카드 액티비티로 부터 결과값을 수신한다.<br/>
	 * Login 연동 시 액티비티로부터 결과값을 받을 수 있다.
	 */
	public void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		
	}

	/** 라이프 사이클 콜백 메소드 */
	public static abstract class Callback {
		
		/** card META 정보 업데이트 */
		public void onMetaInfoUpdated( final CardContext cardContext ) {
			L.d();
		}
	}
}
