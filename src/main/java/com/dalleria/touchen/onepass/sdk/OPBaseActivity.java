/*
 * Base activity that other screens extend for shared window, animation, back-key and permission
 * behavior. Subclasses ask for permissions through requestPermissionsIfNeeded with one of the
 * permission arrays and their own request code. That code is stored in mPermissionRequestCode and
 * handed back to the onPermissionResult hook, either at once or from onRequestPermissionsResult
 * after the system dialog. closeWithResult runs the onFinishing hook and then finishes;
 * FinishClickListener and the non-strict back press both end up there.
 */
package com.dalleria.touchen.onepass.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;

import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.common.CustomDialogBuilder;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.job.ServerConfig;

import java.util.ArrayList;

public class OPBaseActivity extends Activity {
    private static final String CLASS_NAME = "";
    public boolean isProcessing;

    /* 권한 적용 리스트 */
    public final String[] PERMISSIONS_ALL =
            new String[]{
                    ByteHelper.unscrambleString(""),
                    OnePassException.decodeString("")
            };
    public final String[] PERMISSIONS_PHONESTATE =
            new String[]{
                    ByteHelper.unscrambleString(""),
            };
    public final String[] PERMISSIONS_CAMERA =
            new String[]{
                    OnePassException.decodeString(""),
            };

    /**
     * Bit flags: CMD_ALL is 0xFF, every one of the low eight bits, so it contains CMD_PHONESTATE
     * (0x02) and CMD_CAMERA (0x04); for example CMD_ALL & CMD_CAMERA gives 4, while CMD_PHONESTATE
     * & CMD_CAMERA gives 0.
     */
    public static final int CMD_ALL = 0x000000FF;
    public static final int CMD_PHONESTATE = 0x00000002;
    public static final int CMD_CAMERA = 0x00000004;

    /**
     * Fixed code given to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * callbacks carrying any other code, and the caller's own code travels separately in
     * mPermissionRequestCode.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Caller's code from the latest requestPermissionsIfNeeded call, echoed to onPermissionResult;
     * there is one slot, so a second request made before the first result arrives replaces it.
     */
    int mPermissionRequestCode = 0;

    /**
     * super.onBackPressed is never called, so back never finishes the activity by default. If
     * ServerConfig is not cached the press does nothing; if cached and strict a confirm dialog
     * decides; if cached but not strict the activity closes at once.
     */
    @Override
    public void onBackPressed() {
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));

        if (ServerConfig.isCached()) {
            if (ServerConfig.isStrict()) {
                AlertDialog.Builder builder = new CustomDialogBuilder(OPBaseActivity.this);

                String message = getString(ByteArrayUtil.getResourceId(ByteHelper.unscrambleString(""), OnePassException.decodeString(""), this));
                String title = OnePassDataManager.getTitle(this);

                // Non-cancelable, so back or an outside touch cannot dismiss it; the user must
                // choose the CancelClickListener or the ConfirmClickListener button.
                builder.setCancelable(false)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(ByteArrayUtil.getResourceId(ByteHelper.unscrambleString(""), OnePassException.decodeString(""), this), new CancelClickListener(this))
                        .setPositiveButton(ByteArrayUtil.getResourceId(ByteHelper.unscrambleString(""), OnePassException.decodeString(""), this), new ConfirmClickListener(this));

                builder.show();
            } else {
                closeWithResult(true);
            }
        }
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));

        // requestWindowFeature has to run before any content view is set, so subclasses must call
        // super.onCreate before their own setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version guard;
        // OnePassManager.GetLightStatusBar decides whether it is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), (new StringBuilder())
                    .insert(0, OnePassException.decodeString(""))
                    .append(OnePassManager.GetLightStatusBar()).toString());
            if (OnePassManager.GetLightStatusBar()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        isProcessing = false;
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero enter and exit resources turn off the transition animation as this activity leaves
        // the foreground.
        overridePendingTransition(0, 0);
    }

    /**
     * Counts grants across the result arrays. Each denial is logged and, for two specific
     * permission names, shown in its own non-cancelable dialog, so two denials can stack two
     * dialogs; denials of any other name show nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));

        if (requestCode == REQUEST_PERMISSIONS) {
            int permissionCheck = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), (new StringBuilder())
                            .insert(0, permissions[i])
                            .append(OnePassException.decodeString(""))
                            .append(grantResults[i])
                            .toString());

                    // A denial of the name produced by ByteHelper gets a dialog whose only button
                    // closes the activity through FinishClickListener.
                    if (ByteHelper.unscrambleString("").equals(permissions[i])) {
                        AlertDialog.Builder builder = new CustomDialogBuilder(OPBaseActivity.this);

                        String title = OnePassDataManager.getTitle(this);
                        String message = getString(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), ByteHelper.unscrambleString(""), this));

                        builder.setTitle(title)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), ByteHelper.unscrambleString(""), this), new FinishClickListener(this));


                        builder.show();
                    } else if (OnePassException.decodeString("").equals(permissions[i])) {
                        // A denial of the name produced by OnePassException gets the same style of
                        // dialog, but its button goes to SettingsClickListener instead.
                        AlertDialog.Builder builder = new CustomDialogBuilder(OPBaseActivity.this);

                        String title = OnePassDataManager.getTitle(this);
                        String message = getString(ByteArrayUtil.getResourceId(ByteHelper.unscrambleString(""), OnePassException.decodeString(""), this));

                        builder.setTitle(title)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(ByteArrayUtil.getResourceId(ByteHelper.unscrambleString(""), OnePassException.decodeString(""), this), new SettingsClickListener(this));

                        builder.show();
                    }

                } else {
                    permissionCheck++;
                }
            }

            // The hook fires only when every entry was granted, and with the stored caller code
            // rather than REQUEST_PERMISSIONS; e.g. two permissions with one denied leaves
            // permissionCheck at 1, not 2, so no callback happens.
            if (permissionCheck == permissions.length) {
                //permission granted
                OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
                onPermissionResult(true, mPermissionRequestCode);
            }
        }
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * closeWithResult
     *
     * 실행 종료 처리
     *
     * @return 없음
     */
    public void closeWithResult(boolean goHome) {
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
	
        // onFinishing runs before finish so a subclass can clean up while the activity is still
        // running.
        onFinishing();
        finish();

        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
    }

    /**
     * Empty hook for subclasses, called by closeWithResult just before finish.
     */
    public void onFinishing() {}

    /**
     * Empty hook for subclasses; within this class it is only ever called with permited set to
     * true, so a denial never reaches it.
     */
    public void onPermissionResult(boolean permited, int requestCode) {}

    /**
     * Activity Launch시 Transition Animation 처리
     *
     * @return 없음
     * <p>
     * {@link Activity#startActivityForResult(Intent, int, Bundle)}
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Must follow the start call to cancel the open animation for the launched activity.
        this.overridePendingTransition(0, 0);
    }

    /**
     * requestPermissionsIfNeeded
     *
     * 필요한 권한이 없으면 권한 요청
     *
     * @param permissions
     * @return true : permission granted, false : request permissions
     */
    public boolean requestPermissionsIfNeeded(String[] permissions, int permissionRequestCode) {
        // Returns true and calls onPermissionResult right away when ServerConfig.isVerbose() is
        // false, when the device is below API 23, or when every listed permission is already
        // granted. Otherwise it asks the system for just the missing ones and returns false, and
        // the hook is reached later, if at all, from onRequestPermissionsResult. Example:
        // PERMISSIONS_ALL on API 30 with one of its two names granted sends a one-name request and
        // returns false.
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
        OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), (new StringBuilder()
                .insert(0, OnePassException.decodeString("")).append(permissions)).toString());
        OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), (new StringBuilder())
                .insert(0, OnePassException.decodeString(""))
                .append(permissionRequestCode).toString());

        boolean result = false;
        mPermissionRequestCode = permissionRequestCode;
        OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), (new StringBuilder())
                .insert(0, OnePassException.decodeString(""))
                .append(ServerConfig.isVerbose()).toString());
        if (!ServerConfig.isVerbose()) {
            result = true;
        } else {
            // Below API 23 permissions are granted at install time, so there is nothing to ask at
            // runtime.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                result = true;
            } else {
                String[] needRequestPermission = filterUngranted(permissions);
                if (needRequestPermission.length > 0) {
                    result = false;
                    requestPermissions(needRequestPermission);
                } else {
                    result = true;
                }
            }
        }

        // The hook runs before the method returns true, so a caller that also acts on the true
        // result does the work twice.
        if (result) {
            onPermissionResult(true, mPermissionRequestCode);
        }
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
        return result;
    }

    /**
     * filterUngranted
     *
     * permissions 중 granted 되어있지 않은 권한만 필터링
     *
     * @param permissions
     * @return
     */
    private String[] filterUngranted(String[] permissions) {
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
        OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), (new StringBuilder()
                .insert(0, OnePassException.decodeString("")).append(permissions)).toString());

        // Keeps input order and duplicates; an empty input gives an empty array, which makes the
        // caller treat everything as granted.
        ArrayList<String> ungranted = new ArrayList<>();
        for (String permission : permissions) {
            int checkResult_WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(OPBaseActivity.this, permission);
            if (checkResult_WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                ungranted.add(permission);
            }
        }

        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
        return ungranted.toArray(new String[ungranted.size()]);
    }

    /**
     * requestPermissions
     *
     * @param permissions
     */
    private void requestPermissions(String[] permissions) {
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
        OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""), (new StringBuilder()
                .insert(0, OnePassException.decodeString("")).append(permissions)).toString());

        // A null or empty array sends no request, so no onRequestPermissionsResult callback
        // follows; results otherwise come back tagged with REQUEST_PERMISSIONS.
        if (permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(OPBaseActivity.this, permissions, REQUEST_PERMISSIONS);
        }
        OnePassLogger.d(CLASS_NAME, ByteHelper.unscrambleString(""), OnePassException.decodeString(""));
    }
}
