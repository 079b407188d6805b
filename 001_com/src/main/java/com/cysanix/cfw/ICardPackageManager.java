package com.cysanix.cfw;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 설치된 카드 패키지 관련 재어를 위한 객체.<br/>
 * 카드의 정보를 제공한다.
 */
public interface ICardPackageManager extends IManager {
	
	/**
	 * 설치된 카드 패키지 정보를 return 해준다.<br/>
	 * @return 카드 패키지 정보 리스트.
	 */
	public HashMap<String, CardPackageInfo> getCardPackageInfos();
	
	/**
	 * 카드 패키지 정보. 
	 */
	public class CardPackageInfo {
		
		/** 카드 패키지의 패키지 이름 */
		public String mPackageName;

		/** 카드 패키지의 버전 이름 */
		public String mVersionName;
		
		/** 카드 패키지의 버전 코드 */
		public int mVersionCode;
		
		/** 카드 패키지를 가리키는 아이콘 */
		public Bitmap mIcon;
		
		/** 카드 패키지의 이름 */
		public HashMap<String,String> mNames = new HashMap<String,String>();

		/** 카드 패키지 설명 */
		public HashMap<String,String> mDescs = new HashMap<String,String>();
		
		/** 카드 정보 목록. 카드 패키지가 지원하는 카드들의 목록 정보 */
		public HashMap<String,CardInfo> mCardInfoList;
		
		/** 패키지 정보 */
		public PackageInfo mPkgInfo;
		
		/** 
		 * 카드 정보. <br/>
		 *  
		 * 카드 패키지 안에 여러개의 카드를 가져갈 수 있다.
		 */
		public static class CardInfo {
			
			/** 카드 컨텍스트 */
			public String mCardContext;
			
			/** 카드명 */
			public HashMap<String,String> mNames = new HashMap<String,String>();
			
			/** 카드 설명 */
			public HashMap<String,String> mDescs = new HashMap<String,String>();
			
			/** 메타 정보 */
			public HashMap<String,Object> mMetas = new HashMap<String,Object>();
			
			/** 카드 아이콘 */
			public Bitmap mIcon;

			/** 카드의 자동 업데이트 주기 */
			public int mDefaultUpdatePeriod;
			
			/** 카드의 디폴트 타입 */
			public int mDefaultType;
			
			/** 카드의 지원 타입 (pass 할수 없음, suqare, retangle) **/
			public int mSupportType;
						
			/** 카드의 rectangle 일 경우 height 사이즈 */
			public String mDefaultRectangleHeight;
			
			/** 카드의 타이틀바 색상 Bg */
			public String mDefaultTitleBarBgColor;
			
			@Override
			public String toString() {
				// Names, descriptions and metas are left out, so entries that differ only in those
				// print the same.
				return "{ CardContext = " + mCardContext + 
						" Icon = " + mIcon + 
						" mDefaultUpdatePeriod = " + mDefaultUpdatePeriod + 
						" mDefaultType = " + mDefaultType + 
						" mSupportType = " + mSupportType + 
						" mDefaultRectangleHeight = " + mDefaultRectangleHeight + 
						" mDefaultTitleBarBgColor = " + mDefaultTitleBarBgColor + 
						" }"; 
			}
		}
		
		/**
		 * Package fields come first, followed by each card's text, with nothing between cards.
		 */
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			sb.append( "[" );
			sb.append( "PackageName = " + mPackageName + " " );
			sb.append( "VersionCode = " + mVersionCode + " " );
			sb.append( "VersionName = " + mVersionName + " " );
			sb.append( "Icon = " + mIcon + " " );
			
			// mCardInfoList is the only map with no default, so this throws NullPointerException
			// until it is assigned. Cards appear in HashMap order, which is unspecified.
			Iterator<CardInfo> iterator = mCardInfoList.values().iterator();
			
			while( iterator.hasNext() ) {
				sb.append(iterator.next().toString());
			}
			
			sb.append( "]" );
			
			return sb.toString();
		}
	}
}
