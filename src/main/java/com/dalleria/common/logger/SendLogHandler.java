/*
 * Each message names one file. The handler builds a multipart form from the sender's identifiers
 * plus that file and enqueues it on OkHttp, so the reply is delivered later on OkHttp's thread. A
 * LogSendCallback receives the reply, together with a message already taken from mRespHandler and
 * an empty bundle.
 */
package com.dalleria.common.logger;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * OPLoggerSender.sendToServer 가 예약한 로그 파일 하나를 로그 서버(mSvcUrl)로 전송한다. 응답은 LogSendCallback 이
 * 세어 모든 파일의 응답이 오면 mRespHandler 로 결과(sendResult)를 보낸다.
 */
class SendLogHandler extends Handler {
    final OPLoggerSender state;
    private final OkHttpClient client = new OkHttpClient();

    SendLogHandler(OPLoggerSender sender) {
        // Uses the constructing thread's looper when it has one, otherwise the main looper, so
        // construction does not fail on a thread without a looper.
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.state = sender;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        String filePath = data.getString(RSLogger.decrypt(""));
        OnePassLogger.i(OPLoggerSender.mTag, "OPLoggerSender", RSLogger.decrypt(""), RSLogger.decrypt("") + filePath);

        Message reply = this.state.mRespHandler.obtainMessage();
        Bundle replyBundle = new Bundle();
        LogSendCallback callback = new LogSendCallback(this, replyBundle, reply, filePath);

        // A missing path becomes an empty one rather than a null File argument.
        File file = new File(filePath == null ? "" : filePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addPart(body, "svcId", this.state.mSvcId);
        addPart(body, "siteId", this.state.mSiteId);
        addPart(body, "userId", this.state.mUserId);
        addPart(body, "deviceMac", this.state.mDeviceMac);
        addPart(body, "packageName", this.state.mPackageName);
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        try {
            Request request = new Request.Builder().url(this.state.mSvcUrl).post(body.build()).build();
            // enqueue returns at once; the callback runs when the server answers or the call
            // fails.
            this.client.newCall(request).enqueue(callback);
        } catch (RuntimeException e) {
            // Errors raised while building the request, for example from an invalid URL, go to the
            // same callback with a null call, so this file still gets a reported outcome.
            callback.onFailure(null, new java.io.IOException(e.getMessage(), e));
        }
    }

    /**
     * Null fields are left out of the form instead of being added.
     */
    private static void addPart(MultipartBody.Builder body, String name, String value) {
        if (value != null) {
            body.addFormDataPart(name, value);
        }
    }
}
