/*
 * Wraps a SpeechRecognizer so callers can drive speech recognition and trigger detection through
 * one object, and turns the recognizer's callbacks into AICloudInterface calls.
 * createSpeechRecognizer builds the recognizer with a server name picked from mBuildType, so
 * setHostServerURL has to come first. Nearly every other method forwards to the recognizer and
 * needs it to exist until destroy sets it back to null. The uxId, option and extOption values are
 * only stored here; the recognizer reads them back through the setStartListening callbacks, so the
 * values held at listening time are the ones it uses.
 */
package com.skt.aicloud.sdk.api.asr;

import android.content.Context;

import com.skt.aicloud.sdk.api.AICloudInterface;
import com.weldano.tyche.RecognitionListener;
import com.weldano.tyche.SpeechRecognizer;
import com.weldano.tyche.TriggerListener;
import com.weldano.tyche.TycheNLUResult;

import java.util.Vector;

/**
 * @brief  ASR / TriggerEngine에 대한 Wrapper Class
 */

public class ASREngineWrapper implements RecognitionListener, TriggerListener {
    public static final int RECOGNIZED_TYPE_ASR = 0;
    public static final int RECOGNIZED_TYPE_ASR_NLU = 1;
    public static final int RECOGNIZED_TYPE_NLU = 2;
    /**
     * Server names handed to the recognizer at creation; getASRServer picks one by build type.
     */
    private final String ASR_ALADDIN_DEV = "AICLOUD_ALADDIN_DEV";
    private final String ASR_ALADDIN_STG = "AICLOUD_ALADDIN_STG";
    private final String ASR_ALADDIN_PRD = "AICLOUD_ALADDIN_PRD";
    private final String ASR_ALADDIN_DTG = "AICLOUD_ALADDIN_DTG";

    /**
     * Fixed address and port pairs applied only by setServerAddr(String) for "DEV" and "STG".
     */
    private final String ASR_DEV_URL = "203.0.113.10";
    private final String ASR_DEV_PORT = "8100";
    private final String ASR_STG_URL = "203.0.113.20";
    private final String ASR_STG_PORT = "8100";

    /**
     * Returned to the recognizer by setStartListeningOptions, setStartListeningExtOptions and
     * setStartListeningUxID; they stay null until a setter or startListeningWithTrigger(uxId,
     * option, extOption) assigns them.
     */
    private String mOption, mExtOption;
    private String mUxId;
    private AICloudInterface mListener;
    private SpeechRecognizer mSpeechRecognizer = null;
    /**
     * Read only by getASRServer, so it affects only recognizers created after it is set.
     */
    private String mBuildType = "STG";

    /**
     * Call before createSpeechRecognizer; a recognizer that already exists keeps the server name
     * it was created with.
     */
    public void setHostServerURL(String buildType) {
        mBuildType = buildType;
    }

    /**
     * Matching is exact and case-sensitive. For example, "PRD" gives ASR_ALADDIN_PRD, but "prd" or
     * any unknown value falls back to ASR_ALADDIN_STG, and a null build type throws
     * NullPointerException at compareTo.
     */
    private String getASRServer() {
        String server = ASR_ALADDIN_STG;

        if (mBuildType.compareTo("DEV") == 0) {
            server = ASR_ALADDIN_DEV;
        } else if (mBuildType.compareTo("STG") == 0) {
            server = ASR_ALADDIN_STG;
        } else if (mBuildType.compareTo("PRD") == 0) {
            server = ASR_ALADDIN_PRD;
        } else if (mBuildType.compareTo("DTG") == 0) {
            server = ASR_ALADDIN_DTG;
        }
        return server;
    }

    public void setListener(AICloudInterface listener) {
        mListener = listener;
    }

    /**
     * Like every forwarding method below except getVersion and the setServerAddr overloads, this
     * throws NullPointerException if no recognizer has been created or destroy has run.
     */
    public void setSaveTriggerPCM(boolean enableLog) {
        mSpeechRecognizer.setSaveTriggerPCM(enableLog);
    }

    public void setSaveTriggerPCMPath(String path) {
        mSpeechRecognizer.setSaveTriggerPCMPath(path);
    }

    /**
     * Passing this as the listener routes all recognizer events through the callbacks at the end
     * of this class.
     */
    public void createSpeechRecognizer(Context context) {
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context, getASRServer(), this);
    }

    public void createSpeechRecognizer(Context context, String deviceSerialNum) {
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context, getASRServer(), this, deviceSerialNum);
    }

    public void createSpeechRecognizer(Context context, String deviceSerialNum, String appId) {
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context, getASRServer(), this, deviceSerialNum, appId);
    }

    public int startListeningWithTrigger() {
        return mSpeechRecognizer.startListeningWithTrigger();
    }

    public SpeechRecognizer.SPEECH_RECOGNITION_STATUS getSpeechRecognitionStatus() {
        return mSpeechRecognizer.getSpeechRecognitionStatus();
    }

    /**
     * The three values are stored before listening starts so that the recognizer's
     * setStartListening callbacks return the new values and not those of the previous session.
     */
    public int startListeningWithTrigger(String uxId, String option, String extOption) {
        mUxId = uxId;
        mOption = option;
        mExtOption = extOption;
        return mSpeechRecognizer.startListeningWithTrigger(this);
    }

    public void setExtOption(String extOption) {
        mExtOption = extOption;
    }

    public void setUxId(String uxId) {
        mUxId = uxId;
    }

    public void setOption(String option) {
        mOption = option;
    }

    public int loadTriggerEngine(int index) {
        return mSpeechRecognizer.loadTriggerEngine(index);
    }

    public int changeTriggerEngine(int index) {
        return mSpeechRecognizer.changeTriggerEngine(index);
    }

    public SpeechRecognizer getSpeechRecognizer() {
        return mSpeechRecognizer;
    }

    /**
     * Returns the recognizer's own error code and drops the reference; createSpeechRecognizer must
     * run again before any forwarding call.
     */
    public int destroy() {
        int errCode = mSpeechRecognizer.destroy();
        mSpeechRecognizer = null;
        return errCode;
    }

    /**
     * Static on SpeechRecognizer, so it works even before a recognizer is created.
     */
    public String getVersion() {
        return SpeechRecognizer.getVersion();
    }

    public int startListening(String option, String extraOption, String deviceSerialNum) {
        return mSpeechRecognizer.startListening(option, extraOption, deviceSerialNum);
    }

    public int startListening(String uxId, String extraOption) {
        return mSpeechRecognizer.startListening(uxId, extraOption);
    }

    public int startListening(String uxId, boolean changeMaxSilence, String[] strGrammarIdList, String extraOption) {
        return mSpeechRecognizer.startListening(uxId, changeMaxSilence, strGrammarIdList, extraOption);
    }

    public int stopListening() {
        return mSpeechRecognizer.stopListening();
    }

    public int cancel() {
        return mSpeechRecognizer.cancel();
    }

    public int cancelTriggerAndStartListening() {
        return mSpeechRecognizer.cancelTriggerAndStartListening();
    }

    public int getAudioLevel() {
        return mSpeechRecognizer.getAudioLevel();
    }

    public int checkRecLevel() {
        return mSpeechRecognizer.checkRecLevel();
    }

    public void setWaitTime(int waitTime) {
        mSpeechRecognizer.setWaitTime(waitTime);
    }

    public void setStartBeep(int beepOn) {
        mSpeechRecognizer.setStartBeep(beepOn);
    }

    public Vector<String> getSpeechRecognitionResults() {
        return mSpeechRecognizer.getSpeechRecognitionResults();
    }

    public TycheNLUResult getNLUResults() {
        return mSpeechRecognizer.getNLUResults();
    }

    public String getNLUJSONResults() {
        return mSpeechRecognizer.getNLUJSONResults();
    }

    /**
     * "DEV" and "STG" apply the fixed pairs above; any other value, "PRD" included, leaves the
     * address as it was. Nothing happens when no recognizer exists, but a null serverAddr with a
     * recognizer present throws at compareTo.
     */
    public void setServerAddr(String serverAddr) {
        if (mSpeechRecognizer != null) {
            if (serverAddr.compareTo("DEV") == 0) {
                mSpeechRecognizer.setServerAddr(ASR_DEV_URL, ASR_DEV_PORT);
            } else if (serverAddr.compareTo("STG") == 0) {
                mSpeechRecognizer.setServerAddr(ASR_STG_URL, ASR_STG_PORT);
            } else if (serverAddr.compareTo("PRD") == 0) {

            }
        }
    }

    public void setServerAddr(String url, String port) {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.setServerAddr(url, port);
        }
    }

    /**
     * Called by the recognizer when listening starts and returns whatever mOption holds then,
     * possibly null.
     */
    @Override
    public String setStartListeningOptions() {
        return mOption;
    }

    /**
     * Each callback from here on forwards to the listener only when one is set, so events that
     * arrive before setListener are dropped.
     */
    @Override
    public void onCancel() {
        if (mListener != null) {
            mListener.onASRState(AICloudInterface.ASR_STATE_CANCEL);
        }
    }

    @Override
    public void onError(int error) {
        if (mListener != null) {
            mListener.onASRError(error);
        }
    }

    /**
     * ASR_STATE_READY is 0, ASR_STATE_SPEECH_START 1, ASR_STATE_SPEECH_END 2, ASR_STATE_CANCEL 3,
     * ASR_STATE_RESULTS 4 and ASR_STATE_WAKEUP 5; the listener gets only these codes, never the
     * recognizer's own values.
     */
    @Override
    public void onReady() {
        if (mListener != null) {
            mListener.onASRState(AICloudInterface.ASR_STATE_READY);
        }
    }

    @Override
    public void onResults() {
        if (mListener != null) {
            mListener.onASRState(AICloudInterface.ASR_STATE_RESULTS);
        }
    }

    @Override
    public void onSpeechEnd() {
        if (mListener != null) {
            mListener.onASRState(AICloudInterface.ASR_STATE_SPEECH_END);
        }
    }

    @Override
    public void onSpeechStart() {
        if (mListener != null) {
            mListener.onASRState(AICloudInterface.ASR_STATE_SPEECH_START);
        }
    }

    @Override
    public void onWakeUp() {
        if (mListener != null) {
            mListener.onASRState(AICloudInterface.ASR_STATE_WAKEUP);
        }
    }

    @Override
    public String setStartListeningUxID() {
        return mUxId;
    }

    @Override
    public String setStartListeningExtOptions() {
        return mExtOption;
    }
}
