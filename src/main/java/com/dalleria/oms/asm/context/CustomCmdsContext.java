/*
 * Collects custom commands as JSON trees in one JsonArray and writes them out as JSON or
 * Base64URL-encoded JSON. The constructor starts with an empty array, so addCommand can be called
 * at once.
 */
package com.dalleria.oms.asm.context;

import com.google.gson.JsonArray;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonConfig;

public class CustomCmdsContext {
    /**
     * customCmds 정의 
     */
	private JsonArray customCmds;
	
	/** 생성자 */
	public CustomCmdsContext() {
	    customCmds = new JsonArray();
	}
	
    /**
     * 커맨드 추가.
     *
     * @param add
     *            the add
     */
    public void addCommand(Object add) { 
        // A null argument is skipped; any other object is turned into a JSON tree before it is
        // added.
        if(null != add)
            this.customCmds.add(JsonConfig.GSON.toJsonTree(add));
    }
	
    /** 
     * customCmds를 반환한다.
     * 
     * @return customCmds
     */
	public JsonArray getCustomCmds() { return this.customCmds; }
	
    /** 
     * customCmds를 설정한다.
     * 
     */
	public void setCustomCmds(JsonArray customCmds) { this.customCmds = customCmds; }

    public String toJSON() {
        return JsonConfig.GSON.toJson(this);
    }
    
    public String toJSONB64() {
        // getBytes uses the platform's default charset.
        return Base64URLHelper.encodeToString(toJSON().getBytes());
    }
}
