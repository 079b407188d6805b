/*
 * Lists running processes by executing ps and parsing each output line with PsOutputParser into
 * ProcessInfo records flagged as system or user processes, then filters or counts those records.
 * Filtering and counting use the same flags, and a user process is one marked user and not system.
 * Two killAll overloads ask ActivityManager to kill background processes. One covers every package
 * of every running app process, the other the packages of a given ProcessInfo list. Both skip any
 * package that OneShotConfig.ExclusivePackages marks as exclusive.
 */
package com.cysanix.launcher.oneshot.helper;

import android.app.ActivityManager;
import android.content.Context;

import com.cysanix.launcher.oneshot.OneShotConfig;
import com.cysanix.launcher.oneshot.monitor.PsOutputParser;
import com.cysanix.launcher.oneshot.process.ProcessInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProcessManager {

    public static final String STR_COMMAND_PS = "ps";

    /**
     * build system display filter
     */
    public enum ProcessFilter {
        ALL,
        SYSTEM, // systemprocess
        USER, // user's process
    }

    /**
     * return running process list
     * 
     * @param context
     *            context
     * @param systemDisplayFilter
     *            system display filter
     * @return running process list
     */
    public List<ProcessInfo> getRunningProcessList(Context context, ProcessFilter systemDisplayFilter) {
        List<ProcessInfo> runningProcesses = listProcesses(context);

        // A null filter also enters this branch, and because it matches neither SYSTEM nor USER
        // the result is an empty list.
        if (!ProcessFilter.ALL.equals(systemDisplayFilter)) {
            List<ProcessInfo> filteredProcesses = new ArrayList<ProcessInfo>();

            for (ProcessInfo runningProcess : runningProcesses) {
                if (ProcessFilter.SYSTEM.equals(systemDisplayFilter) && runningProcess.isSystemProcess) {
                    filteredProcesses.add(runningProcess);
                    continue;
                }
                // A process flagged both system and user is kept only by the SYSTEM filter.
                if (ProcessFilter.USER.equals(systemDisplayFilter) && !runningProcess.isSystemProcess && runningProcess.isUserProcess) {
                    filteredProcesses.add(runningProcess);
                }
            }

            runningProcesses = filteredProcesses;
        }

        return runningProcesses;
    }

    public int getCountRunningUserProcess(List<ProcessInfo> mRunningProcesses) {
        int countRunningUserProcess = 0;
        // Null or empty input yields 0 without touching the list.
        if (mRunningProcesses != null && !mRunningProcesses.isEmpty()) {
            countRunningUserProcess = getCountUserProcess(mRunningProcesses);
        }
        return countRunningUserProcess;
    }

    private List<ProcessInfo> listProcesses(Context context) {
        Process process = null;
        BufferedReader bufferedReader = null;
        List<ProcessInfo> processList = new ArrayList<ProcessInfo>();

        try {

            // run with 'ps'-command
            process = Runtime.getRuntime().exec("ps");
            // Output is read as UTF-8, one ps line at a time, until the process closes its output.
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")); // utf-8

            // parser
            PsOutputParser parser = new PsOutputParser(context);

            // read ps
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {

                // parse
                ProcessInfo processInfo = parser.parseToGetProcessInfo(line);

                // parsed info
                if (processInfo != null) {
                    // Only lines the parser turns into a ProcessInfo reach here, because null
                    // results are skipped. Both flags are set before the record is added, since
                    // filtering and counting read them later.
                    processInfo.isSystemProcess = parser.isSystemProcess(processInfo);
                    processInfo.isUserProcess = parser.hasUserMarkProcess(processInfo);
                    processList.add(processInfo);
                }

            }
        } catch (IOException e) {
            // An IOException ends reading early, but the records parsed before it are still
            // returned.
            e.printStackTrace();
        } finally {
            // close resource
            IoUtils.close(bufferedReader);
            // ProcessStreamCloser ignores a null process, which is what it receives when exec
            // itself threw.
            ProcessStreamCloser.close(process);
        }

        return processList;
    }

    /**
     * count system process
     * 
     * @param processList
     *            reference process list
     * @return system process count
     */
    public int getCountSystemProcess(List<ProcessInfo> processList) {
        int count = 0;

        // processList must not be null; an empty list gives 0.
        for (ProcessInfo processInfo : processList) {
            if (processInfo.isSystemProcess) {
                count++;
            }
        }

        return count;
    }

    /**
     * count user process
     * 
     * @param processList
     *            reference process list
     * @return user process count
     */
    public int getCountUserProcess(List<ProcessInfo> processList) {
        int count = 0;

        for (ProcessInfo processInfo : processList) {
            // Same user rule as the USER filter, so the system and user counts never overlap: a
            // process flagged both counts only as system.
            if (processInfo.isUserProcess && !processInfo.isSystemProcess) {
                count++;
            }
        }

        return count;
    }

    public void killAll(Context context) {
        Logger2.d(Logger2.LogTag.CLEAR_APP, "-- killAll (basic.0) start --");

        ActivityManager activityManager = getActivityManager(context);
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();

        Logger2.d(Logger2.LogTag.CLEAR_APP, "-- killAll (basic.0) process count :" + processList.size());

        // A package named by several process entries is passed to killBackgroundProcesses once per
        // entry.
        for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
            String[] pkgList = processInfo.pkgList;

            // pkgList can be null, and such entries are skipped.
            if (pkgList != null) {
                for (String packageName : pkgList) {
                    if (OneShotConfig.ExclusivePackages.isExclusivePackage(packageName)) {
                        Logger2.v(Logger2.LogTag.CLEAR_APP, "-- Skip to kill packageName :" + packageName);
                    } else {
                        activityManager.killBackgroundProcesses(packageName);
                        Logger2.v(Logger2.LogTag.CLEAR_APP, "-- kill packageName :" + packageName);
                    }
                }
            }
        }

        Logger2.d(Logger2.LogTag.CLEAR_APP, "-- killAll (basic.0) end --");
    }

    public void killAll(Context context, List<ProcessInfo> processList) {
        Logger2.d(Logger2.LogTag.CLEAR_APP, "-- killAll (basic.1) start --");

        ActivityManager activityManager = getActivityManager(context);

        for (ProcessInfo process : processList) {
            // Here the package comes from the ps-derived ProcessInfo rather than from
            // ActivityManager.
            String packageName = process.packageName;
            if (OneShotConfig.ExclusivePackages.isExclusivePackage(packageName)) {
                Logger2.v(Logger2.LogTag.CLEAR_APP, "-- Skip to kill packageName :" + packageName);
            } else {
                activityManager.killBackgroundProcesses(packageName);
                Logger2.v(Logger2.LogTag.CLEAR_APP, "-- kill packageName :" + packageName);
            }
        }

        Logger2.d(Logger2.LogTag.CLEAR_APP, "-- killAll (basic.1) end --");
    }

    private ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
