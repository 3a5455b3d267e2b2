package com.dalleria.oms.asm.utility;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.annotations.Expose;

public class JsonConfig {
    @Expose
    public static final Gson GSON = new GsonBuilder().excludeFieldsWithModifiers(144).disableHtmlEscaping().create();
}
