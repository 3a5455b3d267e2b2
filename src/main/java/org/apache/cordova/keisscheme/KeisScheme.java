/*
 * Exposes three actions to the JavaScript side of a Cordova app: reporting the host app's version,
 * checking whether any activity can view a given URI, and opening that URI. Each action is picked
 * by name in execute and answers through the callback context, and execute returns true once it
 * has handled the call. Both URI actions build the same VIEW intent with default and browsable
 * categories and resolve it through the package manager before acting.
 */
package org.apache.cordova.keisscheme;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeisScheme extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // A missing Cordova interface or activity ends the call with an error but still returns
        // true, so the bridge treats the action as handled.
        if (null == this.cordova) {
            callbackContext.error("NO INTERFACE");
            return true;
        }

        final Activity context = this.cordova.getActivity();
        if (null == context) {
            callbackContext.error("NO INTERFACE");
            return true;
        }

        PackageManager pm = context.getPackageManager();
        if (TextUtils.equals(action, "getVersion")) {
            String packageName = context.getPackageName();
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                String versionName = info.versionName;
                // The int version code is turned into a string, so 12 becomes "12" and both fields
                // reach JavaScript as strings.
                String versionCode = info.versionCode + "";

                JSONObject version_data = new JSONObject();
                version_data.put("versionCode", versionCode);
                version_data.put("versionName", versionName);
                callbackContext.success(version_data);

            } catch (PackageManager.NameNotFoundException e) {
                callbackContext.error("NO PACKAGE NAME");
            }

            return true;

        } else if (TextUtils.equals(action, "hasUri")) {
            // An empty argument array and an empty first argument both give the same error;
            // optString turns a non-string first element into its string form.
            if (0 == args.length()) {
                callbackContext.error("입력 값이 없습니다.");
                return true;
            }

            String uri = args.optString(0);
            if (TextUtils.isEmpty(uri)) {
                callbackContext.error("입력 값이 없습니다.");
                return true;
            }

            Uri data = Uri.parse(uri);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(data);

            List<ResolveInfo> resolves = pm.queryIntentActivities(intent, 0);
            // Only whether at least one activity matches counts; the answer is a success result of
            // "YES" or "NO", never an error.
            boolean validApp = (resolves != null && resolves.size() > 0);
            if (validApp) {
                callbackContext.success("YES");
            } else {
                callbackContext.success("NO");
            }

            return true;

        } else if (TextUtils.equals(action, "openUri")) {
            if (0 == args.length()) {
                callbackContext.error("입력 값이 없습니다.");
                return true;
            }

            String uri = args.optString(0);
            if (TextUtils.isEmpty(uri)) {
                callbackContext.error("입력 값이 없습니다.");
                return true;
            }

            Uri data = Uri.parse(uri);
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(data);

            List<ResolveInfo> resolves = pm.queryIntentActivities(intent, 0);
            boolean validApp = (resolves != null && resolves.size() > 0);
            if (validApp) {
                // If the launch throws after the query found a match, the result is "NO", which
                // differs from the "FAIL" sent when nothing resolved.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Adds the flag that starts the target activity in a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                            callbackContext.success("YES");

                        } catch (ActivityNotFoundException anfe) {
                            callbackContext.success("NO");
                        }
                    }
                };
                // Starts the activity from the UI thread; execute returns before the runnable
                // runs, so the result reaches the callback later.
                context.runOnUiThread(runnable);

            } else {
                callbackContext.success("FAIL");
            }

            return true;
        }

        // Returning false tells Cordova the action name is unknown.
        return false;
    }

}
