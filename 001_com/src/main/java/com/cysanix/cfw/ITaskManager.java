package com.cysanix.cfw;

/**
 * 백그라운드 작업(task) 들을 관리하는 매니저.<br/>
 */
public interface ITaskManager extends IManager {
	/**
	 * 백그라운드에서 실행되어야 하는 작업들.<br/>
	 * {@link #addTask(TaskCallback)} 을 통해 실행되며 구현체에서 구체적인 동작을 구현해 주면 된다.
	 */
	public static abstract class TaskCallback {
		/**
		 * task 실행을 신청한 주체의 thread 에서 수행해야 하는 작업을 정의한다. 
		 */
		public void onPrepareTask() {
			
		}
		
		/** 실제 백그라운드에서 작업해야 하는 프로세스. */
		public void onTask() {
			
		}
		
		/** 해당 콜백을 호출시킨 주체의 thread 가 다시 동작해야하는 경우 실행할 동작들을 구현한다. */
		public void onPostTask() {
			
		}
		
		/** cancel 된 이후 구현체 쪽에서 리소스 정리 등 필요한 작업을 구현한다. */
		public void onCancel() {
			
		}
	}

	/**
	 * 백그라운드 작업을 위해 {@link TaskCallback} 구현체 추가 처리를 위한 메소드.<br/>
	 * @param callback 백그라운드 작업을 결정하는 callback 구현체
	 * @return add 에 성공할 경우 true
	 */
	public boolean addTask( final TaskCallback callback );
	
	/**
	 * 추가된 {@link TaskCallback} 구현체를 삭제.<br/>
	 * @param callback 백그라운드 작업을 결정하는 callback 구현체
	 * @return remove 에 성공할 경우 true
	 */
	public boolean removeTask( final TaskCallback callback );
}
