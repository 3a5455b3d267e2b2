/*
 * Holds one detected threat app's attributes as public mutable fields and defines the integer code
 * tables those fields take, plus a bit-flag table used to filter categories by config name.
 * Category codes in THREAT_CATEGORY are sequential, while THREAT_CATEGORY_FLAG uses one bit per
 * category, so the two are not interchangeable: phishing is code 7 but flag 0x20. toBeIncluded
 * maps a config name to its flag and tests it against a caller's mask, getSeverityString turns a
 * severity code into a label, and toString builds the one-line form written to the MDTI log.
 */
package com.telsarix.enginesdk.mdti;

import java.util.Arrays;

public class ThreatAppInfo {
    public String packageName;
    public int category;
    public int versionCode;
    public String installer;
    public int detectType;
    public int appType;
    public String apkPath;
    public long certHash;

    public int severity;

    /**
     * The constructor assigns the array by reference, and getPermissionList returns that same
     * array, so changes made through either side are shared.
     */
    public int[] permissionList;

    public ThreatAppInfo(String packageName,
                         int category,
                         int versionCode,
                         String installer,
                         int detectType,
                         int appType,
                         String apkPath,
                         long certHash,
                         int severity,
                         int[] permissionList) {
        this.packageName = packageName;
        this.category = category;
        this.versionCode= versionCode;
        this.installer= installer;
        this.detectType= detectType;
        this.appType = appType;
        this.apkPath = apkPath;
        this.certHash = certHash;
        this.severity = severity;
        this.permissionList = permissionList;
    }
    /**
     * Defaults mark an empty record: versionCode -1 and appType APP_TYPE_NONE (-1) act as
     * sentinels, certHash is 0 and the references are null.
     */
    public ThreatAppInfo() {
        packageName = null;
        category= THREAT_CATEGORY.CATEGORY_NONE;
        versionCode= -1;
        installer = null;
        detectType = THREAT_DETECT_TYPE.DETECT_TYPE_NONE;
        appType = THREAT_DETECT_APP_TYPE.APP_TYPE_NONE;
        apkPath= null;
        certHash = 0;
        severity= THREAT_SEVERITY.NONE;
        permissionList = null;
    }

    public static class THREAT_CATEGORY {
        public static int CATEGORY_NONE = 0;
        public static int CATEGORY_FORCE_CALL = 1;
        public static int CATEGORY_REMOTE_CONTROL = 2;
        public static int CATEGORY_ROOTING = 3;
        public static int CATEGORY_UNIDENTIFIED_INSTALLER = 4;
        public static int CATEGORY_SPECIAL_PERMISSION = 5;
        /**
         * Code 6 has no counterpart in THREAT_CATEGORY_FLAG or THREAT_CATEGORY_NAME, so
         * toBeIncluded cannot select it.
         */
        public static int CATEGORY_SPECIAL_PERMISSION_REPORT = 6;
        public static int CATEGORY_PHISHING = 7;
    }

    public static class THREAT_CATEGORY_FLAG {
        public static final int NONE                   = 0x00000000;
        public static final int FORCE_CALL             = 0x00000001;
        public static final int REMOTE_CONTROL         = 0x00000002;
        public static final int ROOTING                = 0x00000004;
        public static final int UNIDENTIFIED_INSTALLER = 0x00000008;
        public static final int SPECIAL_PERMISSION     = 0x00000010;
        public static final int PHISHING               = 0x00000020;

        /**
         * ESSENTIAL is 0x27, which is every flag except UNIDENTIFIED_INSTALLER and
         * SPECIAL_PERMISSION.
         */
        public static final int ESSENTIAL = FORCE_CALL | REMOTE_CONTROL | ROOTING | PHISHING;
        /**
         * 0x3f equals the OR of all six flags (1+2+4+8+16+32 = 63).
         */
        public static final int ALL = 0x0000003f;
    }

    public static class THREAT_DETECT_TYPE {
        public static int DETECT_TYPE_NONE = 0;
        public static int DETECT_TYPE_DETECT = 1;
        public static int DETECT_TYPE_REPORT = 2;
    }

    public static class THREAT_DETECT_APP_TYPE {
        public static int APP_TYPE_NONE = -1;
        public static int APP_TYPE_INSTALLED = 0;
        public static int APP_TYPE_DOWNLOADED = 1;
        public static int APP_TYPE_DOWN_AND_INSTALLED = 2;
    }

    public static class THREAT_SEVERITY {
        public static final int NONE = 0;
        public static final int LOW = 1;
        public static final int MEDIUM = 2;
        public static final int HIGH = 3;
    }

    /**
     * Threat category config string.
     * It follows the pattern a camel-back without any spaces.
     */
    static class THREAT_CATEGORY_NAME {
        private static final String FORCE_CALL = "forceCall";
        private static final String REMOTE_CONTROL = "remoteControl";
        private static final String ROOTING = "rooting";
        private static final String UNIDENTIFIED_INSTALLER = "unIdentifiedInstaller";
        private static final String SPECIAL_PERMISSION = "specialPermission";
        private static final String PHISHING = "phishing";
    }

    /**
     * An unknown name falls to NONE, whose zero flag ANDs to 0, so the result is false for any
     * mask, and a null name throws NullPointerException from the String switch. Example: with mask
     * ESSENTIAL (0x27), "rooting" gives 0x04 & 0x27 = 0x04, which is true, while
     * "specialPermission" gives 0x10 & 0x27 = 0, which is false.
     */
    public static boolean toBeIncluded(int threatCategoryFlags, String categoryName) {
        int categoryFlag;
        switch (categoryName) {
            case THREAT_CATEGORY_NAME.FORCE_CALL:
                categoryFlag = THREAT_CATEGORY_FLAG.FORCE_CALL;
                break;
            case THREAT_CATEGORY_NAME.REMOTE_CONTROL:
                categoryFlag = THREAT_CATEGORY_FLAG.REMOTE_CONTROL;
                break;
            case THREAT_CATEGORY_NAME.ROOTING:
                categoryFlag = THREAT_CATEGORY_FLAG.ROOTING;
                break;
            case THREAT_CATEGORY_NAME.UNIDENTIFIED_INSTALLER:
                categoryFlag = THREAT_CATEGORY_FLAG.UNIDENTIFIED_INSTALLER;
                break;
            case THREAT_CATEGORY_NAME.SPECIAL_PERMISSION:
                categoryFlag = THREAT_CATEGORY_FLAG.SPECIAL_PERMISSION;
                break;
            case THREAT_CATEGORY_NAME.PHISHING:
                categoryFlag = THREAT_CATEGORY_FLAG.PHISHING;
                break;
            default:
                categoryFlag = THREAT_CATEGORY_FLAG.NONE;
                break;
        }

        if ((threatCategoryFlags & categoryFlag) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any value other than LOW, MEDIUM or HIGH, including negatives, yields "none".
     */
    public static String getSeverityString(int severity) {
        switch (severity) {
            case THREAT_SEVERITY.LOW:
                return "low";
            case THREAT_SEVERITY.MEDIUM:
                return "medium";
            case THREAT_SEVERITY.HIGH:
                return "high";
            case THREAT_SEVERITY.NONE:
            default:
                return "none";
        }
    }

    public int getCategory() {
        return category;
    }

    public String getInstaller() {
        return installer;
    }

    public int[] getPermissionList() {
        return permissionList;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Returns true when category equals the given THREAT_CATEGORY code.
     */
    public boolean hasThreatCategory(int threatAppCategory) {
        // This is plain equality, not a mask test, so pass a THREAT_CATEGORY code; a
        // THREAT_CATEGORY_FLAG value matches only by coincidence, for example flag ROOTING (0x04)
        // equals code 4, UNIDENTIFIED_INSTALLER.
        if (this.category == threatAppCategory)
            return true;
        return false;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // certHash prints as lowercase hex zero-padded to at least 8 digits; a value wider than 32
        // bits shows more digits, and a negative one shows all 16 two's-complement digits. A null
        // permissionList prints as "null" through Arrays.toString.
        builder.append("packageName: ").append(packageName).append(", ")
                .append("category: ").append(category).append(", ")
                .append("versionCode: ").append(versionCode).append(", ")
                .append("installer: ").append(installer).append(", ")
                .append("detectType: ").append(detectType).append(", ")
                .append("appType: ").append(appType).append(", ")
                .append("apkPath: ").append(apkPath).append(", ")
                .append("certHash: ").append(String.format("%08x", certHash)).append(", ")
                .append("severity: ").append(severity).append(", ")
                .append("permissionList: ").append(Arrays.toString(permissionList));

        return builder.toString();
    }
}
