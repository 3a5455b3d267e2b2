package com.dalleria.oms.asm.api.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerMainActivityKeyChainSign;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The user-verification screens, started as the ASM dialog helpers start them, answer through the "receiver". */
@RunWith(RobolectricTestRunner.class)
public class UserVerificationScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int resultCode;
    private Bundle result;

    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int code, Bundle data) {
            resultCode = code;
            result = data.getBundle("data");
        }
    };

    @Test
    public void samsungPassReportsItselfUnsupported() {
        // what GetInfo and the Samsung Pass dialog helper ask before they offer a Samsung Pass authenticator
        SPassManagerActivitry manager = new SPassManagerActivitry();
        assertFalse(manager.isSupportedSPassFingerprint(context));
        assertFalse(manager.isSupportedSPassIrisprint(context));
        assertFalse(manager.isPassEnrollmentFingerPrint(context));
        assertFalse(manager.isPassEvaluate(context));

        // started without the service's event/user/app ids, the screen refuses through the receiver
        Intent intent = new Intent(context, SPassManagerActivitry.class)
                .putExtra(ASMAccessSPassDlgHelper.VERIFY_TYPE, 1).putExtra("receiver", receiver);
        Robolectric.buildActivity(SPassManagerActivitry.class, intent).create();
        assertEquals(ASMProcessorActivity.DIALOG_RESULT, resultCode);
        assertEquals(-2, result.getInt("resultCode"));
        assertEquals(1001, result.getShort(""));
    }

    @Test
    public void keyChainFingerprintScreenAnswersFromTheSensorState() {
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        Intent intent = new Intent(context, FingerMainActivityKeyChainSign.class)
                .putExtra("req", 2).putExtra("receiver", receiver);

        Robolectric.buildActivity(FingerMainActivityKeyChainSign.class, intent).create();
        assertEquals(2000 + FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS, result.getInt("resultCode"));

        sensor.setDefaultFingerprints(1);
        Robolectric.buildActivity(FingerMainActivityKeyChainSign.class, intent).create();
        // no key in the key chain for this key handle: a failed verification
        assertEquals(-1, result.getInt("resultCode"));
    }
}
