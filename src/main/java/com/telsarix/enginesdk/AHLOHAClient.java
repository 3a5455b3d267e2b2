package com.telsarix.enginesdk;

import java.io.File;
import java.io.IOException;

/**
 * The SDK's error reports (AHLOHAReport): errors and exceptions of engine commands. Reports are made only with
 * error reporting on (OptionElement.Builder.setUseErrorReport); the report server's address is not part of
 * this code, so a report goes to the SDK's log.
 */
class AHLOHAClient {
    private static final String TAG = "AHLOHA";
    static volatile boolean enabled = false;

    static void sendError(int module, int command, int error) {
        if (!enabled) {
            return;
        }
        sendAHLOHAReport(new AHLOHAReport.Builder().setModuleID(module).setFaultType(AHLOHAReport.FAULT_TYPE.ERROR)
                .setFuncID(command).setErrID(error).build());
    }

    static void sendException(int module, int command, Throwable t) {
        if (!enabled) {
            return;
        }
        sendAHLOHAReport(new AHLOHAReport.Builder().setModuleID(module).setFaultType(AHLOHAReport.FAULT_TYPE.EXCEPTION)
                .setFuncID(command).setErrID(0).setErrMsg(t.getClass().getSimpleName()).build());
    }

    static void sendAHLOHAReport(AHLOHAReport report) {
        if (!enabled || report == null) {
            return;
        }
        SDKLogger.normalLog(TAG, "report 0x" + Integer.toHexString(report.getErrCode()) + " " + report.getErrMsg());
    }

    /** The mark that an error was already reported for this app key on that date. */
    private static File errCodeFile(String directory, int errCode, String appKey, String date) {
        return new File(directory, Integer.toHexString(errCode) + "_" + appKey + "_" + date);
    }

    static boolean existsErrCodeFile(String directory, int errCode, String appKey, String date) {
        return errCodeFile(directory, errCode, appKey, date).exists();
    }

    static boolean createErrCodeFile(String directory, int errCode, String appKey, String date) {
        File file = errCodeFile(directory, errCode, appKey, date);
        try {
            return (file.getParentFile().isDirectory() || file.getParentFile().mkdirs()) && file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
