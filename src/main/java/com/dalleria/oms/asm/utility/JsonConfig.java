/*
 * Holds one shared Gson instance that writes HTML characters unescaped.
 */
package com.dalleria.oms.asm.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class JsonConfig {
    /**
     * 144 is Modifier.TRANSIENT (128) plus Modifier.FINAL (16), so transient and final fields are
     * skipped. This replaces Gson's default exclusion, so static fields that are not final get
     * serialized.
     */
    @Expose
    public static final Gson GSON = new GsonBuilder().excludeFieldsWithModifiers(144).disableHtmlEscaping().create();
}
