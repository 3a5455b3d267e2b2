/*
 * Validates one value against field rules and throws InvalidException carrying a numeric code and
 * the stored name when a rule fails. Callers construct it with a name, set the value with setObj,
 * then call the checks they need. Most checks act only when the value is a String (or, for
 * checkNotEmpty, a Short) and pass silently for any other type, null included.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.exception.InvalidException;

public class ObjectCheck {
	private String className;

	public ObjectCheck(String classname) {
		this.className = classname;
	}

	private Object obj;

	public String getClassName() {
		return className;
	}

	public void checkNotNull() throws InvalidException {
		if (obj == null) {
			// Code -10 means the value is absent.
			throw new InvalidException(-10, className);
		}
	}

	public void checkNotEmpty() throws InvalidException {
		if (obj instanceof String) {
			String str = (String) obj;

			// Code -8 covers both an empty String and a Short equal to zero; other types are not
			// checked.
			if (str.isEmpty()) {
				throw new InvalidException(-8, className);
			}
		}else if( obj instanceof Short){
			Short sh = (Short) obj;

			if(sh == 0){
				throw new InvalidException(-8, className);
			}
		}
	}
	
	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
	
	public void checkMaxLength(int maxLength) throws InvalidException {
		String str;
		if (obj instanceof String) {
			str = (String) obj;
			// Length is counted in bytes of the platform default charset, not in characters, so a
			// non-ASCII character can count as several bytes. The max and min checks share code
			// -11.
			if (str.getBytes().length > maxLength) {
				throw new InvalidException(-11, className);
			}
		}
	}
	
	public void checkMinLength(int minLength) throws InvalidException {
		String str;
		if (obj instanceof String) {
			str = (String) obj;
			if (str.getBytes().length < minLength) {
				throw new InvalidException(-11, className);
			}
		}
	}
	
	public void checkSplitFormat(String checkString) throws InvalidException {
		// Checks the argument, not the stored value: the text is split on a decoded separator used
		// as a regex and must give exactly two parts of 4 bytes each, so a 3-byte first part fails
		// with -12.
		String[] str = checkString.split(DiscoveryData.decodeXor(""));
		if( str == null || str.length !=2 ){
			throw new InvalidException(-12, className);
		}
		else if(str.length == 2){
			if(str[0].getBytes().length != 4){
				throw new InvalidException(-12, className);
			}
			else if(str[1].getBytes().length != 4 ){
				throw new InvalidException(-12, className);
			}
		}
	}
	
	public void checkHttps() throws InvalidException {
		String str;
		if (obj instanceof String) {
			str = (String) obj;
			if (!str.startsWith("https")){
				throw new InvalidException(-12, className);
			}
		}
	}
	
	public void checkEquals(String compareString) throws InvalidException {
		if (obj instanceof String) {
			// Equality is exact and case sensitive; a null compareString never matches a String
			// value, so that case throws -12.
			if (!obj.equals(compareString)) {
				throw new InvalidException(-12, className);
			}
		}
	}
}
