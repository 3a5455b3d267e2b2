/*
 * Starts the user-verification Activities and the fingerprint dialog under Robolectric, each with
 * an Intent carrying a "receiver" ResultReceiver. The test then reads the code and the nested
 * "data" Bundle that the screen sends back. The fields resultCode and result are overwritten by
 * every answer, so each assertion sees the latest screen's reply. fingerprintDialog sets the
 * static OMSFingerPrintManager texts and colours, and clearHostSettings resets them after each
 * test. Two tests touch no screen: one sends a ResponseMultiSignDataContext through a Parcel, the
 * other checks the ASMCheckUtility PIN rules.
 */
package com.dalleria.oms.asm.api.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.widget.TextView;

import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.OMSPinManager;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.FingerprintAuthenticationDialogFragment;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerMainActivityKeyChainSign;
import com.dalleria.oms.asm.context.ResponseMultiSignDataContext;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.velrilin.eim_cl_and.R;

import java.time.Duration;

import org.junit.After;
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
    /**
     * Each screen's answer overwrites these; JUnit builds a fresh instance per test, so they start
     * at 0 and null in every test.
     */
    private int resultCode;
    private Bundle result;

    /**
     * With a null Handler, send calls onReceiveResult directly on the sending thread, so the
     * answer is stored before the sending code returns.
     */
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int code, Bundle data) {
            resultCode = code;
            // getBundle returns null when the key is absent, so a reply without "data" shows up as
            // a null result rather than an exception.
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
        // Only create() runs, so the refusal is sent from onCreate, before the screen is started
        // or resumed.
        Robolectric.buildActivity(SPassManagerActivitry.class, intent).create();
        assertEquals(ASMProcessorActivity.DIALOG_RESULT, resultCode);
        assertEquals(-2, result.getInt("resultCode"));
        assertEquals(1001, result.getShort(""));
    }

    @Test
    public void multiSignResultKeepsItsSignedBytesThroughAParcel() {
        // Round trip: the object is written, the Parcel is rewound, and CREATOR reads it back, so
        // writer and reader must use the same field order.
        ResponseMultiSignDataContext signed = new ResponseMultiSignDataContext();
        signed.setSignReqId("req1");
        signed.setSignedByteData(new byte[] {1, 2, 3});
        Parcel parcel = Parcel.obtain();
        signed.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; without the rewind, createFromParcel
        // would read past what was written.
        parcel.setDataPosition(0);
        ResponseMultiSignDataContext read = ResponseMultiSignDataContext.CREATOR.createFromParcel(parcel);
        assertEquals("req1", read.getSignReqId());
        assertArrayEquals(new byte[] {1, 2, 3}, read.getSignedByteData());
    }

    @Test
    public void keyChainFingerprintScreenAnswersFromTheSensorState() {
        // Shadow.extract gives the Robolectric shadow of the system FingerprintManager, letting
        // the test set hardware presence and enrolment that the screen later queries.
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        // Hardware is present but nothing is enrolled yet, so the first screen meets an empty
        // enrolment.
        sensor.setIsHardwareDetected(true);
        Intent intent = new Intent(context, FingerMainActivityKeyChainSign.class)
                .putExtra("req", 2).putExtra("receiver", receiver);

        Robolectric.buildActivity(FingerMainActivityKeyChainSign.class, intent).create();
        // The screen answers the platform error plus 2000: FINGERPRINT_ERROR_NO_FINGERPRINTS is
        // 11, so the expected value is 2011.
        assertEquals(2000 + FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS, result.getInt("resultCode"));

        // The same Intent is used again, now with one fingerprint enrolled, so the screen passes
        // the enrolment check and reaches the key-chain step.
        sensor.setDefaultFingerprints(1);
        Robolectric.buildActivity(FingerMainActivityKeyChainSign.class, intent).create();
        // the key chain finds no key for the key handle (its key store type is hidden): a failed verification
        assertEquals(-1, result.getInt("resultCode"));
    }

    @Test
    public void pinRulesRefuseSequentialAndRepeatedDigits() {
        // what the PIN screen checks on a first entry unless the host allows such PINs (OMSPinManager)
        assertFalse(OMSPinManager.mIsPwSeq || OMSPinManager.mIsPwSame);
        // Both limits are read from OMSPinManager rather than fixed here, so the strings below
        // only hold for the lengths it gives.
        int seq = OMSPinManager.getPwSeqLength();
        int same = OMSPinManager.getPwSameLength();
        // 901234 holds the ascending run 01234 and 976543 the descending run 76543, so both fail;
        // 902468 steps by two and passes.
        assertFalse(ASMCheckUtility.checkSeqA("901234".getBytes(), seq));
        assertFalse(ASMCheckUtility.checkSeqA("976543".getBytes(), seq));
        assertTrue(ASMCheckUtility.checkSeqA("902468".getBytes(), seq));
        // Both strings hold four 7s, but only 507777 has them in a row; 577757 has at most three
        // adjacent, so the check counts runs of equal digits, not totals.
        assertFalse(ASMCheckUtility.passwd_count_same("507777".getBytes(), same));
        assertTrue(ASMCheckUtility.passwd_count_same("577757".getBytes(), same));
    }

    @After
    public void clearHostSettings() {
        // Everything fingerprintDialog sets is put back to null and 0, so a test that never opens
        // the dialog doesn't see another test's texts and colours.
        OMSFingerPrintManager.SetTitleText(null);
        OMSFingerPrintManager.SetHintText(null);
        OMSFingerPrintManager.SetFailText(null);
        OMSFingerPrintManager.SetTitleColor(0);
        OMSFingerPrintManager.SetHintColor(0);
        OMSFingerPrintManager.SetFailColor(0);
    }

    /** The fingerprint dialog on a fingerprint screen, opened on the texts and colours the host app sets. */
    private FingerprintAuthenticationDialogFragment fingerprintDialog(ShadowFingerprintManager sensor) {
        // One enrolled fingerprint gets the screen past the enrolment check that the earlier test
        // hits.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        OMSFingerPrintManager.SetTitleText("Sign in");
        OMSFingerPrintManager.SetHintText("Touch the sensor");
        OMSFingerPrintManager.SetFailText("Not recognized");
        OMSFingerPrintManager.SetTitleColor(0xFF000000);
        OMSFingerPrintManager.SetHintColor(0xFF424242);
        OMSFingerPrintManager.SetFailColor(0xFFD32F2F);
        // without a request the screen waits; the dialog is the one its startAuth shows
        FingerMainActivityKeyChainSign screen = Robolectric.buildActivity(FingerMainActivityKeyChainSign.class,
                new Intent(context, FingerMainActivityKeyChainSign.class).putExtra("receiver", receiver)).setup().get();
        // A new fragment is made here rather than taking the screen's own; it is given the system
        // FingerprintManager and the FINGERPRINT_AUTH stage before it is shown.
        FingerprintAuthenticationDialogFragment dialog = new FingerprintAuthenticationDialogFragment();
        dialog.setFingerprintManager(context.getSystemService(FingerprintManager.class));
        dialog.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
        dialog.show(screen.getFragmentManager(), "myFragment");
        // Idling runs the pending show transaction, so getView is not null when the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void fingerprintDialogAnswersFromTheSensor() {
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        FingerprintAuthenticationDialogFragment dialog = fingerprintDialog(sensor);
        TextView status = dialog.getView().findViewById(R.id.fingerprint_status);
        // Before any touch, the status line holds the hint text the host set.
        assertEquals("Touch the sensor", status.getText().toString());

        // A failed touch swaps in the fail text and sends nothing to the receiver, so result is
        // still null.
        sensor.authenticationFails();
        assertEquals("Not recognized", status.getText().toString());
        assertEquals(null, result);
        sensor.authenticationSucceeds();
        // The success answer only arrives after the main looper is idled, and its nested code is
        // 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ASMProcessorActivity.DIALOG_RESULT, resultCode);
        assertEquals(0, result.getInt("resultCode"));
    }

    @Test
    public void fingerprintLockoutAnswersByEarlierFailures() {
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        // locked out before any failed try: the lockout code
        fingerprintDialog(sensor).getFingerprintUiHelper()
                .onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        // Idling for two seconds runs messages posted with a delay; a plain idle() would leave
        // them queued and result unset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(243, result.getInt("resultCode"));

        // locked out after failed tries: a failed verification
        FingerprintAuthenticationDialogFragment dialog = fingerprintDialog(sensor);
        // This single failed try before the lockout changes the answer from the lockout code to
        // -1.
        sensor.authenticationFails();
        dialog.getFingerprintUiHelper().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-1, result.getInt("resultCode"));
    }
}
