package com.cysanix.cfw;

import android.app.Activity;
import android.os.Bundle;

/**
 * Either onAttach or onCreate marks the card live, and either onDestroy or onDetach marks it
 * destroyed. Overrides that skip super must keep mIsDestroyed themselves.
 */
abstract public class FullCard extends Card {

	/** 카드 생성자. */
	public FullCard( final CardContext cardContext ){
		super( cardContext );
	}
	
	@Override
	public void onAttach( final Activity activity ) {
		L.d();
		
		mIsDestroyed = false;
	} 
	
	@Override
	public void onCreate( final Bundle savedInstanceState ) {	
		L.d();	
		
		mIsDestroyed = false;
	} 

	@Override
	public void onStart() {	
		L.d();	
		
		
	}

	@Override
	public void onResume() {
		L.d();	
		
	}

	@Override
	public void onPause() {	
		L.d();
		
	}
	
	@Override
	public void onStop() {
		L.d();	
		
	}

	@Override
	public void onDestroy() {	
		L.d();	
		
		mIsDestroyed = true;
	}
	
	@Override
	public void onDetach() {	
		L.d();	
		 
		mIsDestroyed = true;
	}

	/** 
	 * 해당 메소드를 override 하여 true 값을 return 하면 카드 전체를 스크롤 가능하게 처리한다.
	 * @return true 면 카드 자체를 스크롤 가능하게 처리 ( 명시적으로 false 이면 카드 자체를 스크롤하지 않음 )
	 */
	public boolean isScrollable() {
		// Default false; only an override returning true makes the whole card scroll.
		return false;
	}

	
	/**
	 * ExecuteApp 이벤트를 발생시켜야 할 경우가 생기면 해당 메소드를 사용할 수 있다. 
	 */
	public void onExecuteApp() {
		L.d();
	}
	
	/**
	 * Guide 보여줄 필요가 생기는 경우 해당 메소드를 사용할 수 있다. 
	 */
	public void onShowGuide() {
		L.d();
	}
	
	/**
	 * Login 버튼이 클릭됬을경우 해당 메소드를 사용할 수 있다. 
	 */
	public void onLogInOut() {
		L.d();
	}
	
	/**
	 * Toggle 버튼이 클릭됬을경우 해당 메소드를 사용할 수 있다. 
	 */
	public void onToggle() {
		L.d();
	}
	
	/**
	 * 각 카드의 세팅 확인이 필요한 경우
	 */
	public void onSettings() {
		L.d();
	}
	
	/**
	 * 카드패키지 내의 카드에 대한 통합검색이 필요한 경우
	 */
	public void onSearch() {
		L.d();
	}
	
	public boolean onBackPressed(){
		L.d();
		
		// 스스로 back 버튼 처리한 경우 true, 아닌 경우 false return
		boolean backPress = false;			
		
		// Default false means the card did not consume the back press, so the caller handles it.
		return backPress;
	};
	
	/**
	 * FullCard 용 callback return
	 * @return {@link FullCard.Callback} 객체
	 */
	public FullCard.Callback getCallback() {
		// Returns null when no callback is set, and throws ClassCastException when the stored
		// callback is not a FullCard.Callback.
		return (FullCard.Callback) mCallback;
	}
	
	/** 카드 액션 콜백 메소드 */
	public static abstract class Callback extends Card.Callback {

		/**
		 * Title Bar 변화가 필요할 때 호출한다.
		 * @param cardContext card context
		 * @param title title
		 * @param colorStyle color style
		 */
		public void onTitleBarChanged( final CardContext cardContext, final String title, final int colorStyle ) {
			L.d();
		}

		/**
		 * Toggle 변화가 필요할때 호출한다. 
		 */
		public void onToggleChanged() {
			L.d();
		}
	}
}
