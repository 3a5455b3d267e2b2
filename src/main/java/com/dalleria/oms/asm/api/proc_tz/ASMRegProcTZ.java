package com.dalleria.oms.asm.api.proc_tz;

import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.command.RegisterRequest;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.auth.data.AuthDbHelper;

/**
 * 인증장치 등록 API Processor의 TZ 단계 분기 클래스 <br><br><b>
 * {@link ASMRegProc ASMRegProc 클래스} 상속<br>
 * 역할 : ASM (Authenticator Specific Module, 인증장치 분류 모듈)에 의한 인증장치 등록 처리 로직 분기 클래스<br></b>
 */
public class ASMRegProcTZ extends ASMRegProc {
	/**
	 * 인증장치 등록 API Processor 생성자
	 * @param asmProcessorActivity : ASM Processor 요청 사용 엑티비티 전달
	 * @param tags : Json String 요청 데이터
	 * @param asmDbHelper : 인증장치 데이터 DB Open Helper Class 주입
	 * @param authDbHelper : 트랜잭션 데이터 DB Open Helper Class 주입
	 */
	public ASMRegProcTZ(ASMProcessorActivity asmProcessorActivity, String tags, AsmDbHelper asmDbHelper, AuthDbHelper authDbHelper) {
		super(asmProcessorActivity, tags, asmDbHelper, authDbHelper);
	}
	
	/**
	 * 인증장치 등록 API Processor Message 처리 메소드 <br>
	 * Message 값이 0이면 현재 단계를 이어서 처리함<br>
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			msg.what = mCurrentStage;
		}
		switch (msg.what) {
		case 1 : {
			mCurrentStage = 1;
			
			mASMRequest = createRegisterRequest();
			if(mASMRequest == null) {
				mASMResponseCode = 1;
				sendEmptyMessage(10);
				break;
			}
			short index = ((RegisterRequest) mASMRequest).getAuthenticatorIndex();
			
			mSelectedAuthenticator = mASMDbHelper.getItemById(index);
			if(mSelectedAuthenticator == null) {
				mASMResponseCode = 1;
				sendEmptyMessage(10);
				break;
			}
			sendEmptyMessage(2);
			break;
		}
		case 2 : {
			mCurrentStage = 2;
			break;
		}
		case 3 : {
			mCurrentStage = 3;
			break;
		}
		case 4 : {
			mCurrentStage = 4;
			break;
		}
		case 5 : {
			mCurrentStage = 5;
			
			break;
		}
		}
	}
}
