/*
 * Routes UAF client requests, which arrive as Intents or as JSON messages, to discovery, policy
 * checks, registration, authentication or deregistration, and routes authenticator-side results
 * back by bit flags in the request ID. processIntent reads the intent type and calls
 * sendDiscovery, checkPolicy, handleCompletionStatus or processMessage. processMessage resolves
 * the caller's facet ID and then reaches dispatchOperation, either at once or, for https origins
 * without facetIds, after an asynchronous HTTP fetch of trusted facets. startRegistration and
 * startAuthentication leave the parsed request, the final challenge and the filtered authenticator
 * list in static fields for later readers, then open AsmListActivity through AsmListContext.
 * clearState, usually paired with ASMManager.reset, empties those fields, so the fields hold one
 * operation at a time.
 */
package com.priretec.fido.client.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.client.asm.process.ASMRequester;
import com.priretec.fido.client.asm.process.ASMResponder;
import com.priretec.fido.client.asm.ui.AsmListActivity;
import com.priretec.fido.client.asm.ui.AsmListContext;
import com.priretec.fido.client.https.HTTPRequest;
import com.priretec.fido.uaf.application.Authenticator;
import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.processor.AuthReq;
import com.priretec.fido.uaf.processor.DeregReq;
import com.priretec.fido.uaf.processor.RegReq;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.protocol.Version;
import com.priretec.fido.uaf.util.ByteHelper;
import com.priretec.fido.uaf.util.FileHelper;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.OPAuthentication;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * UAFProcessor
 */
public class UAFProcessor {

	/**
	 * 변수 목록 <br>
	 * selected : 사용자가 선택한 인증기 목록<br>
	 * regReq, authReq : 서버로 부터 전달받은 등록, 인증 요청<br>
	 * finalChallenge : 최종적으로 생성되는 챌린지 값<br>
	 */

	private static final String CLASS_NAME = "UAFProcessor";
	/**
	 * Authenticator groups offered for the current registration or authentication, as returned by
	 * filterByAppIds. Null before any operation, after clearState, or when the request's prepare
	 * step yielded null.
	 */
	private static AuthenticatorInfo[][] selected;
	/**
	 * Registration request stored by startRegistration for later readers through
	 * getRegistrationRequest; only startRegistration, the setter and clearState write it.
	 */
	private static RegistrationRequest regReq;
	/**
	 * Authentication request stored by startAuthentication for later readers through
	 * getAuthenticationRequest; only startAuthentication, the setter and clearState write it.
	 */
	private static AuthenticationRequest authReq;
	/**
	 * Challenge parameters taken from the request object right after its prepare step, in both
	 * startRegistration and startAuthentication.
	 */
	private static String finalChallenge;

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private UAFProcessor() {}

	/**
	 * <p>
	 * JSONObject의 형태로 수신한 메시지에 따라 적절한 동작 수행(RegReq, AuthReq)
	 * </p>
	 * 
	 * @param <descriptor> Context : Activity 객체의 Context </descriptor>
	 * @param <descriptor> String : 서버로 부터 수신한 UAFMessage </descriptor>
	 * @param <descriptor> String : ChannelBinding 정보 </descriptor>
	 * @param <descriptor> String : Caller의 APK Package 정보 </descriptor>
	 * @param <descriptor> String : 번들로 전달되는 FacetIDs </descriptor>
	 * @return <descriptor>void</descriptor>
	 * 
	 */
	public static void processMessage(final Context context, final String uafMessageStr, final String channelBindingsStr,
			final String facetId, final String facetIds) 
					throws PackageManager.NameNotFoundException, InvalidException, UAFException {

		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +uafMessageStr);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + channelBindingsStr);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +facetId);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + facetIds);

		
		// The outer JSON wraps the protocol message; the operation type is parsed from the inner
		// message, and an unrecognised type (null) is rejected with error code 6 before any facet
		// or network work is done.
		UAFMessage msg = UAFMessage.fromJson(uafMessageStr);
		final String message = msg.getUafProtocolMessage();
		final String type = PatternParser.getOperationType(message);
		if (type == null) {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(6);
		}

		// The app ID from the message is combined with the caller's facet ID to decide the origin
		// used below.
		String appId = PatternParser.getAppId(message);
		final String channelBindings = channelBindingsStr;
		
		// facetId 추출
		final String origin = UAFFacetID.resolveFacetId(context, appId, facetId);
		// An origin not containing "https" anywhere is dispatched at once with null trusted
		// facets, so the request's loadTrustedFacets step is skipped. In this branch the resolved
		// origin itself becomes the caller facet ID, while both https branches pass
		// UAFFacetID.getFacetId(context) instead.
		if (!origin.contains("https")) {
			dispatchOperation(context, type, message, channelBindings, origin, null);
		} else {        
			// https로 시작할때이기 때문에 facetIds가 없으면 HTTP get호출
			if(facetIds == null || facetIds.isEmpty()) {
				// A Handler built with the no-argument constructor binds to the calling thread's
				// Looper, so this branch needs a caller thread that has one, such as the main
				// thread.
				Handler callback = new Handler() {
					@Override
					public void handleMessage(Message msg) {
					    super.handleMessage(msg);
					    Bundle bdl = msg.getData();
						// RESULT, DATA, ERRORCODE and ERRORMSG are the Bundle keys agreed with
						// HTTPRequest.requestWithHandler.
						if (bdl.getBoolean("RESULT")) {
							String trustedFacets;
							try {
								trustedFacets = bdl.getString("DATA");
								// A successful fetch with no body is turned into error 13, so it
								// takes the same cancel path as other UAF errors.
								if(trustedFacets == null) {
									OnePassLogger.e(CLASS_NAME, FileHelper.unscrambleFileText(""),
											ByteHelper.unscrambleString(""));
									OnePassLogger.d(CLASS_NAME, FileHelper.unscrambleFileText(""),
											ByteHelper.unscrambleString(""));
									throw new UAFException(13, FileHelper.unscrambleFileText(""));
								}
								OnePassLogger.i(CLASS_NAME, ByteHelper.unscrambleString(""),
										FileHelper.unscrambleFileText("") + trustedFacets);
								// The fetched facet list is passed as trustedFacets, and the app's
								// own facet ID stands for the caller.
								dispatchOperation(context, type, message, channelBindings, UAFFacetID.getFacetId(context), trustedFacets);
							} catch(UAFException ue) {
								OnePassLogger.e(CLASS_NAME, ByteHelper.unscrambleString(""),
										FileHelper.unscrambleFileText("") + ue.getMessage());
								ASMManager.reset();
								UAFProcessor.clearState();
								UAFClient uc = UAFClient.getInstance();
								Intent it = new Intent();
								it.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
								it.putExtra("errorCode", (short)ue.getErrorCode());
								// Only a UAFClientActivity context is finished; any other kind of
								// context stays open.
								if(context != null && context instanceof UAFClientActivity) {
									((Activity)context).finish();
								}
								uc.sendResult(it.getExtras(),Activity.RESULT_CANCELED);
							} catch(Exception e) {
								OnePassLogger.e(CLASS_NAME, ByteHelper.unscrambleString(""),
										FileHelper.unscrambleFileText("") + e.getMessage());
								ASMManager.reset();
								UAFProcessor.clearState();
								UAFClient uc = UAFClient.getInstance();
								Intent it = new Intent();
								it.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
								it.putExtra("errorCode", (short)255);
								it.putExtra("message", e.getMessage());
								if(context != null && context instanceof UAFClientActivity) {
									((Activity)context).finish();
								}
								uc.sendResult(it.getExtras(),Activity.RESULT_CANCELED);
							}
						} else {
							// A failed fetch forwards the HTTP layer's code and message. The cast
							// to short keeps only the low 16 bits, so for example 70000 is sent as
							// 4464.
							int errorCode = bdl.getInt("ERRORCODE");
							String errorMsg =  bdl.getString("ERRORMSG");      

							ASMManager.reset();
							UAFProcessor.clearState();

							UAFClient uc = UAFClient.getInstance();
							Intent it = new Intent();
							it.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
							it.putExtra("errorCode", (short) errorCode);
							it.putExtra("message", errorMsg);
							if(context != null && context instanceof UAFClientActivity) {
								((Activity)context).finish();
							}
							// The result is sent before the error is logged, so the client is
							// notified even if logging misbehaves.
							uc.sendResult(it.getExtras(),Activity.RESULT_CANCELED);            
							OnePassLogger.e(CLASS_NAME, ByteHelper.unscrambleString(""),
									FileHelper.unscrambleFileText("") + errorMsg);

						}           
					}
				};

				// The origin is used as the request URL. This call returns at once, so the closing
				// debug log of processMessage runs before the callback does.
				HTTPRequest.requestWithHandler(origin, context, callback);       
			} else {
				OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
						OnePassException.decodeString(""));
				// A facet list supplied by the caller is trusted as given, and no network fetch
				// takes place.
				dispatchOperation(context, type, message, channelBindings, UAFFacetID.getFacetId(context), facetIds);
			}
		}

		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
	}	

	/**
	 * <p>
	 * Intent에 포함된 요청에 따라 적절한 동작 수행(RegReq, AuthReq, DeReg)
	 * </p>
	 * 
	 * @param <descriptor> Context : 수신한 Caller Package의 Context </descriptor>
	 * @param <descriptor> Intent : 수신한 Intent </descriptor>
	 * @return <descriptor>void</descriptor>
	 * 
	 */
	public static void process(final Context context, Intent intent)
			throws PackageManager.NameNotFoundException, InvalidException,
			UAFException {
		// startAuthenticator is false here, so sendDiscovery never finishes the context on this
		// path.
		processIntent(context, intent, false);
	}
	
	private static void startAuthentication(final Context context, final String message, 
			final String channelBinding, final String callerFacetId, String trustedFacets) 
					throws InvalidException, UAFException {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +message);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + channelBinding);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +trustedFacets);

		AuthReq authReq = new AuthReq();
		authReq.parseRequest(message);      
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +authReq.getFacetId());
		
		// Only authenticators registered for the request's app ID are candidates. Null means none
		// are known and fails with error 5, while an empty array passes on to
		// prepareAuthentication.
		AuthenticatorInfo[] regAuthInfos = ASMManager.getAuthenticatorsForApp(authReq.getAppId());
		if (regAuthInfos == null) {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(5);
		}
		authReq.setAuthInfos(regAuthInfos);

		if (trustedFacets != null) {
			authReq.loadTrustedFacets(trustedFacets);    
		}
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +callerFacetId);
		// Runs after setAuthInfos and the optional loadTrustedFacets, so it is called with both
		// already applied. The resulting groups are narrowed by filterByAppIds before being stored
		// in the shared selection.
		AuthenticatorInfo[][] reviewInfos = authReq.prepareAuthentication(callerFacetId, channelBinding);
		selected = filterByAppIds(reviewInfos);
		// The challenge and the protocol request are read only after prepareAuthentication and are
		// kept statically for whoever completes the operation.
		finalChallenge = authReq.getFinalChallengeParams();
		UAFProcessor.authReq = authReq.getAuthRequest();    
		
		// A null selection is only logged. The authenticator list screen is still launched and
		// will read null through getSelected.
		if (selected == null) {
			OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
		}
		
		Intent intent2 = new Intent(context.getApplicationContext(), AsmListActivity.class);
		// When the request carries no app ID, the caller's facet ID is used as the application
		// identifier.
		String authAppId = authReq.getAppId() != null ? authReq.getAppId() : callerFacetId;
		intent2.putExtra("", "Auth");
		intent2.putExtra("", authAppId);

		AsmListContext asmContext = new AsmListContext();
		// The list screen is started through AsmListContext with the "Auth" mode and the resolved
		// application identifier.
		asmContext.startRequest("Auth", authAppId, intent2, context);

		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
	}

	private static void startRegistration(final Context context, final String message,
			final String channelBinding, final String callerFacetId, String trustedFacets) 
					throws InvalidException, UAFException {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +message);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + channelBinding);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +callerFacetId);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +trustedFacets);

		// Registration needs at least a known authenticator list, so a null list fails with error
		// 5 before the message is even parsed.
		if (ASMManager.getAllAuthenticators() == null) {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(5);
		}

		RegReq regReq = new RegReq();
		regReq.parseRequest(message);
		// Unlike authentication, every known authenticator is a candidate here, not just those
		// registered for the app.
		regReq.setAuthInfos(ASMManager.getAllAuthenticators());

		if (trustedFacets != null) {
			regReq.loadTrustedFacets(trustedFacets);    
		}
		// prepareRegistration uses the caller facet ID and channel binding, and its groups are
		// narrowed by filterByAppIds in the same way as for authentication.
		selected = filterByAppIds(regReq.prepareRegistration(callerFacetId, channelBinding));
		finalChallenge = regReq.getFinalChallengeParams();
		UAFProcessor.regReq = regReq.getRegistrationRequest();

		Intent intent2 = new Intent(context.getApplicationContext(), AsmListActivity.class);

		// When the request carries no app ID, the caller's facet ID is used, and it is passed to
		// the list screen with the "Reg" mode.
		String regAppId = regReq.getAppId() != null ? regReq.getAppId() : callerFacetId;
		intent2.putExtra("", "Reg");
		intent2.putExtra("", regAppId);

		AsmListContext asmContext = new AsmListContext();
		asmContext.startRequest("Reg", regAppId, intent2, context);

		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""), 
				OnePassException.decodeString(""));
	}

	/**
	 * Checks whether a registration or authentication request could be served without starting it.
	 * On success it clears shared state and replies CHECK_POLICY_RESULT with error code 0. On
	 * failure the UAFException propagates and no result is sent from here.
	 */
	private static void handlePolicy(Context context, String type, String message,
			String facetId, String trustedFacets) 
					throws InvalidException, UAFException {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +type);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +message);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +facetId);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + trustedFacets);

		// Matching is case-sensitive substring search with "Reg" tested first. A type of "Dereg"
		// matches neither "Reg" nor "Auth" and ends with error 6, so deregistration cannot be
		// policy-checked.
		if (type.indexOf("Reg") != -1) {
			validateRegistration(context, type, message, facetId, trustedFacets);
		} else if (type.indexOf("Auth") != -1) {
			validateAuthentication(context, type, message, facetId,  trustedFacets);
		} else {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(6);
		}

		// Both validators work on local objects, but shared state is still reset so that nothing
		// from an earlier operation is left behind after a policy reply.
		ASMManager.reset();
		UAFProcessor.clearState();

		Intent it0 = new Intent();
		it0.putExtra("UAFIntentType", "CHECK_POLICY_RESULT");
		it0.putExtra("errorCode", (short)0);      
		UAFClient uc = UAFClient.getInstance();
		uc.sendResult(it0.getExtras(), Activity.RESULT_OK);

		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
	}
	
	/**
	 * processIntent
	 * 
	 * @param context
	 * @param intent
	 * @param startAuthenticator
	 * 
	 * @throws NameNotFoundException
	 * @throws UAFException
	 * @throws InvalidException
	 */
	public static void processIntent(final Context context, Intent intent, boolean startAuthenticator)
			throws PackageManager.NameNotFoundException, InvalidException,
			UAFException {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""), 
				OnePassException.decodeString(""));
		// The dispatch key is the UAFIntentType extra. Its value is matched by substring, so the
		// order of the branches below matters.
		String type = intent.getExtras().getString("UAFIntentType");
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + type);
		
		// "UAF_OPERATION_COMPLETION_STATUS" also contains "UAF_OPERATION", so the
		// completion-status test must stay ahead of the operation test. Otherwise completion
		// reports would be processed as new operations.
		if (type.indexOf("DISCOVER") != -1) {
			sendDiscovery(context, startAuthenticator);
		} else if (type.indexOf("CHECK_POLICY") != -1) {
			String msg = intent.getExtras().getString("message");
			String caller = intent.getExtras().getString("origin");
			checkPolicy(context, msg, caller);
		} else if (type.indexOf("UAF_OPERATION_COMPLETION_STATUS") != -1) {
			String message = intent.getExtras().getString("message");
			// getShort returns 0 when the extra is absent, so responseCode passed on from here is
			// never null.
			Short responseCode = Short.valueOf(intent.getExtras().getShort(
					"responseCode"));
			handleCompletionStatus(context, message, responseCode);
		} else if (type.indexOf("UAF_OPERATION") != -1) {
			final String message = intent.getExtras().getString("message");
			final String channelBindingsStr = intent.getExtras().getString("channelBindings");
			OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString("") + channelBindingsStr);
			final String origin = intent.getExtras().getString("origin");
			String facetIds = intent.getExtras().getString("facetIds");

			// The origin extra becomes the caller facet ID, and facetIds may be null, which
			// triggers the HTTP fetch in processMessage.
			processMessage(context, message, channelBindingsStr, origin, facetIds);
		} else {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(6);
		}

		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""), 
				OnePassException.decodeString(""));
	}

	private static void validateRegistration(Context context, String type, 
			String message, String facetId, String trustedFacets) 
					throws InvalidException, UAFException {
		
		// This local deliberately shadows the static field, so a policy check leaves the stored
		// selection untouched.
		AuthenticatorInfo[][] selected;

		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +message);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + trustedFacets);
		
		if (ASMManager.getAllAuthenticators() == null) {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(5);
		}
		RegReq regReq = new RegReq();
		regReq.parseRequest(message);
		regReq.setAuthInfos(ASMManager.getAllAuthenticators());

		// Here the first argument is trustedFacets, the app's own facet ID supplied by
		// checkPolicy, and the channel binding is null. A null or empty result means no
		// authenticator could register and fails with error 5.
		selected = regReq.prepareRegistration(trustedFacets, null);
		if (selected == null || selected.length == 0) {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(5);
		}
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""), OnePassException.decodeString(""));
	}
	
	/**
	 * handleAsmResult
	 * 
	 * @param context
	 * @param requestId
	 * @param errorCode
	 * @param asmResponseData
	 * 
	 * @throws UAFException
	 */
	public static void handleAsmResult(Context context, int requestId,
			int errorCode, Intent asmResponseData) throws UAFException {
		// Convenience overload: with startAuthenticator false, neither ASMRequester.refresh nor
		// the result handlers' start-authenticator behaviour is requested.
		handleAsmResult(context, requestId, errorCode, asmResponseData, false);
	}

	/**
	 * handleAsmResult
	 * 
	 * @param context
	 * @param requestId
	 * @param errorCode
	 * @param asmResponseData
	 * @param startAuthenticator
	 * 
	 * @throws UAFException
	 */
	public static void handleAsmResult(Context context, int requestId,
			int errorCode, Intent asmResponseData, boolean startAuthenticator)
					throws UAFException {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +requestId);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + startAuthenticator);
		
		// Every ASM reply must carry a message extra, and one without it is rejected with error 16
		// before the request ID is examined.
		String message = asmResponseData.getExtras().getString("message");		    
		if (message == null) {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(16);
		}

		// The request ID is tested bit by bit in a fixed order, and the first set bit wins. For
		// example 0x8002000 has both 0x8000000 and 0x2000 set, yet it goes to respondWithResult,
		// not to respondAuthentication. An ID with none of these five bits fails with error 21.
		if ((requestId & 0x8000000) == 0x8000000) {
			ASMResponder.respondWithResult(context, requestId, message,true);
			// Only in start-authenticator mode is the ASM requester refreshed after a result has
			// been responded to.
			if( startAuthenticator ) {
				ASMRequester.refresh(context);
			}
		} else if ((requestId & 0x8000) == 0x8000) {
			ASMResponder.sendFailure(requestId, message);
			// After reporting the failure, the client state is updated through
			// UAFClient.setClientState.
			UAFClient.setClientState();
		} else if ((requestId & 0x4000) == 0x4000) {
			ASMResponder.respondRegistration(context, message, asmResponseData,
					startAuthenticator);
		} else if ((requestId & 0x2000) == 0x2000) {
			ASMResponder.respondAuthentication(context, message, asmResponseData,
					startAuthenticator);
		} else if ((requestId & 0x1000) == 0x1000) {
			ASMResponder.respondDeregistration(context, message, asmResponseData,
					startAuthenticator);
		} else {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(21);
		}

		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""), 
				OnePassException.decodeString(""));
	}
	
	/**
	 * sendDiscovery
	 * 
	 * @param context
	 * @param startAuthenticator
	 */
	public static void sendDiscovery(Context context, boolean startAuthenticator) {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + startAuthenticator);
		
		// One default Version is advertised as the supported UAF version, and the client version
		// also stays at its defaults unless the package version name parses below.
		Version[] uafVersions = new Version[1];
		uafVersions[0] = new Version();
		Version clientVersion = new Version();

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			String ver = pInfo.versionName;

			// client version major/minor 설정
			int f = ver.indexOf('.');
			// Parsing is attempted only when a dot appears after the first character. The first
			// two tokens become major and minor, and a non-numeric token throws
			// NumberFormatException, which this catch does not handle.
			if (f > 0) { // x.y
				StringTokenizer st = new StringTokenizer(ver,
						OPAuthentication.decodeXor(""));
				if (st.hasMoreTokens()) {
					clientVersion.setMajor(Short.parseShort(st.nextToken()));
				}
				if (st.hasMoreTokens()) {
					clientVersion.setMinor(Short.parseShort(st.nextToken()));
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""),
					OPAuthentication.decodeXor("") + e.getMessage());
		}

		// Build Discover Data
		DiscoveryData discoverData = new DiscoveryData();
		discoverData.setClientVendor(OnePassException.decodeString(""));
		discoverData.setClientVersion(clientVersion);
		discoverData.setSupportedUAFVersions(uafVersions);
		// A null authenticator list from ASMManager becomes a null available-authenticators entry,
		// because toAuthenticators returns null for null input.
		discoverData.setAvailableAuthenticators(toAuthenticators(ASMManager
				.getAllAuthenticators()));

		Intent intent = new Intent();
		intent.putExtra("UAFIntentType", "DISCOVER_RESULT");
		intent.putExtra("discoveryData", discoverData.toJSON());
		intent.putExtra("errorCode", (short)0);

		// In start-authenticator mode the context must be an Activity, since it is cast and
		// finished before the result is sent.
		if (startAuthenticator) {
			((Activity) context).finish();
		}
		
		UAFClient.getInstance().sendResult(intent.getExtras(),Activity.RESULT_OK);

		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
	}

	/**
	 * <p>
	 * AuthenticatorInfo를 Authenticator 형태로 변환
	 * </p>
	 * 
	 * @param <descriptor> AuthenticatorInfo[] : 변환할 인증기 정보 </descriptor>
	 * @return <descriptor>Authenticator[] : 변환된 인증기 정보, 입력이 null이면 null</descriptor>
	 * 
	 */
	private static Authenticator[] toAuthenticators(AuthenticatorInfo[] infos) {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		
		// Converts each entry one to one, in input order. Null input gives null and an empty array
		// gives an empty array. The ASM versions of an entry become its supported UAF versions.
		Authenticator[] result = null;
		if (infos != null) {
			int i = 0;
			result = new Authenticator[infos.length];
			for (AuthenticatorInfo ai : infos) {
				result[i] = new Authenticator();
				result[i].setTitle(ai.getTitle());
				result[i].setAaid(ai.getAaid());
				result[i].setDescription(ai.getDescription());
				result[i].setSupportedUAFVersions(ai.getAsmVersions());
				result[i].setAssertionScheme(ai.getAssertionScheme());
				result[i].setAuthenticationAlgorithm(ai.getAuthenticationAlgorithm());
				result[i].setAttestationTypes(ai.getAttestationTypes());
				result[i].setUserVerification(ai.getUserVerification());
				result[i].setKeyProtection(ai.getKeyProtection());
				result[i].setMatcherProtection(ai.getMatcherProtection());
				result[i].setAttachmentHint(ai.getAttachmentHint());
				result[i].setIsSecondFactorOnly(ai.isSecondFactorOnly());
				result[i].setTcDisplay(ai.getTcDisplay());
				result[i].setTcDisplayContentType(ai.getTcDisplayContentType());
				result[i].setTcDisplayPNGCharacteristics(ai
						.getTcDisplayPNGCharacteristics());
				result[i].setIcon(ai.getIcon());
				result[i].setSupportedExtensionIDs(ai.getSupportedExtensionIDs());
				i++;
			}
		}

		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		return result;
	}

	/**
	 * checkPolicy
	 * 
	 * REG, AUTH Policy Check 
	 * 
	 * @param context
	 * @param message
	 * @param caller
	 * 
	 * @throws NameNotFoundException
	 * @throws InvalidException
	 * @throws UAFException
	 */
	public static void checkPolicy(final Context context, final String message, final String caller)
			throws PackageManager.NameNotFoundException, InvalidException,
			UAFException {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +message);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + caller);
		
		// Any message without an inner protocol message, or with an unrecognised operation type,
		// is rejected with error 6.
		UAFMessage msg = UAFMessage.fromJson(message);
		final String uafMessage = msg.getUafProtocolMessage();
		if (uafMessage == null) {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(6);
		}
		
		final String uafMessageType = PatternParser.getOperationType(uafMessage);
		if (uafMessageType == null) {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(6);
		}

		String appId = PatternParser.getAppId(uafMessage);
		
		// facetId 추출
		String facetId = UAFFacetID.resolveFacetId(context, appId, caller);
		String trustedFacets = UAFFacetID.getFacetId(context);    

		handlePolicy(context, uafMessageType, uafMessage, facetId,  trustedFacets);
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
	}
	
	
	public static void handleCompletionStatus(Context context, String message, Short responseCode) 
			throws InvalidException, UAFException {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +message);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + responseCode);
		
		// Completion code 1200 is ignored, and so is a null message. For any other code the
		// message is parsed, and only a deregistration request is acted on; other types are just
		// logged. The comparison unboxes responseCode, so a null Short would throw here.
		if (responseCode != 1200 && message != null) {
			UAFMessage msg = UAFMessage.fromJson(message);
			final String uafMessage = msg.getUafProtocolMessage();
			if (uafMessage == null) {
				OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
						OnePassException.decodeString(""));
				OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
						OnePassException.decodeString(""));
				throw new UAFException(6);
			}
			
			final String uafMessageType = PatternParser.getOperationType(uafMessage);
			if (uafMessageType == null) {
				OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
						OnePassException.decodeString(""));
				OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
						OnePassException.decodeString(""));
				throw new UAFException(6);
			}
			
			if (uafMessageType.indexOf("Dereg") != -1) {
				deregister(context, uafMessage);
			} else {
				OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
						OnePassException.decodeString(""));
			}
		}
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
	}

	private static void dispatchOperation(final Context context, String type, String message, 
			final String channelBindings, final String callerPackageInfo, String trustedFacets)
					throws InvalidException, UAFException  {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +type);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +message);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + channelBindings);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +callerPackageInfo);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + trustedFacets);

		// Case-sensitive substring checks in the order Reg, Auth, Dereg. "Dereg" does not contain
		// "Reg" with a capital R, so it reaches the third branch. Any other type fails with error
		// 6.
		if (type.indexOf("Reg") != -1) {
			startRegistration(context, message, channelBindings, callerPackageInfo, trustedFacets);
		} else if (type.indexOf("Auth") != -1) {
			startAuthentication(context, message, channelBindings, callerPackageInfo, trustedFacets);
		} else if (type.indexOf("Dereg") != -1) {
			deregister(context, message);
		} else {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(6);
		}

		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
	}

	/**
	 * Narrows the candidate groups to authenticators whose AAID appears in
	 * OnePassDataManager.getSelectedItems. Each matching authenticator becomes its own group, so
	 * grouping is flattened. For example [[A,B],[C]] with selected {A,C} gives [[A],[C]], and a
	 * duplicate selected entry repeats the authenticator inside its group. With no selected items,
	 * or null input, the input is returned unchanged. If nothing matches, the result is an empty,
	 * non-null array.
	 */
	private static AuthenticatorInfo[][] filterByAppIds(AuthenticatorInfo[][] reviewInfos) {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		
		AuthenticatorInfo[][] filtteredReviewInfos = null;
		String[] selectedItems = OnePassDataManager.getSelectedItems();

		if (selectedItems != null && selectedItems.length > 0 
				&& reviewInfos != null) {
			// The selected items are logged one by one only when log writing is enabled.
			if (OPLoggerManager.GetIsWritableLog()) {
				for (String string : selectedItems) {
					OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""), OnePassException.decodeString("") +string);
				}
			}

			ArrayList<ArrayList<AuthenticatorInfo>> aiTotal = new ArrayList<ArrayList<AuthenticatorInfo>>();
			for (int i = 0, size = reviewInfos.length; i < size; i++) {
				AuthenticatorInfo[] ai = reviewInfos[i];
				for (AuthenticatorInfo a : ai) {
					ArrayList<AuthenticatorInfo> aiToChild = new ArrayList<AuthenticatorInfo>();
					for (String string : selectedItems) {
						if (a.getAaid().equals(string)) {
							aiToChild.add(a);
						}
					}
					if (aiToChild.size() > 0) {
						aiTotal.add(aiToChild);
					}
				}
			}

			// Copies each per-authenticator list into an exactly sized array to build the jagged
			// result.
			filtteredReviewInfos = new AuthenticatorInfo[aiTotal.size()][];
			for (int i = 0; i < aiTotal.size(); i++) {
				filtteredReviewInfos[i] = aiTotal.get(i).toArray(
						new AuthenticatorInfo[aiTotal.get(i).size()]);
			}
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			return filtteredReviewInfos;
		} else {
			OnePassLogger.w(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
		}
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));

		return reviewInfos;
	}

	private static void deregister(Context context,	String uafMessage) 
			throws InvalidException, UAFException {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +uafMessage);
		
		DeregReq deregReq = new DeregReq();
		deregReq.parseRequest(uafMessage);

		// A null list from validateAndGetAuthenticators fails with error 6. An empty list passes,
		// and then no deregistration is sent.
		DeregisterAuthenticator[] deregisterAuthenticators = deregReq.validateAndGetAuthenticators();
		if (deregisterAuthenticators == null) {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(6);
		}

		// One ASM deregistration is issued per listed authenticator, each using the request's
		// facet ID together with that entry's AAID and key ID.
		for (DeregisterAuthenticator authInfo : deregisterAuthenticators) {
			ASMRequester.deregister(context, deregReq.getFacetId(), authInfo.getAaid(), 
					authInfo.getKeyID());
		}
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
	}
	
	private static void validateAuthentication(Context context, String type, String 
			message, String facetId, String trustedFacets) 
					throws InvalidException, UAFException {
		
		AuthenticatorInfo[][] regAuthInfos;
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +message);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") +facetId);
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + trustedFacets);
		
		AuthReq authReq = new AuthReq();
		authReq.parseRequest(message);
		
		// Unlike startAuthentication, candidates here come from the authenticators registered for
		// the resolved facet ID, not for the app ID.
		AuthenticatorInfo[] authinfos2 = ASMManager.getRegisteredAuthenticators(facetId);
		authReq.setAuthInfos(authinfos2);

		// The app's own facet ID is passed with a null channel binding. A null or empty result
		// fails with error 5.
		regAuthInfos = authReq.prepareAuthentication(trustedFacets, null);
		if (regAuthInfos == null || regAuthInfos.length == 0) {
			OnePassLogger.e(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
					OnePassException.decodeString(""));
			throw new UAFException(5);
		}
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
	}

	/**
	 * <p>
	 * 선택한 인증기 목록을 반환하는 함수
	 * </p>
	 * 
	 * @return <descriptor>AuthenticatorInfo 2차원 배열</descriptor>
	 * 
	 */
	public static AuthenticatorInfo[][] getSelected() {
		// Returns the stored array itself, which may be null when no operation is in progress or
		// clearState has run.
		return selected;
	}

	/**
	 * <p>
	 * 선택한 인증기 목록을 설정하는 함수
	 * </p>
	 * 
	 * @param <descriptor> AuthenticatorInfo[][] : 선택한 Appinfo를 포함하는 배열</descriptor>
	 * @return <descriptor>void</descriptor>
	 * 
	 */
	public static void setSelected(AuthenticatorInfo[][] selected) {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
		
		UAFProcessor.selected = selected;
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
	}

	public static RegistrationRequest getRegistrationRequest() {
		return regReq;
	}

	public static void setRegistrationRequest(RegistrationRequest regReq) {
		UAFProcessor.regReq = regReq;
	}

	public static AuthenticationRequest getAuthenticationRequest() {
		return authReq;
	}

	public static void setAuthenticationRequest(AuthenticationRequest authReq) {
		UAFProcessor.authReq = authReq;
	}

	/**
	 * Logs the stored challenge at info level before returning it, and returns null after
	 * clearState.
	 */
	public static String getFinalChallenge() {
		OnePassLogger.i(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString("") + finalChallenge);
		return finalChallenge;
	}

	public static void setFinalChallenge(String finalChallenge) {
		UAFProcessor.finalChallenge = finalChallenge;
	}

	/**
	 * <p>
	 * 클래스 변수 초기화
	 * </p>
	 * 
	 * @return <descriptor>void</descriptor>
	 * 
	 */
	public static void clearState() {
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));

		// All four shared fields are cleared together, so getters return null until the next
		// startRegistration or startAuthentication.
		regReq = null;
		authReq = null;
		finalChallenge = null;
		selected = null;
		
		OnePassLogger.d(CLASS_NAME, OPAuthentication.decodeXor(""),
				OnePassException.decodeString(""));
	}

}
