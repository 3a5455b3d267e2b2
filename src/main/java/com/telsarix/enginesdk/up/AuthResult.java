/*
 * Wraps an authentication result code, a raw remaining-day count and a profile path. The getters
 * turn the raw day count into a value that depends on the result code.
 */
package com.telsarix.enginesdk.up;

public class AuthResult {

    protected int ret;
    /**
     * The public constructor never sets this, so it stays 0 unless it is assigned from inside the
     * package.
     */
    protected int suarezRet;
    protected int remainDays;

    protected String profileDirPath;

    AuthResult() {
    }

    public AuthResult(int ret, int remainDays, String profileDirPath) {
        this.ret = ret;
        this.remainDays = remainDays;
        this.profileDirPath = profileDirPath;
    }

    public int getAvailableDays() {
        return getAvailableDays(ret);
    }

    public String getProfileDirPath() {
        return profileDirPath;
    }

    public int getRemainDays() {
        return getRemainDays(ret);
    }

    public int getResult() {
        return ret;
    }

    public int getSuarezRet() {
        return suarezRet;
    }

    /**
     * Get available days for the given result code.
     *
     * @return available days
     */
    protected int getAvailableDays(int result) {
        // Codes 51 to 54 pass remainDays through when it is not negative. Code 55 maps to the
        // fixed -1043, and every other code gives -1. For example, ret 52 with remainDays -3 gives
        // -1, and ret 53 with 12 gives 12.
        int availableDays = -1;
        switch (result) {
            case 51:
            case 52:
            case 53:
            case 54:
                if ((remainDays >= 0)) {
                    availableDays = remainDays;
                }
                break;
            case 55:
                availableDays = -1043;
                break;
        }
        return availableDays;
    }

    /**
     * Get remain days
     *
     * @return remain days
     */
    protected int getRemainDays(int result) {
        // Any other code clamps a negative count to 0. For example, ret 10 with remainDays -5
        // returns 0, but ret 55 with -5 returns -5.
        if (result != 55) {        // result 55 keeps the raw value, even when negative
            if (remainDays < 0)
                return 0;
        }
        return remainDays;
    }
}
