package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.context.AdditionalIssueInfoContext;
import com.dalleria.oms.asm.context.MultiSignDataContext;
import com.dalleria.oms.asm.context.ResponseMultiSignDataContext;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.oms_ca;
import com.samsung.android.authfw.pass.sdk.PassCertificateException;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import javax.crypto.Mac;

public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener {
	private PassService mPassService;
	private FingerprintManager mFingerPrint;
	private IrisManager mIris;
	private int mVerifyType;
	byte[] encryptedMessage;
	private SPassFingerDialog mSPassFingerDialog;
	private SPassIrisDialog mSPassIrisDialog;
	
	private byte[] MAGIC_CODE;
	private View mIrisView;

	static Mac mac;

	public static String SIGN_DATA = null;
	public static String [] SIGN_DATA_LIST = null;
	public static ResponseMultiSignDataContext[] SIGN_DATA_MULTI = null;
	public static String CERTIFICATE = null;
	private AdditionalInfoContext mAdditionalInfoContext;

	private String mResultText;

	public String AUTH_TOKEN = null;

	private String mReg;

	// 지문 인증을 위한컨텍스트 및 서비스 초기화.
	private void startPassService() {
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));

		// key pair create for authentication
		createKeyStore();
		
		if (mReg != null) {
			OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
			if (mReg.equals("reg")){
				registAuthenticator(mVerifyType);  // register authenticate
			}
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
			return;
		}
		
		if(mVerifyType == 2){
			if(OMSManager.GetViewCertficateInfoViewResID("") > 0){
				setContentView(OMSManager.GetViewCertficateInfoViewResID(""));
			}else{
				setContentView(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
			}
			
			// 등록된 인증서 정보 화면 출력....
			setCertificateInfo();
			final TextView identifyResultText = (TextView) findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
			final Button idbtn_removecert_fp = (Button) findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
			
			if( idbtn_removecert_fp != null && idbtn_removecert_fp.getVisibility() == View.VISIBLE ){
				idbtn_removecert_fp.setOnClickListener(this);
			}
			else {
				if( identifyResultText != null && identifyResultText.getVisibility() == View.VISIBLE){
					identifyResultText.setVisibility(View.INVISIBLE);
				}
				doExcute();
			}
		}else{
			if(OMSManager.GetViewCertficateInfoViewResID("finger") > 0){
				setContentView(OMSManager.GetViewCertficateInfoViewResID("finger"));
			}else{
				setContentView(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
			}
			
			// 등록된 인증서 정보 화면 출력....
			setCertificateInfo();
			final TextView identifyResultText = (TextView) findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
			final Button idbtn_removecert_fp = (Button) findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
			
			if( idbtn_removecert_fp != null && idbtn_removecert_fp.getVisibility() == View.VISIBLE){
				idbtn_removecert_fp.setOnClickListener(this);
			}
			else {
				if( identifyResultText != null && identifyResultText.getVisibility() == View.VISIBLE){
					identifyResultText.setVisibility(View.INVISIBLE);
				}
				doExcute();
			}
		}
		
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
	}	

	private void sign(){
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
		
		mResultText += RandomKeyGenerator.m("");

		AdditionalCertInfoContext certInfo = getSpecifiedCertInfo();

		if (certInfo == null) {
			OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""),
					RandomKeyGenerator.m(""));
			onSPassError(1011);
			OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
			return;
		}

		String strCertificate = certInfo.getCertificate();
		if (strCertificate == null) {
			onSPassError(1011);
			return;
		}
		SPassManagerActivitry.CERTIFICATE = strCertificate;

		if (mAdditionalInfoContext.getTransaction() != null) {
			// PKCS#7 sign of the single transaction
			OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));

			byte[] decodeTran = Base64URLHelper.decode(mAdditionalInfoContext.getTransaction());

			try {
				byte[] singData = mPassService.p7Sign(decodeTran, convertToX509Certificate(strCertificate));
				if (singData == null) {
					mResultText += oms_ca.m("");
					onSPassError(1010);
					return;
				}
				SPassManagerActivitry.SIGN_DATA = getSignatureToString(singData);
				OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(SIGN_DATA).toString());
			} catch (PassCertificateException e) {
				OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.m(""), new StringBuilder().insert(0, oms_ca.m("")).append(e.getMessage())
						.toString());
				onSPassError(1010);
				return;
			}

		} else if (mAdditionalInfoContext.getTransactionList() != null) {
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));

			SIGN_DATA_LIST = new String[mAdditionalInfoContext.getTransactionList().length];

			int idx = 0;
			for (String transaction : mAdditionalInfoContext.getTransactionList()) {

				byte[] decodeTran = Base64URLHelper.decode(transaction);

				try {
					byte[] singData = mPassService.p7Sign(decodeTran, convertToX509Certificate(strCertificate));
					if (singData == null) {
						mResultText += RandomKeyGenerator.m("");
						onSPassError(1010);
						return;
					}
					SIGN_DATA_LIST[idx] = getSignatureToString(singData);
					++idx;
				} catch (PassCertificateException e) {
					OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(e.getMessage())
							.toString());
					onSPassError(1010);
					return;
				}
			}
		} else if (mAdditionalInfoContext.getMultiSignData() != null 
				&& mAdditionalInfoContext.getMultiSignData().length > 0) {
				
			/**
			 * multiSignDataList 각각에 들어 있는 signReqId, signType, trnData를 각각 확인해야 함.
			 */
			OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
			MultiSignDataContext[] multiSignDataList = mAdditionalInfoContext.getMultiSignData();
			SIGN_DATA_MULTI = new ResponseMultiSignDataContext[multiSignDataList.length];
			ResponseMultiSignDataContext responseSignData = null;
			byte[] singData = null;
			int idx = 0;
			
			for(MultiSignDataContext multiSignData : multiSignDataList){
				String signType = multiSignData.getSignType();
				OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(signType).toString());
				
				try {
					if("".equals( signType ) ){
						singData = mPassService.sign(multiSignData.getTranDataToByte());
					}else if("".equals(signType)) {
						if( "".equalsIgnoreCase( signType )){
							OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
						}else{
							singData = mPassService.p7Sign(multiSignData.getTranDataToByte(), convertToX509Certificate(strCertificate));
						}
					}
				} catch (PassCertificateException e) {
					OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(e.getMessage())
							.toString());
					onSPassError(1010);
					return;
				} catch (SignatureException e) {
					OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m(""))
							.append(e.getMessage()).toString());
					onSPassError(1010);
					return;
				}					
				responseSignData = new ResponseMultiSignDataContext();
				responseSignData.setSignReqId(multiSignData.getSignReqId());
				responseSignData.setSignType(multiSignData.getSignType());
				responseSignData.setSignedData( Base64.encodeToString(singData, Base64.NO_WRAP) );
				SIGN_DATA_MULTI[idx] = responseSignData;
				idx++;
			}
			
		} else {
			OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
			onSPassError(1027);
			OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
			return;
		}

		mResultText += oms_ca.m("");
		
		Intent intent = new Intent();
		Bundle data = new Bundle();
		
		try {
			encryptedMessage =  mac.doFinal("secret message12".getBytes());
		} catch (Exception e) {
			OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.m(""), new StringBuilder().insert(0, oms_ca.m("")).append(e.getMessage()).toString());
			onSPassError(1007);
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
			return;
		}
		
		dismissLodingView();
		
		data.putInt("resultCode", 0);
		data.putByteArray(RandomKeyGenerator.m(""), encryptedMessage);
		data.putString(oms_ca.m(""), AUTH_TOKEN);
		intent.putExtra("data", data);
		
		if(mVerifyType == 1 ){
			setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
		} else if(mVerifyType == 2) {
			setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
		}
		
		doFinish(intent);
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
	}
	
    private void startIdentifyWithFinger() {
    	OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
		mResultText = mResultText + oms_ca.m("");
    	
		if(isFinishing() == true){
			OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
			onCancel();
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
			return;
		}
	
		mSPassFingerDialog = new SPassFingerDialog(this, mFingerPrint, getFingerPrintListener(), getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")), mAdditionalInfoContext);
		mSPassFingerDialog.setCancelable(false);
		mSPassFingerDialog.onClickCloseFingerListener(new SPassFingerDialog.setOnCloseFingerListener() {
			@Override
			public void onClickClose() {
				mSPassFingerDialog.dismiss();
				onCancel();
			}
			
			@Override
			public void onTryOver() {
				mSPassFingerDialog.dismiss();
				onSPassVerifyError();
			}
		});
		mSPassFingerDialog.show();
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
	}

	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void startIdentifyWithIris() {
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));

		mResultText = mResultText + RandomKeyGenerator.m("");
		
		CancellationSignal mCancellationSignal = new CancellationSignal();

		setIrisViewVisible(true);
		
		Button guideBox = (Button) findViewById(getResourceId(oms_ca.m(""), RandomKeyGenerator.m("")));
		if( guideBox != null && guideBox.getVisibility() == View.VISIBLE ){
			
			if(isFinishing() == true){
				OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
				onCancel();
				OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
				return;
			}
				
			mSPassIrisDialog = new SPassIrisDialog(this, mIris, getIrisListener(), getResourceId(oms_ca.m(""), RandomKeyGenerator.m("")));
			
			mSPassIrisDialog.setCancelable(false);
			mSPassIrisDialog.onClickCloseIrisListener(new SPassIrisDialog.setOnCloseIrisListener() {
				@Override
				public void onClickClose() {
					mSPassIrisDialog.dismiss();
					onCancel();
				}
			});
			mSPassIrisDialog.show();
		}else{
			mIris.startIdentify(mIrisView, getIrisListener());
		}
	
		OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
	}	

	private void testDisplay() {
		OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), new StringBuilder().insert(0, RandomKeyGenerator.m("")).append(width).append(oms_ca.m(""))
				.append(height).toString());
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
	}
	
	private void updateCert() {
		OnePassLogger.d("SPassManagerActivitry", "updateCert", RandomKeyGenerator.m(""));
		X509Certificate x509Certificate = null;
		String caAddress = null;
		String caCode = null;
		if (mAdditionalInfoContext != null) {
			if (mAdditionalInfoContext.getIssueInfoContext() != null) {
				AdditionalIssueInfoContext issueInfoContext = mAdditionalInfoContext.getIssueInfoContext();
				caAddress = issueInfoContext.getCaAddress();
				caCode = issueInfoContext.getCaCode();
			}
		}
		
		AdditionalCertInfoContext certInfo = getSpecifiedCertInfo();

		if (certInfo == null) {
			OnePassLogger.e("SPassManagerActivitry", "updateCert", oms_ca.m(""));
			onSPassError(1011);
			OnePassLogger.d("SPassManagerActivitry", "updateCert", RandomKeyGenerator.m(""));
			return;
		}
		String strUpdateCertificate = certInfo.getCertificate();
		if( strUpdateCertificate != null ){
			x509Certificate = convertToX509Certificate(strUpdateCertificate);
		}else{
			onSPassError(1011);
			return;
		}
		mPassService.updateCertificate(getCmpUpdateCertListener(), oms_ca.m(""), x509Certificate, caAddress, MAGIC_CODE);

		OnePassLogger.d("SPassManagerActivitry", "updateCert", RandomKeyGenerator.m(""));
	}
}
