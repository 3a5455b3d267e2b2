/*
 * Holds what is known about one ASM: the authenticators it reported, one registration array per
 * authenticator, the authenticators picked for use, and the intent it was reached through.
 * Registrations are matched to authenticators by position, so reginfolist slot i belongs to
 * authinfolist entry i. addAuthenticators fills the first list, and resizeRegistrations must then
 * run before setRegistration or isRegistered can index the second. reset empties all of this state
 * so the object can be filled again.
 */
package com.priretec.fido.client.asm.process;

import android.content.Intent;

import com.priretec.fido.client.asm.protocol.AppRegistration;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.DiscoveryController;

import java.util.Iterator;
import java.util.Vector;

public class ASM  {

	private static final String CLASS_NAME = "";
	/**
	 * Authenticators in the order they were added; their positions are the indexes used into
	 * reginfolist.
	 */
	private Vector<AuthenticatorInfo> authinfolist;
	/**
	 * Filled by addSelectedAuthenticator and emptied by reset.
	 */
	private Vector<AuthenticatorInfo> selectedlist;
	/**
	 * Parallel to authinfolist: entry i holds the registrations of authenticator i, or null when
	 * none are set.
	 */
	private Vector<AppRegistration[]> reginfolist;
	private Intent asmIntent;
	
	public ASM() {
		this.authinfolist = new Vector<AuthenticatorInfo>();
		this.selectedlist = new Vector<AuthenticatorInfo>();
		this.reginfolist = new Vector<AppRegistration[]>();
	}
	
	/**
	 * Returns true when some authenticator with exactly this AAID has a non-empty registration
	 * array; unlike the other lookups this uses equals, not a substring match. Every index of
	 * authinfolist must exist in reginfolist, which resizeRegistrations ensures, or get throws.
	 */
	public boolean isRegistered(String aaid) {
		
		String strLog = OnePassException.decodeString("");
		OnePassLogger.d(CLASS_NAME, strLog, DiscoveryController.decode(""));

		boolean rtn = false;
		
		strLog = new StringBuilder().insert(0, DiscoveryController.decode("")).append(aaid).toString();
		OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), strLog);

		// The loop does not stop at a match, so with duplicate AAIDs any one registered copy makes
		// the result true.
		for(int i=0;i<this.authinfolist.size();i++) {
			if(this.authinfolist.get(i).getAaid().equals(aaid)) {
				if(this.reginfolist.get(i) != null && this.reginfolist.get(i).length > 0) {
					rtn = true;
				}
			}
		}

		OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));
		
		return rtn;
		
	}
	
	public boolean containsAuthenticator(String aaid) {	
		
		OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));
		OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), new StringBuilder().insert(0, DiscoveryController.decode("")).append(aaid).toString());
		
	    final Iterator<AuthenticatorInfo> itor = this.authinfolist.iterator();
	    while(itor.hasNext()) {
	    	AuthenticatorInfo info = itor.next();
	    	// substring match on the authenticator's AAID
	    	if(info.getAaid().indexOf(aaid) != -1) {
	    		OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));	    		
	    		return true;
	    	}
	    }
	    OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));	    	    
	    
	    OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));
	    
	    return false;
	}
	
	/**
	 * Returns the authenticator index of the matching entry, or -1 boxed into a Short when nothing
	 * matches. For example, with AAIDs "A#1" and "B#1" and a query of "#1", both match and the
	 * second entry's index is returned.
	 */
	public Short getAuthenticatorId(String aaid) {
		
		OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));
		final String msg = OnePassException.decodeString("");
		OnePassLogger.i(CLASS_NAME, msg, new StringBuilder().insert(0, DiscoveryController.decode("")).append(aaid).toString());

		Short authenticatorIndex = -1;
		
		// the last matching authenticator wins
		for(int i = 0; i < this.authinfolist.size();i++) {
			String target = this.authinfolist.get(i).getAaid();
			if(target.indexOf(aaid) != -1) {
				authenticatorIndex = this.authinfolist.get(i).getAuthenticatorIndex();
			}
		}
		
		OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));
		
		return authenticatorIndex;
	}
	
	public Intent getAsmIntent() {
		return this.asmIntent;
	}

	public void setAsmIntent(Intent extras) {
		String strLog = OnePassException.decodeString("");
		OnePassLogger.d(CLASS_NAME, strLog, DiscoveryController.decode(""));
		
		this.asmIntent = extras;
		
		OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));
	}

	/**
	 * Appends the non-null entries in array order, so registrations set afterwards line up with
	 * these positions; a null array makes the loop throw.
	 */
	public void addAuthenticators(AuthenticatorInfo[] authInfos) {
		
		String strLog = OnePassException.decodeString("");
		OnePassLogger.d(CLASS_NAME, strLog, DiscoveryController.decode(""));

		for (AuthenticatorInfo info : authInfos) {
			if (info != null) {
				this.authinfolist.add(info);
			}
		}
		
		OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));
	}

	/**
	 * Returns the field itself, not a copy, so callers that change entries, as ASMManager does
	 * with setAaid, change this ASM's state.
	 */
	public Vector<AuthenticatorInfo> getAuthenticatorList() {
		return this.authinfolist;
	}
	
	public Vector<AppRegistration[]> getRegistrations() {
		return this.reginfolist;
	}
	
	/**
	 * Vector.setSize pads with null or truncates, so after this call reginfolist has one slot per
	 * authenticator and new slots read as unregistered.
	 */
	public void resizeRegistrations() {
		
		String strLog = OnePassException.decodeString("");
		OnePassLogger.d(CLASS_NAME, strLog, DiscoveryController.decode(""));
		
		this.reginfolist.setSize(this.authinfolist.size());

		OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));

	}
	
	public AppRegistration[] getRegistration(int index) {
		return this.reginfolist.get(index);
	}


	/**
	 * Vector.set throws if index is not below the current size, so resizeRegistrations has to run
	 * after the authenticators are added.
	 */
	public void setRegistration(int index, AppRegistration[] reg) {
		
		String strLog = OnePassException.decodeString("");
		OnePassLogger.d(CLASS_NAME, strLog, DiscoveryController.decode(""));
		
		strLog = new StringBuilder().insert(0, DiscoveryController.decode("")).append(index).toString();
		OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), strLog);
		
		this.reginfolist.set(index, reg);

		OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));
		
	}

	public void addSelectedAuthenticator(AuthenticatorInfo info) {
		
		String strLog = OnePassException.decodeString("");
		OnePassLogger.d(CLASS_NAME, strLog, DiscoveryController.decode(""));
		
		this.selectedlist.add(info);
		
		OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));
		
	}
	
	/**
	 * Clears every list and the intent; the object itself stays usable and can be filled again.
	 */
	public void reset() {
		
		String strLog = OnePassException.decodeString("");
		OnePassLogger.d(CLASS_NAME, strLog, DiscoveryController.decode(""));
		
		this.asmIntent=null;
		this.authinfolist.clear();
		this.selectedlist.clear();
		this.reginfolist.clear();
		
		OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), DiscoveryController.decode(""));
		
	}
	
	
}
