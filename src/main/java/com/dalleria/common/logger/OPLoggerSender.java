package com.dalleria.common.logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * OPLogger 송신용 클래스.
 *
 * OnePass의 Logger에서 이메일 전송 및 서버 전송에 필요한 메서드를 제공합니다.
 *
 */
public class OPLoggerSender {

    private static final String CLASS_NAME = "";
    static String mTag;
    String mSvcId;
    String mDeviceMac;
    String mPackageName;
    String mUserId;
    String mSiteId;
    String mSvcUrl;
    private String mEmailAddress;
    int mFileCnt;    //로그 파일 개수
    int mSuccessCnt; // 성공 개수
    private String mMailContent;
    private String mMailTitle;
    int mRespCnt; // 응답 개수

    private static OPLoggerSender mOpLoggerSender;
    static OPLoggerManager mOpLoggerManager;

    Handler mRespHandler; // 서버 로그 전송 응답 핸들러

    Handler sendLogHandler = new SendLogHandler(this);


    public static OPLoggerSender getInstance(String tag)
    {
        OnePassLogger.d(tag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt(""));

        if (OPLoggerSender.mOpLoggerSender == null)
        {
            mOpLoggerSender = new OPLoggerSender();
        }

        if(mOpLoggerManager == null)
        {
            mOpLoggerManager = OPLoggerManager.getInstance(tag);
        }
        OPLoggerSender.mTag = tag;

        OnePassLogger.d(tag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt(""));

        return mOpLoggerSender;
    }

    /**
     * 생성한 로그를 이메일로 전송합니다. 로그의 전송은 사용자가 선택한 이메일 클라이언트에 의해 처리되며,
     * 로그 파일의 개수에 따라 개별 혹은 집합의 형태로 전송이 이루어집니다.
     *
     * @param context OnepassLogger를 사용하는 액티비티의 context
     * @return 전송이 성공한 경우 true, 로그파일이 존재하지 않거나 전송중 에러가 발생할 경우 false를 반환
     */

    public boolean sendToEmail(Context context)
    {
        OnePassLogger.d(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt(""));

        try
        {
            ArrayList<Uri> attachList = new ArrayList<Uri>();
            String[] fileList = mOpLoggerManager.getFileList(mOpLoggerManager.getZipDirPath());

            OnePassLogger.i(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt("") + fileList.length);


            Intent intent = null;

            if(fileList.length < 2)         //로그 파일이 하나인 경우 개별로 전송
            {
                intent = new Intent(RSLogger.decrypt(""));

                File fileInfo1 = new File(mOpLoggerManager.getZipDirPath() + fileList[0]);
                Uri logUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + RSLogger.decrypt(""), fileInfo1);

                OnePassLogger.i(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt("") + logUri.toString());
                intent.putExtra(RSLogger.decrypt(""), logUri);
            }
            else                           //로그 파일이 둘 이상인 경우 집합의 형태로 전송
            {
                intent = new Intent(RSLogger.decrypt(""));

                for(int i=0; i<fileList.length; i++)
                {
                    File fileInfo1 = new File(mOpLoggerManager.getZipDirPath() + fileList[i]);
                    Uri logUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + RSLogger.decrypt(""), fileInfo1);

                    OnePassLogger.i(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt("") + logUri.toString());
                    attachList.add(logUri);
                }
                intent.putParcelableArrayListExtra(RSLogger.decrypt(""), attachList);
            }

            intent.setType(RSLogger.decrypt(""));
            intent.setPackage(RSLogger.decrypt(""));
            intent.putExtra(RSLogger.decrypt(""), getMailTitle());
            intent.putExtra(RSLogger.decrypt(""), getMailContent());
            intent.putExtra(RSLogger.decrypt(""), new String[]{mEmailAddress});
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, RSLogger.decrypt("")));

            OnePassLogger.d(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt(""));
            return true;
        }
        catch (Exception e)
        {

                OnePassLogger.e(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt("") + e.getMessage());
            OnePassLogger.d(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt(""));
            return false;

        }
    }

    /**
     * 생성한 로그를 로그서버로 전송합니다.
     * 로그의 전송은 응답을 받을 핸들러를 인자로 넣어주어야 하며,
     * 비동기식으로 처리하여 각 로그를 1초 뒤에 전송합니다.
     *
     * @param respHandler 응답 처리를 위한 핸들러
     * @return 전송을 요청한 경우 true, 파일이 존재하지 않을 경우 false를 반환
     */

    public boolean sendToServer(Handler respHandler)
    {
        OnePassLogger.d(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt(""));

        String[] fileList = mOpLoggerManager.getFileList(mOpLoggerManager.getZipDirPath());

        if(fileList == null || fileList.length <= 0)
        {
            OnePassLogger.i(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt(""));

            OnePassLogger.d(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt(""));
            return false;
        }

        mFileCnt = fileList.length;

        OnePassLogger.i(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt("") + mFileCnt);

        mSuccessCnt = 0;
        mRespCnt = 0;

        mRespHandler = respHandler;

        for(int i=0; i<fileList.length; i++)
        {
            OnePassLogger.i(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt("") + i + RSLogger.decrypt("") + fileList[i]);

            Bundle bundle = new Bundle();

            bundle.putString(RSLogger.decrypt(""), fileList[i]);                                  // 파일명
            bundle.putString(RSLogger.decrypt(""), mOpLoggerManager.getZipDirPath() + fileList[i]);   // 파일위치
            if(i == fileList.length - 1)
                bundle.putBoolean(RSLogger.decrypt(""), true);             // 전송끝여부

            Message msg = sendLogHandler.obtainMessage();
            msg.setData(bundle);

            // 1초 뒤 전송
            sendLogHandler.sendMessageDelayed(msg,1000);
        }

        OnePassLogger.d(mTag, CLASS_NAME, RSLogger.decrypt(""), RSLogger.decrypt(""));

        return true;
    }


    /**
     * 로그 서버의 url과 어플리케이션의 패키지 명을 저장
     * @param svr_url 로그 서버 url
     * @param packageName 로그와 함께 전송할 패키지 명
     */
    public void setSvcInfo(String svr_url, String packageName)
    {
        mSvcUrl = svr_url;
        mPackageName = packageName;
    }

    public String getMailContent()
    {
        return mMailContent;
    }

    public String getMailTitle()
    {
        return mMailTitle;
    }

    public void setDeviceMac(String deviceMac) { mDeviceMac = deviceMac;}

    /**
     * 받는 사람의 이메일 주소를 저장합니다.
     * @param emailAddress 이메일 주소 String
     */
    public void setEmailAddress(String emailAddress) { mEmailAddress = emailAddress; }

    /**
     * 액티비티별 메일의 content를 작성합니다. 메일 안에서 추가적으로 포함할 문자열을 추가로 입력해주어야 합니다.<p>
     *
     * @param addStr 사이트ID, 서비스ID 외에 추가로 입력할 문자열
     */
    public void setMailContent(String addStr)
    {
        mMailContent = RSLogger.decrypt("") + addStr + RSLogger.decrypt("") + mSiteId
            + RSLogger.decrypt("") + mSvcId;
    }

    /**
     * 액티비티별 메일의 제목을 작성합니다. 메일 제목에 추가로 포함할 문자열을 인자로 넣어주어야 합니다.<p>
     *
     * @param addStr   제목에 추가로 포함할 문자열
     */
    public void setMailTitle(String addStr)
    {
        mMailTitle = addStr + RSLogger.decrypt("") + mUserId + RSLogger.decrypt("") + mDeviceMac;
    }

    /**
     * 로그 전송 후 핸들러로 받을 응답 메시지의 처리를 위한 핸들러를 등록합니다.
     * @param respHandler 메시지에 대응하는 핸들러
     */
    public void setRespHandler(Handler respHandler)
    {
        this.mRespHandler = respHandler;
    }

    /**
     * client 사이트 ID 저장
     * @param siteId 사이트 ID
     */
    public void setSiteId(String siteId)
    {
        this.mSiteId = siteId;
    }

    /**
     * client 서비스 ID 저장
     * @param svcId 서비스 ID
     */
    public void setSvcId(String svcId)
    {
        this.mSvcId = svcId;
    }

    /**
     * client 사용자 ID 저장
     * @param userId 사용자 ID
     */
    public void setUserId(String userId)
    {
        mUserId = userId;
    }
}
