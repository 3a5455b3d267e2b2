/*
 * Converts each ASM answer into the UAF client's result. GetInfo answers add authenticators to the
 * matching ASM and can trigger a registration reload through ASMRequester. Register and
 * Authenticate answers become a response that copies the pending request's header and the final
 * challenge. Deregister answers count down the requests ASMRequester sent. Successes and
 * sendFailure end in finish, which clears ASMManager and UAFProcessor state before sending the
 * result intent. Non-zero ASM statuses in the respond methods are thrown as UAFException for the
 * caller to handle.
 */
package com.priretec.fido.client.asm.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priretec.fido.client.asm.protocol.AppRegistration;
import com.priretec.fido.client.process.UAFClient;
import com.priretec.fido.client.process.UAFClientActivity;
import com.priretec.fido.client.process.UAFProcessor;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.protocol.RegistrationResponse;
import com.priretec.fido.uaf.util.Util;

/**
 * Turns the ASM's answers into the client's results: GetInfo into the ASM's authenticator list, Register and
 * Authenticate into the UAF response message, Deregister into the operation's result. An ASM status other than 0
 * ends the operation with that status as its error code.
 */
public class ASMResponder {
	/** UAF client error codes. */
	private static final short NO_ERROR = 0;
	private static final int PROTOCOL_ERROR = 6;
	private static final int UNKNOWN = 255;

	/** The ASM's GetInfo answer: its authenticators (and, when asked, their registrations) join the ASM. */
	public static void respondWithResult(Context context, int requestId, String message, boolean withRegistrations)
			throws UAFException {
		JsonObject response = parse(message);
		// The request code is an offset from ASMGetInfoReqCode. ASMRequester.initialize passes the
		// base code, so it gets index 0, the first ASM.
		ASM asm = ASMManager.getAsmList().get(requestId - ASMManager.ASMGetInfoReqCode);
		JsonObject data = response.getAsJsonObject("responseData");
		JsonElement authenticators = data == null ? null : data.get("Authenticators");
		// A missing responseData or a non-array Authenticators adds nothing, but registrations are
		// still loaded when asked.
		if (authenticators != null && authenticators.isJsonArray()) {
			asm.addAuthenticators(Util.gson.fromJson(authenticators, AuthenticatorInfo[].class));
		}
		if (withRegistrations) {
			ASMRequester.loadRegistrations(context, asm);
		}
	}

	/** A GetRegistrations answer's records, each kept with the authenticator's AAID (none when unreadable). */
	static AppRegistration[] parseRegistrations(String message, String aaid) {
		AppRegistration[] regs = new AppRegistration[0];
		try {
			JsonObject data = parse(message).getAsJsonObject("responseData");
			JsonArray appRegs = data == null ? null : data.getAsJsonArray("appRegs");
			if (appRegs != null) {
				regs = Util.gson.fromJson(appRegs, AppRegistration[].class);
			}
		} catch (UAFException | RuntimeException e) {
			// Any parse failure returns the empty array, so the authenticator simply shows no
			// registrations.
			return regs;
		}
		// Tags every record with the AAID, which the ASM's answer does not carry per record.
		for (AppRegistration reg : regs) {
			reg.setAaid(aaid);
		}
		return regs;
	}

	/** An ASM request that can't be answered: the operation ends with the ASM's status (or UNKNOWN). */
	public static void sendFailure(int requestId, String message) {
		int status = UNKNOWN;
		try {
			status = statusOf(parse(message));
		} catch (UAFException e) {
			status = e.getErrorCode();
		}
		// Status 0 is replaced with UNKNOWN, so a failure is never reported as NO_ERROR. A null
		// context means no activity is finished here.
		finish(null, "UAF_OPERATION_RESULT", (short) (status == 0 ? UNKNOWN : status), null, Activity.RESULT_CANCELED);
	}

	public static void respondRegistration(Context context, String message, Intent data, boolean startAuthenticator)
			throws UAFException {
		// Checked first, so an ASM error status is thrown before the missing-request check.
		JsonObject out = checkedResponseData(message);
		RegistrationRequest request = UAFProcessor.getRegistrationRequest();
		if (request == null) {
			throw new UAFException(PROTOCOL_ERROR);
		}
		AuthenticatorRegistrationAssertion assertion = new AuthenticatorRegistrationAssertion();
		assertion.setAssertionScheme(stringOf(out, "assertionScheme"));
		assertion.setAssertion(stringOf(out, "assertion"));
		RegistrationResponse response = new RegistrationResponse();
		response.setHeader(request.getHeader());
		response.setFcParams(UAFProcessor.getFinalChallenge());
		response.setAssertions(new AuthenticatorRegistrationAssertion[] { assertion });
		// The context is passed only when startAuthenticator is set, and finish closes it only if
		// it is a UAFClientActivity.
		finish(startAuthenticator ? context : null, "UAF_OPERATION_RESULT", NO_ERROR, response.toJson(),
				Activity.RESULT_OK);
	}

	public static void respondAuthentication(Context context, String message, Intent data, boolean startAuthenticator)
			throws UAFException {
		JsonObject out = checkedResponseData(message);
		AuthenticationRequest request = UAFProcessor.getAuthenticationRequest();
		if (request == null) {
			throw new UAFException(PROTOCOL_ERROR);
		}
		AuthenticatorSignAssertion assertion = new AuthenticatorSignAssertion();
		assertion.setAssertionScheme(stringOf(out, "assertionScheme"));
		assertion.setAssertion(stringOf(out, "assertion"));
		AuthenticationResponse response = new AuthenticationResponse();
		response.setHeader(request.getHeader());
		response.setFcParams(UAFProcessor.getFinalChallenge());
		response.addAssertion(assertion);
		finish(startAuthenticator ? context : null, "UAF_OPERATION_RESULT", NO_ERROR, response.toJson(),
				Activity.RESULT_OK);
	}

	public static void respondDeregistration(Context context, String message, Intent data, boolean startAuthenticator)
			throws UAFException {
		// Deregister answers carry no responseData, so only the status is checked here. A non-zero
		// status throws before the pending count is touched.
		int status = statusOf(parse(message));
		if (status != 0) {
			throw new UAFException(status);
		}
		// With two matching authenticators, the first success leaves one pending and sends
		// nothing; the second sends the result.
		if (ASMRequester.deregistrationDone()) {
			finish(startAuthenticator ? context : null, "UAF_OPERATION_RESULT", NO_ERROR, null, Activity.RESULT_OK);
		}
	}

	public static void reset() {
	}

	private static JsonObject parse(String message) throws UAFException {
		try {
			// Malformed JSON or a non-object top level both surface as UAFException with code
			// UNKNOWN.
			return JsonParser.parseString(message).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new UAFException(UNKNOWN, e.getMessage());
		}
	}

	private static int statusOf(JsonObject response) {
		JsonElement status = response.get("statusCode");
		// A missing or JSON-null statusCode counts as UNKNOWN, never as success.
		return status == null || status.isJsonNull() ? UNKNOWN : status.getAsInt();
	}

	private static String stringOf(JsonObject object, String name) {
		JsonElement e = object.get(name);
		// Missing and JSON-null fields both give null, so the assertion setters receive null
		// rather than the text "null".
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The responseData of a successful ASM answer; a failed one ends the operation with the ASM's status. */
	private static JsonObject checkedResponseData(String message) throws UAFException {
		JsonObject response = parse(message);
		int status = statusOf(response);
		if (status != 0) {
			throw new UAFException(status);
		}
		JsonObject out = response.getAsJsonObject("responseData");
		if (out == null) {
			throw new UAFException(UNKNOWN);
		}
		return out;
	}

	/** Sends the operation's result to the caller of the UAF client and clears the operation's state. */
	private static void finish(Context context, String type, short errorCode, String uafProtocolMessage,
			int resultCode) {
		Intent result = new Intent();
		result.putExtra("UAFIntentType", type);
		result.putExtra("errorCode", errorCode);
		if (uafProtocolMessage != null) {
			UAFMessage uafMessage = new UAFMessage();
			uafMessage.setUafProtocolMessage(uafProtocolMessage);
			result.putExtra("message", uafMessage.toJson());
		}
		// State is cleared before the result is sent, so a caller that starts a new operation on
		// receiving it finds no leftover request or ASM list.
		ASMManager.reset();
		UAFProcessor.clearState();
		if (context instanceof UAFClientActivity) {
			((Activity) context).finish();
		}
		// Sends only the extras. They hold the intent type, the short errorCode and, when present,
		// the wrapped UAF message.
		UAFClient.getInstance().sendResult(result.getExtras(), resultCode);
	}
}
