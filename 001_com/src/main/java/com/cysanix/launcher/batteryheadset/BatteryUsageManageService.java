/*
 * Samples per-process CPU time each time it is started and records it in BatteryUsageDatabase.
 * onCreate registers receivers for headset, screen and charger events, with a charger connection
 * starting BatteryChargeManageService. It also arms the two-minute alarm and starts the level
 * service. Each onStartCommand, including those from that alarm, starts a MonitorThread that lists
 * processes behind running services, reads their CPU ticks from /proc, writes the change since the
 * previous sample and then calls deleteRecords. lastCpuTimes holds the previous samples and is
 * guarded by a lock on the service, since threads from consecutive starts can overlap.
 */
package com.cysanix.launcher.batteryheadset;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Process;

import com.cysanix.launcher.BatteryLevelNotiService;
import com.cysanix.launcher.LauncherVisibleTimeRecorder;
import com.cysanix.launcher.oneshot.OneShotEventBus;
import com.cysanix.launcher.oneshot.OneShotEventReceiver;
import com.cysanix.launcher.oneshot.helper.Logger2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BatteryUsageManageService extends Service {

    private HeadsetConnectionReceiver headsetReceiver;
    private OneShotEventReceiver oneShotReceiver;
    private BroadcastReceiver powerConnectedReceiver;

    /**
     * Previous tick total per process, keyed by full process name and pid, so a process restarted
     * under a new pid gets a fresh baseline.
     */
    private HashMap<String, Integer> lastCpuTimes;

    // Sums the CPU time fields of /proc/<pid>/stat; 0 when the file can't be read.
    private static float getProcessCpuUsage(int pid) {
        float percent = 0;
        double value;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/" + pid + "/stat");
            BufferedReader reader = new BufferedReader(fileReader);

            String load = reader.readLine();

            // Fields 14 to 17 of the stat line (user, system, and children's user and system
            // ticks) sit at indices 13 to 16 after splitting on whitespace.
            String[] toks = load.trim().split("\\s+");

            long utime = Long.parseLong(toks[13]) + Long.parseLong(toks[14]) + Long.parseLong(toks[15]);

            // Example: 120, 30, 0 and 0 ticks sum to 150; the value becomes 15000, and the
            // division below turns it back into 150.00.
            value = (Long.parseLong(toks[16]) + utime) * 100L;

            reader.close();
            fileReader.close();
        } catch (Exception e) {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception ignored) {
                }
            }
            return percent;
        }

        try {
            // DecimalFormat follows the default locale; where it writes a comma decimal separator,
            // Float.valueOf throws and the catch uses the raw quotient.
            DecimalFormat df = new DecimalFormat("#0.00");

            percent = Float.valueOf(df.format(value / 100.0));
        } catch (Exception e){
            percent = (float)(value / 100.0);
        }

        return percent;
    }

    public BatteryUsageManageService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerHeadsetReceiver();
        registerOneShotReceiver();
        registerPowerConnectedReceiver();
        lastCpuTimes = new HashMap<>();
        BatteryUsageAlarmReceiver.registerAlarm(this);
        // the low-battery banners (25 % and 50 %) follow the battery level from here on
        startService(new Intent(this, BatteryLevelNotiService.class));

        AppIconUtils.LOGI("BatteryUsageManageService", "\ubc30\ud130\ub9ac \uc0ac\uc6a9\ub7c9 \uc11c\ube44\uc2a4 \uc0dd\uc131\ub428");

        Context context = getApplicationContext();
        // Explicit broadcast to LauncherVisibleTimeRecorder; setClass names the same component as
        // setComponent.
        Intent intent = new Intent();
        intent.setAction("com.cysanix.launcher.time.recorder");
        intent.setComponent(new ComponentName(context, LauncherVisibleTimeRecorder.class));
        intent.setClass(context, LauncherVisibleTimeRecorder.class);
        context.sendBroadcast(intent);
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetReceiver, filter);
    }

    private void registerOneShotReceiver() {
        oneShotReceiver = new OneShotEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(oneShotReceiver, filter);
    }

    // The charging popup (BatteryChargeManageService) opens when a charger is connected.
    private void registerPowerConnectedReceiver() {
        powerConnectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.startService(new Intent(context, BatteryChargeManageService.class));
            }
        };
        registerReceiver(powerConnectedReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A new thread starts on every call, so runs can overlap; the synchronized block in run
        // serializes their use of lastCpuTimes.
        MonitorThread monitorThread = new MonitorThread(this);
        monitorThread.start();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(headsetReceiver);
        // Cancelling the alarm ends the two-minute restart chain.
        BatteryUsageAlarmReceiver.unregisterAlarm(this);
        // Null-checked and cleared so it is unregistered at most once.
        if (oneShotReceiver != null) {
            unregisterReceiver(oneShotReceiver);
            oneShotReceiver = null;
        }
        unregisterReceiver(powerConnectedReceiver);
        super.onDestroy();

        AppIconUtils.LOGI("BatteryUsageManageService", "\ubc30\ud130\ub9ac \uc0ac\uc6a9\ub7c9 \uc11c\ube44\uc2a4 \uc885\ub8cc\ub428");
    }

    /**
     * Builds one entry per running service rather than per process, so a process hosting two
     * services appears twice, and only name, pid and uid are filled. Any exception yields whatever
     * was gathered so far, possibly an empty list.
     */
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            try {
                List<ActivityManager.RunningServiceInfo> running = activityManager.getRunningServices(Integer.MAX_VALUE);
                if (running != null && running.size() != 0) {
                    for (ActivityManager.RunningServiceInfo servInfo : running) {
                        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
                        info.processName = servInfo.process;
                        info.pid = servInfo.pid;
                        info.uid = servInfo.uid;
                        info.lastTrimLevel = 0;
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    class MonitorThread extends Thread {
        private Context context;

        public MonitorThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Logger2.debug("BatteryUsageManageService.MonitorThread - loop");

            OneShotEventBus.post(new OneShotEventBus.Event(1));

            List<ActivityManager.RunningAppProcessInfo> apps = getRunningAppProcesses(context);

            long now = System.currentTimeMillis();
            int cpu;
            BatteryUsageDatabase usageDatabase = BatteryUsageDatabase.getInstance(context);

            synchronized (BatteryUsageManageService.this) {
            for (ActivityManager.RunningAppProcessInfo info : apps) {
                // System uids below FIRST_APPLICATION_UID are never recorded.
                if (info.uid < Process.FIRST_APPLICATION_UID)
                    continue;
                String processName;
                // Records group by the part before a colon, so app:remote and app share one name,
                // while cpuKey below keeps them apart.
                int colonIndex = info.processName.indexOf(":");
                if (colonIndex == -1) {
                    processName = info.processName;
                } else {
                    processName = info.processName.substring(0, colonIndex);
                }
                cpu = (int) BatteryUsageManageService.getProcessCpuUsage(info.pid);
                if (lastCpuTimes == null)
                    lastCpuTimes = new HashMap<>();
                String cpuKey = info.processName + "#" + info.pid;
                Integer lastCpu = lastCpuTimes.get(cpuKey);
                // The first sample for a process records 0. A drop records the raw value
                // instead. For example, last 150 and now 170 records 20, while now 40 records 40.
                int different = cpu - ((lastCpu != null) ? lastCpu.intValue() : cpu);
                // A process listed twice writes a second delta that covers only the moment between
                // its two reads.
                usageDatabase.createRecords(info.uid, processName, now, (different >= 0) ? different : cpu);
                lastCpuTimes.put(cpuKey, cpu);

            }
            }

            // Runs once per pass, after all inserts; which rows it removes is decided inside
            // BatteryUsageDatabase.
            usageDatabase.deleteRecords();
        }
    }
}
