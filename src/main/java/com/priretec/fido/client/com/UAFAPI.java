/*
 * Declares one string property, a UAF message, with setter and getter.
 */
package com.priretec.fido.client.com;

public interface UAFAPI {

    void setUafMessage(String uafMessage);
    String getUafMessage();

}
