package com.priretec.fido.uaf.application;

import com.google.gson.Gson;
import com.priretec.fido.uaf.util.Util;

/**
 * The Gson instance of the application-level UAF objects: the one the protocol objects use.
 */
public class GJson {
	public static final Gson gson = Util.gson;
}
