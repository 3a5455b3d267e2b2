/*
 * Base Activity that removes the title bar on creation and styles the system bars from settings
 * held by OMSFingerPrintManager and OMSManager, logging each step through OnePassLogger.
 * Subclasses get doFinish to close the screen, getResourceId for lookups by name, and a
 * startActivityForResult that logs the request code before delegating.
 */
package com.priretec.fido.sw.asm.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.utility.ASMCheckUtility;

import java.util.List;

public class ASMSuperProcessorActivity extends Activity
{

    private static final String CLASS_NAME = "ASMSuperProcessorActivity";
    /**
     * Reset to false in onCreate; nothing else in this class reads or sets it.
     */
    public boolean isProcessing;
    private boolean mIsBackground = false;
    private int mPermissionRequestCode = 0;
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * Starts at true and flips only on a match. Above KITKAT_WATCH it searches
     * foreground-importance processes for this package; on older levels it checks the top activity
     * of the newest task.
     */
    private boolean isAppIsInBackground(Context context) {
        OnePassLogger.d(CLASS_NAME, ASMCheckUtility.decodeString(""), SignatureChecker.xorDecode(""));
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(ASMCheckUtility.decodeString(""));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] activeProcesses = processInfo.pkgList;
                    for (String activeProcess : activeProcesses) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                            break;
                        }
                    }
                }
            }
        } else {
            // getRunningTasks(1) returns at most the most recently active task, which get(0) takes
            // as the foreground one.
            ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
            String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
            if (foregroundTaskPackageName.equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), ASMCheckUtility.decodeString(""));
        return isInBackground;
    }

    /**
     * setSystemUiVisibility replaces the whole flag set, so the light status bar flag must be
     * added in the same call when GetLightStatusBar is true.
     */
    private void setLightNavigationBar() {
        // SDK 27 버전 이상
        View decor = getWindow().getDecorView();
        getWindow();
        if (Build.VERSION.SDK_INT >= 27) {
            if (OMSManager.GetLightStatusBar()) {
                decor.setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

            } else {
                decor.setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists.
     */
    public int getResourceId(String resType, String resName) {
        return getResources().getIdentifier(resName, resType, getPackageName());
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, ASMCheckUtility.decodeString(""), SignatureChecker.xorDecode(""));
        isProcessing = false;
        // Window features must be requested before content is set, so this runs before subclasses
        // add views.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // A positive value is used as a color resource id, and -1 selects a color found by
            // name. Zero or other negatives keep the default color.
            int backColor = OMSFingerPrintManager.GetNavigationBarColor();
            if(backColor > 0) {
                this.getWindow().setNavigationBarColor(getResources().getColor(OMSFingerPrintManager.GetNavigationBarColor()));
            } else if(backColor == -1) {
                this.getWindow().setNavigationBarColor(this.getResources().getColor(this.getResourceId(ASMCheckUtility.decodeString(""), SignatureChecker.xorDecode(""))));
            }
        }

        if(OMSFingerPrintManager.IsLightNavigationBar())
            setLightNavigationBar();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            OnePassLogger.i(CLASS_NAME, ASMCheckUtility.decodeString(""), SignatureChecker.xorDecode("").concat(String.valueOf(OMSManager.GetLightStatusBar())));

            // Skipped when light navigation was applied, because this call would overwrite those
            // flags.
            if (OMSManager.GetLightStatusBar() && !OMSFingerPrintManager.IsLightNavigationBar()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        OnePassLogger.d(CLASS_NAME, ASMCheckUtility.decodeString(""), SignatureChecker.xorDecode(""));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * isOK is only logged; the activity finishes whatever its value.
     */
    public void doFinish(boolean isOK)
    {
        OnePassLogger.d(CLASS_NAME, ASMCheckUtility.decodeString(""), SignatureChecker.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, ASMCheckUtility.decodeString(""), SignatureChecker.xorDecode("").concat(Boolean.toString(isOK)));
        finish();
        OnePassLogger.d(CLASS_NAME, ASMCheckUtility.decodeString(""), SignatureChecker.xorDecode(""));
    }

    public void onFinish()
    {
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), ASMCheckUtility.decodeString(""));
        OnePassLogger.i(CLASS_NAME, SignatureChecker.xorDecode(""), ASMCheckUtility.decodeString("").concat(String.valueOf(requestCode)));
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), ASMCheckUtility.decodeString(""));
        super.startActivityForResult(intent, requestCode);
    }
}
