package com.galmetec.keiscustom.dalleria.kswireless2.Exception;

/**
 * 네트워크 관련 예외 클래스.
 * <p>오류 코드는 문자열 메시지로 담긴다.</p>
 */

public class KSW_NetException extends Exception 
{
	private static final long serialVersionUID = -2586004443088358323L;
	public KSW_NetException()
	{
	}

	public KSW_NetException(String message)
	{
		super(message);
	}
	
	
	public KSW_NetException(int errorCode)
	{
		super(Integer.toString(errorCode));
	}
}
