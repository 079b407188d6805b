package com.cysanix.cfw;

/**
 * 업데이트 타이머 설정 및 스케줄링 처리.<br/>
 * 
 */
public interface IUpdateManager extends IManager {
	
	/** 
	 * 업데이트 리스너 인터페이스 클래스.<br/>
	 * 업데이트 호출이 필요한 시간 마다 callback 형태로 {@link #onUpdate()} 가 불린다.
	 */
	public abstract static class UpdateListener {
		/**
		 * Does nothing by default. Listeners extend this class and override onUpdate to act on
		 * each scheduled call.
		 */
		public void onUpdate() {
			
		}
	}
	
	/**
	 * {@link UpdateListener} 추가 처리
	 * @param listener 업데이트 리스너
	 * @param updateTime 업데이트 시간
	 * @param period 업데이트 주기
	 */
	public void addUpdateListener( final UpdateListener listener, final long updateTime, final long period );
	
	/**
	 * {@link UpdateListener} 삭제 처리
	 * @param listener 업데이트 리스너
	 */
	public void removeUpdateListener( final UpdateListener listener );
}
