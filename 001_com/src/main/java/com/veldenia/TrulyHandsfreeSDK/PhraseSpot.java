package com.veldenia.TrulyHandsfreeSDK;

import java.nio.ByteBuffer;
import java.util.StringTokenizer;

/**
 * Java side of the native spotter. The library loads in the static block, so the native methods
 * are bound before any instance exists.
 */
public class PhraseSpot {
	
	/**
	 * 로그 태그
	 */
	private static final String TAG = "PhraseSpot";
	
	static {
		System.loadLibrary("TrulyHandsfreeJNI");
	}
	
	public native String phrasespotPipe(long _native_ptr, ByteBuffer inputBuffer, long byteCount);
	public native long phrasespotInit(String assetPathName);
	public native void phrasespotClose(long _native_ptr);
	
	public PhraseSpot() {
		m_triggerLog = null;
	}
	
	/**
	 * 너무 자주 작업을 요청 할 경우 LOG에 오류가 생김
	 * 이를 임시 저장 하고 사용자가 원할때 출력 리턴 함수를 만들기 위해 사용
	 */
	private String m_triggerLog;
	
	/**
	 * 요청을 임시 저장하는 함수
	 * @param msg
	 */
	public void asyncPrint(String msg) {
		if (msg != null) {
			// m_triggerLog starts as null, so the first append stores the message alone.
			m_triggerLog = (m_triggerLog == null) ? msg : m_triggerLog + "\n" + msg;
		}
	}
	
	/**
	 * word spot start Time
	 */
	private int m_startTime;
	
	/**
	 * word spot end Time
	 */
	private int m_endTime;
	
	/**
	 * word spot 시작 시간 return
	 */
	public int getStartTime() {
		return m_startTime;
	}
	
	/**
	 * word spot end Time return
	 */
	public int getEndTime() {
		return m_endTime;
	}
	
	/**
	 * 임시저장된 로그 리턴
	 * @return
	 */
	public String getTriggerLog() {
		return m_triggerLog;
	}
	
	/**
	 * 임시저장된 로그 초기화
	 */
	public void clearTriggerLog() {
		m_triggerLog = null;
	}
	
	/**
	 * word spot 시작시간과 끝 시간 임시 저장
	 * @param str
	 */
	public void setWordAlign(String str) {
		// Start is the first field of the first line, end is the second field of the last line.
		// For example, "120 300 a\n300 560 b" gives 120 and 560.
		StringTokenizer tokenizer = new StringTokenizer(str, "\n");
		String token = null;
		String startTime = null;
		String endTime = null;
		String lastStr = null;
		while(tokenizer.hasMoreTokens())
		{
			// '\n'로 분리해서 가져옴
			token = tokenizer.nextToken();
			if (token != null) {
				// 마지막 string 저장
				lastStr = token;
				if (startTime == null) {
					StringTokenizer tokenSTT = new StringTokenizer(token, " ");
					if (tokenSTT.hasMoreTokens()) {
						startTime = tokenSTT.nextToken();
					}
				}
			}
		}
		if (lastStr != null) {
			StringTokenizer tokenEnd = new StringTokenizer(lastStr, " ");
			if (tokenEnd.hasMoreTokens()) {
				tokenEnd.nextToken();
				if (tokenEnd.hasMoreTokens()) {
					endTime = tokenEnd.nextToken();
				}	
			}
		}
		
		// If a field is missing, parseInt(null) throws NumberFormatException.
		m_startTime = Integer.parseInt(startTime);
		m_endTime = Integer.parseInt(endTime);
	}
};
