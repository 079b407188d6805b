package com.cysanix.cfw;

import android.app.Activity;
import android.os.Bundle;

/**
 * Same lifecycle flag rules as FullCard: attach or create clears mIsDestroyed, and destroy or
 * detach sets it.
 */
abstract public class MiniCard extends Card {

	/** 카드 생성자 */
	public MiniCard( final CardContext cardContext ) {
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
	 * Only logs by default; override it to react when this mini card is selected.
	 */
	public void onSelected() {
		L.d();
	}
	
	/**
	 * MiniCard 용 callback return
	 * @return {@link MiniCard.Callback} 객체
	 */
	public MiniCard.Callback getCallback() {
		// Returns null when unset, and throws ClassCastException when the stored callback is not a
		// MiniCard.Callback.
		return (MiniCard.Callback) mCallback;
	}
	
	/** 카드 액션 콜백 메소드 */
	public static abstract class Callback extends Card.Callback {	
		
		/**
		 * 풀카드를 보여줄 필요가 있는 경우 해당 메소드를 사용할 수 있다. 
		 */
		public void onShowFullCard( final CardContext cardContext ) {
			L.d();
		}
		
	}
}
