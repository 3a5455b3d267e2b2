package com.telsarix.enginesdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The versions each loaded engine module (2 root checker, 3 updater) reported, its build counter (the last
 * number of its version strings) and the latest build counter the update data knows for it.
 */
class EngineInfoManager {
    /** module -> the engine id that the update data (MMSV) files it under */
    private static final Map<Integer, Integer> MMSV_ENGINE = new HashMap<>();
    private static final Map<Integer, Map<String, String>> VERSIONS = new HashMap<>();
    private static final Map<Integer, Integer> LATEST = new HashMap<>();

    static {
        MMSV_ENGINE.put(2, 1);
        MMSV_ENGINE.put(3, 2);
    }

    static synchronized void setEngineInfo(int module, Map<String, String> versions, int latestBuildCounter) {
        VERSIONS.put(module, new TreeMap<>(versions));
        LATEST.put(module, latestBuildCounter);
    }

    /** The versions module reported; empty when it has reported none. */
    static synchronized Map<String, String> getVersionAll(int module) {
        Map<String, String> versions = VERSIONS.get(module);
        return versions == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(versions);
    }

    static synchronized int getBuildCounter(int module) {
        int counter = 0;
        for (String version : getVersionAll(module).values()) {
            if (version == null) {
                continue;
            }
            String last = version.substring(version.lastIndexOf('.') + 1).trim();
            try {
                counter = Math.max(counter, Integer.parseInt(last));
            } catch (NumberFormatException e) {
                // not a numbered version
            }
        }
        return counter;
    }

    /** true when the update data knows a newer build of module's engine than the one loaded */
    static synchronized boolean isEnginePatchable(int module) {
        Integer latest = LATEST.get(module);
        return latest != null && latest > getBuildCounter(module);
    }

    /** Re-reads the latest build counters after the update data changed. */
    static synchronized void updateEngineInfo() {
        MMSVManager mmsv = MMSVManager.getInstance();
        if (mmsv == null) {
            return;
        }
        for (Integer module : VERSIONS.keySet()) {
            LATEST.put(module, mmsv.getLatestBuildCounter(MMSV_ENGINE.get(module)));
        }
    }
}
