package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.fido.uaf.protocol.AuthCriteria;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * SDK로 부터 UAF 요청을 받기 위한 객체 
 */
public class GetUAFRequest {

	/**
	 * 유일한 UAF operation ("Reg" 또는 "Auth")
	 */		
    private String op;
    
    /**
     * 클라이언트가 권장될 수 있는 경우의 정의되지 않은 클라이언트에 의해 유지되는 이전 요청 데이터
     */
    private String previousRequest;
    
    /**
     * 유저계정, RPid, 최종사용자에 속하는 device Id 를 가리키는 정의되지 않은 클라이언트에 의해 유지되는 문맥 데이터. 
     * 이 정보는 사용자의 device에서 정책 또는 구성정보를 결정하기 위해  클라이언트에 의해 truobleshooting할 때 사용된다.
     */
    private String context;    

  
    
    public String getPreviousRequest() {
        return previousRequest;
    }


    public String getContext() {
        return context;
    }


    public String getOp() {
        return op;
    }


    public void setContext(String context) {
		this.context = context;
	}




	public void setPreviousRequest(String previousRequest) {
		this.previousRequest = previousRequest;
	}


	public void setOp(String op) {
		this.op = op;
	}


	public String toJSON() {
        return GJson.gson.toJson(this);
    }
    
    

	public static GetUAFRequest fromJSON(String json) throws Exception {
        
		GetUAFRequest data;

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        
        try {
        	data = gson.fromJson(json, GetUAFRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(AuthCriteria.unmask(""));
		}
        
        return data;
    }
	
	@Override
	public String toString() {
		return new StringBuilder(AuthCriteria.unmask("")).append(op).append(DisplayPNGCharacteristicsDescriptor.decodeString("")).append(previousRequest).append(AuthCriteria.unmask("")).append(context).append(DisplayPNGCharacteristicsDescriptor.decodeString("")).toString();
	}

}
