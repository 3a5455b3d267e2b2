/*
 * Keeps a static, process-wide list of ASM objects plus the counters and request codes used to
 * work with them. initialize or initializeFromActivity must run first, since asmlist stays null
 * until then; registerAsm then places each ASM at the position its request code encodes. The
 * lookup methods walk the ASMs in list order and, for each ASM, pair authenticator i with
 * registration array i, copying a matching registration's AAID onto the stored AuthenticatorInfo
 * before returning it. reset zeroes the counters and empties each ASM but leaves the ASM objects
 * in the list.
 */
package com.priretec.fido.client.asm.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.priretec.fido.client.asm.protocol.AppRegistration;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.rgbPalletteEntry;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.dalleria.common.logger.OnePassLogger;

import java.util.Iterator;
import java.util.Vector;

public class ASMManager {

	private static final String CLASS_NAME = "ASMManager";
	/**
	 * Null until one of the initialize methods runs; every method that iterates it, apart from
	 * reset, assumes it exists.
	 */
	private static Vector<ASM> asmlist;

	public static int availableASMCount;
	public static int availableAppRegisterCount;
	static int authenticatorCount;
	static int currentASMCount;
	static int currentAppRegisterCount;
	
	/**
	 * Request codes for the operations; ASMGetInfoReqCode also serves as the base that registerAsm
	 * subtracts to get a list position.
	 */
	public static final int ASMRegisterReqCode = 0x00004000;
	public static final int ASMDeRegisterReqCode = 0x00001000;
	public static final int ASMGetRegistrationReqCode = 0x00008000;
	public static final int ASMAuthenticateReqCode = 0x00002000;
	public static final int ASMOpenSettingReqCode = 0x00001010;
	public static final int ASMListActivityReqCode = 0x00000808;
	public static final int ASMGetInfoReqCode = 0x08000000;

	/**
	 * A limit counts as reached when the current count is at or above the available count, so
	 * after reset, with both zero, this returns true; with 3 available and 3 current it also
	 * returns true.
	 */
	public static boolean isAppRegisterLimitReached() {
		if (ASMManager.currentAppRegisterCount >= availableAppRegisterCount) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isAsmListEmpty() {
		if (asmlist.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same at-or-above rule as the app registration limit, applied to the ASM counts.
	 */
	public static boolean isAsmLimitReached() {
		if (ASMManager.currentASMCount >= availableASMCount) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Collects authenticators that hold a registration for appId and returns an array, empty when
	 * nothing matches. Each match overwrites the authenticator's AAID with the registration's, and
	 * that change stays in the ASM's own list. If two registrations of one authenticator match,
	 * the same object is added twice and keeps the AAID of the later one.
	 */
	public static AuthenticatorInfo[] getAuthenticatorsForApp(String appId) {
		
		final String __methodName__ = rgbPalletteEntry.unscramble("");
		OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
		
		Vector<AuthenticatorInfo> vector = new Vector<AuthenticatorInfo>();
		
		for (ASM asm : asmlist) {
			if(asm!=null){
				Vector<AuthenticatorInfo> authinfolist = asm.getAuthenticatorList();
				for(int i=0;i<authinfolist.size();i++) {
					if(asm.getRegistration(i)!=null) {
						AppRegistration[] regs = asm.getRegistration(i);
						for(AppRegistration reg:regs) {
							if(reg.getAppID().equals(appId)) {
								authinfolist.get(i).setAaid(reg.getAaid());
								vector.add(authinfolist.get(i));
							}
						}
					}
				}
			}
		}
			
		OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
		
		return (AuthenticatorInfo[]) vector.toArray(new AuthenticatorInfo[vector.size()]);
	}
	
	public static Vector<ASM> getAsmList() {
		return ASMManager.asmlist;
	}

	/**
	 * Creates the list only when absent, so calling again keeps ASMs already registered, then
	 * passes the context on to ASMRequester.
	 */
	public static void initialize(Context activity_or_service) throws UAFException {
		String strLog = rgbPalletteEntry.unscramble("");
		OnePassLogger.d(CLASS_NAME, strLog, rgbPalletteEntry.unscramble(""));
		if (asmlist== null)
			ASMManager.asmlist = new Vector<ASM>();
		ASMRequester.initialize(activity_or_service);
		OnePassLogger.d(CLASS_NAME, strLog, rgbPalletteEntry.unscramble(""));
	}

	public static void initializeFromActivity(Activity activity_or_service) {
		
		String strLog = rgbPalletteEntry.unscramble("");
		OnePassLogger.d(CLASS_NAME, strLog, rgbPalletteEntry.unscramble(""));
		
		if (asmlist== null)
			ASMManager.asmlist = new Vector<ASM>();
		ASMRequester.initializeFromActivity(activity_or_service);
		
		strLog = rgbPalletteEntry.unscramble("");
		OnePassLogger.d(CLASS_NAME, strLog, rgbPalletteEntry.unscramble(""));
		
	}

	/**
	 * Vector.add at an index needs 0 <= index <= size and shifts later ASMs up by one; for
	 * example, requestCode ASMGetInfoReqCode + 2 needs at least two ASMs already in the list.
	 */
	public static void registerAsm(int requestCode, Intent extras) {
		
		final String __methodName__ = rgbPalletteEntry.unscramble("");
		OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
		
		OnePassLogger.i(CLASS_NAME, __methodName__, new StringBuilder().insert(0, rgbPalletteEntry.unscramble("")).append(requestCode).toString());
		
		ASM asm = new ASM();
		asm.setAsmIntent(extras);
		// the request code carries the ASM's list position as an offset from ASMGetInfoReqCode
		asmlist.add(requestCode- ASMManager.ASMGetInfoReqCode, asm);
		
		OnePassLogger.d(CLASS_NAME, rgbPalletteEntry.unscramble(""), rgbPalletteEntry.unscramble(""));
	}

	/**
	 * Returns the first ASM, in list order, with an authenticator whose AAID contains asmName, or
	 * null.
	 */
	public static ASM findAsmByName(String asmName) {
		
		final String __methodName__ = rgbPalletteEntry.unscramble("");
		OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
		
		final Iterator<ASM> itor = asmlist.iterator();
		while (itor.hasNext()) {
			ASM asm = (ASM) itor.next();
			if(asm.containsAuthenticator(asmName)) {
				OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
				return asm;
			}
		}
		
		OnePassLogger.i(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));

		OnePassLogger.d(CLASS_NAME, rgbPalletteEntry.unscramble(""), rgbPalletteEntry.unscramble(""));
		
		return null;
		
	}

	/**
	 * Same substring search keyed on authInfo's AAID; since getAuthenticatorsForApp and
	 * getRegisteredAuthenticators rewrite stored AAIDs, the result depends on whether those ran
	 * first.
	 */
	public static ASM findAsmForAuthenticator(AuthenticatorInfo authInfo) {
		
		final String __methodName__ = rgbPalletteEntry.unscramble("");
		OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
		
		for (ASM asm : asmlist) {
			if(asm.containsAuthenticator(authInfo.getAaid())) {
				return asm;
			}
		}
		
		OnePassLogger.i(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));

		OnePassLogger.d(CLASS_NAME, rgbPalletteEntry.unscramble(""), rgbPalletteEntry.unscramble(""));
		
		return null;
		
	}

	/**
	 * Flattens all authenticators in ASM order after sizing the array with a first pass; with ASMs
	 * holding 2 and 3 authenticators the result has 5 entries, the first ASM's at 0 and 1.
	 */
	public static AuthenticatorInfo[] getAllAuthenticators() {
		
		final String __methodName__ = rgbPalletteEntry.unscramble("");
		OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
		
		int index=0;
		int size=0;
		for (ASM asm : asmlist) {
			size+=asm.getAuthenticatorList().size();
		}
		AuthenticatorInfo[] authinfolist = new AuthenticatorInfo[size];
		for (ASM asm : asmlist) {
			Iterator<AuthenticatorInfo> itor = asm.getAuthenticatorList().iterator();
			while (itor.hasNext()) {
				authinfolist[index] = itor.next();
				index++;
			}
		}
		
		OnePassLogger.d(CLASS_NAME, rgbPalletteEntry.unscramble(""), rgbPalletteEntry.unscramble(""));
		
		return authinfolist;
	}

	/**
	 * Returns null rather than an empty array when nothing matches, unlike
	 * getAuthenticatorsForApp.
	 */
	public static AuthenticatorInfo[] getRegisteredAuthenticators(String appId) {
		
		final String __methodName__ = rgbPalletteEntry.unscramble("");
		OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
		OnePassLogger.i(CLASS_NAME, __methodName__, new StringBuilder().insert(0, rgbPalletteEntry.unscramble("")).append(appId).toString());
		
		// first pass counts the matches, second pass fills the array
		int size=0;
		for (ASM asm : asmlist) {
			if(asm!=null){
				Vector<AuthenticatorInfo> authinfolist = asm.getAuthenticatorList();
				for(int i=0;i<authinfolist.size();i++) {
					if(asm.getRegistration(i)!=null) {
						AppRegistration[] regs = asm.getRegistration(i);
						for(AppRegistration reg:regs) {
							if(reg.getAppID().equals(appId)) {
								size++;
							}
						}
					}
				}
			}
		}
		AuthenticatorInfo[] regAuthinfolist = null;
		// The fill pass repeats the counting pass's tests, so index ends equal to size as long as
		// the lists do not change between the passes.
		if(size>0) {
			regAuthinfolist = new AuthenticatorInfo[size];
			int index=0;
			for (ASM asm : asmlist) {
				if(asm!=null){
					Vector<AuthenticatorInfo> authinfolist = asm.getAuthenticatorList();
					for(int i=0;i<authinfolist.size();i++) {
						if(asm.getRegistration(i)!=null) {
							AppRegistration[] regs = asm.getRegistration(i);
							for(AppRegistration reg:regs) {
								if(reg.getAppID().equals(appId)) {
									authinfolist.get(i).setAaid(reg.getAaid());
									regAuthinfolist[index] = authinfolist.get(i);
									index++;
								}
							}
						}
					}
				}
			}
		}
		
		OnePassLogger.d(CLASS_NAME, rgbPalletteEntry.unscramble(""), rgbPalletteEntry.unscramble(""));
		
		return regAuthinfolist;
	}

	/**
	 * Delegates to findAsmForAuthenticator, so it also returns null when no ASM matches.
	 */
	public static ASM getAsmForAuthenticator(AuthenticatorInfo authInfo) {
		
		final String __methodName__ = rgbPalletteEntry.unscramble("");
		OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
		
		ASM asm = findAsmForAuthenticator(authInfo);
		
		OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
		
		return asm;
	}

	/**
	 * Zeroes all counters and empties each ASM in place while keeping it in the list, so
	 * isAsmListEmpty stays false, then resets the requester and responder.
	 */
	public static void reset() {
		
		final String __methodName__ = rgbPalletteEntry.unscramble("");
		OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
		
		availableAppRegisterCount = 0;
		availableASMCount = 0;
		authenticatorCount=0;
		currentAppRegisterCount=0;
		currentASMCount=0;
		
		if(asmlist!=null) {
			for (ASM asm : asmlist) {
				asm.reset();
			}
		}
		ASMRequester.reset();
		ASMResponder.reset();
		
		OnePassLogger.d(CLASS_NAME, __methodName__, rgbPalletteEntry.unscramble(""));
		
		
	}

}
