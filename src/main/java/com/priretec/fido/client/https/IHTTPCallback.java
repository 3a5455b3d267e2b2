/*
 * Callback that receives either an int code with a data string, or a failure message.
 */
package com.priretec.fido.client.https;

public interface IHTTPCallback {
    void onResponse(int code, String data);
    void onFailure(String error);
}
