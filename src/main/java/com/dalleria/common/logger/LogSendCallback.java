/*
 * Handles the asynchronous OkHttp result for one log file upload and folds it into counters shared
 * with the other uploads through the sender's state. Each callback, success or failure, raises the
 * shared response count under a lock on that state. A reply whose JSON resultCode matches the
 * success code also raises the success count and deletes the uploaded file. Only the callback that
 * brings the response count up to the file count posts the reply message, with sendResult true
 * only when every file succeeded.
 */
package com.dalleria.common.logger;

import android.os.Bundle;
import android.os.Message;

import com.dalleria.common.http.Base64Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is tied to a single file path, so a successful upload deletes exactly that file.
 */
class LogSendCallback implements Callback {
    final SendLogHandler sender;
    final Bundle bundle;
    /**
     * Posted to the state's response handler once the batch is complete; the bundle gets
     * sendResult before it is attached.
     */
    final Message replyMessage;
    final String filePath;

    LogSendCallback(SendLogHandler sendTask, Bundle bundle, Message message, String filePath) {
        this.sender = sendTask;
        this.bundle = bundle;
        this.replyMessage = message;
        this.filePath = filePath;
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        OnePassLogger.e(OPLoggerSender.mTag, "OPLoggerSender", Base64Utils.unmask(""), RSLogger.decrypt("") + e.getMessage());
        // Locking the shared state keeps the increment and the completion check together, so two
        // callbacks finishing at once cannot both see, or both miss, the final count.
        synchronized (this.sender.state) {
            SendLogHandler sendTask = this.sender;
            int i = sendTask.state.mRespCnt + 1;
            sendTask.state.mRespCnt = i;
            OnePassLogger.i(OPLoggerSender.mTag, "OPLoggerSender", Base64Utils.unmask(""), RSLogger.decrypt("") + i);
            // Only the last outstanding callback replies. A failure forces false, since this file
            // cannot have succeeded; with 3 files, a failure arriving third posts false even if
            // the other two were accepted.
            if (this.sender.state.mRespCnt == this.sender.state.mFileCnt) {
                OnePassLogger.i(OPLoggerSender.mTag, "OPLoggerSender", Base64Utils.unmask(""), RSLogger.decrypt(""));
                this.bundle.putBoolean("sendResult", false);
                this.replyMessage.setData(this.bundle);
                this.sender.state.mRespHandler.sendMessage(this.replyMessage);
            }
        }
        OnePassLogger.d(OPLoggerSender.mTag, "OPLoggerSender", Base64Utils.unmask(""), RSLogger.decrypt(""));
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        // The body is read outside the lock, so only the counter updates run under it.
        String respText = response.body().string();
        OnePassLogger.i(OPLoggerSender.mTag, "OPLoggerSender", Base64Utils.unmask(""), respText);
        synchronized (this.sender.state) {
            SendLogHandler sendTask = this.sender;
            int i = sendTask.state.mRespCnt + 1;
            sendTask.state.mRespCnt = i;
            OnePassLogger.i(OPLoggerSender.mTag, "OPLoggerSender", RSLogger.decrypt(""), Base64Utils.unmask("") + i);
            try {
                JSONObject respJObject = new JSONObject(respText);
                // getString throws JSONException when resultCode is absent, and non-JSON text
                // throws as well; both land in the catch, so such a reply counts as a response but
                // not as a success.
                if ("".equals(respJObject.getString("resultCode"))) {
                    OnePassLogger.i(OPLoggerSender.mTag, "OPLoggerSender", RSLogger.decrypt(""), Base64Utils.unmask(""));
                    SendLogHandler sendTask2 = this.sender;
                    int i2 = sendTask2.state.mSuccessCnt + 1;
                    sendTask2.state.mSuccessCnt = i2;
                    OnePassLogger.i(OPLoggerSender.mTag, "OPLoggerSender", RSLogger.decrypt(""), Base64Utils.unmask("") + i2);
                    // The file is removed only after the server accepted it, so files that failed
                    // stay on disk.
                    new File(this.filePath).delete();
                    OnePassLogger.i(OPLoggerSender.mTag, "OPLoggerSender", RSLogger.decrypt(""), this.filePath + Base64Utils.unmask(""));
                }
            } catch (JSONException e) {
                OnePassLogger.e(OPLoggerSender.mTag, "OPLoggerSender", RSLogger.decrypt(""), Base64Utils.unmask("") + e.getMessage());
            }
            if (this.sender.state.mRespCnt == this.sender.state.mFileCnt) {
                OnePassLogger.i(OPLoggerSender.mTag, "OPLoggerSender", RSLogger.decrypt(""), Base64Utils.unmask(""));
                // With 3 files, 3 successes give true and also record the success on the manager;
                // 2 successes out of 3 give false, and the manager's result is not changed here.
                if (this.sender.state.mSuccessCnt == this.sender.state.mFileCnt) {
                    OnePassLogger.i(OPLoggerSender.mTag, "OPLoggerSender", RSLogger.decrypt(""), Base64Utils.unmask(""));
                    this.bundle.putBoolean("sendResult", true);
                    OPLoggerSender.mOpLoggerManager.setLogSendResult(true);
                } else {
                    OnePassLogger.i(OPLoggerSender.mTag, "OPLoggerSender", RSLogger.decrypt(""), Base64Utils.unmask(""));
                    this.bundle.putBoolean("sendResult", false);
                }
                this.replyMessage.setData(this.bundle);
                this.sender.state.mRespHandler.sendMessage(this.replyMessage);
            }
        }
        OnePassLogger.d(OPLoggerSender.mTag, "OPLoggerSender", RSLogger.decrypt(""), Base64Utils.unmask(""));
    }
}
