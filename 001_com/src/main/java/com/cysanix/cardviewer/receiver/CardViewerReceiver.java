package com.cysanix.cardviewer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.activity.MainActivity;
import com.cysanix.cardviewer.controller.PageController;

/**
 * 카드 스토어 보기 intent 를 전달받기 위한 receiver 클래스.
 */
public class CardViewerReceiver extends BroadcastReceiver {

	/**** life cycle ***********************************************************/

    /** 
     * 생성자. 
     */
    public CardViewerReceiver(){
    }

    /**** broadcast receiver interface ***********************************************************/
    
    /**
     * com.cysanix.card.VIEW_CARD_STORE2 action 을 전달 받았을 때 아래 순서로 처리.
     * <ol>
     * 	<li>CardViewer enable 체크. {@link CardViewerOperator#isCardViewerEnabled(Context)}</li>
     * 	<li>CardViewer가 enable 일 때는 CardStore 를 보여주고 disable 일때는 MainActivity가 실행된다.</li>
     * </ol>
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		// A null action is handled because the literal is on the left of equals, so unknown or
		// missing actions are ignored.
		final String action = intent.getAction();
		
		if( "com.cysanix.card.VIEW_CARD_STORE2".equals( action ) ){
			if(CardViewerOperator.isCardViewerEnabled( context ) ){
				CardViewerOperator operator = PageController.getInstance().getCardViewerOperator();
				
				// When no operator is registered, the request is dropped silently and the store is
				// not shown.
				if( operator != null ) 
					operator.showCardStore();
			} else {
				Intent runIntent = new Intent( context, MainActivity.class );
				// NEW_TASK is required because a receiver's context is not an Activity, and
				// startActivity from such a context fails without it.
				runIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				context.startActivity( runIntent );
			}
		}
		
	}
	
}
