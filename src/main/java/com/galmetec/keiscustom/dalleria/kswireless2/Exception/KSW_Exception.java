package com.galmetec.keiscustom.dalleria.kswireless2.Exception;

/**
 * <p> 여러 예외 상황을 나타내는 예외 클래스.</p>
 * <p> 오류 코드는 문자열 메시지로 담긴다.</p>
 */

public class KSW_Exception extends Exception
{
	private static final long serialVersionUID = -4944027751202192586L;
	public KSW_Exception()
	{
	}

	public KSW_Exception(String message)
	{
		super(message);
	}


	public KSW_Exception(int errorCode)
	{
		super(Integer.toString(errorCode));
	}
}
