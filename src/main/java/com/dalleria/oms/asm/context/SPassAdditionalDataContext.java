/*
 * Parses JSON with the shared JsonConfig Gson into one string field, SubjectDN, read and written
 * through a getter and setter.
 */
package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.JsonConfig;

public class SPassAdditionalDataContext {

    private String SubjectDN;

    public static SPassAdditionalDataContext fromJSON(String string) {
        return JsonConfig.GSON.fromJson(string, SPassAdditionalDataContext.class);
    }

    public String getSubjectDN() {
        return SubjectDN;
    }

    public void setSubjectDN(String SubjectDN) {
        this.SubjectDN = SubjectDN;
    }

}
