/*
 * Wraps Android microphone capture, an end-point detector (libEpdApiJava) and a remote recognition
 * client (libAsrApiJava_V2) into one recognizer whose public methods start, stop and cancel
 * sessions and expose results, levels and status. A session runs in one of two ways: on a
 * recording thread that reads AudioRecord, or from PCM the caller pushes through putBuffer into
 * SpeechRecognizerWithBuffer. An optional wake-word thread spots a phrase with PhraseSpot, builds
 * a padded after-trigger buffer and then starts a microphone session itself. Worker threads never
 * call the client listener directly; they queue event types that a long-lived listener thread
 * delivers in order, and wake-word hits are signalled to a second long-lived thread. A
 * createSpeechRecognizer factory must run first, because it sets the static context that every
 * entry point checks, and destroy ends both listener threads and leaves the instance unusable.
 */
package com.weldano.tyche;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.veldenia.TrulyHandsfreeSDK.AssetCache;
import com.veldenia.TrulyHandsfreeSDK.PhraseSpot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Most state lives in plain fields shared by the caller's thread, the recording or trigger thread
 * and the two listener threads. Three locks split the work: m_lock guards buffer feeding and
 * cancel, m_lock_start serializes session starts, and m_lock_cancel_timer guards the no-speech
 * timer handler.
 */
public class SpeechRecognizer {
    private static final String TycheSDKVersion = "1.16.4";

    private static final String TAG = "TycheSDK";

    /**
     * Halves of the AES key and IV that EncodeString2 assembles; this class only reads them.
     */
    static String encodeKeyFirst = "";
    static String encodeKeySecond = "";

    /**
     * Static, so every instance shares it. A later createSpeechRecognizer overwrites it, and
     * destroy on any instance nulls it, after which the null-context checks of every instance
     * fail.
     */
    private static Context m_context = null;
    private RecognitionListener recognizerListener = null;
    private TriggerListener m_triggerListener = null;
    /**
     * Pause length passed to the end-point detector each time a channel starts; setEPDLength
     * changes it for the next session only.
     */
    private int m_EpdPauseLength = 650;
    private AudioRecord m_AudioRecord = null;
    /**
     * At 16,000 samples/s of 16-bit mono audio, one second is 32,000 bytes. So 19,200 bytes is 600
     * ms and the initial read size of 19,200 / 6 = 3,200 bytes is 100 ms;
     * setAudioRecordReadBufferSize later raises both.
     */
    private int m_AudioRecordSampleRate = 16000;
    private int m_AudioRecordBufferSize = 19200;
    private int m_AudioRecordReadBufferSize = m_AudioRecordBufferSize/6;
    /**
     * Staging area for putBuffer. It keeps its 19,200-byte size even after m_AudioRecordBufferSize
     * is raised, so each putBuffer chunk plus the bytes left over must fit in it.
     */
    private byte[] m_RecognitionBuffer = new byte[m_AudioRecordBufferSize];
    private int m_RecognitionBufferIdx = 0;

    /**
     * Filled by ConnectSpeechServerRunnable and polled by CheckAPIKey; an empty string means no
     * answer has arrived yet.
     */
    private String connectSpeechServerResults;
    /**
     * Task names that the recording thread and the buffer recognizer join with '+', so {"T"}
     * becomes the task string "T+".
     */
    private String[] m_ActiveTask;

    private SPEECH_RECOGNIZER_TYPE speechRecognizerType = SPEECH_RECOGNIZER_TYPE.NONE;

    private SpeechRecognizerRecordingRunnable speechRecognizerRecordingRunnable;
    private Thread speechRecognizerThread;
    private ConnectSpeechServerRunnable connectSpeechServerRunnable;
    private Thread connectSpeechServerThread;

    private SpeechRecognizerTriggerRunnable speechRecognizerTriggerRunnable;
    private Thread speechRecognizerTriggerThread;

    /**
     * Created with the instance and started by the constructor; these threads live until destroy
     * sets their exit flags and notifies their monitors.
     */
    private TriggerListenerRunnable triggerListenerRunnable = new TriggerListenerRunnable();
    private Thread triggerListenerThread = new Thread(triggerListenerRunnable);
    private Object triggerEventSync = new Object();

    private SpeechRecognitionListenerRunnable speechRecognitionListenerRunnable = new SpeechRecognitionListenerRunnable();
    private Thread speechRecognitionListenerThread = new Thread(speechRecognitionListenerRunnable);
    /**
     * Guards the hand-off of an error code or event to speechRecognitionListenerRunnable, so calls
     * to setErrorCode and onSpeechRecognitionEvent from different threads do not interleave.
     */
    private Lock m_lock_SpeechRecognitionListener = new ReentrantLock();
    private Object speechRecognitionEventSync = new Object();


    private enum LISTENER_TYPE {CANCEL, ERROR, READY, RESULTS, SPEECHEND, SPEECHSTART};
    private enum SPEECH_RECOGNIZER_TYPE {NONE, MIC, BUFFER};
    /**
     * Recorder state: STOP, then START_RECORDING, then RECORDING_SPEECH on the first EPD output,
     * then START_STOPPING on the end point, stopListening or the length limit, and STOP again
     * after cleanup. ERROR is set when EPD, recorder or channel setup fails.
     */
    public enum AUDIO_RECORD_STATUS {STOP, START_RECORDING, RECORDING_SPEECH, START_STOPPING, ERROR};
    /**
     * Session progress: WAITING_TRIGGER and TRIGGERED in wake-word mode, then READY, then
     * LISTENING once speech starts, WAITING_RESULTS after the end, DONE with a result or with no
     * speech, and STOP once the recording thread cleans up; ERROR marks a failure.
     */
    public enum SPEECH_RECOGNITION_STATUS {STOP, DONE, ERROR, WAITING_TRIGGER, TRIGGERED, READY, LISTENING, WAITING_RESULTS};
    private AUDIO_RECORD_STATUS m_AudioRecordStatus = AUDIO_RECORD_STATUS.STOP;
    private SPEECH_RECOGNITION_STATUS m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.STOP;
    /**
     * True whenever no microphone or buffer session should keep running; the recording loop,
     * PutBuffer and the cancel paths all test it.
     */
    private boolean m_AudioRecordExit = true;
    /**
     * When true, the recording and buffer paths skip their ERROR and RESULTS callbacks. cancel and
     * setCancelResults set it; a timer-driven cancel clears it.
     */
    private boolean m_bCancel = true;
    /**
     * Results copied from the client when a session finishes; m_AsrResultsIdx holds the per-result
     * keys that selectResult sends back.
     */
    private Vector<String> m_AsrResults = null;
    private Vector<String> m_AsrResultsIdx = null;
    private TycheNLUResult m_NLUResult = null;
    /**
     * Level state updated on each read. audioLevel is a smoothed mean square, maxAudioLevel its
     * peak and avgAudioLevel a slow average, all mapped by calcAudioLevel; speechLevel is the EPD
     * amplitude that getSpeechLevel scales.
     */
    private int speechLevel = 0;
    private float audioLevel = 0;
    private float maxAudioLevel = 0;
    private float avgAudioLevel = 0;

    /**
     * Audio source used whenever the trigger or recording thread creates an AudioRecord;
     * setAudioSource changes it.
     */
    private int m_AudioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;

    /**
     * m_lock serializes putBuffer, the buffer part of stopListening and the body of cancel_.
     * m_lock_start serializes startListening_ and startListeningWithTrigger. m_lock_cancel_timer
     * guards SetCancelTimer and RemoveCancelTimer.
     */
    private Lock m_lock = new ReentrantLock();
    private Lock m_lock_start = new ReentrantLock();
    private Lock m_lock_cancel_timer = new ReentrantLock();
    /**
     * Main-looper handler and task for the no-speech timeout. SetCancelTimer posts the task;
     * RemoveCancelTimer and setCancelResults remove it and null both fields.
     */
    private Handler mHandlerCancelTimer = null;
    private Runnable mRunnableCancelTimer = null;
    private Runnable mRunnableCancelTimerStart = null;

    /**
     * mSoundPool and mBeepAsrStart hold the loaded start beep, mSoundPoolEndBeep and
     * mBeepSpeechEnd the end beep. A value of −1 means no sound is loaded and disables playback.
     */
    private SoundPool mSoundPool = null;
    private SoundPool mSoundPoolEndBeep = null;
    private int mBeepAsrStart = -1;
    private int mBeepSpeechEnd = -1;
    private int beep_id = -1;
    private int end_beep_id = -1;
    /**
     * The first value is the seconds before the cancel timer fires if speech has not started. The
     * second is the speech length in seconds after which recording is forced to stop. setWaitTime
     * and setMaxRecordTime clamp both.
     */
    private int m_nSpeechStartWaitTime = 10;
    private int m_nSpeechMaxRecordTime = 10;

    /**
     * Set by the trigger thread once m_AfterTriggerBuffer is ready. The recording thread reads it
     * to skip its own start beep and feed that buffer first.
     */
    private boolean m_bTriggered = false;
    /**
     * m_PhoneInfo0 holds the device id string that EncodeString2 encrypts into every option
     * string; m_PhoneInfo holds the operator and the model joined by '_'.
     */
    private String m_PhoneInfo0;
    private String m_PhoneInfo;
    /**
     * Server host and port used for every channel, log and result-selection request; set by a
     * factory or by setServerAddr.
     */
    private String speechServerIPAddr;
    private String speechServerPort;
    private String asrServerKey;
    /**
     * Built per session by startListening_, startBufferListening or understand, and sent with each
     * channel, NLU and saveLog request.
     */
    private String recognizerOptions;

    private String apiKey;
    private String appType;
    private String nluAppType;

    private FileOutputStream fileTestPCM = null;
    private File fileTestPCM_file = null;

    /**
     * EPD shared between the trigger thread and the recording thread it hands over to; the
     * recording thread releases it when the session ends.
     */
    private libEpdApiJava m_EpdLibrary = null;
    /**
     * Set by loadTriggerEngine or changeTriggerEngine and required by startListeningWithTrigger.
     */
    private boolean m_bLoadTrigger = false;
    /**
     * 16,000 × 2 / 1,000 × 100 = 3,200 bytes, one 100 ms block of 16-bit mono audio, which is the
     * unit of the wake-word history.
     */
    private int m_TriggerReadBufferSize = m_AudioRecordSampleRate*2/1000*100;
    /**
     * Quiet padding followed by post-trigger audio. The trigger thread builds it, and the
     * recording thread passes it through the EPD first after a detection.
     */
    private byte[] m_AfterTriggerBuffer = null;
    private boolean m_bDebug = false;
    private boolean m_bInitialized = false;

    /**
     * m_bWritePCMBuffer appends every captured block to a fixed debug file;
     * m_bWriteTriggerPCMBuffer saves the wake-word history and the trigger log at each detection.
     */
    private boolean m_bWritePCMBuffer = false;
    private boolean m_bWriteTriggerPCMBuffer = false;
    private String m_strSavePCMPath = null;

    private boolean m_bUseBluetooth = false;

    public static String getVersion() {
        return TycheSDKVersion;
    }

    /**
     * Private, so instances come only from the createSpeechRecognizer factories. The two listener
     * threads start here, before the factory knows whether setup will succeed.
     */
    private SpeechRecognizer() {
        Log.e(TAG, "TycheSDKVersion: " + TycheSDKVersion);

        initializeRecognizer();
        triggerListenerThread.start();
        speechRecognitionListenerThread.start();
    }

    /**
     * Resets session state to idle with placeholder server values. The constructor calls it, and
     * destroy calls it again, which is why it leaves the locks and listener threads alone.
     */
    private void initializeRecognizer() {
        audioLevel = 0;
        speechLevel = 0;

        speechServerIPAddr = "0.0.0.0";
        speechServerPort = "0000";
        apiKey = "";
        appType = "GENERAL";
        nluAppType = null;
        recognizerOptions = "";

        m_AudioRecordStatus = AUDIO_RECORD_STATUS.STOP;
        m_AudioRecordExit = true;
        m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.STOP;

        speechRecognizerRecordingRunnable = null;
        speechRecognizerThread = null;
        connectSpeechServerRunnable = null;
        connectSpeechServerThread = null;

        speechRecognizerTriggerRunnable = null;
        speechRecognizerTriggerThread = null;
        m_AudioRecord = null;
        m_EpdLibrary = null;
        m_bTriggered = false;
        m_bUseBluetooth = false;

        m_bInitialized = true;
    }

    /**
     * Copies the numbered wake-word model pair from assets through AssetCache under fixed names;
     * index 2 selects skt_trigger_am_2.raw and skt_trigger_search_2.raw. An IOException is only
     * logged. Returns 0 when no factory has set a context, otherwise 1, and sets the flag that
     * startListeningWithTrigger requires.
     */
    public int loadTriggerEngine(int index){
        int nRet = 1;

        if (m_context == null) {
            Log.e(TAG, "createSpeechRecognizer() should be called before loadTriggerEngine()");
            nRet = 0;
        }
        else
        {
            AssetCache assetCache = new AssetCache(this.m_context, "");
            String made_net = "skt_trigger_am_" + String.valueOf(index) + ".raw";
            String made_search = "skt_trigger_search_" + String.valueOf(index) + ".raw";

            Log.d(TAG, "net: " + made_net);
            Log.d(TAG, "search: " + made_search);

            try {
                assetCache.getPath(made_net, "skt_trigger_am.raw");
                assetCache.getPath(made_search, "skt_trigger_search.raw");
            } catch (IOException e ) {
                Log.e(TAG, e.getMessage());
            }

            m_bLoadTrigger = true;
        }
        return nRet;
    }

    /**
     * Same as loadTriggerEngine except that it calls getPathForced instead of getPath; the trigger
     * thread reads the models when the next wait calls phrasespotInit.
     */
    public int changeTriggerEngine(int index){
        int nRet = 1;

        if (m_context == null) {
            Log.e(TAG, "createSpeechRecognizer() should be called before changeTriggerEngine()");
            nRet = 0;
        }
        else
        {
            AssetCache assetCache = new AssetCache(this.m_context, "");
            String made_net = "skt_trigger_am_" + String.valueOf(index) + ".raw";
            String made_search = "skt_trigger_search_" + String.valueOf(index) + ".raw";

            Log.d(TAG, "net: " + made_net);
            Log.d(TAG, "search: " + made_search);

            try {
                assetCache.getPathForced(made_net, "skt_trigger_am.raw");
                assetCache.getPathForced(made_search, "skt_trigger_search.raw");
            } catch (IOException e ) {
                Log.e(TAG, e.getMessage());
            }

            m_bLoadTrigger = true;
        }
        return nRet;
    }

    private static String EncodeString(String strSource) {
        byte[] source = strSource.getBytes();
        byte[] bKey = {0x00, 0x00};
        String retStr = "";
        int ksize = bKey.length;

        for (int i = 0; i < source.length ; i++) {
            if (source[i] >= 0x20 && source[i] <= 0x7F) {
                // keep the upper bits, scramble the lower five bits with the key
                source[i] = (byte)((source[i] & 0xE0) | ((source[i] & 0x1F) ^ bKey[i % ksize]));
            }
            retStr = retStr + String.format("", source[i]);
        }
        return retStr;
    }

    /**
     * Returns key unchanged for strings up to 2,048 characters and wraps it in '-' for longer
     * ones; str is used only for its length.
     */
    private static String ChangeString(String str, String key) {
        String ret = key;

        if (str.length() <= 2048 ) {
            ret = key;
        } else {
            ret = "-"+key+"-";
        }
        return ret;
    }

    /**
     * Encrypts strSource with AES/CBC/PKCS5Padding and uses the same assembled bytes as both key
     * and IV. For a source of up to 2,048 characters the bytes are encodeKeySecond followed by
     * encodeKeyFirst. For a longer source they are '-' + encodeKeyFirst + '-' followed by '-' +
     * encodeKeySecond + '-'.
     */
    private static String EncodeString2(String strSource){
        String key = ChangeString(strSource, encodeKeySecond);
        String key2 = ChangeString(strSource, encodeKeyFirst);

        if (strSource.length() <= 2048) {
            String tmp = key;
            key = key2;
            key2 = tmp;
        }

        String tmpKey = key2+key;
        byte[] result = null;
        byte[] source = strSource.getBytes();

        // Any exception, such as a key or IV length that AES rejects, is swallowed and leaves
        // result null, so the method then returns an empty string.
        try{
            SecretKeySpec skeySpec = new SecretKeySpec(tmpKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(tmpKey.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            result = cipher.doFinal(source);
        }catch(Exception e){
        }

        String ret = "";
        if (result != null) {
            // Flag 11 is Base64.URL_SAFE | NO_WRAP | NO_PADDING (8 + 2 + 1). The '_' of the
            // URL-safe alphabet becomes '%' because callers join option fields with '_'.
            int flag = 11;
            ret = Base64.encodeToString(result, flag);
            ret = ret.replace("_", "%");
        }
        return ret;
    }

    private static String DecodeString(String str)
    {
        byte[] source = str.getBytes();
        byte[] bKey = {0x00, 0x00};
        String retStr = "";
        int ksize = bKey.length;

        Log.d(TAG, "(dec) before: " + str);
        for (int i = 0; i < source.length ; i++) {
            if (source[i] >= 0x20 && source[i] <= 0x7F) {
                source[i] = (byte)((source[i] & 0xE0) | ((source[i] & 0x1F) ^ bKey[i % ksize]));
            }
            retStr = retStr + String.format("", source[i]);
        }

        String after = new String(source);

        Log.d(TAG,"(dec) after(check): "+after);
        return retStr;
    }

    /**
     * 4,480 bytes is 140 ms and 96,000 bytes is 3 s at 32,000 bytes per second. It changes
     * instance fields, so a later buffer session on the same instance also feeds the recognizer in
     * 4,480-byte chunks.
     */
    private void setAudioRecordReadBufferSize() {
        m_AudioRecordReadBufferSize = 4480;
        m_AudioRecordBufferSize = 96000;
    }

    /**
     * Plays the start beep only in normal ringer mode and only when a sound was loaded, then
     * sleeps 180 ms. Callers start or restart recording only after it returns, so the sleep keeps
     * the beep ahead of capture.
     */
    private void playSpeechRecognitionReadyBeep(AudioManager audioManager) {

        if (mSoundPool != null && mBeepAsrStart != -1 && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            mSoundPool.play(mBeepAsrStart, 1, 1, 0, 0, 1);
            try {
                Thread.sleep(180);
            } catch (Exception e) {
            }
            Log.d(TAG, "ready sound played");
        }
    }

    /**
     * Plays the end beep without waiting, under the same ringer and load conditions as the start
     * beep.
     */
    private void playSpeechEndBeep(AudioManager audioManager){
        if(mSoundPoolEndBeep != null && mBeepSpeechEnd != -1 && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
            mSoundPoolEndBeep.play(mBeepSpeechEnd, 1, 1, 0, 0, 1);
            Log.d(TAG, "end sound played");
        }
    }

    /**
     * Factory with a key check. CheckAPIKey asks the configuration service for addr, port and key,
     * and the factory returns null if that fails. Otherwise it stores those values together with
     * appKey and type, then sets up the device fields as the four-argument factory does.
     */
    public static SpeechRecognizer createSpeechRecognizer(Context context, String appKey, String type, RecognitionListener listener, String option) {
        SpeechRecognizer speechRecognizer = new SpeechRecognizer();

        if (speechRecognizer == null) {
            return null;
        }

        String[] serverInfo = speechRecognizer.CheckAPIKey(appKey, type, option);
        if (serverInfo == null) {
            return null;
        } else {
            speechRecognizer.speechServerIPAddr = serverInfo[0];
            speechRecognizer.speechServerPort = serverInfo[1];
            speechRecognizer.asrServerKey = serverInfo[2];
            speechRecognizer.apiKey = appKey;
            speechRecognizer.appType = type;
        }

        speechRecognizer.recognizerListener = listener;
        // The context must be set before the TelephonyManager lookup below, and before any public
        // method, since each of them checks it for null.
        m_context = context;
        TelephonyManager telephonyManager = (TelephonyManager)m_context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = null;
        speechRecognizer.m_PhoneInfo0 = null;

        // Spaces and underscores in the operator name and the model become '-', because '_'
        // separates the fields of the option strings; operator "My Net" with model "A_B 1" gives
        // "My-Net_A-B-1".
        operator = telephonyManager.getNetworkOperatorName();
        if (operator == null)
            operator = "NULL";
        String m_tmpPhoneInfo = operator.replace(" ", "-");
        m_tmpPhoneInfo = m_tmpPhoneInfo.replace("_", "-");
        String m_tmpPhoneInfo2 = Build.MODEL;
        if (m_tmpPhoneInfo2 == null) {
            m_tmpPhoneInfo2 = "NULL";
        }
        m_tmpPhoneInfo2 = m_tmpPhoneInfo2.replace(" ", "-");
        m_tmpPhoneInfo2 = m_tmpPhoneInfo2.replace("_", "-");
        speechRecognizer.m_PhoneInfo = m_tmpPhoneInfo+"_"+m_tmpPhoneInfo2;
        // m_PhoneInfo0 was set to null just above, so this branch always runs and builds the
        // device id from Settings.Secure.ANDROID_ID with a fixed prefix.
        if (speechRecognizer.m_PhoneInfo0 == null) {
            String android_id = "";
            if(m_context!=null){
                android_id = Settings.Secure.getString(m_context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                speechRecognizer.m_PhoneInfo0 = "0987" + android_id;
            } else {
                speechRecognizer.m_PhoneInfo0 = "";
            }
        }

        return speechRecognizer;
    }
    /**
     * Adds the query type, stored as nluAppType, that the channel uses when a session starts
     * through startListeningAndUnderstanding.
     */
    public static SpeechRecognizer createSpeechRecognizer(Context context, String type, RecognitionListener listener, String queryType, String option) {

        SpeechRecognizer speechRecognizer = createSpeechRecognizer(context, type, listener, option);
        if(speechRecognizer != null)
            speechRecognizer.nluAppType = queryType;

        return speechRecognizer;
    }

    /**
     * Same as the four-argument factory with no option string.
     */
    public static SpeechRecognizer createSpeechRecognizer(Context context, String type, RecognitionListener listener) {

        return createSpeechRecognizer(context, type, listener, null);
    }
    /**
     * Factory without a key check. It chooses the server port from type, leaves asrServerKey and
     * apiKey null, and applies the debug and Bluetooth options.
     */
    public static SpeechRecognizer createSpeechRecognizer(Context context, String type, RecognitionListener listener, String option) {
        SpeechRecognizer speechRecognizer = new SpeechRecognizer();

        if (speechRecognizer == null) {
            return null;
        }

        {
            if (type.equals("")) {
                Log.e(TAG, "Settop Box");
                speechRecognizer.speechServerIPAddr = "asr.settop.example";
                speechRecognizer.speechServerPort = "8000";
            }
            else if(type.equals("")){
                Log.e(TAG, "Settop Box (SUB)");

                Log.e(TAG, "#################################################");
                Log.e(TAG, "### LIBRARY FOR DEBUGGING, NOT FOR COMMERCIAL ###");
                Log.e(TAG, "#################################################");

                speechRecognizer.speechServerIPAddr = "";
                speechRecognizer.speechServerPort = "8000";
            }
            else if(type.equals("")){
                Log.e(TAG, "T map");
                speechRecognizer.speechServerIPAddr = "";
                speechRecognizer.speechServerPort = "8100";
            }
            else if(type.equals("AICLOUD_ALADDIN_DEV")){
                Log.e(TAG, "Aladdin DEV");

                Log.e(TAG, "#################################################");
                Log.e(TAG, "### LIBRARY FOR DEBUGGING, NOT FOR COMMERCIAL ###");
                Log.e(TAG, "#################################################");

                speechRecognizer.speechServerIPAddr = "";
                speechRecognizer.speechServerPort = "8100";
            }
            else if(type.equals("AICLOUD_ALADDIN_STG")){
                Log.e(TAG, "Aladdin STG");

                Log.e(TAG, "#################################################");
                Log.e(TAG, "### LIBRARY FOR DEBUGGING, NOT FOR COMMERCIAL ###");
                Log.e(TAG, "#################################################");

                speechRecognizer.speechServerIPAddr = "";
                speechRecognizer.speechServerPort = "8100";
            }
            else if(type.equals("AICLOUD_ALADDIN_PRD")){
                Log.e(TAG, "Aladdin");

                speechRecognizer.speechServerIPAddr = "";
                speechRecognizer.speechServerPort = "8100";
            }
            else if(type.equals("AICLOUD_ALADDIN_DTG")){
                Log.e(TAG, "Aladdin DTG");

                Log.e(TAG, "#################################################");
                Log.e(TAG, "### LIBRARY FOR DEBUGGING, NOT FOR COMMERCIAL ###");
                Log.e(TAG, "#################################################");

                speechRecognizer.speechServerIPAddr = "";
                speechRecognizer.speechServerPort = "8100";
            }
            else if(type.length()>4 && type.substring(type.length()-4).equals("_DEV")){
                Log.e(TAG, "### DEV ###");

                Log.e(TAG, "#################################################");
                Log.e(TAG, "### LIBRARY FOR DEBUGGING, NOT FOR COMMERCIAL ###");
                Log.e(TAG, "#################################################");

                speechRecognizer.speechServerIPAddr = "";
                speechRecognizer.speechServerPort = "7900";
            }
            else {
                Log.e(TAG, "");

                Log.e(TAG, "#################################################");
                Log.e(TAG, "### LIBRARY FOR DEBUGGING, NOT FOR COMMERCIAL ###");
                Log.e(TAG, "#################################################");

                speechRecognizer.speechServerIPAddr = "";
                speechRecognizer.speechServerPort = "8100";
            }

            speechRecognizer.asrServerKey = null;
            speechRecognizer.apiKey = null;
            speechRecognizer.appType = type;
        }

        speechRecognizer.recognizerListener = listener;
        // The task list holds only the type, so channel task strings become the type followed by
        // '+'.
        speechRecognizer.m_ActiveTask = new String[1];
        speechRecognizer.m_ActiveTask[0] = type;

        speechRecognizer.fileTestPCM = null;

        m_context = context;
        TelephonyManager telephonyManager = (TelephonyManager)m_context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = null;
        speechRecognizer.m_PhoneInfo0 = null;

        operator = telephonyManager.getNetworkOperatorName();
        if (operator == null)
            operator = "NULL";
        String m_tmpPhoneInfo = operator.replace(" ", "-");
        m_tmpPhoneInfo = m_tmpPhoneInfo.replace("_", "-");
        String m_tmpPhoneInfo2 = Build.MODEL;
        if (m_tmpPhoneInfo2 == null) {
            m_tmpPhoneInfo2 = "NULL";
        }
        m_tmpPhoneInfo2 = m_tmpPhoneInfo2.replace(" ", "-");
        m_tmpPhoneInfo2 = m_tmpPhoneInfo2.replace("_", "-");
        speechRecognizer.m_PhoneInfo = m_tmpPhoneInfo+"_"+m_tmpPhoneInfo2;
        if (speechRecognizer.m_PhoneInfo0 == null) {
            String android_id = "";
            if(m_context!=null){
                android_id = Settings.Secure.getString(m_context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                speechRecognizer.m_PhoneInfo0 = "0987" + android_id;
            } else {
                speechRecognizer.m_PhoneInfo0 = "";
            }
        }

        // Options are matched as substrings, so "UseBluetooth" anywhere in the string enables
        // Bluetooth capture.
        if (option != null) {
            if (option.contains("ShowPostProcessing")) {
                Log.d(TAG, "options:ShowPostProcessing");
                speechRecognizer.m_bDebug = true;
            }

            if (option.contains("UseBluetooth")) {
                Log.d(TAG, "options:UseBluetooth");
                speechRecognizer.m_bUseBluetooth = true;
            }
        }
        speechRecognizer.mHandlerCancelTimer = null;

        // Bluetooth SCO is started only when the platform reports it available off-call; destroy
        // stops it again if it is on.
        if (speechRecognizer.m_bUseBluetooth == true) {
            AudioManager audioManager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager.isBluetoothScoAvailableOffCall() == true) {
                Log.i(TAG, "start bluetooth sco");
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
            }
        }

        return speechRecognizer;
    }

    /**
     * Cancels a running session and stops Bluetooth SCO, then shuts down both listener threads by
     * setting their exit flags and notifying their monitors. Each thread is polled every 50 ms up
     * to 200 times (10 s) and is then interrupted regardless. Afterwards the locks and the context
     * are nulled, so no method works on this instance again. Returns 0 if no context was set, else
     * 1.
     */
    public int destroy() {
        Log.d(TAG, "destroy()");

        if(m_context==null) {
            Log.e(TAG, "createSpeechRecognizer() has not been called.");
            return 0;
        }

        if((speechRecognizerRecordingRunnable != null && speechRecognizerRecordingRunnable.m_bRun) || (speechRecognizerTriggerRunnable != null && speechRecognizerTriggerRunnable.bRun)) {
            Log.d(TAG, "speechRecognizerRecording is yet running");
            cancel();
        }

        if (m_bUseBluetooth == true) {
            AudioManager audioManager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isBluetoothScoOn() == true) {
                Log.i(TAG, "stop bluetooth sco");
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
        }

        triggerListenerRunnable.m_bExit = true;
        // notify needs the monitor, which the listener thread holds except while inside wait(), so
        // this block waits until that thread is idle.
        synchronized (this.triggerEventSync) {
            this.triggerEventSync.notify();
        }

        speechRecognitionListenerRunnable.m_bExit = true;
        synchronized (this.speechRecognitionEventSync) {
            this.speechRecognitionEventSync.notify();
        }

        {
            int cnt = 0;
            while (cnt < 4 * 50) {
                if (triggerListenerRunnable.m_bRun == true) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                else{
                    break;
                }
                cnt++;
            }
            triggerListenerThread.interrupt();
            triggerListenerThread = null;
            triggerListenerRunnable = null;
        }

        {
            int cnt = 0;
            while (cnt < 4 * 50) {
                if (speechRecognitionListenerRunnable.m_bRun == true) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                else{
                    break;
                }
                cnt++;
            }
            speechRecognitionListenerThread.interrupt();
            speechRecognitionListenerThread = null;
            speechRecognitionListenerRunnable = null;
        }

        m_lock_SpeechRecognitionListener = null;

        m_lock = null;
        m_lock_start = null;
        m_lock_cancel_timer = null;

        initializeRecognizer();
        recognizerListener = null;
        m_triggerListener = null;
        m_context = null;

        return 1;
    }

    /**
     * Starts a microphone session with a task, options and custom data that is sent
     * Base64-encoded. It refuses with −722 while a trigger wait or a recording thread is running,
     * and returns 0 without a context.
     */
    public int startListening(String task, String option, String customData)
    {
        Log.d(TAG, "startListening - m");
        if(m_context==null) {
            Log.e(TAG, "createSpeechRecognizer() should be called before startListening()");
            return 0;
        }

        if (speechRecognizerTriggerRunnable != null && speechRecognizerTriggerRunnable.bRun == true) {
            Log.e(TAG, "waiting trigger is running");
            Log.e(TAG, "cannot start startListening");
            return -722;
        }

        if (speechRecognizerRecordingRunnable != null) {
            if (speechRecognizerRecordingRunnable.m_bRun == true)
            {
                Log.e(TAG, "speechRecognizerRecording is running");
                Log.e(TAG, "cannot start startListening");
                return -722;
            }
        }

        // Nulling these makes the recording thread create its own recorder and EPD and clear
        // m_bTriggered, instead of reusing what a wake-word session left behind.
        m_AudioRecord = null;
        m_EpdLibrary = null;

        return startListening_(task, false, null, option, customData, false);
    }

    /**
     * Like the three-argument form, without custom data.
     */
    public int startListening(String task, String option)
    {
        Log.d(TAG, "startListening - m");
        if(m_context==null) {
            Log.e(TAG, "createSpeechRecognizer() should be called before startListening()");
            return 0;
        }

        if (speechRecognizerTriggerRunnable != null && speechRecognizerTriggerRunnable.bRun == true) {
            Log.e(TAG, "waiting trigger is running");
            Log.e(TAG, "cannot start startListening");
            return -722;
        }

        if (speechRecognizerRecordingRunnable != null) {
            if (speechRecognizerRecordingRunnable.m_bRun == true)
            {
                Log.e(TAG, "speechRecognizerRecording is running");
                Log.e(TAG, "cannot start startListening");
                return -722;
            }
        }

        m_AudioRecord = null;
        m_EpdLibrary = null;

        return startListening_(task, false, null, option, null, false);
    }

    /**
     * Starts a microphone session with no task and no options, so both the task field and the
     * option field of recognizerOptions become "NULL".
     */
    public int startListening()
    {
        Log.d(TAG, "startListening - m");
        if(m_context==null) {
            Log.e(TAG, "createSpeechRecognizer() should be called before startListening()");
            return 0;
        }

        if (speechRecognizerTriggerRunnable != null && speechRecognizerTriggerRunnable.bRun == true) {
            Log.e(TAG, "waiting trigger is running");
            Log.e(TAG, "cannot start startListening");
            return -722;
        }

        if (speechRecognizerRecordingRunnable != null) {
            if (speechRecognizerRecordingRunnable.m_bRun == true)
            {
                Log.e(TAG, "speechRecognizerRecording is running");
                Log.e(TAG, "cannot start startListening");
                return -722;
            }
        }

        m_AudioRecord = null;
        m_EpdLibrary = null;

        return startListening_(null, false, null, null, null, false);
    }

    /**
     * Waits for the wake word without a trigger listener, so no onWakeUp callback is made and the
     * session that follows starts with no task or options.
     */
    public int startListeningWithTrigger()
    {
        Log.d(TAG, "startListeningWithTrigger - m");
        return startListeningWithTrigger(null);
    }

    /**
     * Starts the wake-word thread, which starts a microphone session on its own after a detection
     * or after cancelTriggerAndStartListening. Returns 0 without a context, −702 if no trigger
     * model was loaded, −703 if a trigger wait is running, −704 while a recording session or its
     * recorder or EPD still exists, and 1 once the thread is running.
     */
    public int startListeningWithTrigger(TriggerListener triggerListener)
    {
        int ret = 0;

        if(m_context==null) {
            Log.e(TAG, "createSpeechRecognizer() should be called before startListeningWithTrigger()");
            return 0;
        }

        m_lock_start.lock();
        Log.d(TAG, "startListeningWithTrigger - m");

        if (m_bLoadTrigger == false){
            Log.e(TAG, "Trigger engine is not initialized.");
            m_lock_start.unlock();
            return -702;
        }

        if (speechRecognizerTriggerRunnable != null) {
            if (speechRecognizerTriggerRunnable.bRun == true) {
                Log.e(TAG, "waiting trigger is running");
                Log.e(TAG, "cannot start startListeningWithTrigger");
                m_lock_start.unlock();
                return -703;
            }
        }

        if (speechRecognizerRecordingRunnable != null) {
            if (m_AudioRecord != null || m_EpdLibrary != null || speechRecognizerRecordingRunnable.m_bRun == true) {
                Log.e(TAG, "speechRecognizerRecording is running");
                Log.e(TAG, "cannot start startListeningWithTrigger");

                m_lock_start.unlock();
                return -704;
            }
        }

        m_AudioRecord = null;
        m_EpdLibrary = null;

        m_triggerListener = triggerListener;
        speechRecognizerTriggerRunnable = new SpeechRecognizerTriggerRunnable();
        if (speechRecognizerTriggerRunnable != null) {
            speechRecognizerTriggerThread = new Thread(speechRecognizerTriggerRunnable);

            if (speechRecognizerTriggerThread != null) {

                try {
                    if (m_bWritePCMBuffer == true) {
                        Log.e(TAG, "writing pcm to /sdcard/data/test.pcm");
                        Log.e(TAG, "!!! this is for debugging !!!");
                        fileTestPCM_file = new File("/sdcard/data/test.pcm");
                        fileTestPCM = new FileOutputStream(fileTestPCM_file, true);
                    }
                    else{
                        fileTestPCM_file = null;
                        fileTestPCM = null;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

                // bRun is cleared so the loop below waits until the thread sets it in run(); only
                // then do the busy checks that read bRun in the start and cancel methods see the
                // wait.
                m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.WAITING_TRIGGER;
                speechRecognizerTriggerRunnable.bRun = false;
                speechRecognizerTriggerThread.start();

                while(speechRecognizerTriggerRunnable.bRun == false) {
                    try {
                        Thread.sleep(30);
                    } catch (Exception e) {}
                }

                ret = 1;
            } else {
                speechRecognizerTriggerRunnable = null;
                ret = -706;
            }
        } else {
            ret = -705;
        }

        // m_lock_start is released here; the trigger thread takes it again itself when it calls
        // startListening_ after a detection.
        m_lock_start.unlock();
        return ret;
    }

    /**
     * Adds usePdata, which appends a USE_PDATA field to the options; query is not read by
     * startListening_. Returns −701 instead of 0 when no context is set.
     */
    public int startListening(String task, boolean usePdata, String[] query, String option)
    {
        int ret = 0;

        Log.d(TAG, "startListening - m");

        if(m_context==null) {
            Log.e(TAG, "createSpeechRecognizer() should be called before startListening()");
            return -701;
        }

        if (speechRecognizerTriggerRunnable != null && speechRecognizerTriggerRunnable.bRun == true) {
            Log.e(TAG, "waiting trigger is running");
            Log.e(TAG, "cannot start startListening");
            return -722;
        }

        if (speechRecognizerRecordingRunnable != null) {
            if(speechRecognizerRecordingRunnable.m_bRun == true) {
                Log.e(TAG, "speechRecognizerRecording is running");
                Log.e(TAG, "cannot start startListening");
                return -722;
            }
        }

        m_AudioRecord = null;
        m_EpdLibrary = null;

        ret = startListening_(task, usePdata, query, option, null, false);

        return ret;
    }

    /**
     * Starts a microphone session whose channel also requests an understanding result for
     * nluAppType; it refuses with −722 while anything is running.
     */
    public int startListeningAndUnderstanding(String task, String option) {
        int ret = 0;

        Log.d(TAG, "startListeningAndUnderstanding - m");

        if (speechRecognizerTriggerRunnable != null && speechRecognizerTriggerRunnable.bRun == true) {
            Log.e(TAG, "waiting trigger is running");
            Log.e(TAG, "cannot start startListening");
            return -722;
        }

        if (speechRecognizerRecordingRunnable != null) {
            if(speechRecognizerRecordingRunnable.m_bRun == true) {
                Log.e(TAG, "speechRecognizerRecording is running");
                Log.e(TAG, "cannot start startListening");
                return -722;
            }
        }

        m_AudioRecord = null;
        m_EpdLibrary = null;

        ret = startListening_(task, false, null, option, null, true);

        return ret;
    }

    /**
     * Sends a text query for understanding without any audio. It builds recognizerOptions the same
     * way as startListening_, runs NLUTask in the background and polls bDone every 20 ms up to 500
     * times (10 s), blocking the caller meanwhile. Returns null if the options contain a quote,
     * CR, LF or tab, if the request fails, or if it has not finished in time.
     */
    public TycheNLUResult understand(String queryType, String query, String task, String options) {
        long time = System.currentTimeMillis();
        SimpleDateFormat dayTime = new SimpleDateFormat("");
        Date date2 = new Date(time);
        String str_date2 = dayTime.format(date2);
        String m_tmpOption = null;
        if (options != null) {
            if (options.contains("\"") || options.contains("\r") || options.contains("\n") || options.contains("\t")) {
                Log.e(TAG, "startListening options contain prohibited characters.");
                return null;
            }
            m_tmpOption = options.replace("_", "-");
        }
        if (task != null) {
            String m_tmpTask = task.replace("_", "-");
            task = str_date2 + "_" + m_tmpTask;
        }
        else {
            task = str_date2 + "_" + "NULL";
        }

        String m_strRecognizerOptions = m_PhoneInfo;
        m_strRecognizerOptions += "_"+task;
        // The result reads "02_<encrypted id>_<operator>_<model>_<time>_<task>_<option or
        // NULL>_SDK<version>". The encrypted id uses '%' in place of '_', which keeps the fields
        // apart.
        m_strRecognizerOptions = EncodeString2(m_PhoneInfo0)+"_"+m_strRecognizerOptions;

        if (m_tmpOption == null) {
            recognizerOptions = "02_" + m_strRecognizerOptions + "_" + "NULL" + "_SDK" + TycheSDKVersion;
        } else {
            recognizerOptions = "02_" + m_strRecognizerOptions + "_" + m_tmpOption + "_SDK" + TycheSDKVersion;
        }

        m_NLUResult = null;
        m_nluTask = new NLUTask();
        m_nluTask.nluAppType = queryType;
        m_nluTask.execute(new String[]{query});
        for (int i=0; i<500; i++) {
            if( m_nluTask != null ) {
                if (m_nluTask.bDone == true) {
                    m_NLUResult = m_nluTask.nluResult;
                    break;
                }
            } else {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }
        return m_NLUResult;
    }

    /**
     * Last NLU task started by understand, which polls its bDone flag.
     */
    NLUTask m_nluTask;

    /**
     * Common start for microphone sessions, run under m_lock_start. It validates and rewrites the
     * options, builds recognizerOptions, arms the no-speech timer and starts a new recording
     * thread. Returns 1 on success, −721 for an option containing a quote, CR, LF or tab, −722 if
     * a recording thread is running, −725 or −726 if the timer cannot be set up, and −723 or −724
     * if creation fails.
     */
    private int startListening_(String task, boolean usePdata, String[] query, String option, String customData, boolean isNLU)
    {
        int ret = 0;

        m_lock_start.lock();
        speechRecognizerType = SPEECH_RECOGNIZER_TYPE.MIC;

        long time = System.currentTimeMillis();
        SimpleDateFormat dayTime = new SimpleDateFormat("");
        Date date2 = new Date(time);
        String str_date2 = dayTime.format(date2);

        String m_tmpOption = null;
        if (option != null) {
            // These characters are rejected because a quote and a tab delimit the custom-data and
            // USE_PDATA fields appended below. '_' becomes '-' because it separates the main
            // fields, so "a_b" is sent as "a-b".
            if (option.contains("\"") || option.contains("\r") || option.contains("\n") || option.contains("\t")) {
                Log.e(TAG, "startListening options contain prohibited characters.");
                m_lock_start.unlock();
                return -721;
            }
            m_tmpOption = option.replace("_", "-");
        }
        if (task != null) {
            String m_tmpTask = task.replace("_", "-");
            task = str_date2 + "_" + m_tmpTask;
        }
        else {
            task = str_date2+"_"+"NULL";
        }

        if (speechRecognizerRecordingRunnable != null) {
            if(speechRecognizerRecordingRunnable.m_bRun == true) {
                Log.e(TAG, "speechRecognizerRecording is running");
                Log.e(TAG, "cannot start startListening");
                m_lock_start.unlock();
                return -722;
            }
        }

        speechRecognizerRecordingRunnable = new SpeechRecognizerRecordingRunnable();
        if (speechRecognizerRecordingRunnable != null) {
            speechRecognizerThread = new Thread(speechRecognizerRecordingRunnable);

            if (speechRecognizerThread != null) {

                if(isNLU){
                    speechRecognizerRecordingRunnable.m_bRunNLU = true;
                }

                speechRecognizerRecordingRunnable.m_bDebug = m_bDebug;

                audioLevel = 0;
                avgAudioLevel = 0;
                maxAudioLevel = 0;

                // Cleared before the thread starts; the recording loop runs only while this stays
                // false.
                m_AudioRecordExit = false;

                String m_strRecognizerOptions = m_PhoneInfo;
                m_strRecognizerOptions += "_"+task;
                m_strRecognizerOptions = EncodeString2(m_PhoneInfo0)+"_"+m_strRecognizerOptions;
                if (m_tmpOption == null) {
                    recognizerOptions = "02_" + m_strRecognizerOptions + "_" + "NULL" + "_SDK" + TycheSDKVersion;
                } else {
                    recognizerOptions = "02_" + m_strRecognizerOptions + "_" + m_tmpOption + "_SDK" + TycheSDKVersion;
                }

                // Custom data is encoded as Base64 without padding or line breaks, so its text
                // cannot contain the quote or tab delimiters.
                if (customData != null) {
                    String m_tmpCustomData = Base64.encodeToString(customData.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
                    recognizerOptions += "\"\t" + "" + "\"" + m_tmpCustomData;
                }
                if (usePdata == true) {
                    recognizerOptions += "\"\t" + "USE_PDATA=\"YES";
                }

                m_bCancel = false;

                // The timer fires on the main looper after m_nSpeechStartWaitTime seconds if
                // speech has not started. It stops the loop and cancels with bByTimer true, which
                // leaves m_bCancel false.
                mRunnableCancelTimer = new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "cancelled by timer");
                        m_AudioRecordExit = true;
                        cancel_(true);
                    }};
                if (mRunnableCancelTimer == null) {
                    speechRecognizerRecordingRunnable = null;
                    m_lock_start.unlock();
                    return -725;
                }

                if (SetCancelTimer() == 0) {
                    speechRecognizerRecordingRunnable = null;
                    m_lock_start.unlock();
                    return -726;
                }

                // m_bRun is set before start(), so the busy checks of the public entry points see
                // the session at once rather than only once run() begins.
                speechRecognizerRecordingRunnable.m_bRun = true;
                speechRecognizerThread.start();

                ret = 1;
            } else {
                speechRecognizerRecordingRunnable = null;
                ret = -724;
            }
        } else {
            ret = -723;
        }

        m_lock_start.unlock();

        return ret;
    }

    /**
     * Starts a session that putBuffer feeds instead of the microphone. The
     * SpeechRecognizerWithBuffer constructor connects the recognition channel and the EPD
     * synchronously on this thread and reports failure through m_AudioRecordStatus. Returns −1 for
     * a prohibited character in option, 0 if setup failed, else 1. The options use the "01_"
     * prefix and a fixed "NULL" task.
     */
    public int startBufferListening(String option)
    {
        Log.d(TAG, "startListening - b");

        speechRecognizerType = SPEECH_RECOGNIZER_TYPE.BUFFER;
        m_RecognitionBufferIdx = 0;

        long time = System.currentTimeMillis();
        SimpleDateFormat dayTime = new SimpleDateFormat("");
        Date date2 = new Date(time);
        String str_date2 = dayTime.format(date2);

        String m_tmpOption = null;
        if (option != null) {
            if (option.contains("\"") || option.contains("\r") || option.contains("\n") || option.contains("\t")) {
                Log.e(TAG, "startListening options contain prohibited characters.");
                return -1;
            }
            m_tmpOption = option.replace("_", "-");
        }

        audioLevel = 0;
        avgAudioLevel = 0;
        maxAudioLevel = 0;

        m_AudioRecordExit = false;

        String m_strRecognizerOptions = m_PhoneInfo+"_"+str_date2+"_NULL";
        m_strRecognizerOptions = EncodeString2(m_PhoneInfo0)+"_"+m_strRecognizerOptions;
        if (m_tmpOption == null) {
            recognizerOptions = "01_" + m_strRecognizerOptions + "_" + "NULL" + "_SDK" + TycheSDKVersion;
        } else {
            recognizerOptions = "01_" + m_strRecognizerOptions + "_" + m_tmpOption + "_SDK" + TycheSDKVersion;
        }

        speechRecognizerWithBuffer = new SpeechRecognizerWithBuffer();
        // The constructor sets ERROR on either a channel failure or an EPD failure; this status is
        // its only way to report the outcome.
        if (m_AudioRecordStatus == AUDIO_RECORD_STATUS.ERROR) {
            speechRecognizerWithBuffer = null;
            speechRecognizerType = SPEECH_RECOGNIZER_TYPE.NONE;

            return 0;
        } else {
            m_bCancel = false;

            try {
                if (m_bWritePCMBuffer == true) {
                    Log.e(TAG, "writing pcm to /sdcard/data/test.pcm");
                    Log.e(TAG, "!!! this is for debugging !!!");
                    fileTestPCM_file = new File("/sdcard/data/test.pcm");
                    fileTestPCM = new FileOutputStream(fileTestPCM_file, true);
                }
                else{
                    fileTestPCM_file = null;
                    fileTestPCM = null;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            // The timer callback runs on the main looper. cancel_ takes m_lock, which a putBuffer
            // call may be holding, so the callback runs cancel_ on a new thread instead.
            mRunnableCancelTimer = new Runnable() {
                @Override
                public void run() {
                    CancelRunnable cancelRunnable = new CancelRunnable();
                    new Thread(cancelRunnable).start();
                }
                class CancelRunnable implements Runnable {
                    @Override
                    public void run() {
                        Log.e(TAG, "cancelled by timer");
                        cancel_(true);
                    }
                }
            };

            mRunnableCancelTimerStart = new Runnable() {
                @Override
                public void run() {
                    SetCancelTimer();
                }
            };

            // The timer is posted from a separate thread; SetCancelTimer binds it to the main
            // looper whatever thread calls it.
            new Thread(mRunnableCancelTimerStart).start();

            return 1;
        }
    }

    /**
     * Buffer-session recognizer; startBufferListening creates it, and cancel_ releases and nulls
     * it.
     */
    SpeechRecognizerWithBuffer speechRecognizerWithBuffer;

    /**
     * Sets START_STOPPING first, which the recording loop and PutBuffer treat as the signal to
     * flush the EPD and fetch results. During a trigger wait it only ends the wait and reports
     * CANCEL. In buffer mode it feeds the staged bytes and then silence until results arrive; in
     * microphone mode it waits up to 30 s for the recording thread. Returns 0 if buffer mode has
     * no recognizer or gets no results, else 1.
     */
    public int stopListening()
    {
        Log.d(TAG, "stopListening()");
        m_AudioRecordStatus = AUDIO_RECORD_STATUS.START_STOPPING;

        if (speechRecognizerTriggerRunnable != null && speechRecognizerTriggerRunnable.bRun) {
            speechRecognizerTriggerRunnable.bRun = false;
            onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.CANCEL);
        }
        else {
            if (speechRecognizerType == SPEECH_RECOGNIZER_TYPE.BUFFER) {
                if (speechRecognizerWithBuffer == null) {
                    return 0;
                }

                // m_lock keeps this flush from interleaving with a putBuffer call or with a
                // cancel.
                m_lock.lock();

                byte[] m_tmpBlankBuffer;
                int buffer_size = 2048;
                m_tmpBlankBuffer = new byte[buffer_size]; // blank
                int ret = 0;
                // The status is already START_STOPPING, so the first PutBuffer call here takes the
                // finishing path and returns 2 on results or a negative code.
                if (m_RecognitionBufferIdx > 0) {
                    ret = speechRecognizerWithBuffer.PutBuffer(m_RecognitionBuffer, m_RecognitionBufferIdx);
                    m_RecognitionBufferIdx = 0;
                }

                if (ret != 2) {
                    for (int i = 0; i < buffer_size; i++) {
                        m_tmpBlankBuffer[i] = 0;
                    }
                    // Up to 10 chunks of 2,048 zero bytes are offered until PutBuffer reports 2.
                    for (int i = 0; i < 10; i++) {
                        ret = speechRecognizerWithBuffer.PutBuffer(m_tmpBlankBuffer, buffer_size);
                        if (ret == 2) {
                            break;
                        }
                    }
                }

                if (ret != 2) {
                    Log.d(TAG, "PutBuffer ret = " + ret);
                    setErrorCode(ret);
                    onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.ERROR);

                    m_lock.unlock();

                    return 0;
                }

                m_lock.unlock();
            }
            else {
                // The thread ends on its own after START_STOPPING; the join waits for results to
                // be delivered and resources released.
                if (speechRecognizerThread != null) {
                    try {
                        speechRecognizerThread.join(30000);
                    } catch (Exception e) {
                    }
                    speechRecognizerThread = null;
                }
            }

            if (fileTestPCM != null) {
                try {
                    fileTestPCM.close();
                    // The debug file is closed and passed to the media scanner so that other apps
                    // can see it.
                    MediaScannerConnection.scanFile(m_context, new String[]{fileTestPCM_file.getAbsolutePath()}, null,
                            null);
                } catch (Exception e) {
                }

                fileTestPCM_file = null;
                fileTestPCM = null;
            }
        }

        return 1;
    }

    /**
     * Appends caller PCM to m_RecognitionBuffer and passes it to PutBuffer in chunks of
     * m_AudioRecordReadBufferSize, moving any remainder to the front. With 3,200-byte chunks,
     * 2,000 staged bytes plus 2,000 new ones send one chunk and leave 800. At most chunk size − 1
     * bytes remain while PutBuffer keeps returning 1, so buffer_size must fit in the rest of the
     * 19,200 bytes. Returns 0 outside buffer mode; otherwise it returns the last PutBuffer code,
     * or 1 when nothing was sent.
     */
    public int putBuffer(byte[] buffer, int buffer_size){
        int ret = 1; // return 1 when no sending

        if (speechRecognizerType != SPEECH_RECOGNIZER_TYPE.BUFFER) {
            return 0;
        }
        else if (speechRecognizerWithBuffer == null){
            return 0;
        }

        m_lock.lock();
        System.arraycopy(buffer, 0, m_RecognitionBuffer, m_RecognitionBufferIdx, buffer_size);
        m_RecognitionBufferIdx += buffer_size;

        // Sending stops as soon as PutBuffer returns anything but 1, such as 2 once results are
        // delivered, or a negative error.
        while (ret == 1 && m_RecognitionBufferIdx >= m_AudioRecordReadBufferSize){
            ret = speechRecognizerWithBuffer.PutBuffer(m_RecognitionBuffer, m_AudioRecordReadBufferSize);

            for (int i=m_AudioRecordReadBufferSize; i<m_RecognitionBufferIdx; i++){
                m_RecognitionBuffer[i-m_AudioRecordReadBufferSize] = m_RecognitionBuffer[i];
            }
            m_RecognitionBufferIdx -= m_AudioRecordReadBufferSize;
            try {
                if (fileTestPCM != null) {
                    fileTestPCM.write(m_RecognitionBuffer, 0, m_RecognitionBufferIdx);
                }
            } catch (Exception e) {
            }
        }
        m_lock.unlock();

        return ret;
    }

    /**
     * Stops whatever is running and reports CANCEL. A direct cancel sets m_bCancel so that later
     * ERROR and RESULTS callbacks are skipped; a timer cancel clears it. Returns 0 without a
     * context, or in buffer mode without a recognizer, else 1.
     */
    private int cancel_(boolean bByTimer)
    {
        Log.d(TAG, "cancel()");

        if(m_context==null) {
            Log.e(TAG, "createSpeechRecognizer() has not been called.");
            return 0;
        }

        RemoveCancelTimer();

        m_AudioRecordExit = true;
        if (bByTimer == false) {
            m_bCancel = true;
        }
        else{
            Log.d(TAG, "cancel() by timeout");
            m_bCancel = false;
        }

        if (speechRecognizerTriggerRunnable != null && speechRecognizerTriggerRunnable.bRun) {
            speechRecognizerTriggerRunnable.bRun = false;

            m_lock.lock();

            // The trigger thread nulls both fields on its way out after it sees bRun false, so
            // this loop waits for that release before joining.
            while (m_AudioRecord != null && m_EpdLibrary != null) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }

            if (speechRecognizerTriggerThread != null) {
                try {
                    speechRecognizerTriggerThread.join(30000);
                } catch (Exception e) {
                }
                speechRecognizerTriggerThread = null;
            }

            m_lock.unlock();

            onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.CANCEL);

            return 1;
        }

        if (speechRecognizerType == SPEECH_RECOGNIZER_TYPE.BUFFER) {
            if (speechRecognizerWithBuffer == null) {
                return 0;
            }

            m_lock.lock();

            speechRecognizerWithBuffer.StopSpeechRecognizer();
            speechRecognizerWithBuffer = null;

            m_lock.unlock();

            onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.CANCEL);
        }
        else {
            m_lock.lock();

            // The recording thread leaves its loop because m_AudioRecordExit is now true; the join
            // waits up to 30 s for its cleanup.
            if (speechRecognizerThread != null) {
                try {
                    speechRecognizerThread.join(30000);
                } catch (Exception e) {
                }
                speechRecognizerThread = null;
            }

            m_lock.unlock();

            onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.CANCEL);
        }

        return 1;
    }

    public int cancel() {
        return cancel_(false);
    }

    /**
     * Creates a new main-looper Handler each time. RemoveCancelTimer removes only the runnable
     * currently stored, so each session needs one set and one remove. Returns 0 only if the
     * handler is null.
     */
    private int SetCancelTimer()
    {
        m_lock_cancel_timer.lock();

        mHandlerCancelTimer = new Handler(Looper.getMainLooper());
        if (mHandlerCancelTimer == null) {
            m_lock_cancel_timer.unlock();
            return 0;
        }

        mHandlerCancelTimer.postDelayed(mRunnableCancelTimer, m_nSpeechStartWaitTime * 1000);

        m_lock_cancel_timer.unlock();

        return 1;
    }

    /**
     * Called when speech starts, at the end of a session and on cancel. Afterwards both fields are
     * null, so a second call does nothing.
     */
    private void RemoveCancelTimer()
    {
        m_lock_cancel_timer.lock();

        if (mHandlerCancelTimer != null && mRunnableCancelTimer != null)
        {
            mHandlerCancelTimer.removeCallbacks(mRunnableCancelTimer);
            mHandlerCancelTimer = null;
            mRunnableCancelTimer = null;
        }

        m_lock_cancel_timer.unlock();
    }

    /**
     * Asks the trigger thread to stop waiting and start listening at once without a detection;
     * returns 1 if a trigger wait was running, else 0.
     */
    public int cancelTriggerAndStartListening() {
        int ret = 0;

        if (speechRecognizerTriggerRunnable != null && speechRecognizerTriggerRunnable.bRun) {
            speechRecognizerTriggerRunnable.bCancelTrigger = true;
            ret = 1;
        }
        else {
            ret = 0;
        }

        return ret;
    }

    /**
     * Sends a text log with the current recognizerOptions on an AsyncTask. Quotes become
     * apostrophes, CR, LF and tab become spaces, '_' becomes '-' and ',' becomes '.', so "a_b,c"
     * is sent as "a-b.c". Returns 0 for null input, else 1 without waiting for the send.
     */
    public int saveLog(String strInputString)
    {
        int ret = 0;

        if (strInputString != null) {
            String m_tmpUserData = strInputString.replace("\"","'");
            m_tmpUserData = m_tmpUserData.replace("\r"," ");
            m_tmpUserData = m_tmpUserData.replace("\n"," ");
            m_tmpUserData = m_tmpUserData.replace("\t"," ");
            m_tmpUserData = m_tmpUserData.replace("_","-");
            m_tmpUserData = m_tmpUserData.replace(",",".");

            m_saveLogTask = new SaveLogTask();
            m_saveLogTask.execute(new String[]{m_tmpUserData});

            ret = 1;
        }

        return ret;
    }
    SaveLogTask m_saveLogTask;


    public AUDIO_RECORD_STATUS getAudioRecordStatus()
    {
        return m_AudioRecordStatus;
    }

    public SPEECH_RECOGNITION_STATUS getSpeechRecognitionStatus() { return m_SpeechRecognitionStatus; }

    /**
     * Stops the no-speech timer and marks the session cancelled without stopping recording. The
     * recording and buffer paths then skip ERROR and RESULTS callbacks, although they still store
     * the results.
     */
    public void setCancelResults() {
        Log.d(TAG, "setCancelResults()");

        if (mHandlerCancelTimer != null) {
            mHandlerCancelTimer.removeCallbacks(mRunnableCancelTimer);
            mHandlerCancelTimer = null;
            mRunnableCancelTimer = null;
        }
        else {
            Log.w(TAG, "setCancelResults() called before startListening()");
        }

        m_bCancel = true;
    }

    /**
     * Read only when an AudioRecord is created, so the change affects the next session.
     */
    public void setAudioSource(int nSource){
        Log.d(TAG, "setAudioSource()");
        m_AudioSource = nSource;
    }

    /**
     * Maps a mean-square level to 0..10 by −9.76 + 2.313·log10(level), truncated. A level of
     * 1,000,000 gives −9.76 + 13.878 = 4.118, so 4, and levels below about 16,600 give 0. A
     * non-positive level yields −99 and so 0; results above 10 keep the default of 10.
     */
    private int calcAudioLevel(float afAudioLevel) {
        int nAudioLevel = 10;
        double dAudioPower = -99;
        double dAudioBase = -9.76;
        double dAudioMult = 2.313;

        if(afAudioLevel > 0)
            dAudioPower = dAudioBase+dAudioMult*Math.log10(afAudioLevel);
        if (dAudioPower < 0)
            nAudioLevel = 0;
        else if (dAudioPower <= 10)
            nAudioLevel = (int)dAudioPower;

        return nAudioLevel;
    }

    public int getAudioLevel() {
        return calcAudioLevel(audioLevel);
    }

    /**
     * Scales the EPD amplitude as (amplitude / 32,768 − 8.5) × 0.8, clamped to 0..10 and
     * truncated; 393,216 gives (12 − 8.5) × 0.8 = 2.8, so 2.
     */
    public int getSpeechLevel()
    {
        float new_speech_level = (speechLevel/32768.0f)-8.5f;
        new_speech_level *= 0.8f;
        if (new_speech_level < 0) {
            new_speech_level = 0;
        }
        else if (new_speech_level > 10) {
            new_speech_level = 10;
        }
        return (int)new_speech_level;
    }

    /**
     * Sends the chosen result key to the server on a background thread, using a fresh client that
     * is released afterwards.
     */
    private class SelectResultTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... values) {

            Log.d(TAG, "SelectResult");
            libAsrApiJava_V2 asrLibrary = new libAsrApiJava_V2();
            String tmpResultKey = values[0];
            asrLibrary.asrSelectedResult(speechServerIPAddr, speechServerPort, tmpResultKey);
            asrLibrary.release();

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {}
    }

    /**
     * Reports which recognition result the user chose. idx −1 marks all results wrong: it sends
     * the first key with its last two characters replaced by "XX", so "abc12" becomes "abcXX".
     * Returns 0 when there are no results or the index is past the end, else 1 after starting the
     * task.
     */
    public int selectResult(int idx) {

        SelectResultTask selectResultTask = new SelectResultTask();

        if (m_AsrResultsIdx == null) {
            Log.e(TAG, "There is no results.");
            return 0;
        }
        else {
            String selectResult;
            if (idx == -1) {
                Log.d(TAG, "wrong result");
                selectResult = m_AsrResultsIdx.elementAt(0).substring(0,m_AsrResultsIdx.elementAt(0).length()-2) + "XX";
            } else if (m_AsrResultsIdx.size() <= idx) {
                Log.e(TAG, "Index Error: Only " + m_AsrResultsIdx.size() + " result(s), but you select the idx " + idx);
                return 0;
            } else {
                selectResult = m_AsrResultsIdx.elementAt(idx);
            }
            selectResultTask.execute(new String[]{selectResult});
        }

        return 1;
    }

    /**
     * Judges the last session's levels after calcAudioLevel. It returns 3 when the peak is above
     * 8, 2 when the peak is above 7 or the average above 6, 1 when the peak is below 3 and the
     * average below 2, and otherwise 0. A peak of 6 with an average of 1 gives 0.
     */
    public int checkRecLevel() {
        int nRet = 3;
        int nMax = calcAudioLevel(maxAudioLevel);
        int nAvg = calcAudioLevel(avgAudioLevel);

        Log.d(TAG, ""+nMax);
        Log.d(TAG, ""+nAvg);

        if (nMax > 8) {
            Log.e(TAG, "too close to the mic");
        }
        else if(nMax > 7 || nAvg > 6) {
            Log.e(TAG, "too loud");
            nRet = 2;
        }
        else if(nMax < 3 && nAvg < 2) {
            Log.e(TAG, "too silent");
            nRet = 1;
        }
        else {
            nRet = 0;
        }
        return nRet;
    }

    /**
     * Returns the stored vector reference; a new microphone session resets the field to null when
     * its thread starts.
     */
    public Vector<String> getSpeechRecognitionResults()
    {
        return m_AsrResults;
    }

    public TycheNLUResult getNLUResults()
    {
        return m_NLUResult;
    }

    public String getNLUJSONResults()
    {
        return (m_NLUResult == null) ? null : m_NLUResult.jsonResult;
    }

    /**
     * Sends one sanitized log string together with the options current at the time doInBackground
     * runs.
     */
    private class SaveLogTask extends AsyncTask<String, Integer, Void> {
        boolean bDone = false;

        @Override
        protected Void doInBackground(String... values) {

            String nluQuery = values[0];
            bDone = false;
            libAsrApiJava_V2 asrLibrary = new libAsrApiJava_V2();
            asrLibrary.asrSaveLog(speechServerIPAddr, speechServerPort, nluQuery, recognizerOptions);
            asrLibrary.release();
            bDone = true;

            return null;
        }
    }

    /**
     * understand polls bDone. nluResult becomes null when asrUnderstand returns 0 or less, so a
     * finished task can still yield null.
     */
    private class NLUTask extends AsyncTask<String, Integer, Void> {
        boolean bDone = false;
        TycheNLUResult nluResult = new TycheNLUResult();
        String nluAppType = null;

        @Override
        protected Void doInBackground(String... values) {

            String nluQuery = values[0];
            bDone = false;
            libAsrApiJava_V2 asrLibrary = new libAsrApiJava_V2();
            if(asrLibrary.asrUnderstand(speechServerIPAddr, speechServerPort, nluAppType, nluQuery, recognizerOptions, nluResult) <= 0) {
                nluResult = null;
            }
            asrLibrary.release();

            bDone = true;

            return null;
        }
    }

    /**
     * Clamps to 3..30 s, so 1 becomes 3 and 45 becomes 30; SetCancelTimer reads the value when the
     * next session starts.
     */
    public void setWaitTime(int sec)
    {
        Log.d(TAG, "setWaitTime(): " + sec);

        if (sec < 3) {
            Log.d(TAG, "setWaitTime(): too short period. reset to 3 sec");
            sec = 3;
        }
        else if(sec > 30) {
            Log.d(TAG, "setWaitTime(): too long period. reset to 30 sec");
            sec = 30;
        }
        m_nSpeechStartWaitTime = sec;
    }

    /**
     * Clamps to 5..600 s. The recording thread turns the value into a byte limit of 32,000 bytes
     * per second at its start, so 10 s is 320,000 bytes.
     */
    public void setMaxRecordTime(int sec)
    {
        Log.d(TAG, "setMaxRecordTime(): " + sec);

        if (sec < 5) {
            Log.d(TAG, "setMaxRecordTime(): too short period. reset to 5 sec");
            sec = 5;
        }
        else if(sec > 600) {
            Log.d(TAG, "setMaxRecordTime(): too long period. reset to 600 sec");
            sec = 600;
        }
        m_nSpeechMaxRecordTime = sec;
    }

    /**
     * Loads a raw resource into a new SoundPool to enable the start beep; id −1, or an exception
     * while loading, disables it. Uses m_context, so it must follow a factory call.
     */
    public void setStartBeep(int id)
    {
        Log.d(TAG, "setStartBeep(): " + id);

        beep_id = id;

        if (beep_id != -1) {
            mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            try {
                mBeepAsrStart = mSoundPool.load(m_context, beep_id, 1);
            } catch (Exception e) {
                mSoundPool = null;
                mBeepAsrStart = -1;
            }
        } else {
            mSoundPool = null;
            mBeepAsrStart = -1;
        }
    }

    /**
     * Same as setStartBeep for the beep played when speech ends.
     */
    public void setEndBeep(int id) {
        Log.d(TAG, "setEndBeep(): " + id);

        end_beep_id = id;

        if(end_beep_id != -1) {
            mSoundPoolEndBeep = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            try {
                mBeepSpeechEnd = mSoundPoolEndBeep.load(m_context, end_beep_id, 1);
            } catch (Exception e){
                mSoundPoolEndBeep = null;
                mBeepSpeechEnd = -1;
            }
        } else {
            mSoundPoolEndBeep = null;
            mBeepSpeechEnd = -1;
        }
    }

    public void setEPDLength(int nLength)
    {
        m_EpdPauseLength = nLength;
    }

    /**
     * Overrides the server chosen by a factory; channels and requests created afterwards use it.
     */
    public void setServerAddr(String addr, String port) {
        Log.e(TAG, "setServerAddr(" + addr +":"+port+")");
        speechServerIPAddr = addr;
        speechServerPort = port;
    }

    public void setSaveTriggerPCM(boolean bSave) {
        if (bSave == true) {
            Log.e(TAG, "setSaveTriggerPCM: true");
            m_bWriteTriggerPCMBuffer = true;
        } else {
            Log.e(TAG, "setSaveTriggerPCM: false");
            m_bWriteTriggerPCMBuffer = false;
        }
    }

    /**
     * Directory for trigger debug captures; null leaves the earlier value, and with none set the
     * default under external storage is used.
     */
    public void setSaveTriggerPCMPath(String strPath) {
        if (strPath != null) {
            Log.e(TAG, "setSaveTriggerPCMPath: " + strPath);
            m_strSavePCMPath = strPath;
        }
    }

    /**
     * Sums the squared 16-bit little-endian samples and divides by the byte count rather than the
     * sample count, so samples 100 and 50 in 4 bytes give (10,000 + 2,500) / 4 = 3,125.
     */
    private float computePower(byte[] buffer, int size) {
        float power = 0;

        for (int i=0; i<size/2; i++) {
            short power_i = (short)((buffer[i*2+1]<<8) + buffer[i*2]);
            power += (float)power_i*power_i;
        }
        return power/size;
    }

    /**
     * Same sum over bytes from to size, divided by size − from. The trigger code passes one tenth
     * of a 3,200-byte block, so tenth 3 covers bytes 960..1,279 and is divided by 320.
     */
    private float computePowerFrom(byte[] buffer, int size, int from) {
        float power = 0;

        for (int i=from/2; i<size/2; i++) {
            short power_i = (short)((buffer[i*2+1]<<8) + buffer[i*2]);
            power += (float)power_i*power_i;
        }
        return power/(size-from);
    }

    /**
     * Splits size bytes into nBlock equal blocks, sums each block's squared samples and returns
     * the index of the quietest. The scan runs from the last block and uses <=, so a tie goes to
     * the lowest index. With 3,200 bytes and 10 blocks, each block is 320 bytes, or 10 ms.
     */
    private int findMinBlock(byte[] buffer, int size, int nBlock) {
        float fMinPower = 1e30f;
        int nMinBlock = 0;
        int nBlockSize = size/nBlock;

        for (int i=nBlock-1; i >= 0 ; i--) {
            float fPower = 0;
            for (int j=0; j<nBlockSize/2; j++) {
                short power_i = (short)((buffer[nBlockSize*i+j*2+1]<<8) + buffer[nBlockSize*i+j*2]);
                fPower += (float)power_i * (float)power_i;
            }
            if (fPower <= fMinPower) {
                fMinPower = fPower;
                nMinBlock = i;
            }
        }

        return nMinBlock;
    }

    /**
     * Fetches server settings over HTTP on a helper thread and blocks up to 200 × 100 ms = 20 s.
     * It then pulls addr, port and key out of a flat JSON reply by splitting on braces, commas and
     * colons, so {"addr":"h","port":"9","key":"k"} yields {h, 9, k}. Returns null on an HTTP
     * exception, on a bare "error" token, or when addr or port is missing; key may stay null.
     */
    private synchronized String[] CheckAPIKey(String TDCProjectKey, String appType, String options) {
        String[] ret = null;

        String[] serverInfo = new String[3];

        m_ActiveTask = new String[1];
        m_ActiveTask[0] = appType;

        String url = "https://apis.tyche.example/v1/tyche/server/?";
        // options is appended as raw query text after '&'.
        String params = "appType="+appType;
        if (options != null) {
            params += "&" + options;
        }

        url += params;

        connectSpeechServerRunnable = new ConnectSpeechServerRunnable(url, TDCProjectKey);
        connectSpeechServerThread = new Thread(connectSpeechServerRunnable);

        m_AudioRecordExit = false;
        connectSpeechServerResults = "";
        connectSpeechServerThread.start();

        int cnt = 0;

        // cnt advances on every pass, and without a sleep once a reply has arrived, so the loop
        // always ends within about 20 s; with no reply the empty string parses to nothing and null
        // is returned.
        while (cnt < 4 * 50) {
            if (connectSpeechServerResults.length() <= 0) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            cnt++;
        }

        // The runnable assigns this same literal on failure, and equal literals are one interned
        // object, so the reference comparison matches it.
        if (connectSpeechServerResults == "EXCEPTION") {
            Log.e(TAG, "api server connection error");
            return ret;
        } else {
            String replace = connectSpeechServerResults.replace("{", ",");
            replace = replace.replace("}", ",");
            String[] split = replace.split(",");

            for (int i = 0; i < split.length; i++) {
                String[] str = split[i].split(":");

                if (str.length == 0) {
                } else if (str.length == 1) {
                    if (str[0].toLowerCase().equals("\"error\"")) {
                        Log.e(TAG, "error = " + connectSpeechServerResults);
                        return ret;
                    }
                } else {
                    if (str[0].equals("\"addr\"")) {
                        serverInfo[0] = str[1].replace("\"", "");
                    }
                    if (str[0].equals("\"port\"")) {
                        serverInfo[1] = str[1].replace("\"", "");
                    }
                    if (str[0].equals("\"key\"")) {
                        serverInfo[2] = str[1].replace("\"", "");
                    }
                }
            }
        }

        if (serverInfo[0] == null || serverInfo[1] == null) {
            Log.e(TAG, "error = " + connectSpeechServerResults);
            return ret;
        }

        return serverInfo;
    }

    /**
     * Reads a whole text file into a string, 1,024 characters per read.
     */
    private static String loadFileAsString(String filename) throws IOException {
        final int BUFLEN=1024;
        BufferedReader in =
                new BufferedReader(new FileReader(filename));
        StringBuffer buffer=new StringBuffer(1000);
        char[] chars = new char[BUFLEN];
        int read = 0;

        while ( (read=in.read(chars)) != -1){
            buffer.append(String.valueOf(chars,0,read));
        }

        in.close();
        return buffer.toString();
    }

    /**
     * Writes history blocks from border to nAllBuffer − 1 as one raw PCM file and the trigger log
     * as a text file. Both are named by timestamp in m_strSavePCMPath, or under external storage
     * /data when no path is set. Any failure is logged and ends the write.
     */
    private void saveTriggerPcmForDebugging(Vector<byte[]> audioBufferBeforeTrigger, int nAllBuffer, int buffer_size, int border, String strTriggerLog) {

        Log.e(TAG, "### SAVE PCM FOR DEBUGGING ###");
        SimpleDateFormat dayTime = new SimpleDateFormat("");
        Date date2 = new Date(System.currentTimeMillis());
        String str_date2 = dayTime.format(date2);

        try {

            String strAudioFilePath = null;
            String strTriggerLogFilePath = null;

            if (m_strSavePCMPath == null) {
                strAudioFilePath = Environment.getExternalStorageDirectory().getPath() + "/data/wakeup_" + str_date2 + ".raw";
                strTriggerLogFilePath = Environment.getExternalStorageDirectory().getPath() + "/data/wakeup_" + str_date2 + ".log";
            } else {
                strAudioFilePath = m_strSavePCMPath + "/wakeup_" + str_date2 + ".raw";
                strTriggerLogFilePath = m_strSavePCMPath + "/wakeup_" + str_date2 + ".log";
            }

            Log.e(TAG, "writing pcm to " + strAudioFilePath);
            File fileTriggerPCM_file = new File(strAudioFilePath);
            FileOutputStream fileTriggerPCM = new FileOutputStream(fileTriggerPCM_file, false);

            for (int i = border; i < nAllBuffer; i++) {
                fileTriggerPCM.write(audioBufferBeforeTrigger.elementAt(i), 0, buffer_size);
            }
            fileTriggerPCM.close();

            File fileTriggerLog_file = new File(strTriggerLogFilePath);
            FileOutputStream fileTriggerLog = new FileOutputStream(fileTriggerLog_file, false);
            fileTriggerLog.write(strTriggerLog.getBytes(), 0, strTriggerLog.length());
            fileTriggerLog.close();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Wakes TriggerListenerRunnable, which calls onWakeUp on its own thread while the trigger
     * thread goes on with its work.
     */
    private void onTriggerEvent() {

        synchronized(SpeechRecognizer.this.triggerEventSync) {
            SpeechRecognizer.this.triggerEventSync.notify();
        }
    }

    /**
     * Stores the single error code that is read when the next ERROR is delivered. A later call
     * before delivery overwrites it, so callers set it immediately before queuing ERROR.
     */
    private void setErrorCode(int nErrorCode) {
        m_lock_SpeechRecognitionListener.lock();
        speechRecognitionListenerRunnable.m_nErrorCode = nErrorCode;
        m_lock_SpeechRecognitionListener.unlock();
    }

    /**
     * Queues an event for the listener thread and notifies it. Entering the monitor waits until
     * that thread is inside wait(), which it reaches only with an empty queue, so a caller blocks
     * while earlier callbacks run.
     */
    private void onSpeechRecognitionEvent(LISTENER_TYPE nListener) {
        m_lock_SpeechRecognitionListener.lock();
        speechRecognitionListenerRunnable.pushListenerType(nListener);
        synchronized (SpeechRecognizer.this.speechRecognitionEventSync) {
            SpeechRecognizer.this.speechRecognitionEventSync.notify();
        }
        m_lock_SpeechRecognitionListener.unlock();
    }

    // Thread Definition
    class ConnectSpeechServerRunnable implements Runnable {
        private String apiServerURI;
        private String TDCProjectKey;

        ConnectSpeechServerRunnable(String uri, String projectKey) {
            apiServerURI = uri;
            TDCProjectKey = projectKey;
        }

        /**
         * Sends a GET with the project key in a header and joins all reply lines without
         * separators. An empty reply or entity gives "", which CheckAPIKey treats as no data; any
         * exception gives "EXCEPTION".
         */
        public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(apiServerURI);
                httpGet.setHeader("User-Agent", "TycheSDK");
                httpGet.setHeader("Content-Type", "application/json; charset=utf-8");
                httpGet.setHeader("TDCProjectKey", TDCProjectKey);
                HttpEntity entity = httpClient.execute(httpGet).getEntity();

                String result;
                if (entity != null) {
                    InputStream inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    result = reader.readLine();
                    if (result == null) {
                        result = "";
                    }
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result += line;
                    }
                } else {
                    result = "";
                }
                connectSpeechServerResults = result;
            } catch (Exception e) {
                e.printStackTrace();
                connectSpeechServerResults = "EXCEPTION";
            }
        }
    }

    /**
     * Delivers queued events one at a time in arrival order on its own thread, so listener
     * callbacks never overlap and never run on a recording or trigger thread.
     */
    class SpeechRecognitionListenerRunnable implements Runnable {

        Vector<LISTENER_TYPE> m_nListenerTypeQueue = new Vector<LISTENER_TYPE>();
        private Lock m_lock_queue = new ReentrantLock();
        boolean m_bExit = false;
        boolean m_bRun = false;
        int m_nErrorCode = 0;
        /**
         * Events are dropped once m_bExit is set, so nothing new is queued during destroy.
         */
        private void pushListenerType(LISTENER_TYPE nListenerType) {
            m_lock_queue.lock();

            if (m_bExit != true){
                if (m_nListenerTypeQueue != null) {
                    m_nListenerTypeQueue.addElement(nListenerType);
                }
            }

            m_lock_queue.unlock();
        }

        public void run() {
            // The monitor is held for the whole life of the thread and released only inside
            // wait().
            synchronized (SpeechRecognizer.this.speechRecognitionEventSync) {

                m_bRun = true;

                while(true) {

                    // It waits only when the queue is empty, so several events queued during one
                    // callback are all handled before it sleeps again.
                    if (m_nListenerTypeQueue.size() <= 0) {
                        try {
                            SpeechRecognizer.this.speechRecognitionEventSync.wait();
                        } catch (Exception e) { }
                    }

                    // On exit any undelivered events are discarded.
                    if (m_bExit == true) {

                        m_lock_queue.lock();
                        if (m_nListenerTypeQueue != null) {
                            m_nListenerTypeQueue.removeAllElements();
                        }
                        m_lock_queue.unlock();

                        m_bRun = false;
                        return;
                    }

                    if (m_nListenerTypeQueue.size() <= 0){
                        Log.e(TAG, "empty listener queue");
                        continue;
                    }

                    LISTENER_TYPE nListenerType = m_nListenerTypeQueue.elementAt(0);

                    m_lock_queue.lock();
                    if (m_nListenerTypeQueue != null) {
                        m_nListenerTypeQueue.removeElementAt(0);
                    }
                    m_lock_queue.unlock();

                    // With no listener the event has already been removed, so it is simply
                    // dropped.
                    if (recognizerListener == null) {
                        Log.e(TAG, "recognizerListener is null");
                        continue;
                    }

                    if(nListenerType == SpeechRecognizer.LISTENER_TYPE.CANCEL) {
                        Log.d(TAG, "onCancel() start");
                        if (recognizerListener != null) {
                            recognizerListener.onCancel();
                            Log.d(TAG, "onCancel() end");
                        } else {
                            Log.e(TAG, "recognizerListener is null");
                        }
                    }
                    else if(nListenerType == SpeechRecognizer.LISTENER_TYPE.ERROR) {
                        Log.d(TAG, "onError() start");
                        if (recognizerListener != null) {
                            recognizerListener.onError(m_nErrorCode);
                            Log.d(TAG, "onError() end");
                        } else {
                            Log.e(TAG, "recognizerListener is null");
                        }
                    }
                    else if(nListenerType == SpeechRecognizer.LISTENER_TYPE.READY) {
                        Log.d(TAG, "onReady() start");
                        if (recognizerListener != null) {
                            recognizerListener.onReady();
                            Log.d(TAG, "onReady() end");
                        } else {
                            Log.e(TAG, "recognizerListener is null");
                        }
                    }
                    else if(nListenerType == SpeechRecognizer.LISTENER_TYPE.RESULTS) {
                        Log.d(TAG, "onResults() start");
                        if (recognizerListener != null) {
                            recognizerListener.onResults();
                            Log.d(TAG, "onResults() end");
                        } else {
                            Log.e(TAG, "recognizerListener is null");
                        }
                    }
                    else if(nListenerType == SpeechRecognizer.LISTENER_TYPE.SPEECHEND) {
                        Log.d(TAG, "onSpeechEnd() start");
                        if (recognizerListener != null) {
                            recognizerListener.onSpeechEnd();
                            Log.d(TAG, "onSpeechEnd() end");
                        } else {
                            Log.e(TAG, "recognizerListener is null");
                        }
                    }
                    else if(nListenerType == SpeechRecognizer.LISTENER_TYPE.SPEECHSTART) {
                        Log.d(TAG, "onSpeechStart() start");
                        if (recognizerListener != null) {
                            recognizerListener.onSpeechStart();
                            Log.d(TAG, "onSpeechStart() end");
                        } else {
                            Log.e(TAG, "recognizerListener is null");
                        }
                    }
                    else {
                        Log.e(TAG, "wrong listener type: " + nListenerType);
                    }
                }
            }
        }
    }

    /**
     * Calls onWakeUp once per notify from onTriggerEvent; a notify with m_bExit set ends the
     * thread instead.
     */
    class TriggerListenerRunnable implements Runnable {
        private boolean m_bExit = false;
        private boolean m_bRun = false;

        public void run() {
            synchronized (SpeechRecognizer.this.triggerEventSync) {

                m_bRun = true;

                while (true) {

                    try {
                        SpeechRecognizer.this.triggerEventSync.wait();
                    } catch (Exception e) {}

                    if (m_bExit == true) {
                        m_bRun = false;
                        return;
                    }

                    if (m_triggerListener != null) {
                        Log.e(TAG, "onWakeUp() start");
                        m_triggerListener.onWakeUp();
                        Log.e(TAG, "onWakeUp() end");
                    }
                }
            }
        }
    }

    /**
     * Records 100 ms blocks, keeps the last 50 (5 s) as history and passes each block to
     * PhraseSpot. On a detection it reads three more blocks, finds quiet audio before and just
     * after the phrase, builds m_AfterTriggerBuffer and starts a microphone session that reuses
     * this thread's AudioRecord and EPD. A cleared bRun ends it without a session; bCancelTrigger
     * starts the session without a detection.
     */
    class SpeechRecognizerTriggerRunnable implements Runnable {
        /**
         * Each trigger wait creates a new runnable and so a new PhraseSpot.
         */
        private PhraseSpot phraseSpot = new PhraseSpot();
        private boolean bRun = false;
        private boolean bCancelTrigger = false;

        public void run() {
            Log.d(TAG, "SpeechRecognizerTriggerRunnable run()");
            phraseSpot.clearTriggerLog();

            m_AudioRecordStatus = AUDIO_RECORD_STATUS.START_RECORDING;
            m_bTriggered = false;

            bCancelTrigger = false;
            // bRun is set only here, which releases the spin-wait in startListeningWithTrigger.
            bRun = true;

            int nReadBytes = 0;

            // Raises the recorder buffer to 96,000 bytes before the AudioRecord below is created.
            setAudioRecordReadBufferSize();

            // This thread connects the EPD and later hands it to the recording thread. On failure
            // the status goes to ERROR and the thread ends without recording.
            m_EpdLibrary = new libEpdApiJava();
            int epdret = m_EpdLibrary.epdJNIClientConnect("./", null, m_AudioRecordSampleRate);
            if (epdret != 0) {
                Log.e(TAG,"EPD connect error: " + epdret);
                m_EpdLibrary = null;
                m_AudioRecordStatus = AUDIO_RECORD_STATUS.ERROR;
                bRun = false;

                m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.ERROR;
            }
            else{

                m_AudioRecord = new AudioRecord(m_AudioSource, m_AudioRecordSampleRate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, m_AudioRecordBufferSize);
                if (m_AudioRecord != null) {

                    long recogID = phraseSpot.phrasespotInit(m_context.getFilesDir().toString()+"/");
                    m_TriggerReadBufferSize = m_AudioRecordSampleRate*2/1000*100;
                    int nTriggerReadBufferSize = m_TriggerReadBufferSize;
                    ByteBuffer rawByteBufferBeforeTrigger = ByteBuffer.allocateDirect(nTriggerReadBufferSize);
                    Vector<byte[]> audioBufferBeforeTrigger = new Vector<byte[]>();

                    m_AfterTriggerBuffer = null;

                    Log.e(TAG, "waiting for trigger word");
                    m_AudioRecord.startRecording();
                    // Two blocks are read and dropped before spotting starts.
                    for (int i = 0; i < 2; i++) {
                        nReadBytes = m_AudioRecord.read(rawByteBufferBeforeTrigger, nTriggerReadBufferSize);
                    }

                    // False until the history has been pre-filled on the first block.
                    boolean bPreviousBuffer = false;

                    int nAudioRecordTriggerNum = 0;

                    while (true) {
                        nReadBytes = m_AudioRecord.read(rawByteBufferBeforeTrigger, nTriggerReadBufferSize);
                        if (nReadBytes > 0) {
                            if (nReadBytes != nTriggerReadBufferSize) {
                                Log.d(TAG, "AudioRecord read size != buffer size");
                            }
                            byte[] byteBuffer = new byte[m_TriggerReadBufferSize];
                            // get() copies the block and advances the buffer position; the clear()
                            // at the end of each pass resets the position for the next read.
                            rawByteBufferBeforeTrigger.get(byteBuffer);
                            audioBufferBeforeTrigger.addElement(byteBuffer);
                            // Counts real blocks, capped at 51, so the debug save can skip the
                            // synthetic history.
                            if (nAudioRecordTriggerNum <= 50) {
                                nAudioRecordTriggerNum++;
                            }
                            // Adding a block and then dropping the oldest keeps the history at 50
                            // blocks once it is full.
                            if (audioBufferBeforeTrigger.size() >= 50) {
                                audioBufferBeforeTrigger.removeElementAt(0);
                            }

                            // on the first block, fill the history with copies of its last fifth
                            if (bPreviousBuffer == false) {
                                // last4_5Buffer ends up as five copies of bytes 2,560..3,199 of
                                // the first block, and last1_5Buffer holds the same audio with its
                                // samples in reverse order.
                                byte[] last4_5Buffer = new byte[m_TriggerReadBufferSize];
                                byte[] last1_5Buffer = new byte[m_TriggerReadBufferSize];

                                for (int j = 0; j < 5; j++) {
                                    System.arraycopy(byteBuffer, m_TriggerReadBufferSize * 4 / 5,
                                            last4_5Buffer, m_TriggerReadBufferSize * j / 5,
                                            m_TriggerReadBufferSize / 5);
                                }

                                // time-reversed copy, so the repeated blocks join smoothly
                                for (int j = 0; j < m_TriggerReadBufferSize / 2; j++) {
                                    // Byte pairs are moved together so that each 16-bit sample
                                    // stays intact while the order of samples reverses.
                                    last1_5Buffer[j * 2] = last4_5Buffer[m_TriggerReadBufferSize - j * 2 - 2];
                                    last1_5Buffer[j * 2 + 1] = last4_5Buffer[m_TriggerReadBufferSize - j * 2 - 1];
                                }

                                // Removing the one real block and adding 25 alternating pairs
                                // leaves exactly 50 synthetic blocks, so the fixed indices used
                                // after a detection are valid even right after start.
                                audioBufferBeforeTrigger.removeElementAt(0);
                                for (int j = 0; j < 50; j += 2) {
                                    audioBufferBeforeTrigger.addElement(last1_5Buffer);
                                    audioBufferBeforeTrigger.addElement(last4_5Buffer);
                                }

                                bPreviousBuffer = true;
                            }

                            // A non-null return is treated as a detection.
                            if (phraseSpot.phrasespotPipe(recogID, rawByteBufferBeforeTrigger, m_AudioRecordSampleRate) != null) {
                                String strTriggerLog = phraseSpot.getTriggerLog();
                                phraseSpot.phrasespotClose(recogID);

                                Log.d(TAG, "triggered");

                                // Without a trigger listener the status stays WAITING_TRIGGER and
                                // no wake-up callback is made.
                                if (m_triggerListener != null) {
                                    m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.TRIGGERED;
                                    onTriggerEvent();
                                }

                                // Three more 100 ms blocks, 300 ms after the phrase, are appended
                                // to the history before the analysis, each read into a fresh
                                // direct buffer whose position starts at 0.
                                rawByteBufferBeforeTrigger = ByteBuffer.allocateDirect(nTriggerReadBufferSize);

                                byte[] byteBuffer2 = null;
                                rawByteBufferBeforeTrigger = ByteBuffer.allocateDirect(nTriggerReadBufferSize);
                                nReadBytes = m_AudioRecord.read(rawByteBufferBeforeTrigger, nTriggerReadBufferSize);
                                if (nReadBytes > 0) {
                                    if (nReadBytes != nTriggerReadBufferSize) {
                                        Log.d(TAG, "AudioRecord read size != buffer size");
                                    }
                                    byteBuffer2 = new byte[m_TriggerReadBufferSize];
                                    rawByteBufferBeforeTrigger.get(byteBuffer2);
                                    audioBufferBeforeTrigger.addElement(byteBuffer2);
                                    if (audioBufferBeforeTrigger.size() >= 50) {
                                        audioBufferBeforeTrigger.removeElementAt(0);
                                    }
                                }

                                byte[] byteBuffer3 = null;
                                rawByteBufferBeforeTrigger = ByteBuffer.allocateDirect(nTriggerReadBufferSize);
                                nReadBytes = m_AudioRecord.read(rawByteBufferBeforeTrigger, nTriggerReadBufferSize);
                                if (nReadBytes > 0) {
                                    if (nReadBytes != nTriggerReadBufferSize) {
                                        Log.d(TAG, "AudioRecord read size != buffer size");
                                    }
                                    byteBuffer3 = new byte[m_TriggerReadBufferSize];
                                    rawByteBufferBeforeTrigger.get(byteBuffer3);
                                    audioBufferBeforeTrigger.addElement(byteBuffer3);
                                    if (audioBufferBeforeTrigger.size() >= 50) {
                                        audioBufferBeforeTrigger.removeElementAt(0);
                                    }
                                }

                                byte[] byteBuffer4 = null;
                                rawByteBufferBeforeTrigger = ByteBuffer.allocateDirect(nTriggerReadBufferSize);
                                nReadBytes = m_AudioRecord.read(rawByteBufferBeforeTrigger, nTriggerReadBufferSize);
                                if (nReadBytes > 0) {
                                    if (nReadBytes != nTriggerReadBufferSize) {
                                        Log.d(TAG, "AudioRecord read size != buffer size");
                                    }
                                    byteBuffer4 = new byte[m_TriggerReadBufferSize];
                                    rawByteBufferBeforeTrigger.get(byteBuffer4);
                                    audioBufferBeforeTrigger.addElement(byteBuffer4);
                                    if (audioBufferBeforeTrigger.size() >= 50) {
                                        audioBufferBeforeTrigger.removeElementAt(0);
                                    }
                                }

                                // Index 50 is one past the newest history block, so
                                // elementAt(nLastBuffer − k − 1) is the k-th newest. The phrase
                                // span divided by 100, plus 5, is how many blocks to step back to
                                // land before the phrase; a span of 800 gives 13, so the three
                                // candidates are elements 36, 35 and 34.
                                int nLastBuffer = 50;
                                int nStartTime = phraseSpot.getStartTime();
                                int nEndTime = phraseSpot.getEndTime();
                                int nTriggerWindow = (nEndTime - nStartTime) / 100 + 5;
                                if (nTriggerWindow < 0) {
                                    nTriggerWindow = 0;
                                }

                                // find the quietest block before the trigger word and right after it
                                int m_nMinBlockBeforeTrigger[] = new int[5];
                                float m_fPowerBeforeTrigger[] = new float[5];
                                float fMinPower = 1e30f;
                                int nMinIndex = 0;

                                // For each candidate the quietest 10 ms tenth and its power are
                                // found; a tenth with power 0 is never chosen on this side.
                                for (int i=0; i<3; i++) {
                                    m_nMinBlockBeforeTrigger[i] = findMinBlock(audioBufferBeforeTrigger.elementAt(nLastBuffer-nTriggerWindow-i-1), m_TriggerReadBufferSize, 10);
                                    m_fPowerBeforeTrigger[i] = computePowerFrom(audioBufferBeforeTrigger.elementAt(nLastBuffer-nTriggerWindow-i-1), (m_nMinBlockBeforeTrigger[i]+1)*m_TriggerReadBufferSize/10, m_nMinBlockBeforeTrigger[i]*m_TriggerReadBufferSize/10);
                                    if (m_fPowerBeforeTrigger[i] < fMinPower && m_fPowerBeforeTrigger[i] != 0) {
                                        fMinPower = m_fPowerBeforeTrigger[i];
                                        nMinIndex = i;
                                    }
                                }

                                int m_nMinBlockThisTrigger[] = new int[5];
                                float m_fPowerThisTrigger[] = new float[5];
                                float fMinPower2 = 1e30f;
                                int nMinIndex2 = 0;

                                // The five newest blocks, three of them read after the detection,
                                // are searched the same way, and a power of 0 is allowed here.
                                for (int i=0; i<5; i++) {
                                    m_nMinBlockThisTrigger[i] = findMinBlock(audioBufferBeforeTrigger.elementAt(nLastBuffer-i-1), m_TriggerReadBufferSize, 10);
                                    m_fPowerThisTrigger[i] = computePowerFrom(audioBufferBeforeTrigger.elementAt(nLastBuffer-i-1), (m_nMinBlockThisTrigger[i]+1)*m_TriggerReadBufferSize/10, m_nMinBlockThisTrigger[i]*m_TriggerReadBufferSize/10);
                                    if (m_fPowerThisTrigger[i] < fMinPower2) {
                                        fMinPower2 = m_fPowerThisTrigger[i];
                                        nMinIndex2 = i;
                                    }
                                }

                                // The oldest block among indices below 4 whose power is under 1.3
                                // times the minimum is then preferred, since a larger index lies
                                // further back. Powers {50, 10, 12, 30, 40} move the choice from 1
                                // to 2.
                                int nMinIndex3 = nMinIndex2;
                                for (int i=nMinIndex2+1; i < 4; i++) {
                                    if ( m_fPowerThisTrigger[i] < m_fPowerThisTrigger[nMinIndex2]* 1.3 ) {
                                        nMinIndex3 = i;
                                    }
                                }

                                nMinIndex2 = nMinIndex3;
                                // nSecondBuffer1 is the audio kept from the chosen quiet tenth up
                                // to the newest sample, and nSecondBuffer2 is 8 blocks (800 ms) of
                                // padding. With index 2 and tenth 4 that is 6,400 + 1,920 = 8,320
                                // bytes, 33,920 in total.
                                int nSecondBuffer1 = m_TriggerReadBufferSize*nMinIndex2 + (10-m_nMinBlockThisTrigger[nMinIndex2])*m_TriggerReadBufferSize/10;
                                int nSecondBuffer2 = m_TriggerReadBufferSize*8;

                                // quiet padding followed by the audio recorded after the trigger word
                                m_AfterTriggerBuffer = new byte[nSecondBuffer1+nSecondBuffer2];

                                // The 800 ms padding is 80 copies of one 320-byte quiet tenth. The
                                // tenth comes from after the phrase when it is no louder than the
                                // best tenth before the phrase, or when that one is below 100;
                                // otherwise it comes from before the phrase.
                                for (int i=0; i<10*8; i++) {
                                    if (fMinPower2 <= fMinPower || fMinPower < 100) {
                                        System.arraycopy(audioBufferBeforeTrigger.elementAt(nLastBuffer - nMinIndex2 - 1),
                                                m_nMinBlockThisTrigger[nMinIndex2] * m_TriggerReadBufferSize / 10,
                                                m_AfterTriggerBuffer, m_TriggerReadBufferSize * i / 10, m_TriggerReadBufferSize / 10);
                                    } else {
                                        System.arraycopy(audioBufferBeforeTrigger.elementAt(nLastBuffer - nTriggerWindow - nMinIndex - 1),
                                                m_nMinBlockBeforeTrigger[nMinIndex] * m_TriggerReadBufferSize / 10,
                                                m_AfterTriggerBuffer, m_TriggerReadBufferSize * i / 10, m_TriggerReadBufferSize / 10);
                                    }
                                }

                                // Next come the rest of the chosen block from its quiet tenth and
                                // then the newer whole blocks. For index 2 and tenth 4, bytes
                                // 1,280..3,199 of element 47 land at 25,600, and elements 48 and
                                // 49 land at 27,520 and 30,720.
                                System.arraycopy(audioBufferBeforeTrigger.elementAt(nLastBuffer-nMinIndex2-1),
                                        m_nMinBlockThisTrigger[nMinIndex2]*m_TriggerReadBufferSize/10,
                                        m_AfterTriggerBuffer, m_TriggerReadBufferSize*8,
                                        (10-m_nMinBlockThisTrigger[nMinIndex2])*m_TriggerReadBufferSize/10);

                                for (int i=5-nMinIndex2; i<5; i++) {
                                    System.arraycopy(audioBufferBeforeTrigger.elementAt(i + 45),
                                            0,
                                            m_AfterTriggerBuffer,
                                            m_TriggerReadBufferSize * (i + 8 - (5 - nMinIndex2)) + (10 - m_nMinBlockThisTrigger[nMinIndex2]) * m_TriggerReadBufferSize / 10,
                                            m_TriggerReadBufferSize);
                                }

                                // fPower is four times the square root of computePower over the
                                // padding and scales the random part of the smoothing below.
                                float fPower = computePower(m_AfterTriggerBuffer, nSecondBuffer2);
                                fPower = (float)Math.sqrt(fPower);
                                fPower *= 4;

                                // mix the attenuated padding with random noise
                                float ft = 0;
                                // Each sample becomes ft = d·ft + c·(a·sample + b·noise·fPower),
                                // with noise uniform in −0.5..0.5. The first 3,200 samples (200
                                // ms) use these weights and the remaining 9,600 padding samples
                                // use the next set, so the whole 800 ms is rewritten.
                                float d = 0.3f;
                                float a = 0.8f;
                                float b = 0.2f;
                                float c = 0.8f;
                                for (int i=0; i<nSecondBuffer2/8; i++) {
                                    float f = (short)((m_AfterTriggerBuffer[i*2+1]<<8) + (m_AfterTriggerBuffer[i*2]&0xFF));
                                    ft = d*ft + (a*f + b*(((float)Math.random())-0.5f)*fPower)*c;
                                    short s;
                                    if (ft >= 32768.0f) s = (short)(-32768);
                                    else if (ft < -32767.0f) s = (short)(-32767);
                                    else s = (short)(int)(ft);
                                    byte byte1 = (byte)(s&0xFF);
                                    m_AfterTriggerBuffer[i*2] = byte1;
                                    byte1 = (byte)((s>>8)&0xFF);
                                    m_AfterTriggerBuffer[i*2+1] = byte1;
                                }

                                d = 0.4f;
                                a = 0.7f;
                                b = 0.3f;
                                c = 0.7f;
                                for (int i=nSecondBuffer2/8; i<nSecondBuffer2/2; i++) {
                                    float f = (short)((m_AfterTriggerBuffer[i*2+1]<<8) + (m_AfterTriggerBuffer[i*2]&0xFF));
                                    ft = d*ft + (a*f + b*(((float)Math.random())-0.5f)*fPower)*c;
                                    short s;
                                    if (ft >= 32768.0f) s = (short)(-32768);
                                    else if (ft < -32767.0f) s = (short)(-32767);
                                    else s = (short)(int)(ft);
                                    byte byte1 = (byte)(s&0xFF);
                                    m_AfterTriggerBuffer[i*2] = byte1;
                                    byte1 = (byte)((s>>8)&0xFF);
                                    m_AfterTriggerBuffer[i*2+1] = byte1;
                                }

                                // Tells the recording thread to start from m_AfterTriggerBuffer
                                // and to keep the running recorder.
                                m_bTriggered = true;

                                if (m_bWriteTriggerPCMBuffer == true) {

                                    // Only blocks actually recorded are saved. With 10 counted
                                    // blocks, border is 50 − 12 = 38, so elements 38..49 are
                                    // written.
                                    if (nAudioRecordTriggerNum + 2 >= 50) {
                                        saveTriggerPcmForDebugging(audioBufferBeforeTrigger, audioBufferBeforeTrigger.size(), nTriggerReadBufferSize, 0, strTriggerLog);
                                    } else {

                                        int border = 50 - (nAudioRecordTriggerNum + 2);
                                        if (border < 0) {
                                            border = 0;
                                        }
                                        saveTriggerPcmForDebugging(audioBufferBeforeTrigger, audioBufferBeforeTrigger.size(), nTriggerReadBufferSize, border, strTriggerLog);
                                    }
                                }
                                break;
                            }

                            ((Buffer) rawByteBufferBeforeTrigger).clear();
                        }

                        // bRun is cleared by cancel_ or stopListening. This path releases the
                        // recorder and the EPD itself, and cancel_ waits for exactly that release.
                        if (bRun == false) {
                            Log.e(TAG, "cancel both waiting trigger and speech recognition");
                            phraseSpot.phrasespotClose(recogID);
                            if (m_AudioRecord != null) {
                                m_AudioRecord.stop();
                                m_AudioRecord.release();
                                m_AudioRecord = null;
                            }
                            m_EpdLibrary.epdJNIClientDisconnect();
                            m_EpdLibrary = null;

                            m_AudioRecordStatus = AUDIO_RECORD_STATUS.STOP;
                            m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.STOP;
                            return;
                        } else if (bCancelTrigger == true) {
                            Log.e(TAG, "cancel waiting trigger and start speech recognition");
                            phraseSpot.phrasespotClose(recogID);
                            m_bTriggered = false;
                            m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.TRIGGERED;
                            break;
                        }
                    }

                    // Clearing bRun ends the wait, so the public start methods no longer refuse on
                    // its account and cancel_ takes the microphone path.
                    bRun = false;
                    Log.d(TAG, "exit trigger loop");

                    // The trigger listener can supply task, options and custom data for the
                    // session; without a listener all three are null.
                    String strTask = null;
                    String options = null;
                    String customData = null;
                    if (m_triggerListener != null) {
                        strTask = m_triggerListener.setStartListeningUxID();
                        options = m_triggerListener.setStartListeningOptions();
                        customData = m_triggerListener.setStartListeningExtOptions();
                    }

                    // Runs on this thread while m_AudioRecord and m_EpdLibrary are still set, so
                    // the recording thread reuses them. A failure is reported as ERROR carrying
                    // the start code.
                    int nStartResult = startListening_(strTask, false, null, options, customData, false);
                    if (nStartResult != 1) {
                        Log.e(TAG, "startListening Error"+nStartResult);

                        m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.ERROR;
                        setErrorCode(nStartResult);
                        onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.ERROR);
                    }

                } else {
                    Log.e(TAG, "cannot create AudioRecord");
                    m_AudioRecordStatus = AUDIO_RECORD_STATUS.ERROR;
                    bRun = false;

                    m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.ERROR;
                }
            }
        }
    }

    /**
     * Runs one microphone session. It sets up the EPD and the recorder if the trigger thread did
     * not, opens a recognition channel, then reads blocks, passes them through the EPD and sends
     * the EPD output to the channel. This continues until the EPD finds the end, a stop is
     * requested or an error occurs. Finally it fetches results and releases everything.
     */
    class SpeechRecognizerRecordingRunnable implements Runnable {
        private int m_AudioFormat = 517;
        private int m_AudioRecordBufferMaxLeng = 0;
        private libAsrApiJava_V2 m_AsrLibrary = new libAsrApiJava_V2();
        private int m_EpdChannel = -1;
        private int m_EpdOutputFormat = 4;
        public static final int RECORD_ASRCONNECT = 0;
        public static final int RECORD_START = 1;
        public static final int RECORD_STOP = 2;
        public static final int RECORD_TIMEOUT = 4;
        public static final int RECORD_EPDCOMPLETE = 5;
        public static final int RECORD_RECGCOMPLETE = 6;
        public static final int RECORD_LISTENING = 7;
        /**
         * 16,000 × 2 × 5 / 2 = 80,000 bytes, 2.5 s of audio after a trigger before a delayed start
         * beep is considered.
         */
        private int m_WaitingStartingTimeAfterTrigger = m_AudioRecordSampleRate*2*5/2;
        private boolean m_bRunNLU = false;
        private boolean m_bDebug = false;

        private boolean m_bRun = false;
        private boolean b_exit = false;

        /**
         * Sets the flag that the main loop checks, ending it after the current pass.
         */
        public void SetExitLoop(){
            b_exit = true;
        }

        public void run()
        {
            // Set here as well as in startListening_ before start().
            m_bRun = true;
            boolean bBeepPlayed = false;
            Log.d(TAG, "SpeechRecognizerRecordingRunnable run()");

            if( m_EpdLibrary == null ) {
                m_EpdLibrary = new libEpdApiJava();
                int epdret = m_EpdLibrary.epdJNIClientConnect("./", null, m_AudioRecordSampleRate);
                if (epdret != 0) {
                    Log.e(TAG, "EPD connect error: " + epdret);
                    m_EpdLibrary = null;
                    m_AudioRecordStatus = AUDIO_RECORD_STATUS.ERROR;

                    m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.ERROR;
                    m_bRun = false;
                    return;
                }
            }

            AudioManager audioManager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);

            // Byte limit for speech; 10 s gives 320,000 bytes.
            m_AudioRecordBufferMaxLeng = (m_AudioRecordSampleRate*2*m_nSpeechMaxRecordTime);
            m_AudioFormat = 517;

            m_EpdOutputFormat = 4;

            // Reusing a trigger session's recorder keeps m_bTriggered true. Creating a new
            // recorder clears it and raises the read size to 4,480 bytes.
            if( m_AudioRecord == null ) {
                m_bTriggered = false;
                setAudioRecordReadBufferSize();
                m_AudioRecord = new AudioRecord(m_AudioSource, m_AudioRecordSampleRate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, m_AudioRecordBufferSize);
            }

            // One read block of m_AudioRecordReadBufferSize bytes, reused for every read and for
            // the flush noise.
            byte[] byteBuffer = new byte[m_AudioRecordReadBufferSize];

            String strTask = "";
            for(int i=0; i<m_ActiveTask.length; i++) {
                strTask += m_ActiveTask[i]+"+";
            }
            // The previous session's results are cleared before the new channel opens.
            m_AsrResults = null;
            m_AsrResultsIdx = null;

            if (m_bDebug == true) {
                m_AsrLibrary.setDebug(m_bDebug);
            }
            m_AsrLibrary.setRecognitionListener(recognizerListener);
            m_AsrLibrary.setSpeechRecognizerRecordingRunnable(this);

            int ret;

            // With m_bRunNLU the channel also carries nluAppType, so the reply can include an
            // understanding result that is copied into m_NLUResult.
            if(m_bRunNLU){
                ret = m_AsrLibrary.asrCreateChannelWithNLU(speechServerIPAddr, speechServerPort, strTask, nluAppType, m_AudioFormat, recognizerOptions);
            }
            else{
                ret = m_AsrLibrary.asrCreateChannel(speechServerIPAddr, speechServerPort, strTask, m_AudioFormat, recognizerOptions);
            }
            // A channel failure skips the loop and goes straight to cleanup; ERROR is reported
            // unless the session was cancelled.
            if (ret < 0) {
                b_exit = true;
                Log.e(TAG, "server error " + ret);
                if (!m_bCancel) {
                    m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.ERROR;

                    setErrorCode(ret);
                    onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.ERROR);
                }
            }
            else {
                audioLevel = 0;
                speechLevel = 0;
                // After a trigger the recorder is already running, so neither the beep nor
                // startRecording happens here.
                if (m_bTriggered == false) {

                    playSpeechRecognitionReadyBeep(audioManager);

                    m_AudioRecord.startRecording();

                    bBeepPlayed = true;
                }
            }

            if ( (b_exit == false) && (m_AudioRecordExit == false) ) {
                // The EPD output fields are reset to −1 after the channel starts, so the checks
                // below start from −1 rather than from values left by earlier runs.
                m_EpdChannel = m_EpdLibrary.epdJNIClientChannelSTART(0, m_EpdOutputFormat, 1, 10, 10, m_EpdPauseLength);
                m_EpdLibrary.m_epdleng = -1;
                m_EpdLibrary.m_epdretn = -1;

                m_AudioRecordStatus = AUDIO_RECORD_STATUS.START_RECORDING;

                // After a trigger, READY is reported at once and the whole padded buffer goes
                // through the EPD in one call. If the EPD already yields speech, SPEECHSTART is
                // sent and the output is forwarded.
                if (m_bTriggered == true) {
                    Log.d(TAG, "initialize audio after trigger");
                    Log.d(TAG, "ready all");
                    m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.READY;
                    onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.READY);

                    byte[] m_epdbuf = m_EpdLibrary.epdJNIClientChannelRUN(m_EpdChannel, m_AfterTriggerBuffer, m_AfterTriggerBuffer.length);
                    if (m_EpdLibrary.m_epdleng > 0) {
                        Log.d(TAG, "on initialization");

                        if(m_AudioRecordStatus != AUDIO_RECORD_STATUS.RECORDING_SPEECH) {
                            if (m_AudioRecordExit == false) {
                                RemoveCancelTimer(); //Cancel timer
                                m_AudioRecordStatus = AUDIO_RECORD_STATUS.RECORDING_SPEECH;
                                m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.LISTENING;
                                onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.SPEECHSTART);
                            }
                        }

                        int ret_l = m_AsrLibrary.asrAddSpeechData(m_EpdLibrary.m_epdleng, m_epdbuf, RECORD_ASRCONNECT);
                        if( ret_l < 0) {
                            b_exit = true;
                        }
                    }

                    // The padded buffer is also written to the debug capture, ahead of the live
                    // audio.
                    try {
                        if (fileTestPCM != null) {
                            fileTestPCM.write(m_AfterTriggerBuffer, 0, m_AfterTriggerBuffer.length);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }

            int m_nTotalPlayBytes = 0;
            int m_nReadBytes = 0;

            if ( (b_exit == false) && (m_AudioRecordExit == false) ) {

                // Two full reads and a quarter read (1,120 bytes, 35 ms) are discarded before
                // detection starts.
                if (!m_bTriggered) {
                    Log.d(TAG, "init audio");
                    for (int i = 0; i < 2; i++) {
                        m_nReadBytes = m_AudioRecord.read(byteBuffer, 0, m_AudioRecordReadBufferSize);
                    }

                    m_nReadBytes = m_AudioRecord.read(byteBuffer, 0, m_AudioRecordReadBufferSize / 4);
                }

                // READY is reported here only if the trigger path has not already reported it.
                if(m_SpeechRecognitionStatus != SPEECH_RECOGNITION_STATUS.READY && m_SpeechRecognitionStatus != SPEECH_RECOGNITION_STATUS.LISTENING) {
                    if (m_AudioRecordExit == false) {
                        Log.d(TAG, "ready all");
                        m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.READY;
                        onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.READY);
                    }
                }
            }

            // Each pass reads one block, updates the levels and runs the EPD, then either finishes
            // the session, forwards speech, or keeps waiting for speech.
            while ( (b_exit == false) && (m_AudioRecordExit == false) )
            {
                m_nReadBytes = m_AudioRecord.read(byteBuffer, 0, m_AudioRecordReadBufferSize);

                // Read errors are logged and the read is retried; they do not end the session.
                if (m_nReadBytes == AudioRecord.ERROR_INVALID_OPERATION) {
                    Log.e(TAG, "AudioRecord.read Err(AudioRecord.ERROR_INVALID_OPERATION)"); continue;
                }
                if (m_nReadBytes == AudioRecord.ERROR_BAD_VALUE) {
                    Log.e(TAG, "AudioRecord.read Err(AudioRecord.ERROR_BAD_VALUE)"); continue;
                }

                try {
                    if (fileTestPCM != null) {
                        fileTestPCM.write(byteBuffer, 0, m_nReadBytes);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

                // The level uses only the first 960 bytes (480 samples, 30 ms) of a read and is 0
                // for shorter reads. audioLevel moves 70% of the way toward the new mean square on
                // each read, and avgAudioLevel moves 10% toward audioLevel.
                int audioPower = 0;
                if (m_nReadBytes > 960) {
                    audioPower = 960;
                } else {
                    audioPower = 0;
                }

                float power = 0;
                for (int i=0; i<audioPower/2; i++) {
                    short p = (short)((byteBuffer[i*2+1]<<8) + (byteBuffer[i*2]));
                    power += p*p;
                }

                if (audioPower > 0) {
                    power /= (audioPower / 2);
                }
                audioLevel = audioLevel*0.3f + power*0.7f;
                if (audioLevel > maxAudioLevel) {
                    maxAudioLevel = audioLevel;
                }
                avgAudioLevel = avgAudioLevel*0.9f + audioLevel*0.1f;

                // The EPD sets m_epdretn and m_epdleng on each run. The code treats 2 as the end
                // of speech and a negative value as an error; a positive length means m_epdbuf
                // holds audio to forward.
                byte[] m_epdbuf = m_EpdLibrary.epdJNIClientChannelRUN(m_EpdChannel,byteBuffer, m_nReadBytes);
                m_nTotalPlayBytes += m_nReadBytes;
                speechLevel = m_EpdLibrary.epdJNIClientChannelGetSpeechAmplitude(m_EpdChannel);

                // The end point and a stop request both lead to the same finish: the cancel timer
                // is removed, the end beep plays, SPEECHEND is sent, the EPD is flushed if needed,
                // the last audio is sent and the result is fetched, after which the loop always
                // ends.
                if (m_EpdLibrary.m_epdretn == 2 ||
                        m_AudioRecordStatus == AUDIO_RECORD_STATUS.START_STOPPING) {

                    RemoveCancelTimer();

                    playSpeechEndBeep(audioManager);

                    onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.SPEECHEND);

                    // stopped before the end point was found: flush the EPD with near-silent noise
                    if (m_AudioRecordStatus == AUDIO_RECORD_STATUS.START_STOPPING && m_EpdLibrary.m_epdretn != 2) {
                        // The noise has low bytes 0..9 and high bytes 0, so every sample stays
                        // within 0..9.
                        for (int i = 0; i < m_AudioRecordReadBufferSize; i++) {
                            if (i % 2 == 0) {
                                byteBuffer[i] = (byte) (Math.random() * 10);
                            } else {
                                byteBuffer[i] = 0;
                            }
                        }
                        int m_nEpdFlushBytes = m_AudioRecordReadBufferSize;

                        // Up to 30 rounds forward any pending EPD output and feed another noise
                        // block, stopping when the EPD reports the end or an error. If it still
                        // has not ended, up to 30 more rounds run only until it yields some
                        // output.
                        for (int i = 0; i < 30; i++) {
                            if (m_EpdLibrary.m_epdleng > 0) {
                                if (m_AsrLibrary.asrAddSpeechData(m_EpdLibrary.m_epdleng, m_epdbuf,
                                        RECORD_ASRCONNECT) < 0) {
                                    break;
                                }
                            }
                            m_epdbuf = m_EpdLibrary.epdJNIClientChannelRUN(m_EpdChannel, byteBuffer, m_nEpdFlushBytes);
                            m_nTotalPlayBytes += m_nEpdFlushBytes;
                            speechLevel = m_EpdLibrary.epdJNIClientChannelGetSpeechAmplitude(m_EpdChannel);

                            if (m_EpdLibrary.m_epdretn == 2) {
                                break;
                            }
                            if (m_EpdLibrary.m_epdretn < 0) {
                                break;
                            }
                        }

                        if (m_EpdLibrary.m_epdretn != 2) {
                            for (int i = 0; i < 30; i++) {
                                if (m_EpdLibrary.m_epdleng > 0) {
                                    break;
                                }
                                m_epdbuf = m_EpdLibrary.epdJNIClientChannelRUN(m_EpdChannel, byteBuffer, m_nEpdFlushBytes);
                                m_nTotalPlayBytes += m_nEpdFlushBytes;
                                if (m_EpdLibrary.m_epdretn == 2) {
                                    break;
                                }
                            }
                        }
                    }

                    int tmp111 = m_EpdLibrary.m_epdretn;

                    m_AudioRecordStatus = AUDIO_RECORD_STATUS.START_STOPPING;
                    m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.WAITING_RESULTS;
                    // The last EPD output is sent with flag 1 instead of RECORD_ASRCONNECT. A
                    // negative reply is reported as CANCEL with status DONE and logged as no
                    // speech input.
                    int ret_l = m_AsrLibrary.asrAddSpeechData(m_EpdLibrary.m_epdleng, m_epdbuf, 1);

                    if( ret_l < 0) {
                        Log.d(TAG, "cancel speech recognition (no speech input) (" + ret_l+")");
                        m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.DONE;
                        onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.CANCEL);
                        break;
                    }
                    else {
                        Log.d(TAG, "asrGetRecognitionResult()");
                        // A negative result is an error unless the session was cancelled or is
                        // already in ERROR. A result of 2 means nothing was recognised but still
                        // counts as success.
                        ret_l = m_AsrLibrary.asrGetRecognitionResult();
                        Log.d(TAG, "asrGetRecognitionResult() returns " + ret_l);
                        if( ret_l < 0) {
                            if (m_bCancel == false) {
                                if (m_SpeechRecognitionStatus != SPEECH_RECOGNITION_STATUS.ERROR) {
                                    m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.ERROR;
                                    setErrorCode(ret_l);
                                    onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.ERROR);
                                }
                            }
                            break;
                        } else {
                            if (ret_l == 2) {
                                Log.d(TAG, "no recognition result");
                            }
                            // Results are stored even when the session was cancelled; only the
                            // RESULTS callback depends on m_bCancel.
                            m_AsrResults = m_AsrLibrary.m_asrRecognitionResult;
                            m_AsrResultsIdx = m_AsrLibrary.m_asrRecognitionResultIdx;
                            m_NLUResult = m_AsrLibrary.m_nluResult;

                            if (m_bCancel == false) {
                                m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.DONE;
                                onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.RESULTS);
                            }
                        }
                        break;
                    }
                }
                else if (m_EpdLibrary.m_epdretn < 0) {
                    break;
                }
                else if (m_EpdLibrary.m_epdleng > 0) {

                    // The first forwarded output starts the speech phase. The no-speech timer is
                    // removed, SPEECHSTART is sent, and the byte count is reset so the maximum
                    // length counts from the start of speech.
                    if (m_AudioRecordExit == true) {
                        break;
                    }
                    else if (m_AudioRecordStatus != AUDIO_RECORD_STATUS.RECORDING_SPEECH){
                        RemoveCancelTimer(); //Cancel timer
                        m_AudioRecordStatus = AUDIO_RECORD_STATUS.RECORDING_SPEECH;
                        m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.LISTENING;
                        onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.SPEECHSTART);
                        m_nTotalPlayBytes = 0;
                    }

                    int ret_l = m_AsrLibrary.asrAddSpeechData(m_EpdLibrary.m_epdleng, m_epdbuf, RECORD_ASRCONNECT);
                    if( ret_l < 0) {
                        break;
                    }
                } // m_EpdLibrary.m_epdleng > 0

                // After a trigger the start beep is delayed. If no speech has begun after more
                // than 80,000 bytes (2.5 s) of live audio and a beep is loaded, recording pauses
                // for it. bBeepPlayed is set either way, so this happens at most once.
                if (m_bTriggered == true && bBeepPlayed == false) {
                    if (m_AudioRecordStatus != AUDIO_RECORD_STATUS.RECORDING_SPEECH &&
                            m_nTotalPlayBytes > m_WaitingStartingTimeAfterTrigger && mSoundPool != null && mBeepAsrStart != -1) {

                        if (mSoundPool != null && mBeepAsrStart != -1
                                && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

                            m_AudioRecord.stop();
                            playSpeechRecognitionReadyBeep(audioManager);
                            m_AudioRecord.startRecording();
                        }

                        bBeepPlayed = true;
                    }
                }

                // When speech would exceed the limit within one more read, for 10 s above 320,000
                // − 4,480 = 315,520 bytes, the next pass finishes the session as if stopListening
                // had been called.
                if (m_nTotalPlayBytes > m_AudioRecordBufferMaxLeng - m_AudioRecordReadBufferSize
                        &&
                        m_AudioRecordStatus == AUDIO_RECORD_STATUS.RECORDING_SPEECH
                        ) {
                    Log.e(TAG, "forced stop recording");
                    m_AudioRecordStatus = AUDIO_RECORD_STATUS.START_STOPPING;
                }
            }

            // Cleanup runs on every exit path. m_bRun is cleared only after the recorder, EPD and
            // channel are released, so a new start cannot overlap them.
            RemoveCancelTimer(); //Cancel timer

            if (m_AudioRecord != null) {
                m_AudioRecord.stop();
                m_AudioRecord.release();
                m_AudioRecord = null;
            }

            if(m_EpdLibrary != null) {
                m_EpdLibrary.epdJNIClientChannelRELEASE(m_EpdChannel);
                m_EpdLibrary.epdJNIClientDisconnect();
                m_EpdLibrary = null;
            }
            m_EpdChannel = -1;

            if(m_AsrLibrary != null) {
                m_AsrLibrary.asrDeleteChannel();
                m_AsrLibrary.release();
                m_AsrLibrary = null;
            }

            m_AudioRecordStatus = AUDIO_RECORD_STATUS.STOP;
            m_AudioRecordExit = true;
            mHandlerCancelTimer = null;

            m_bRun = false;

            m_SpeechRecognitionStatus = SPEECH_RECOGNITION_STATUS.STOP;

            Log.d(TAG, "SpeechRecognizerRecordingRunnable run() done");
        }
    }

    /**
     * Runs the recording thread's pipeline on audio the caller pushes. The constructor opens the
     * channel and the EPD and reports READY or ERROR. PutBuffer handles one chunk per call on the
     * caller's thread, and StopSpeechRecognizer releases both.
     */
    class SpeechRecognizerWithBuffer {
        private int m_AudioFormat = 517;
        private int m_AudioRecordBufferLeng = 0;
        private libAsrApiJava_V2 m_AsrLibrary = new libAsrApiJava_V2();
        /**
         * This EPD field shadows the outer m_EpdLibrary, so buffer sessions never touch the EPD of
         * a microphone session.
         */
        private libEpdApiJava m_EpdLibrary;
        private int m_EpdChannel = -1;
        private int m_EpdOutputFormat = 4;
        private static final int RECORD_ASRCONNECT = 0;
        private static final int RECORD_START = 1;
        private static final int RECORD_STOP = 2;
        private static final int RECORD_TIMEOUT = 4;
        private static final int RECORD_EPDCOMPLETE = 5;
        private static final int RECORD_RECGCOMPLETE = 6;

        private SpeechRecognizerWithBuffer() {
            Log.d(TAG, "SpeechRecognizerWithBuffer()");

            m_EpdLibrary = new libEpdApiJava();

            int asrretn = 0;
            int audioretn = 0;

            m_AudioFormat = 517;
            m_EpdOutputFormat = 4;

            String strTask = "";
            for(int i=0; i<m_ActiveTask.length; i++) {
                strTask += m_ActiveTask[i]+"+";
            }

            m_AsrLibrary.setRecognitionListener(recognizerListener);
            // The channel opens synchronously on the thread that called startBufferListening.
            asrretn = m_AsrLibrary.asrCreateChannel(speechServerIPAddr, speechServerPort, strTask, m_AudioFormat, recognizerOptions);

            if(asrretn < 0) {
                m_AudioRecordStatus = AUDIO_RECORD_STATUS.ERROR;
                Log.e(TAG, "server error " + asrretn);
                if (!m_bCancel) {
                    setErrorCode(asrretn);
                    onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.ERROR);
                }
            }
            else {
                audioretn = m_EpdLibrary.epdJNIClientConnect("./", null, m_AudioRecordSampleRate);

                // The EPD is connected only after the channel has opened, and READY is sent once
                // both are up.
                if(audioretn == 0) {
                    m_EpdChannel = m_EpdLibrary.epdJNIClientChannelSTART(0, m_EpdOutputFormat, 1, 10, 10, m_EpdPauseLength);
                    m_EpdLibrary.m_epdleng = -1;
                    m_EpdLibrary.m_epdretn = -1;
                    m_AudioRecordStatus = AUDIO_RECORD_STATUS.START_RECORDING;
                    onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.READY);
                }
                else {
                    m_AudioRecordStatus = AUDIO_RECORD_STATUS.ERROR;
                    Log.e(TAG, "audio error " + audioretn);
                    if (!m_bCancel) {
                        setErrorCode(audioretn);
                        onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.ERROR);
                    }
                }
            }
        }

        /**
         * Releases the EPD and the channel and marks the session stopped; because both fields are
         * null after the first call, a repeat call only resets the two status fields.
         */
        private void StopSpeechRecognizer() {
            Log.d(TAG, "StopSpeechRecognizer(), m_AudioRecordStatus = " + m_AudioRecordStatus + ", m_AudioRecordExit = " + m_AudioRecordExit);

            if(m_EpdLibrary != null) {
                m_EpdLibrary.epdJNIClientChannelRELEASE(m_EpdChannel);
                m_EpdLibrary.epdJNIClientDisconnect();
                m_EpdLibrary = null;
            }
            m_EpdChannel = -1;

            if(m_AsrLibrary != null) {
                m_AsrLibrary.asrDeleteChannel();
                m_AsrLibrary.release();
                m_AsrLibrary = null;
            }

            m_AudioRecordStatus = AUDIO_RECORD_STATUS.STOP;
            m_AudioRecordExit = true;
        }

        /**
         * Returns 1 to keep feeding and 2 once results were delivered. It returns 0 if the session
         * has exited, −1 after an error status, −2 for an empty chunk and −3 for an odd-length
         * chunk. It returns −10 if sending fails, −11 if the result fetch fails and −20 on an EPD
         * error. Any code other than 1 also stops the recognizer, so later calls return 0 because
         * m_AudioRecordExit is then true.
         */
        private int PutBuffer(byte[] byteBuffer, int nReadSize) {
            if (m_AudioRecordStatus == AUDIO_RECORD_STATUS.ERROR) {
                Log.d(TAG, "m_AudioRecordStatus = " + m_AudioRecordStatus + ", m_AudioRecordExit = " + m_AudioRecordExit);
                StopSpeechRecognizer();
                return -1;
            }
            else if (nReadSize <= 0) {
                StopSpeechRecognizer();
                return -2;
            }
            else if (nReadSize % 2 != 0) {
                StopSpeechRecognizer();
                return -3;
            }
            else if (m_AudioRecordExit == true) {
                Log.d(TAG, "m_AudioRecordStatus = " + m_AudioRecordStatus + ", m_AudioRecordExit = " + m_AudioRecordExit);
                StopSpeechRecognizer();
                return 0;
            }

            int retn = -1;

            // Unlike the microphone path, the level also uses chunks of 960 bytes or fewer and
            // doubles each squared sample.
            int audioPower = 0;
            if (nReadSize > 960) {
                audioPower = 960;
            } else {
                audioPower = nReadSize;
            }

            float power = 0;
            for (int i=0; i<audioPower/2; i++) {
                short p = (short)((byteBuffer[i*2+1]<<8) + (byteBuffer[i*2]));
                power += (float)p*p*2;
            }

            if (audioPower > 0) {
                power /= (audioPower / 2);
            }
            audioLevel = audioLevel*0.3f + power*0.7f;
            if (audioLevel > maxAudioLevel) {
                maxAudioLevel = audioLevel;
            }
            avgAudioLevel = avgAudioLevel*0.9f + audioLevel*0.1f;

            byte[] m_epdbuf = m_EpdLibrary.epdJNIClientChannelRUN(m_EpdChannel, byteBuffer, nReadSize);

            // Same finishing path as the recording thread, without the end beep, the speech-level
            // update or m_NLUResult.
            if (m_EpdLibrary.m_epdretn == 2 || m_AudioRecordStatus == AUDIO_RECORD_STATUS.START_STOPPING) {

                RemoveCancelTimer(); //Cancel timer

                onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.SPEECHEND);

                // stopped before the end point was found: flush the EPD with near-silent noise
                if (m_AudioRecordStatus == AUDIO_RECORD_STATUS.START_STOPPING && m_EpdLibrary.m_epdretn != 2) {
                    byte[] m_tmpBlankBuffer;
                    int buffer_size = 2048;
                    m_tmpBlankBuffer = new byte[buffer_size];

                    for (int i = 0; i < buffer_size; i++) {
                        if (i % 2 == 0) {
                            m_tmpBlankBuffer[i] = (byte) (Math.random() * 10);
                        } else {
                            m_tmpBlankBuffer[i] = 0;
                        }
                    }

                    for (int i = 0; i < 30; i++) {
                        if (m_EpdLibrary.m_epdleng > 0) {
                            if (m_AsrLibrary.asrAddSpeechData(m_EpdLibrary.m_epdleng, m_epdbuf,
                                    RECORD_ASRCONNECT) < 0) {
                                StopSpeechRecognizer();
                                return -10;
                            }
                        }
                        m_epdbuf = m_EpdLibrary.epdJNIClientChannelRUN(m_EpdChannel, m_tmpBlankBuffer, buffer_size);

                        if (m_EpdLibrary.m_epdretn == 2) {
                            break;
                        }
                        if (m_EpdLibrary.m_epdretn < 0) {
                            break;
                        }
                    }

                    if (m_EpdLibrary.m_epdretn != 2) {
                        for (int i = 0; i < 30; i++) {
                            if (m_EpdLibrary.m_epdleng > 0) {
                                break;
                            }
                            m_epdbuf = m_EpdLibrary.epdJNIClientChannelRUN(m_EpdChannel, m_tmpBlankBuffer, buffer_size);

                            if (m_EpdLibrary.m_epdretn == 2) {
                                break;
                            }
                            if (m_EpdLibrary.m_epdretn < 0) {
                                break;
                            }
                        }
                    }
                }

                m_AudioRecordStatus = AUDIO_RECORD_STATUS.START_STOPPING;
                int ret_l = m_AsrLibrary.asrAddSpeechData(m_EpdLibrary.m_epdleng, m_epdbuf, 1);
                if( ret_l < 0) {
                    StopSpeechRecognizer();
                    return -10;
                }
                else {
                    ret_l = m_AsrLibrary.asrGetRecognitionResult();
                    if( ret_l < 0) {
                        if (m_bCancel == false) {
                            setErrorCode(ret_l);
                            onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.ERROR);
                        }
                        retn = -11;
                    }
                    else{
                        if (ret_l == 2) {
                            Log.d(TAG, "no recognition result");
                        }
                        m_AsrResults = m_AsrLibrary.m_asrRecognitionResult;
                        m_AsrResultsIdx = m_AsrLibrary.m_asrRecognitionResultIdx;

                        if (m_bCancel == false) {
                            onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.RESULTS);
                        }
                        retn = 2;
                    }
                }
            }
            else if (m_EpdLibrary.m_epdretn < 0) {
                retn = -20;
            }
            else if (m_EpdLibrary.m_epdleng > 0) {
                // The first forwarded output starts speech and removes the no-speech timer.
                if (m_AudioRecordStatus != AUDIO_RECORD_STATUS.RECORDING_SPEECH) {

                    m_AudioRecordStatus = AUDIO_RECORD_STATUS.RECORDING_SPEECH;
                    onSpeechRecognitionEvent(SpeechRecognizer.LISTENER_TYPE.SPEECHSTART);

                    RemoveCancelTimer(); //Cancel timer
                }

                int ret_l = m_AsrLibrary.asrAddSpeechData(m_EpdLibrary.m_epdleng, m_epdbuf, RECORD_ASRCONNECT);
                if( ret_l < 0) {
                    retn = -10;
                }
                else retn = 1;
            }
            else {
                retn = 1;
            }

            // Any result other than 1 releases the channel and the EPD.
            if( retn != 1 ) {
                StopSpeechRecognizer();
            }
            return retn;
        }
    } // SpeechRecognizerWithBuffer
}
