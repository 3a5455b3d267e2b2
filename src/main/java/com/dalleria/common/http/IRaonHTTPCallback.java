package com.dalleria.common.http;

/**
 * RaonHttpRequest 의 결과를 받는 Callback.
 */
public interface IRaonHTTPCallback {

	/**
	 * 요청 실패 (연결 오류, HTTP 오류 코드)
	 *
	 * @param errorCode
	 *            HTTP 응답 코드 또는 SDK 오류 코드
	 * @param errorMessage
	 *            오류 메시지
	 */
	void onError(int errorCode, String errorMessage);

	/**
	 * 요청 성공
	 *
	 * @param response
	 *            응답 Body (비어 있으면 빈 문자열)
	 * @param channelBindings
	 *            HTTPS 서버 인증서의 채널 바인딩(JSON), HTTP 이면 null
	 * @param token
	 *            응답 헤더의 토큰
	 */
	void onSuccess(String response, String channelBindings, String token);
}
