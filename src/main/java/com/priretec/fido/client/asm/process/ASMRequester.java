package com.priretec.fido.client.asm.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.priretec.fido.client.process.UAFClient;
import com.priretec.fido.client.process.UAFProcessor;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.MatchCriteria;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.util.Util;
import com.dalleria.common.logger.OnePassLogger;

import java.util.ArrayList;

/**
 * Sends the client's requests to the ASM. The ASM runs in this app: each request creates an
 * {@link ASMProcessorActivity}; GetInfo and GetRegistrations answer at once, Register, Authenticate and Deregister
 * answer through the UAF client's handler (message.what = the request code), which hands them to
 * {@link UAFProcessor#handleAsmResult} and so to {@link ASMResponder}.
 * Request codes: {@link ASMManager}'s codes plus the position of the authenticator in the list the client sends.
 */
public class ASMRequester {
	private static final String CLASS_NAME = "ASMRequester";

	/** The ASM that answered GetInfo: it holds the opened databases GetRegistrations reads. */
	private static ASMProcessorActivity discovered;
	private static int sentCount;
	private static int pendingDeregistrations;

	/**
	 * Discovers the ASM in this app: its authenticators (GetInfo) and their registrations. An ASM that fails or
	 * answers nothing is not available: the client goes on without its authenticators.
	 */
	public static void initialize(Context context) throws UAFException {
		Intent getInfo = new Intent();
		getInfo.putExtra("message", baseRequest("GetInfo", null).toString());
		Intent response;
		try {
			discovered = new ASMProcessorActivity();
			response = discovered.getInfo(context, getInfo);
		} catch (RuntimeException e) {
			OnePassLogger.e(CLASS_NAME, "initialize", String.valueOf(e));
			response = null;
		}
		if (response == null || response.getStringExtra("message") == null) {
			return;
		}
		ASMManager.registerAsm(ASMManager.ASMGetInfoReqCode, response);
		ASMManager.availableASMCount = 1;
		ASMResponder.respondWithResult(context, ASMManager.ASMGetInfoReqCode, response.getStringExtra("message"), true);
	}

	public static void initializeFromActivity(Activity activity) {
		try {
			initialize(activity);
		} catch (UAFException e) {
			OnePassLogger.e(CLASS_NAME, "initializeFromActivity", e.getMessage());
		}
	}

	/** Reads the ASMs' registrations again (after an operation changed them). */
	public static void refresh(Context context) {
		for (ASM asm : ASMManager.getAsmList()) {
			loadRegistrations(context, asm);
		}
	}

	/** GetRegistrations for each authenticator of the ASM, kept with the AAID of the authenticator. */
	static void loadRegistrations(Context context, ASM asm) {
		asm.resizeRegistrations();
		for (int i = 0; i < asm.getAuthenticatorList().size(); i++) {
			AuthenticatorInfo info = asm.getAuthenticatorList().get(i);
			Intent request = new Intent();
			request.putExtra("message", baseRequest("GetRegistrations", info.getAuthenticatorIndex()).toString());
			String message = null;
			if (discovered != null) {
				try {
					Intent response = discovered.getRegistrations(context, request);
					message = response == null ? null : response.getStringExtra("message");
				} catch (RuntimeException e) {
					OnePassLogger.e(CLASS_NAME, "loadRegistrations", String.valueOf(e));
				}
			}
			asm.setRegistration(i, ASMResponder.parseRegistrations(message, info.getAaid()));
		}
	}

	public static void requestRegistration(Context context, String appId, AuthenticatorInfo info) {
		RegistrationRequest regReq = UAFProcessor.getRegistrationRequest();
		JsonObject args = new JsonObject();
		args.addProperty("appID", appId);
		args.addProperty("username", regReq == null ? null : regReq.getUsername());
		args.addProperty("finalChallenge", UAFProcessor.getFinalChallenge());
		Short[] attestationTypes = info.getAttestationTypes();
		if (attestationTypes != null && attestationTypes.length > 0) {
			args.addProperty("attestationType", attestationTypes[0]);
		}
		send(context, ASMManager.ASMRegisterReqCode + sentCount++, "Register", info.getAuthenticatorIndex(), args);
	}

	public static void requestAuthentication(Context context, String appId, AuthenticatorInfo info) {
		AuthenticationRequest authReq = UAFProcessor.getAuthenticationRequest();
		JsonObject args = new JsonObject();
		args.addProperty("appID", appId);
		String[] keyIDs = info.getKeyID() != null ? info.getKeyID() : policyKeyIDs(authReq, info.getAaid());
		if (keyIDs != null) {
			args.add("keyIDs", Util.gson.toJsonTree(keyIDs));
		}
		args.addProperty("finalChallenge", UAFProcessor.getFinalChallenge());
		if (authReq != null && authReq.getTransaction() != null) {
			args.add("transaction", Util.gson.toJsonTree(authReq.getTransaction()));
		}
		send(context, ASMManager.ASMAuthenticateReqCode + sentCount++, "Authenticate", info.getAuthenticatorIndex(), args);
	}

	/** The KeyIDs the request's policy names for this AAID (null when it names none: any key of the AppID). */
	private static String[] policyKeyIDs(AuthenticationRequest authReq, String aaid) {
		if (authReq == null || authReq.getPolicy() == null) {
			return null;
		}
		ArrayList<String> keyIDs = new ArrayList<String>();
		for (MatchCriteria mc : authReq.getPolicy().getMatchCriteria()) {
			if (mc.getKeyIDs() == null || (mc.getAaid() != null && !mc.containsAaid(aaid))) {
				continue;
			}
			for (String keyID : mc.getKeyIDs()) {
				if (!keyIDs.contains(keyID)) keyIDs.add(keyID);
			}
		}
		return keyIDs.isEmpty() ? null : keyIDs.toArray(new String[keyIDs.size()]);
	}

	/** Deregisters the key from every authenticator with this AAID. */
	public static void deregister(Context context, String appId, String aaid, String keyID) throws UAFException {
		boolean found = false;
		for (AuthenticatorInfo info : ASMManager.getAllAuthenticators()) {
			if (info.getAaid() == null || !info.getAaid().equals(aaid)) {
				continue;
			}
			found = true;
			JsonObject args = new JsonObject();
			args.addProperty("appID", appId);
			args.addProperty("keyID", keyID);
			pendingDeregistrations++;
			send(context, ASMManager.ASMDeRegisterReqCode, "Deregister", info.getAuthenticatorIndex(), args);
		}
		if (!found) {
			throw new UAFException(5);
		}
	}

	/** One Deregister answered: true when none is left outstanding. */
	static boolean deregistrationDone() {
		if (pendingDeregistrations > 0) {
			pendingDeregistrations--;
		}
		return pendingDeregistrations == 0;
	}

	public static void reset() {
		discovered = null;
		sentCount = 0;
		pendingDeregistrations = 0;
	}

	private static JsonObject baseRequest(String requestType, Short authenticatorIndex) {
		JsonObject request = new JsonObject();
		request.addProperty("requestType", requestType);
		JsonObject asmVersion = new JsonObject();
		asmVersion.addProperty("major", 1);
		asmVersion.addProperty("minor", 0);
		request.add("asmVersion", asmVersion);
		if (authenticatorIndex != null) {
			request.addProperty("authenticatorIndex", authenticatorIndex);
		}
		return request;
	}

	private static void send(Context context, int requestCode, String requestType, Short authenticatorIndex,
			JsonElement args) {
		JsonObject request = baseRequest(requestType, authenticatorIndex);
		request.add("args", args);
		Bundle extras = new Bundle();
		extras.putString("message", request.toString());
		ASMProcessorActivity asm = new ASMProcessorActivity();
		asm.setFidoClientResponseHandler(UAFClient.getInstance().getUafHandler());
		asm.process(extras, requestCode, context);
	}
}
