/*
 * Holds an array of raw key handles and an array of user-name key handles for the signer passed at
 * construction, and renders both arrays as text.
 */
package com.dalleria.oms.auth.command;

import com.dalleria.oms.auth.data.TokenTable;
import com.dalleria.oms.auth.command2.UserNameKeyHandle;
import com.dalleria.oms.auth.utility.crypto.Asn1Codec;
import com.dalleria.oms.auth.utility.RawKeyHandle;

import java.util.Arrays;

class AuthBundle {

    private RawKeyHandle[] records;

    private UserNameKeyHandle[] entries;

    /**
     * Set once from the constructor argument and never reassigned.
     */
    final AuthSigner outer;

    AuthBundle(AuthSigner authSigner) {
        this.outer = authSigner;

    }

    /**
     * Getters and setters hand over the same array reference, so changing a returned array changes
     * the bundle.
     */
    public RawKeyHandle[] getRecords() {
        return this.records;
    }

    @Override // java.lang.Object
    public String toString() {
        // Places Arrays.toString of each array between decoded separator strings, and a null array
        // prints as null.
        return new StringBuilder().insert(0, Asn1Codec.unmaskString("")).append(Arrays.toString(this.records)).append(TokenTable.xorDecode("")).append(Arrays.toString(this.entries)).append(Asn1Codec.unmaskString("")).toString();
    }

    public UserNameKeyHandle[] getEntries() {
        return this.entries;
    }

    public void setRecords(RawKeyHandle[] rawKeyHandleArr) {
        this.records = rawKeyHandleArr;
    }

    public void setEntries(UserNameKeyHandle[] userNameKeyHandleArr) {
        this.entries = userNameKeyHandleArr;
    }
}
