package com.cysanix.cfw;

/**
 * 카드멀티뷰어 및 servicegfw 등 global 영역에서 사용되는 값들을 객체화 한 매니저.<br/>
 * 개발자 모드 여부값 등 별도의 체크가 필요하고 컨트롤 가능해야 하는 값들을 구현.
 * <br/>
 */
public interface IGlobalSettingManager extends IManager {
	
	/**
	 * 개발자 모드 여부값. 
	 * @return true : 기기가 개발자 모드인 상태, false : 기기가 개발자 모드가 아닌 상태
	 */
	public boolean isDevMode();
	
	/** 
	 * 리스너 업데이트 시점에 실행되는 콜백 클래스
	 * */
	public abstract static class UpdateListener {
		/**
		 * Does nothing by default. Listeners extend this class and override only onChange.
		 */
		public void onChange() {
			
		}
	}
	
	/**
	 * {@link UpdateListener} 추가.
	 * @param listener 변경 리스너 콜백.
	 */
	public void addUpdateListener( final UpdateListener listener );
	
	/**
	 * {@link UpdateListener} 제거.
	 * @param listener 변경 리스너 콜백.
	 */
	public void removeUpdateListener( final UpdateListener listener );
}
