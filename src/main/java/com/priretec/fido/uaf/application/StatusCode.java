package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.protocol.ServerData;
import com.priretec.fido.uaf.util.ETRICertificate;

/**
 * 클라이언트에 전송하는 상태코드를 관리하는  객체
 */
public class StatusCode {

	/**
	 * 처리 성공
	 */
    public static final int    OK        =   0;
    
    /**
     * 모든 처리 성공
     */
    public static final int    SUCCESS   =   1200;
    
    public static final int E1202 = 1202;
    
    /**
	 * 특정 operation에 대한 문맥에 Authenticator가 존재하지 않는다.
	 */
    public static final int E1400 = 1400;
    
    /**
     * UAFRequest에 특정 문맥 항목이 존재하지 않는다.
     */
    public static final int E1401 = 1401;
    
    /**
     * 유저가 권한이 없다.
     */
    public static final int E1403 = 1403;
    
    /**
     * UAFRequest 데이터가 유효하지 않다.
     */
    public static final int E1404 = 1404;
    
    /**
     * 유저가 요청한 타임이 초과되었다.
     */
    public static final int E1408 = 1408;
    
    /**
     *  UAFRequest가 클라이언트에 의해 알려지지 않은 응답 type을 요청한다.
     */
    public static final int E1480 = 1480;
    
    /**
     *  UAFRequest의 major/minor 버전 쌍이 유일하게 유효한 버전을 표시하지 않는다.
     */
    public static final int E1481 = 1481;
    
    /**
     * 알려지지 않은 에러
     */
    public static final int E1490 = 1490;
    
    /**
     * 서버에서 요청을 처리하는데 실패
     */
    public static final int E1491 = 1491;
    
    /**
     * 내부 클라이언트 장애
     */
    public static final int E1492 = 1492;
    
    /**
     * 요청된 데이터가 정의된 JSON형식이 아님.
     */
    public static final int E1493 = 1493;
    
    /**
     * 요청된 authenticator에서 쿼리 에러를 수신
     */
    public static final int E1494 = 1494;
    
    /**
     * 요청된 authenticator가 등록되어있지 않은 채로 있다.
     */
    public static final int E1495 = 1495;
    
    /**
     * 명령을 실행하기 위한 사용자 동작이 없다.
     */
    public static final int E1496 = 1496;
    
    /**
     * User Operation을 동적으로 Request 어쏘러티케이션하거나 기타 remote control 채널로 클라이언트에 의해 거절되었다. 
     */
    public static final int E1497 = 1497;
    
    /**
     * Operation이 authenticator에 의해 시간초과
     */
    public static final int E1498 = 1498;
    
    /**
     *  authenticator가 서버에 의해 거부되었다.
     */
    public static final int E1500 = 1500;

    
    /**
	 * 상태코드 메시지. 해당 StatusCode값이 전달되면 그에 해당하는 메시지를 전달.
	 * @param statusCode
	 */     
	public static String getStatusMessage(int statusCode) {

		String msg = "";
		
		switch (statusCode) {
        case E1202:   
        	msg = ServerData.decodeString("");
        	break;
        	
        case E1400:
        	msg = ETRICertificate.unscrambleText("");
        	break;
        case E1401:
        	msg = ServerData.decodeString("");
        	break;
        case E1403:   
        	msg = ETRICertificate.unscrambleText("");
        	break;
        case E1404:
        	msg = ServerData.decodeString("");
        	break;
        case E1408:  
        	msg = ETRICertificate.unscrambleText("");
        	break;
        case E1480:
        	msg = ServerData.decodeString("");
        	break;
        case E1481:
        	msg = ETRICertificate.unscrambleText("");
        	break;

        case SUCCESS:   
        	msg = ETRICertificate.unscrambleText("");
        	break;        	
        case OK:
        	msg = ETRICertificate.unscrambleText("");
        	break;
        	
        case E1490:
        	msg = ETRICertificate.unscrambleText("");
        	break;
        case E1491:
        	msg = ServerData.decodeString("");
        	break;
        case E1492:   
        	msg = ETRICertificate.unscrambleText("");
        	break;
        case E1493:
        	msg = ServerData.decodeString("");
        	break;
        case E1494:   
        	msg = ETRICertificate.unscrambleText("");
        	break;
        case E1495:
        	msg = ServerData.decodeString("");
        	break;
        case E1496:   
        	msg = ETRICertificate.unscrambleText("");
        	break;
        case E1497:
        	msg = ServerData.decodeString("");
        	break;
        case E1498:   
        	msg = ETRICertificate.unscrambleText("");
        	break;
        case E1500:
        	msg = ServerData.decodeString("");
        	break;
        default:      
        	msg = ETRICertificate.unscrambleText("");
        	break;
		}		
		
		return msg;
	}
}
