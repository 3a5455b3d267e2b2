/*
 * Holds the attributes of one authenticator as plain fields with a getter and setter each.
 * toString writes every field into one string, placing a decoded separator before the first value,
 * between values and after the last. decodeString undoes a two-key XOR from the end of the string
 * toward the start, and toString uses it for half of those separators.
 */
package com.dalleria.oms.asm.model;

import com.priretec.fido.model.ShortPair;

public class AuthenticatorInfo2 {

    /**
     * Booleans default to false, numbers to 0 and strings to null until a setter runs, as no
     * constructor sets them.
     */
    private String icon;
    /**
     * attachmentHint, keyProtection, authenticatorType, matcherProtection and authenticationAlg
     * are shorts, while authenticatorIndex and userVerification are ints. The setters take the
     * same types, so callers must narrow wider values themselves.
     */
    private short attachmentHint;
    private String tcContentType;
    private boolean isSecondFactorOnly;
    private boolean isRoamingAuthenticator;
    private String authenticatorVersion;
    private short keyProtection;
    private String description;
    private int authenticatorIndex;
    private short authenticatorType;
    private short matcherProtection;
    private int userVerification;
    private boolean isUserEnrolled;
    private boolean hasSettings;
    private String aaid;
    private short authenticationAlg;
    private String tcDisplay;
    private String assertionScheme;
    private String attestationTypes;
    private String title;
    private String supportedExtensionIds;


    /**
     * Fields appear in a fixed order that differs from their declaration order
     * (supportedExtensionIds comes before tcDisplay). The separators alternate strictly between
     * decodeString and ShortPair.xorDecode, starting and ending with one. Null strings print as
     * "null", and primitives print in their usual text form.
     */
    @Override
    public String toString() {
        // insert(0, ...) on a fresh builder acts as a first append. The separators are decoded
        // again on every call, not cached.
        return new StringBuilder().insert(0, decodeString("")).append(icon)
                .append(ShortPair.xorDecode(""))
                .append(attachmentHint).append(decodeString("")).append(tcContentType).append(ShortPair.xorDecode("")).append(isSecondFactorOnly).append(decodeString(""))
                .append(isRoamingAuthenticator).append(ShortPair.xorDecode("")).append(authenticatorVersion).append(decodeString(""))
                .append(keyProtection).append(ShortPair.xorDecode("")).append(description).append(decodeString("")).append(authenticatorIndex).append(ShortPair.xorDecode(""))
                .append(authenticatorType).append(decodeString("")).append(matcherProtection).append(ShortPair.xorDecode(""))
                .append(userVerification).append(decodeString("")).append(isUserEnrolled).append(ShortPair.xorDecode("")).append(hasSettings)
                .append(decodeString("")).append(aaid).append(ShortPair.xorDecode("")).append(authenticationAlg)
                .append(decodeString("")).append(supportedExtensionIds).append(ShortPair.xorDecode("")).append(tcDisplay).append(decodeString(""))
                .append(assertionScheme).append(ShortPair.xorDecode("")).append(attestationTypes).append(decodeString(""))
                .append(title).append(ShortPair.xorDecode("")).toString();
    }

    public short getAttachmentHint() {
        return attachmentHint;
    }

    public short getAuthenticationAlg() {
        return authenticationAlg;
    }

    public short getAuthenticatorType() {
        return authenticatorType;
    }

    public short getKeyProtection() {
        return keyProtection;
    }

    public short getMatcherProtection() {
        return matcherProtection;
    }

    public int getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public int getUserVerification() {
        return userVerification;
    }

    public boolean getHasSettings() {
        return hasSettings;
    }

    public boolean getIsRoamingAuthenticator() {
        return isRoamingAuthenticator;
    }

    public boolean getIsSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    public boolean getIsUserEnrolled() {
        return isUserEnrolled;
    }

    public String getAaid() {
        return aaid;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public String getAttestationTypes() {
        return attestationTypes;
    }

    public String getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getSupportedExtensionIds() {
        return supportedExtensionIds;
    }

    public String getTcContentType() {
        return tcContentType;
    }

    public String getTcDisplay() {
        return tcDisplay;
    }

    public String getTitle() {
        return title;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAttestationTypes(String attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSupportedExtensionIds(String supportedExtensionIds) {
        this.supportedExtensionIds = supportedExtensionIds;
    }

    public void setTcDisplay(String tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAttachmentHint(short attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public void setAuthenticationAlg(short authenticationAlg) {
        this.authenticationAlg = authenticationAlg;
    }

    public void setAuthenticatorType(short authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    public void setKeyProtection(short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public void setAuthenticatorVersion(String authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    public void setMatcherProtection(short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public void setTcContentType(String tcContentType) {
        this.tcContentType = tcContentType;
    }

    public void setIsUserEnrolled(boolean isUserEnrolled) {
        this.isUserEnrolled = isUserEnrolled;
    }

    public void setIsSecondFactorOnly(boolean isSecondFactorOnly) {
        this.isSecondFactorOnly = isSecondFactorOnly;
    }

    public void setIsRoamingAuthenticator(boolean isRoamingAuthenticator) {
        this.isRoamingAuthenticator = isRoamingAuthenticator;
    }

    public void setAuthenticatorIndex(int authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setHasSettings(boolean hasSettings) {
        this.hasSettings = hasSettings;
    }

    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }

    /**
     * Builds an output of the same length, walking from the last character toward the first and
     * XORing positions alternately with crypto_key and crypto_key_2. A null argument throws
     * NullPointerException at length().
     */
    public static String decodeString(String unreadableString) {
        int length = unreadableString.length();
        char[] decrypted = new char[length];
        int i = length - 1;
        // 뒤에서부터 두 개의 키를 번갈아 XOR
        while (i >= 0) {
            // For a 3-character input, indexes 2 and 0 take crypto_key and index 1 takes
            // crypto_key_2. For 4 characters, indexes 3 and 1 take crypto_key and 2 and 0 take
            // crypto_key_2. So which key meets the first character depends on whether the length
            // is odd or even.
            decrypted[i] = (char) (unreadableString.charAt(i) ^ crypto_key);
            int prev = i - 1;
            // This exit is taken when crypto_key has just been applied at index 0, which happens
            // for odd lengths. For even lengths, the loop ends instead when i drops to -1 after
            // the last pair.
            if (prev < 0) {
                break;
            }
            decrypted[prev] = (char) (unreadableString.charAt(prev) ^ crypto_key_2);
            // Steps back two places, because each pass fills both i and i - 1.
            i = prev - 1;
        }
        return new String(decrypted);
    }

    /**
     * Changing either key changes every string decodeString returns, including the separators
     * toString places between fields.
     */
    private static final int crypto_key = 0x28;
    private static final int crypto_key_2 = 0x45;
}
