/*
 * Records, in the shared array ST.n, the names of four classes and of chosen fields in each, so
 * they can later be looked up by fixed index. Each field's name is found by building an instance
 * with distinct marker values, reading every declared field by reflection and matching the value
 * it holds. ST.n must exist before set() runs, and because an index cannot be written twice, a
 * second call on the same array fails.
 */
package com.telsarix.enginesdk.rc;

import com.telsarix.enginesdk.DummyContext;
import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.ST;

import java.lang.reflect.Field;
import java.util.HashMap;

public class RCSymTable {
	public static void set() throws InstantiationException {
		setName(41, RootCheckElement.class.getName());
		
		HashMap<String, String> arg = new HashMap<String, String>();
		// Field.get boxes an int field as an Integer, so the equals checks below compare values,
		// while context and checkPropertyMap are compared by identity; the first branch that
		// matches wins and fields matching nothing are skipped.
		RootCheckElement rc = new RootCheckElement(new DummyContext(), 100, 101, 102, arg);
		try {
			Field[] fields = RootCheckElement.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				
				Object o = field.get(rc);
				if(o == rc.context) {
					setName(42, field.getName());
				} else if(Integer.valueOf(rc.options).equals(o)) {
					setName(43, field.getName());
				} else if(Integer.valueOf(rc.interval).equals(o)) {
					setName(44, field.getName());
				} else if(Integer.valueOf(rc.checkScopes).equals(o)) {
					setName(45, field.getName());
				} else if(rc.checkPropertyMap == o) {
					setName(141, field.getName());
				}
			}
		} catch(Throwable e) {
			throw new InstantiationException("Cannot get symbol of RootCheckElement," + e.toString());
		}

		setName(46, RootCheckInfo.class.getName());
		RootCheckInfo ci = new RootCheckInfo();
		ci.ruleID = 100;
		// Each marker picks out one field: the field holding 100 equals Integer.valueOf(ci.ruleID)
		// and is stored at index 47, 101 goes to 49, 102 to 133, and the random string is matched
		// by identity at 48.
		ci.description = SDKUtils.randomString(10);
		ci.detectedType = 101;
		ci.reason = 102;
		try {
			Field[] fields = RootCheckInfo.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Object o = field.get(ci);
				if(Integer.valueOf(ci.ruleID).equals(o)) {
					setName(47, field.getName());
				} else if(o == ci.description) {
					setName(48, field.getName());
				} else if(Integer.valueOf(ci.detectedType).equals(o)) {
					setName(49, field.getName());
				} else if(Integer.valueOf(ci.reason).equals(o)) {
					setName(133, field.getName());
				}
			}
		} catch(Throwable e) {
			throw new InstantiationException("Cannot get symbol of RootCheckInfo, " + e.toString());
		}

		setName(50, AppCheck.class.getName());
		AppCheck ac = new AppCheck();
		ac.result = 100;
		ac.description = SDKUtils.randomString(10);
		try {
			Field[] fields = AppCheck.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Object o = field.get(ac);
				if(Integer.valueOf(ac.result).equals(o)) {
					setName(51, field.getName());
				} else if(o == ac.description) {
					setName(52, field.getName());
				}
			}
		} catch(Throwable e) {
			throw new InstantiationException("Cannot get symbol of AppCheck, " + e.toString());
		}

		setName(103, TamperDetectionElement.class.getName());
		TamperDetectionElement td = new TamperDetectionElement();
		// The context is set explicitly so the identity check below has a non-null object to find.
		td.context = new DummyContext();
		try {
			Field[] fields = TamperDetectionElement.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Object o = field.get(td);
				if(o == td.context) {
					setName(104, field.getName());
				}
			}
		} catch(Throwable e) {
			throw new InstantiationException("Cannot get symbol of TamperDetectionElement, " + e.toString());
		}
	}

	/**
	 * Registers a symbol name at the given index of ST.n; each index may be set only once.
	 */
	private static void setName(int id, String name) {
		// An id outside the array's bounds throws ArrayIndexOutOfBoundsException rather than
		// either exception below.
		if(ST.n == null) {
			throw new IllegalStateException("ST.n was not created ");
		} else if(ST.n[id] != null) {
			throw new IllegalArgumentException("Symbol Index ["+id+"] " + name + "is already used." );
		}
		ST.n[id] = name;
	}
}
