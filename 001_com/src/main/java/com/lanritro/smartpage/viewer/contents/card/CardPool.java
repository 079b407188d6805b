/*
 * Caches Card instances by fully qualified class name, creating each one on first request by
 * reflection through its public single-Context constructor and returning that same instance on
 * later requests for the name. The Type constants hold class names that can be passed to getCard,
 * and getHeaderCard narrows the result to HeaderCard. A failed reflective creation is printed and
 * nothing is cached, so the next request for that name tries again.
 */
package com.lanritro.smartpage.viewer.contents.card;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>카드 풀.</p>
 * 각 카드에서 사용되는 카드 풀<br>
 * 중복된 카드가 있는 경우 카드 풀에 넣어서 사용하도록 한다.
 */
public class CardPool {
        
    /** 헤더 카드 */
    private ConcurrentHashMap<String, Card> mHeaderCardMap = new ConcurrentHashMap<>();
    
    /** 카드 타입에 대한 자식 구현 클래스의 경로 상수 */
    public static enum Type {
        WEAHTER("com.lanritro.smartpage.viewer.contents.card.header.WeatherCard"),
        FLIGHT_STATUS("com.lanritro.smartpage.viewer.contents.card.header.FlightStatusCard"),
        TRAFFIC("com.lanritro.smartpage.viewer.contents.card.header.TrafficCard"),
        NEWS_TYPE1("com.lanritro.smartpage.viewer.contents.card.body.NewsType1Card"),
        NEWS_TYPE2("com.lanritro.smartpage.viewer.contents.card.body.NewsType2Card"),
        NEWS_TYPE3("com.lanritro.smartpage.viewer.contents.card.body.NewsType3Card"),
        FUN_LIST("com.lanritro.smartpage.viewer.contents.card.body.FunListCard"),
        FUN_ONE_SHOT("com.lanritro.smartpage.viewer.contents.card.body.FunOneShotCard"),
        FUN_THREE_SHOT("com.lanritro.smartpage.viewer.contents.card.body.FunThreeShotCard"),
        GAME("com.lanritro.smartpage.viewer.contents.card.body.GameCard"),
        NEWS_LIST("com.lanritro.smartpage.viewer.contents.card.body.NewsListCard"),
        NEWS_THREE_SHOT("com.lanritro.smartpage.viewer.contents.card.body.NewsThreeShotCard"),
        VIDEO("com.lanritro.smartpage.viewer.contents.card.body.VideoCard");

        /**
         * 클래스 경로
         */
        public final String clazz;

        /**
         * The stored class name is the key getCard expects, so getCard(Type.VIDEO.clazz) yields
         * one shared VideoCard.
         */
        private Type(String clazz) {
            this.clazz = clazz;
        }
    }

    /** 컨텍스트 */
    private Context mContext;
    
    /**
     * <p>생성자.</p>
     *
     * @param context 컨텍스트
     */
    public CardPool(Context context) {
        // This context is handed to every card this pool creates.
        mContext = context;
    }
    
    /**
     * <p>헤더 카드 리턴</p>
     *
     * @return 헤더 카드
     */
    public HeaderCard getHeaderCard (String className) {
       // className must name a HeaderCard subclass; otherwise the cast throws ClassCastException,
       // and a null result from getCard passes through as null.
       return (HeaderCard) getCard(className);
    }
    
    /**
     * <p>카드 리턴</p>
     *
     * @param className 카드에 대한 자식 구현 클래스 경로
     * @return 카드
     */
    public Card getCard (String className) {
        /** 해당 카드가 존재하는지 체크 */
        Card card = mHeaderCardMap.get(className);
        
        /** 해당 카드가 존재하지 않는 경우 신규로 생성 */
        if (null == card) {
            Class thisClass = null;
            Constructor constructor = null;
            try {
                thisClass = Class.forName(className);
                constructor = thisClass.getConstructor(Context.class);
                // Card's constructor calls initView, so a new instance already has its view set up
                // before it enters the map.
                card = (Card) constructor.newInstance(mContext);
                
                // This runs only after construction succeeds, so the map never holds null.
                mHeaderCardMap.put(className, card);
                
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }           
        }
        
        // This is null when the class cannot be loaded or constructed.
        return card;
    }
    

}
