package com.cysanix.cfw;

import android.content.Context;

import java.util.HashMap;

/**
 * Card 객체에서 카드 정보를 취급하기 위해 card meta정보를 본 객체에 담는다.
 *
 */
public abstract class CardContext {
	
	/** 카드의 컨텍스트 */
	protected Context mContext				= null;
	
	/** 카드의 id */
	protected String mId					= "";
		
	/** 카드의 package name */
	protected String mPackage				= "";
	
	/** 카드의 meta info */
	protected HashMap<String, Object> mMetaInfo	= new HashMap<String, Object>();
	
	/** 미니카드 타입 - Square */
	public static final int TYPE_MINICARD_SQUARE 		= 0x01;

	/** 미니카드 타입 - Rectangle */
	public static final int TYPE_MINICARD_RECTANGLE		= 0x02;
	
	/** 풀카드 타입 */
	public static final int TYPE_FULLCARD				= 0x04;

	/** 메뉴 - execute app */
	public static final int TYPE_MENU_EXECUTEAPP		= TYPE_MINICARD_SQUARE;

	/** 메뉴 - show guide */
	public static final int TYPE_MENU_SHOWGUIDE			= TYPE_MINICARD_RECTANGLE;
	
	/** 메뉴 - refresh */
	public static final int TYPE_MENU_REFRESH			= 0x20;
	
	/** 메뉴 - login */
	public static final int TYPE_MENU_LOGIN				= TYPE_FULLCARD;
	
	/** 메뉴 - logout */
	public static final int TYPE_MENU_LOGOUT			= 0x08;
	
	/** 메뉴 - share */
	public static final int TYPE_MENU_SHARE				= 0x10;
	
	/** 메뉴 - toggle */
	public static final int TYPE_MENU_TOGGLE			= 0x40;
	
	/** 메뉴 - settings */
	public static final int TYPE_MENU_SETTINGS			= 0x80;
	
	/** 메뉴 - search */
	public static final int TYPE_MENU_SEARCH			= 0x100;
	
	
	/**
	 * 생성자
	 * @param id 카드의 id
	 * @param context 카드 context
	 * @param metaInfo 카드 메타 정보
	 */
	public CardContext( final String id, final Context context, final HashMap<String, Object> metaInfo ) {		
		mId 		= id;
		mContext 	= context;
		// context must be non-null. The package name is read once here and does not follow later
		// changes.
		mPackage 	= context.getPackageName();
		// Replaces the empty default map with the caller's map by reference; a null argument makes
		// getMetaInfo return null.
		mMetaInfo	= metaInfo;
	}
	
	/**
	 * 카드 아이디 return
	 * @return 카드의 id
	 */
	public String getId() {
		return mId;
	}
	
	/**
	 * 카드 context return
	 * @return 카드의 context 객체
	 */
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * 카드 패키지 이름 return
	 * @return 카드의 패키지 이름
	 */
	public String getPackage() {
		return mPackage;
	}
	
	/**
	 * Square 타입 MiniCard return
	 * @return {@link #TYPE_MINICARD_SQUARE} 타입의 MiniCard
	 */
	@Deprecated
	public MiniCard getMiniCard() {
		// Kept for old callers; equivalent to getMiniCard(TYPE_MINICARD_SQUARE), which is 0x01.
		return getMiniCard( TYPE_MINICARD_SQUARE );
	}
	/**
	 * MiniCard  Type return
	 * @param type Menu type
	 * @return MiniCard return
	 * <br> MiniCard 확장 클래스에서 override 하여 정의
	 */
	abstract public MiniCard getMiniCard( final int type );

	/**
	 * FullCard return
	 * @return FullCard return
	 * <br> FullCard 확장 클래스에서 override 하여 정의
	 */
	abstract public FullCard getFullCard();
	
	/**
	 * 카드 메타 정보 return
	 * @return Meta 정보
	 */
	public HashMap<String, Object> getMetaInfo() {
		return mMetaInfo;
	}

	/**
	 * Called once when the context is removed or replaced by a reloaded one; an extending class
	 * releases here what its constructor registered.
	 */
	public void onDestroy() {
	}

	
	/**
	 * 지원하는 카드들을 return 해준다. CardContext 확장 클래스에서 override 를 통해 실제 지원되는 카드 type 을 return 시켜주면된다.
	 * @return 지원하는 타입을 배열로 return alalableTypes
	 */
	public int[] getSupportMenuType() {
		// A new array is built on every call. TYPE_MENU_LOGOUT (0x08) is absent by default.
		// EXECUTEAPP, SHOWGUIDE and LOGIN reuse 0x01, 0x02 and 0x04 from the card types, so a bare
		// int cannot say which kind it is.
		return new int[]{ TYPE_MENU_EXECUTEAPP, TYPE_MENU_SHOWGUIDE, TYPE_MENU_LOGIN, TYPE_MENU_SHARE, TYPE_MENU_REFRESH, TYPE_MENU_TOGGLE, TYPE_MENU_SETTINGS, TYPE_MENU_SEARCH };
	}
}
