/*
 * Builds fault reports: a Builder collects module, fault type, function and error ids, and the
 * private constructor packs them into one integer code and writes a message from app metadata plus
 * optional caller text. build needs module, fault type and function id set first.
 */
package com.telsarix.enginesdk;

public class AHLOHAReport {
	
	/**
	 * Flags ORed with the module id into the top byte; CRASH is never assigned, so it stays zero.
	 */
	static final class FAULT_TYPE {
		static int ERROR = 1<<4;
		static int EXCEPTION = 1<<5;
		static int CRASH;
	}
	
	static final int CRASH_CODE = 1 << 15;
	private final int moduleID;
	private final int faultType;
	private final int funcID;
	private final int errID;	

	private int errCode;	
	private final String errMsg;
	
	private static final int INT_INIT_VALUE = -17;
	private static final String TAG = "";
	private static final int MAX_PACKAGE_NAME = 20;
	
	public int getErrCode() {
		return errCode;
	}

	public int getErrID() {
		return errID;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public int getFaultType() {
		return faultType;
	}

	public int getFuncID() {
		return funcID;
	}

	public int getModuleID() {
		return moduleID;
	}
	
	/**
	 * Leaves all fields zero or null and reads no metadata.
	 */
	AHLOHAReport() {
		moduleID = 0;
		faultType = 0;
		funcID = 0;
		errID = 0;	
		errMsg = null;
	}

	private AHLOHAReport(Builder builder) {
		moduleID = builder.moduleID;
		faultType = builder.faultType;
		funcID = builder.funcID;
		// Example: fault type 32, module 3, function 5, error id 7 pack to 0x23050007; an errID
		// never set stays -17 and masks to 0xFFEF.
		errID = builder.errID;
 
		// module/fault type in the top byte, function id in the next byte, error id in the low 16 bits
		errCode = ((faultType | moduleID) &0xFF) << 24 | ((funcID & 0xFF) << 16) | (errID &0xFFFF);
		
		int versionCode = MetadataManager.getInt(MetadataManager.ID.METADATA_ID_APP_VERSION_CODE);
		String deviceModel = MetadataManager.getString(MetadataManager.ID.METADATA_ID_DEVICE_NAME);
		
		String appPackageName = MetadataManager.getString(MetadataManager.ID.METADATA_ID_APP_PACKAGE_NAME); 
		// Keeps only the last 20 characters of a longer package name, so a 25-character name loses
		// its first 5.
		if (appPackageName != null) {
			int appPackageNameLength = appPackageName.length();
			if (appPackageNameLength > MAX_PACKAGE_NAME) {
				appPackageName = appPackageName.substring(appPackageNameLength - MAX_PACKAGE_NAME);
			}
		}
		
		// The message has the form package;version;device, with ;text added only when the builder
		// was given one.
		StringBuilder errMsgBuilder = new StringBuilder();
		errMsgBuilder.append(appPackageName).append(";").append(versionCode).append(";").append(deviceModel);
		
		if (builder.errMsg != null) {
			errMsgBuilder.append(";").append(builder.errMsg);
		}
		
		errMsg = errMsgBuilder.toString();	
	}

	public static class Builder {
		/**
		 * Negative sentinel, which the checked setters can never store; build uses it to spot
		 * unset ids, but not for errID.
		 */
		private int moduleID = INT_INIT_VALUE;
		private int faultType = INT_INIT_VALUE;
		private int funcID = INT_INIT_VALUE;
		private int errID = INT_INIT_VALUE;	
		private String errMsg = null;
		
		public AHLOHAReport build() {
			if (moduleID == INT_INIT_VALUE) {
				throw new IllegalStateException("module id not setted");
			}
			if (faultType == INT_INIT_VALUE) {
				throw new IllegalStateException("fault type not setted");
			}
			if (funcID == INT_INIT_VALUE) {
				throw new IllegalStateException("func id not setted");
			}
			return new AHLOHAReport(this);
		}

		Builder setErrID(int errID) {
			this.errID = errID;
			return this;
		}

		Builder setErrMsg(String errMsg) {
			this.errMsg = errMsg;
			return this;
		}

		Builder setFaultType(int faultType) {
			if(faultType < 0) {
				throw new IllegalArgumentException("fault type cannot be negative");
			}
			this.faultType = faultType;
			return this;
		}

		Builder setFuncID(int funcID) {
			if(funcID < 0) {
				throw new IllegalArgumentException("function ID cannot be negative");
			}
			this.funcID = funcID;
			return this;
		}
		
		Builder setModuleID(int moduleID) {
			if(moduleID < 0) {
				throw new IllegalArgumentException("module ID cannot be negative");
			}
			this.moduleID = moduleID;
			return this;
		}
	}
}
