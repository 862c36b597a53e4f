/*
 * Robolectric shadow of ActivityManager, loaded by AppsTest through @Config. getProcessMemoryInfo
 * reads each pid's otherPss from the static map pssPorPid, which a test fills before Principal
 * asks for memory. killBackgroundProcesses drops every running process whose name equals the
 * package from the list that setProcesses holds.
 */
package com.sylazo.optimizadorBateria;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's answers that Robolectric lacks: each process's memory, by pid, and the end of a
 * package's processes once its background processes are killed.
 */
@Implements(ActivityManager.class)
public class ActivityManagerDelDispositivo extends ShadowActivityManager {
    /**
     * Maps pid to otherPss; a pid with no entry reads as 0.
     */
    static final Map<Integer, Integer> pssPorPid = new HashMap<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] memoria = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            memoria[i] = new Debug.MemoryInfo();
            // Results keep the order of pids, and only otherPss is set: with {100: X} and pids
            // [100, 104] the result is [X, 0].
            memoria[i].otherPss = pssPorPid.getOrDefault(pids[i], 0);
        }
        return memoria;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String paquete) {
        // Works on a copy and then replaces the whole list, so only an exact name match goes; a
        // process named "com.juego:remote" would stay.
        List<ActivityManager.RunningAppProcessInfo> quedan = new ArrayList<>(getRunningAppProcesses());
        quedan.removeIf(proceso -> proceso.processName.equals(paquete));
        setProcesses(quedan);
    }
}
