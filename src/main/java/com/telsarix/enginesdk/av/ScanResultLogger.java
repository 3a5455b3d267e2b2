/*
 * Writes antivirus and threat-app (MDTI) scan results as separate text lines through SDKLogger,
 * keeping one process-wide instance. Antivirus list and single-file results go to logPath under
 * TAG, and threat-app results go to mdtiLogPath under TAG_MDTI. initialize must run before
 * getInstance returns anything but null. Each write method logs a header and the counts, then
 * either a nothing-found line or one entry per detected item.
 */
package com.telsarix.enginesdk.av;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.mdti.ThreatAppInfo;

public class ScanResultLogger {
    // logPath
    private final String logPath;
    private final String mdtiLogPath;

    // singleton
    private static volatile ScanResultLogger INSTANCE = null;

    // TAGs
    private static final String TAG             = "AV SCAN RESULT";
    private static final String TAG_MDTI        = "MDTI SCAN RESULT";

    private ScanResultLogger(String logPath, String logPath2)
    {
        this.logPath = logPath;
        this.mdtiLogPath = logPath2;
    }

    public static ScanResultLogger getInstance()
    {
        // Returns null until initialize has created the instance.
        return INSTANCE;
    }

    /**
     * Only logPath is checked for emptiness, and this check runs before the instance test, so an
     * empty path throws even when an instance already exists. The first successful call fixes both
     * paths, and later calls with other paths change nothing.
     */
    public static void initialize(String logPath, String logPath2)
    {
        if (SDKUtils.isEmptyString(logPath))
            throw new IllegalArgumentException("logPath cannot be empty.");

        if (INSTANCE == null) {
            synchronized (ScanResultLogger.class) {
                // The second check, inside the lock, stops two threads that both passed the outer
                // check from creating two instances.
                if (INSTANCE == null) {
                    INSTANCE = new ScanResultLogger(logPath, logPath2);
                }
            }
        }
    }

    protected void writeListScanResult(int scanResult, ListScanResult listScanResult)
    {
        SDKLogger.instantLog(logPath, TAG, "============== LIST SCAN RESULT ==============", true);
        SDKLogger.instantLog(logPath, TAG, "scan result: " + scanResult, true);
        SDKLogger.instantLog(logPath, TAG, "total count: " + listScanResult.getTotalCount(), true);
        SDKLogger.instantLog(logPath, TAG, "completed count: " + listScanResult.getCompletedCount(), true);
        SDKLogger.instantLog(logPath, TAG, "detected count: " + listScanResult.getDetectedCount(), true);

        // With a detected count of zero the detected list is never read, so the entry ends after
        // the counts.
        if (listScanResult.getDetectedCount() == 0) {
            SDKLogger.instantLog(logPath, TAG, "no malware is detected.", true);
            return;
        }

        for(MalwareInfo malwareInfo : listScanResult.getDetectedList())
        {
            SDKLogger.instantLog(logPath, TAG, "--------------------", true);
            SDKLogger.instantLog(logPath, TAG, malwareInfo.toString(), true);
        }
    }

    protected void writeMdtiScanResult(int scanResult, ListScanResult listScanResult) {
        SDKLogger.instantLog(mdtiLogPath, TAG_MDTI, "============== LIST SCAN RESULT ==============", true);
        SDKLogger.instantLog(mdtiLogPath, TAG_MDTI, "scan result: " + scanResult, true);
        SDKLogger.instantLog(mdtiLogPath, TAG_MDTI, "total count: " + listScanResult.getTotalCount(), true);
        SDKLogger.instantLog(mdtiLogPath, TAG_MDTI, "completed count: " + listScanResult.getCompletedCount(), true);

        // The test uses the threat-app count, not the malware count; when it is zero, neither the
        // MDTI header nor the report count is written.
        if(listScanResult.getThreatAppCnt() == 0) {
            SDKLogger.instantLog(mdtiLogPath, TAG_MDTI, "no threadt app is detected.", true);
            return;
        }

        SDKLogger.instantLog(mdtiLogPath, TAG_MDTI, "============== MDTI SCAN RESULT ==============", true);
        SDKLogger.instantLog(mdtiLogPath, TAG_MDTI, "mdti detect count: " + listScanResult.getThreatAppCnt(), true);
        SDKLogger.instantLog(mdtiLogPath, TAG_MDTI, "mdti report count: " + listScanResult.getThreatAppReportCnt(), true);
        // Entries are numbered from 0 in list order.
        int idx = 0;
        for(ThreatAppInfo info : listScanResult.getThreatAppInfoList()) {
            SDKLogger.instantLog(mdtiLogPath, TAG_MDTI, "idx: " + idx + ", " + info.toString(), true);
            idx++;
        }
    }

    public void writeSingleScanResult(int scanResult, SingleScanElement singleScanElement, MalwareInfo malwareInfo)
    {
        SDKLogger.instantLog(logPath, TAG, "============== FILE SCAN RESULT ==============", true);
        SDKLogger.instantLog(logPath, TAG, "scan result: " + scanResult, true);

        // The target path is logged only when nothing was found; a detection logs just the
        // malware's toString.
        if (malwareInfo == null) {
            SDKLogger.instantLog(logPath, TAG, "scan file path: " + singleScanElement.getTargetPath(), true);
            SDKLogger.instantLog(logPath, TAG, "no malware is detected.", true);
            return;
        }

        SDKLogger.instantLog(logPath, TAG, malwareInfo.toString(), true);
    }
}
