package com.priretec.fido.uaf.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

/**
 * The Gson instance the UAF protocol objects read and write their JSON with. Constant (final) fields such as the
 * size limits stay out of the messages, as transient and static ones do.
 */
public class Util {
	public static final Gson gson = new GsonBuilder()
			.excludeFieldsWithModifiers(Modifier.FINAL | Modifier.TRANSIENT | Modifier.STATIC)
			.disableHtmlEscaping()
			.create();
}
