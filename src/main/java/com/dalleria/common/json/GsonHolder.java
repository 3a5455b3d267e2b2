package com.dalleria.common.json;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.annotations.Expose;

import java.lang.reflect.Modifier;

public class GsonHolder {

    @Expose
    public static final Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL | Modifier.TRANSIENT)
            .disableHtmlEscaping()
            .create();
}
