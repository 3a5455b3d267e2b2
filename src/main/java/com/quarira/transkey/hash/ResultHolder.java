/*
 * Holds a single shared result code and Intent, reached through getInstance. The values stay until
 * they are overwritten or until reset puts them back to 0 and null.
 */
package com.quarira.transkey.hash;

import android.content.Intent;

public class ResultHolder {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ResultHolder INSTANCE = new ResultHolder();

    private int resultCode;
    private Intent data;
    
    private ResultHolder() {
        this.resultCode = 0;
        this.data = null;
    }
    
    public int getResultCode() {
        return resultCode;
    }
    
    public void setData(Intent data) {
        this.data = data;
    }
    
    public static ResultHolder getInstance() {
        return INSTANCE;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getData() {
        return data;
    }
    
    public void reset() {
        this.resultCode = 0;
        this.data = null;
    }

}
