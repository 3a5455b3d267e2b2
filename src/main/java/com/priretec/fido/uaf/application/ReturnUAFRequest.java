/*
 * Holds the envelope the server sends back for a UAF request: operation, encoded request, custom
 * challenge version, lifetime and status code. It is filled through setters or the static fromJSON
 * factory, and serialized by toJSON with the shared GJson.gson instance. toString joins several
 * fields into one line, with separator text produced by decoder calls.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.metadata.MetadataService;
import com.priretec.fido.uaf.util.ETRICertificate;
import com.google.gson.JsonSyntaxException;

/**
 * 서버로 부터 클라이언트로 UAFregister 되는 객체
 */
public class ReturnUAFRequest {
		    

		/**
	     * 유일한 UAF operation("Reg" 또는 "Auth")
	     */
	    private String  op;
	
	    /**
	     * json형태로 인코딩된 UAFRequest
	     */
	    private String  uafRequest;
	    
	    /**
	     * 커스텀 challenge의 버전 (code 처럼 사용되는 임의의 스트링)
	     */
	    private String  customChallengeVersion;
	    
	    
	    /**
	     * 요청에 대한 만료 타임 (밀리초단위)
	     */
	    private Long    lifetimeMillis;
	    
	    /**
	     * UAF response 상태 코드
	     */
	    private long    statusCode;
	    
	    		    
	    public String toJSON() {
	        return GJson.gson.toJson(this);
	    }
	
	
			    
	    
		/**
		 * lifetimeMillis is stored boxed, so this returns null when it was never set or absent
		 * from the JSON. The setter below takes a primitive long, which is autoboxed on
		 * assignment.
		 */
		public Long getLifetimeMillis() {
			return lifetimeMillis;
		}



		/**
		 * statusCode is primitive, so a missing key or an unset value reads as 0.
		 */
		public long getStatusCode() {
			return statusCode;
		}



		public String getOp() {
			return op;
		}



		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// customChallengeVersion is the only field left out of this text.
			sb.append(MetadataService.decodeString("")).append(statusCode).append(ETRICertificate.unscrambleText("")).append(uafRequest).append(MetadataService.decodeString(""));
			sb.append(op).append(ETRICertificate.unscrambleText("")).append(lifetimeMillis).append(MetadataService.decodeString(""));
			return sb.toString();
		}



		public String getUafRequest() {
			return uafRequest;
		}



		public void setStatusCode(long statusCode) {
			this.statusCode = statusCode;
		}



		public void setUafRequest(String uafRequest) {
			this.uafRequest = uafRequest;
		}



		public void setLifetimeMillis(long lifetimeMillis) {
			this.lifetimeMillis = lifetimeMillis;
		}



		public String getCustomChallengeVersion() {
			return customChallengeVersion;
		}



		public void setOp(String op) {
			this.op = op;
		}



		public void setCustomChallengeVersion(String customChallengeVersion) {
			this.customChallengeVersion = customChallengeVersion;
		}



		public static ReturnUAFRequest fromJSON(String json) throws Exception {
	        
	        ReturnUAFRequest data;
	        
	        try {
	        	// Gson returns null rather than throwing for null or empty input, so a null result
	        	// must be handled by the caller.
	        	data = GJson.gson.fromJson(json, ReturnUAFRequest.class);
			} catch (JsonSyntaxException e) {
				// Malformed JSON becomes a checked Exception carrying only the decoded message,
				// not the original exception.
				throw new Exception(ETRICertificate.unscrambleText(""));
			}
	        
	        return data;
	    }
}
