/*
 * Builds one shared Gson that skips final and transient fields and writes characters such as < and
 * & without HTML escaping.
 */
package com.dalleria.common.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Modifier;

public class GsonHolder {

    @Expose
    public static final Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL | Modifier.TRANSIENT)
            .disableHtmlEscaping()
            .create();
}
