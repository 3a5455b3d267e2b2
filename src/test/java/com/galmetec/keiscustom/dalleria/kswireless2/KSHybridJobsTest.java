/*
 * Drives the KSHybrid_Android JavaScript interface the way the page does and checks each
 * certificate job from the call to the callback. Test certificates are issued into app storage
 * first. A job call starts a screen for a result. The open, click, type and close helpers then run
 * each screen and hand its result back to the screen that started it, until the callback URL is
 * loaded on the web view. The parents and requests maps remember, for each screen open built, who
 * started it and with which intent. close needs both, so it only works on screens that open made.
 * The server-side tests play the other end with Spongy Castle: they open the CMS envelope with the
 * server's private key and build session answers with SEED-CBC and HMAC-SHA1. start clears the
 * auto-sign memory, the encryption sessions and the encrypted value database before each test, so
 * no test sees another's state.
 */
package com.galmetec.keiscustom.dalleria.kswireless2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.crypto.SecureChannel;

import com.galmetec.keiscustom.dalleria.kswireless2.activity.KSW_Activity_AutoSign;
import com.galmetec.keiscustom.dalleria.kswireless2.activity.KSW_Activity_CertList;
import com.galmetec.keiscustom.dalleria.kswireless2.activity.KSW_Activity_ChangeCertPwd;
import com.galmetec.keiscustom.dalleria.kswireless2.activity.KSW_Activity_ICRSExportCert;
import com.galmetec.keiscustom.dalleria.kswireless2.activity.KSW_Activity_ICRSImportCert;
import com.galmetec.keiscustom.dalleria.kswireless2.activity.KSW_Activity_Manage;
import com.galmetec.keiscustom.dalleria.kswireless2.activity.KSW_Activity_Pwd;
import com.galmetec.keiscustom.dalleria.kswireless2.activity.KSW_Activity_SelfVerifyPwd;
import com.galmetec.keiscustom.dalleria.kswireless2.encdec.KSW_EncDecDB;
import com.galmetec.keiscustom.dalleria.kswireless2.encdec.KSW_EncDecManager;
import com.galmetec.keiscustom.dalleria.kswireless2.javascript.KSW_JS_Extention;
import com.galmetec.keiscustom.dalleria.kswireless2.makeValue.KSW_Manage;
import com.galmetec.keiscustom.dalleria.kswireless2.makeValue.KSW_Util;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_AutoSignManager;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_CertificateListLoader;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.f;
import com.selvetra.ks.h;
import com.velrilin.eim_cl_and.CordovaPage;
import com.velrilin.eim_cl_and.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The certificate jobs as the page runs them: KSHybrid_Android made as KeisCustom makes it, on the started
 * MainActivity's web view; each screen the job starts is run, its result handed back to the screen that started it,
 * and MainActivity's result path (KSW_Checker) loads the page's callback. The secure keypad's answer is given as the
 * keypad hands it back (mTK_cipherData under a fresh secure key).
 */
@RunWith(RobolectricTestRunner.class)
public class KSHybridJobsTest {
    /**
     * This must differ from NpkiTestCerts.PASSWORD, because changePassword rejects a new password
     * equal to the current one with -4203.
     */
    private static final String NEW_PASSWORD = "changed5678#";

    private CordovaPage page;
    private WebView web;
    private KSW_JS_Extention js;
    /**
     * Maps each screen open has built to the activity that started it; close reads it to know
     * which screen receives the result.
     */
    private final Map<Activity, Activity> parents = new HashMap<>();
    /**
     * Maps each screen to the intent it was started with. receiveResult needs that same intent to
     * match the pending request.
     */
    private final Map<Activity, Intent> requests = new HashMap<>();

    @Before
    public void start() throws Exception {
        // Spongy Castle's provider registers under the name "SC", which the signature verifier and
        // envelope recipient below ask for. It is added only when not already installed.
        if (Security.getProvider("SC") == null) Security.addProvider(new BouncyCastleProvider());
        KSW_AutoSignManager.clear();
        KSW_EncDecManager.clear();
        KSW_EncDecDB.getInstance().deleteAllValue();
        page = CordovaPage.start();
        web = (WebView) page.webView.getView();
        js = (KSW_JS_Extention) shadowOf(web).getJavascriptInterface("KSHybrid_Android");
    }

    // ---- jobs ----

    @Test
    public void countAndListCertificates() throws Exception {
        // Validity periods of 365, 10 and -5 days give one valid certificate, one close to expiry
        // and one already expired. The list screen gives each a different icon.
        NpkiTestCerts.issue(page.activity, "valid", 365);
        NpkiTestCerts.issue(page.activity, "soon", 10);
        NpkiTestCerts.issue(page.activity, "expired", -5);

        // The count arrives as the callback URL's argument, here 3 for the three issued
        // certificates.
        js.CERT_COUNT("count");
        assertEquals("javascript:count('3')", callback());

        js.MANAGE_CERT();
        KSW_Activity_CertList list = open(page.activity, KSW_Activity_CertList.class);
        ListView rows = list.findViewById(R.id.usercertlist);
        assertEquals(3, rows.getAdapter().getCount());
        Map<String, Integer> icons = new HashMap<>();
        // Each row is built through the adapter with no view to reuse. The subject text maps to
        // the drawable its icon was created from, so each icon can be checked by certificate.
        for (int i = 0; i < 3; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            icons.put(((TextView) row.findViewById(R.id.txt_subject)).getText().toString(),
                    shadowOf(row.findViewById(R.id.img_cert).getBackground()).getCreatedFromResId());
            assertEquals("공동인증서(" + NpkiTestCerts.POLICY_TEXT + ")",
                    ((TextView) row.findViewById(R.id.txt_explain)).getText().toString());
        }
        assertEquals(Integer.valueOf(R.drawable.ksw_icon_cert_normal), icons.get("valid"));
        // A certificate with 10 days left gets the expire icon, while one with 365 days gets the
        // normal icon.
        assertEquals(Integer.valueOf(R.drawable.ksw_icon_cert_expire), icons.get("soon"));
        assertEquals(Integer.valueOf(R.drawable.ksw_icon_cert_expired), icons.get("expired"));
    }

    @Test
    public void listHonoursThePagesIssuerFilter() throws Exception {
        NpkiTestCerts.issue(page.activity, "valid", 365);
        // The options JSON's issuerCertFilter limits the list by issuer. O=OtherCA matches none of
        // the test certificates, so the list screen shows its empty-list message instead of rows.
        js.SIGN_CMS_AOP("abc", "base64", "signed", "{\"issuerCertFilter\":\"O=OtherCA\"}");
        open(page.activity, KSW_Activity_CertList.class);
        assertEquals("인증서 목록에 인증서가 없습니다.", message());

        js.SIGN_CMS_AOP("abc", "base64", "signed", "{\"issuerCertFilter\":\"O=TestCA\"}");
        // Each SIGN_CMS_AOP call starts a new list screen. With the test issuer as the filter, the
        // one certificate shows.
        KSW_Activity_CertList list = open(page.activity, KSW_Activity_CertList.class);
        assertEquals(1, ((ListView) list.findViewById(R.id.usercertlist)).getAdapter().getCount());
    }

    @Test
    public void signCmsGivesTheSignedTextToTheCallback() throws Exception {
        NpkiTestCerts.Issued cert = NpkiTestCerts.issue(page.activity, "signer", 365);
        String text = "이체 100원 to 123";
        // the page gives its charset, as the parameter's name says; the value comes back in the default form
        js.SIGN_CMS(URLEncoder.encode(text, "UTF-8"), "UTF-8", "signed");
        signThroughScreens(NpkiTestCerts.PASSWORD);

        String url = callback();
        assertTrue(url, url.startsWith("javascript:signed('") && url.endsWith("');"));
        // The prefix and the trailing "');" (3 characters) are cut off. URL-decoding what remains
        // gives the base64 of a CMS SignedData.
        String value = URLDecoder.decode(url.substring("javascript:signed('".length(), url.length() - 3), "UTF-8");
        CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(value));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        // Verifying against the issued certificate shows the signature was made with that
        // certificate's private key.
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("SC").build(cert.cert)));
        // The signed content is the original text's UTF-8 bytes, not the URL-encoded form the page
        // passed in.
        assertArrayEquals(text.getBytes("UTF-8"), (byte[]) signed.getSignedContent().getContent());
    }

    @Test
    public void signWithWrongPasswordKeepsTheScreenAndSaysSo() throws Exception {
        NpkiTestCerts.issue(page.activity, "signer", 365);
        js.KOSCOM_FULL("abc", "base64", "signed");
        KSW_Activity_CertList list = open(page.activity, KSW_Activity_CertList.class);
        click(list, 0);
        KSW_Activity_Pwd pwd = open(list, KSW_Activity_Pwd.class);
        // The password screen checks the typed password itself. A wrong one leaves the screen open
        // with a dialog instead of finishing it.
        type(pwd, pwd.findViewById(R.id.ImageButton), "wrong-password");

        assertEquals("비밀번호가 올바르지 않습니다.", message());
        assertFalse(pwd.isFinishing());
    }

    @Test
    public void ksbVidAndEvidGiveTheKeysRandomToThePage() throws Exception {
        NpkiTestCerts.Issued cert = NpkiTestCerts.issue(page.activity, "signer", 365);
        // With "hex_upper" as the output form, R is the key's random as upper-case hex, compared
        // against the issued random below.
        js.KSBVID_AOP("abc", "hex_upper", "vid", "{}");
        signThroughScreens(NpkiTestCerts.PASSWORD);
        JSONObject result = aopResult("vid");
        assertEquals("1", result.getString("STATUS"));
        assertEquals(hex(cert.random).toUpperCase(), result.getString("R"));

        KeyPair server = NpkiTestCerts.newKeys();
        String serverCert = Base64.getEncoder().encodeToString(NpkiTestCerts.serverCert(server));
        // EVID1 returns R as a URL-encoded base64 CMS envelope addressed to the server
        // certificate. Inside is a DER sequence: the identity number as a PrintableString, then
        // the random as a BIT STRING.
        js.EVID1_AOP("abc", "base64", "evid", serverCert, NpkiTestCerts.IDN, "{}");
        signThroughScreens(NpkiTestCerts.PASSWORD);
        result = aopResult("evid");
        byte[] identity = openEnvelope(URLDecoder.decode(result.getString("R"), "UTF-8"), server);
        ASN1Sequence content = ASN1Sequence.getInstance(identity);
        assertEquals(NpkiTestCerts.IDN, DERPrintableString.getInstance(content.getObjectAt(0)).getString());
        assertArrayEquals(cert.random, DERBitString.getInstance(content.getObjectAt(1)).getBytes());
    }

    @Test
    public void encryptForTheServerThenDecryptItsAnswerThenDeleteTheSession() throws Exception {
        KeyPair server = NpkiTestCerts.newKeys();
        String sid = "SID0123456789abcdefg";
        // SET_CERT takes the server certificate as URL-encoded base64, and STATUS "1" reports
        // success. SET_SID then names the session that ENC and DEC use.
        js.SET_CERT(URLEncoder.encode(Base64.getEncoder().encodeToString(NpkiTestCerts.serverCert(server)), "UTF-8"),
                "cert");
        assertEquals("1", aopResult("cert").getString("STATUS"));
        js.SET_SID(sid, "sid");
        assertEquals("1", aopResult("sid").getString("STATUS"));

        // The page passes its data URL-encoded; inside the envelope it arrives decoded as
        // name=hong.
        js.ENC("name%3Dhong", "enc");
        String url = callback();
        // The ENC callback has no option argument, so only the trailing "')" (2 characters) is cut
        // off before URL-decoding.
        byte[] source = openEnvelope(URLDecoder.decode(url.substring("javascript:enc('".length(), url.length() - 2),
                "UTF-8"), server);
        // sid(20) k1(16) k2_dk1(16) k2_dk2(20) dummy(8) data
        assertEquals(sid, new String(source, 0, 20, "US-ASCII"));
        // The fields before the data add up to 20+16+16+20+8 = 80 bytes, so the data starts at
        // offset 80.
        assertEquals("name=hong", new String(source, 80, source.length - 80, "US-ASCII"));
        // a second ENC of the session reuses its stored keys
        js.ENC("again", "enc");
        url = callback();
        byte[] second = openEnvelope(URLDecoder.decode(url.substring("javascript:enc('".length(), url.length() - 2),
                "UTF-8"), server);
        // The first 72 bytes, the sid and the three keys, must match between the two calls. The 8
        // dummy bytes after them are left out of the comparison.
        assertArrayEquals(Arrays.copyOf(source, 72), Arrays.copyOf(second, 72));

        // The answer is built with the keys read out of the first envelope, as the server would.
        String answer = serverAnswer(source, "ok: name=hong");
        js.DEC(URLEncoder.encode(answer, "UTF-8"), "dec");
        // The decrypted text reaches the callback URL-encoded with spaces as %20, not '+', so the
        // expected value replaces '+' from URLEncoder.
        assertEquals("javascript:dec('" + URLEncoder.encode("ok: name=hong", "UTF-8").replace("+", "%20") + "')",
                callback());

        js.DELETE_SID(sid);
        js.DEC(URLEncoder.encode(answer, "UTF-8"), "dec");
        // After DELETE_SID the same answer is refused with -4104, the code for an unknown session,
        // instead of being decrypted.
        assertEquals("javascript:errChk('-4104')", callback());
    }

    @Test
    public void dataWithABarePercentSignIsReportedToThePageNotACrash() throws Exception {
        // The input "100%" has a percent sign without two hex digits after it, so URL-decoding it
        // fails. Each entry point reports -4223 in its own form: errChk with or without the op
        // name, or STATUS in the aop JSON.
        js.ENC("100%", "enc");
        assertEquals("javascript:errChk('-4223')", callback());
        js.ENC_OP("100%", "enc", "op");
        assertEquals("javascript:errChk('-4223','op')", callback());
        js.ENC_AOP("100%", "enc", "op");
        assertEquals("-4223", aopResult("enc").getString("STATUS"));
        js.DEC("100%", "dec");
        assertEquals("javascript:errChk('-4223')", callback());
        js.DEC_OP("100%", "dec", "op");
        assertEquals("javascript:errChk('-4223','op')", callback());
        js.DEC_AOP("100%", "dec", "op");
        assertEquals("-4223", aopResult("dec").getString("STATUS"));
        js.SET_CERT("100%");
        assertEquals("javascript:errChk('-4223')", callback());
        js.SET_CERT("100%", "cert");
        assertEquals("-4223", aopResult("cert").getString("STATUS"));
    }

    @Test
    public void decryptRejectsWhatTheServerDidNotSend() throws Exception {
        KeyPair server = NpkiTestCerts.newKeys();
        js.SET_CERT(URLEncoder.encode(Base64.getEncoder().encodeToString(NpkiTestCerts.serverCert(server)), "UTF-8"),
                "cert");
        js.SET_SID("SID0123456789abcdefg", "sid");
        js.ENC("x", "enc");
        String url = callback();
        byte[] source = openEnvelope(URLDecoder.decode(url.substring("javascript:enc('".length(), url.length() - 2),
                "UTF-8"), server);
        // The answer's layout, from serverAnswer: sid at 0–19, zeros at 20–21, the length at
        // 22–23, the ciphertext from 24, and the 20-byte MAC last.
        byte[] answer = Base64.getDecoder().decode(serverAnswer(source, "secret"));

        byte[] tampered = answer.clone();
        // Byte 30 lies inside the ciphertext, which starts at 24, so the MAC no longer matches and
        // DEC reports -4022.
        tampered[30] ^= 1;
        assertEquals("-4022", decStatus(Base64.getEncoder().encodeToString(tampered)));
        byte[] otherSession = answer.clone();
        // A changed first sid byte names a session that doesn't exist. That gives -4104 rather
        // than the MAC code.
        otherSession[0] = 'X';
        assertEquals("-4104", decStatus(Base64.getEncoder().encodeToString(otherSession)));
        // "AAAA" is valid base64 of only 3 bytes, too short for the header, which gives -4227.
        // "AAAAA" has a length no base64 text can have, which gives -4032.
        assertEquals("-4227", decStatus("AAAA"));
        assertEquals("-4032", decStatus("AAAAA"));
        // Empty input is refused with its own code, -4218, before any decoding.
        assertEquals("-4218", new JSONObject(js.DEC_SOP("", "cb", "op")).getString("STATUS"));
    }

    @Test
    public void changePasswordFromTheManageScreen() throws Exception {
        NpkiTestCerts.Issued issued = NpkiTestCerts.issue(page.activity, "owner", 365);
        KSW_Activity_Manage manage = manageFirstCertificate();
        manage.findViewById(R.id.btn_changepwd).performClick();
        KSW_Activity_ChangeCertPwd change = open(manage, KSW_Activity_ChangeCertPwd.class);
        // The three keypad fields take the current password, then the new one, then the new one
        // again.
        type(change, change.findViewById(R.id.inputlayout01).findViewById(R.id.ImageButton), NpkiTestCerts.PASSWORD);
        type(change, change.findViewById(R.id.inputlayout02).findViewById(R.id.ImageButton), NEW_PASSWORD);
        type(change, change.findViewById(R.id.inputlayout03).findViewById(R.id.ImageButton), NEW_PASSWORD);
        change.findViewById(R.id.btn_confirm).performClick();

        assertEquals("인증서 비밀번호 변경에 성공 하였습니다.", message());
        // The certificate is reloaded from storage by its DN, so checkPwd tests the key as saved
        // after the change.
        f cert = KSW_CertificateListLoader.getInstance().getCertificate(issued.dn, page.activity);
        assertTrue(new KSW_Util(cert, NEW_PASSWORD, "base64").checkPwd());
        assertFalse(new KSW_Util(cert, NpkiTestCerts.PASSWORD, "base64").checkPwd());
    }

    @Test
    public void selfVerifyChecksPasswordAndIdentityNumber() throws Exception {
        NpkiTestCerts.issue(page.activity, "owner", 365);
        KSW_Activity_Manage manage = manageFirstCertificate();

        manage.findViewById(R.id.btn_selfverify).performClick();
        KSW_Activity_SelfVerifyPwd verify = open(manage, KSW_Activity_SelfVerifyPwd.class);
        type(verify, verify.findViewById(R.id.inputlayout01).findViewById(R.id.ImageButton), NpkiTestCerts.PASSWORD);
        // The first field takes the certificate password and the second the 13-digit identity
        // number.
        type(verify, verify.findViewById(R.id.inputlayout02).findViewById(R.id.ImageButton), NpkiTestCerts.IDN);
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("소유자 검증에 성공하였습니다.", message());

        type(verify, verify.findViewById(R.id.inputlayout01).findViewById(R.id.ImageButton), NpkiTestCerts.PASSWORD);
        // A different 13-digit number, with the right password, gives the identity mismatch
        // message.
        type(verify, verify.findViewById(R.id.inputlayout02).findViewById(R.id.ImageButton), "8001011234568");
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("입력하신 주민등록번호가 올바르지 않습니다.", message());

        // a number typed again replaces the one before it
        type(verify, verify.findViewById(R.id.inputlayout01).findViewById(R.id.ImageButton), NpkiTestCerts.PASSWORD);
        type(verify, verify.findViewById(R.id.inputlayout02).findViewById(R.id.ImageButton), "8001011234568");
        // The second entry into the same field replaces the first, so verification succeeds with
        // the right number.
        type(verify, verify.findViewById(R.id.inputlayout02).findViewById(R.id.ImageButton), NpkiTestCerts.IDN);
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("소유자 검증에 성공하였습니다.", message());
    }

    @Test
    public void manageRulesGiveTheirCodes() throws Exception {
        NpkiTestCerts.Issued issued = NpkiTestCerts.issue(page.activity, "owner", 365);
        KSW_Manage manage = new KSW_Manage(KSW_CertificateListLoader.getInstance().getCertificate(issued.dn, page.activity));
        String pw = NpkiTestCerts.PASSWORD;
        // Each case breaks one rule, giving codes in this order: empty current -4201, wrong
        // current -4202, new equal to current -4203, empty new -4204, empty repeat -4205, and
        // repeat not matching -4206.
        assertEquals(-4201, manage.changePassword("", "a", "a"));
        assertEquals(-4202, manage.changePassword("wrong", "a", "a"));
        assertEquals(-4203, manage.changePassword(pw, pw, pw));
        assertEquals(-4204, manage.changePassword(pw, "", ""));
        assertEquals(-4205, manage.changePassword(pw, "a", ""));
        assertEquals(-4206, manage.changePassword(pw, "a", "b"));

        // verifyIdn takes the number first, then the password. Empty password gives -4208, empty
        // number -4210, wrong password -4209, wrong number -4211, and 0 only when both match.
        assertEquals(-4208, manage.verifyIdn(NpkiTestCerts.IDN, ""));
        assertEquals(-4210, manage.verifyIdn("", pw));
        assertEquals(-4209, manage.verifyIdn(NpkiTestCerts.IDN, "wrong"));
        assertEquals(-4211, manage.verifyIdn("8001011234568", pw));
        assertEquals(0, manage.verifyIdn(NpkiTestCerts.IDN, pw));
    }

    @Test
    public void deleteFromTheManageScreen() throws Exception {
        NpkiTestCerts.Issued gone = NpkiTestCerts.issue(page.activity, "gone", 365);
        KSW_Activity_Manage manage = manageFirstCertificate();
        manage.findViewById(R.id.btn_delete).performClick();
        // Deleting asks for confirmation first; the positive button carries it out.
        confirm();

        assertTrue(manage.isFinishing());
        // After deletion the manage screen finishes with result code 101. The certificate file is
        // gone from its folder, and CERT_COUNT reports 0.
        assertEquals(101, shadowOf(manage).getResultCode());
        assertFalse(new java.io.File(gone.folder, "signCert.der").exists());
        js.CERT_COUNT("count");
        assertEquals("javascript:count('0')", callback());
    }

    @Test
    public void autoSignSignsTheSecondTimeWithoutTheList() throws Exception {
        NpkiTestCerts.issue(page.activity, "signer", 365);
        // The autosign option "3" lets the first signing, done through the list and password
        // screens, be remembered. The next call with the same option opens the auto-sign screen
        // instead.
        js.SIGN_SIMPLE_AOP("first", "base64", "signed", "{\"autosign\":\"3\"}");
        signThroughScreens(NpkiTestCerts.PASSWORD);
        assertEquals("1", aopResult("signed").getString("STATUS"));

        js.SIGN_SIMPLE_AOP("second", "base64", "signed", "{\"autosign\":\"3\"}");
        KSW_Activity_AutoSign auto = open(page.activity, KSW_Activity_AutoSign.class);
        // The auto-sign screen finishes by itself with a signed result, which close hands straight
        // to MainActivity.
        close(auto);
        JSONObject result = aopResult("signed");
        assertEquals("1", result.getString("STATUS"));
        assertNotNull(new CMSSignedData(Base64.getDecoder().decode(URLDecoder.decode(result.getString("RESULT"),
                "UTF-8"))).getSignerInfos());

        // with nothing remembered, the auto-sign screen hands the page's request to the list screen
        KSW_AutoSignManager.clear();
        // A request with an empty bundle and nothing remembered makes the auto-sign screen start
        // the list screen. FLAG_ACTIVITY_FORWARD_RESULT sends the list's result on to whoever
        // started the auto-sign screen.
        Intent request = new Intent(page.activity, KSW_Activity_AutoSign.class).putExtra("BUNDLE", new Bundle());
        KSW_Activity_AutoSign fallback = Robolectric.buildActivity(KSW_Activity_AutoSign.class, request).setup().get();
        Intent list = shadowOf(fallback).getNextStartedActivity();
        assertEquals(KSW_Activity_CertList.class.getName(), list.getComponent().getClassName());
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    @Test
    public void importScreenShowsTheNetworkErrorAndExportShowsTheHelp() throws Exception {
        NpkiTestCerts.issue(page.activity, "mover", 365);
        // The help text arrives URL-encoded with HTML character references in it. The screen shows
        // it decoded, as the expected text shows.
        KSW_Activity_ICRSExportCert export = Robolectric.buildActivity(KSW_Activity_ICRSExportCert.class,
                exportScreenAfterPassword("help%40%26%2310%3B%26%23034%3Bline%26%23034%3B")).setup().get();
        assertEquals("help\n\"line\"", ((TextView) export.findViewById(R.id.txt_help_export)).getText().toString());

        // Port 9 on the local host stands behind the import screen's connection attempt.
        js.ICRS_IMPORT("127.0.0.1", "9", "press%20%26%23034%3BOK%26%23034%3B");
        KSW_Activity_ICRSImportCert in = open(page.activity, KSW_Activity_ICRSImportCert.class);
        assertEquals("press \"OK\"", ((TextView) in.findViewById(R.id.txt_help_import)).getText().toString());
        // the channel's hidden names yield "": its frames can't be built, which the screen shows as a network error
        for (int i = 0; i < 100 && message().equals("잠시만 기다려 주십시오."); i++) {
            Thread.sleep(20);
            CordovaPage.idle();
        }
        assertEquals("네트워크 접속이 실패 하였습니다.(네트워크 오류)", message());
        confirm();
        // Confirming the network error finishes the import screen with result code 101.
        assertEquals(101, shadowOf(in).getResultCode());
    }

    @Test
    public void exportSaysSoWhenTheKeyCannotBeRead() throws Exception {
        NpkiTestCerts.Issued issued = NpkiTestCerts.issue(page.activity, "mover", 365);
        Intent export = exportScreenAfterPassword("help");
        // The private key file is removed after the password step but before the export screen is
        // built, so the key read fails on that screen.
        assertTrue(new File(issued.folder, "signPri.key").delete());
        Robolectric.buildActivity(KSW_Activity_ICRSExportCert.class, export).setup();

        assertEquals("인증서를 읽을 수 없습니다.", message());
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        // A back press leaves this failure dialog showing; only its button closes it.
        failed.onBackPressed();
        assertTrue(failed.isShowing());
    }

    /** ICRS_EXPORT from the page, its first certificate picked and its password typed: the export screen's intent */
    private Intent exportScreenAfterPassword(String help) throws Exception {
        js.ICRS_EXPORT("127.0.0.1", "9", help);
        // Anything the activity started before the list screen is skipped.
        Intent next = shadowOf(page.activity).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(KSW_Activity_CertList.class.getName())) {
            next = shadowOf(page.activity).getNextStartedActivity();
        }
        KSW_Activity_CertList list = Robolectric.buildActivity(KSW_Activity_CertList.class, next).setup().get();
        click(list, 0);
        KSW_Activity_Pwd pwd = Robolectric.buildActivity(KSW_Activity_Pwd.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        type(pwd, pwd.findViewById(R.id.ImageButton), NpkiTestCerts.PASSWORD);
        // The export screen's intent is returned without being started, so a test can change
        // storage before building the screen.
        return shadowOf(pwd).getNextStartedActivity();
    }

    @Test
    public void relayChannelReadsThePairAndBothSidesDeriveTheSameKeys() throws Exception {
        NpkiTestCerts.Issued issued = NpkiTestCerts.issue(page.activity, "mover", 365);
        SecureChannel channel = new SecureChannel("127.0.0.1", 9);
        // The first loaded certificate's reference string decodes two ways. decodeFormatA gives
        // the certificate's DER, and decodeFormatB the private key file's bytes.
        String ref = h.h(page.activity).get(0).getCertReference();
        assertArrayEquals(issued.cert.getEncoded(), channel.decodeFormatA(ref));
        assertArrayEquals(Files.readAllBytes(new File(issued.folder, "signPri.key").toPath()),
                channel.decodeFormatB(ref));

        // Mode 0 uses icrpcore and mode 1 icrpcore2. In both, the same number gives the same id,
        // key and iv. A number differing only in its last digit gives a different key.
        for (int mode = 0; mode < 2; mode++) {
            byte[][] export = derive(mode, "123456789012");
            byte[][] again = derive(mode, "123456789012");
            byte[][] mistyped = derive(mode, "123456789013");
            for (int part = 0; part < 3; part++) assertArrayEquals(export[part], again[part]);
            assertFalse(Arrays.equals(export[1], mistyped[1]));
        }
    }

    /** The relay id, key and iv of a 12-digit number, as ChannelBase asks the native library for them. */
    private static byte[][] derive(int mode, String number) {
        // The native call fills these: a 20-byte relay id, a 16-byte key and a 16-byte iv.
        byte[] px = new byte[20];
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        byte[] src = number.getBytes();
        if (mode == 0) KSNative.getInstance().icrpcore(px, key, iv, src, src.length);
        else KSNative.getInstance().icrpcore2(px, key, iv, src, src.length);
        return new byte[][] {px, key, iv};
    }

    // ---- the page's and the screens' side ----

    /** Picks the first certificate on the list screen, types the password and hands the result back to the page. */
    private void signThroughScreens(String password) throws Exception {
        // The order matters. The password screen is closed first so the list receives its result
        // and finishes. The list is then closed, handing its result to MainActivity, whose result
        // path loads the callback.
        KSW_Activity_CertList list = open(page.activity, KSW_Activity_CertList.class);
        click(list, 0);
        KSW_Activity_Pwd pwd = open(list, KSW_Activity_Pwd.class);
        type(pwd, pwd.findViewById(R.id.ImageButton), password);
        close(pwd);
        close(list);
    }

    private KSW_Activity_Manage manageFirstCertificate() throws Exception {
        js.MANAGE_CERT();
        KSW_Activity_CertList list = open(page.activity, KSW_Activity_CertList.class);
        click(list, 0);
        return open(list, KSW_Activity_Manage.class);
    }

    /** Runs the screen that parent started for a result. */
    private <T extends Activity> T open(Activity parent, Class<T> type) {
        // Idling first lets a start posted by the parent happen before the started request is
        // taken from its queue.
        CordovaPage.idle();
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull("nothing started by " + parent, started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // setup runs the screen through create, start and resume with the intent the parent sent.
        T child = Robolectric.buildActivity(type, started.intent).setup().get();
        parents.put(child, parent);
        requests.put(child, started.intent);
        return child;
    }

    /** Hands a finished screen's result to the screen that started it. */
    private void close(Activity child) {
        CordovaPage.idle();
        assertTrue(child + " did not finish", child.isFinishing());
        ShadowActivity shadow = shadowOf(child);
        // The result goes back under the intent the child was started with, so the parent's
        // request matches.
        shadowOf(parents.get(child)).receiveResult(requests.get(child), shadow.getResultCode(), shadow.getResultIntent());
        CordovaPage.idle();
    }

    private static void click(KSW_Activity_CertList list, int row) {
        ListView rows = list.findViewById(R.id.usercertlist);
        // No row view is passed; the row index serves as both position and id.
        rows.performItemClick(null, row, row);
    }

    /** Opens the keypad from button and answers as the keypad does. */
    private static void type(Activity screen, View button, String text) throws Exception {
        button.performClick();
        // Clicking must start the keypad for a result. The keypad's RESULT_OK answer, with its
        // encrypted extras, is handed straight back to the screen.
        ShadowActivity.IntentForResult keypad = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(keypad);
        shadowOf(screen).receiveResult(keypad.intent, Activity.RESULT_OK, keypadAnswer(text));
        CordovaPage.idle();
    }

    /** mTK_cipherData: per typed key, hex of IV(16) || SEED-CBC(key byte) under the secure key. */
    private static Intent keypadAnswer(String text) throws Exception {
        // A fresh 16-byte SEED key is made for each answer and passed as mTK_secureKey.
        byte[] key = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        StringBuilder cipher = new StringBuilder();
        // Each UTF-8 byte is encrypted on its own. A 16-byte IV plus one padded 16-byte block
        // gives 64 hex characters per byte, so "abc" yields 192.
        for (byte b : text.getBytes("UTF-8")) {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            cipher.append(hex(iv)).append(hex(seed(true, key, iv, new byte[] {b})));
        }
        // The dummy text has one '*' per character, while mTK_dataLength counts UTF-8 bytes, which
        // differ from characters for non-ASCII text.
        char[] dummy = new char[text.length()];
        Arrays.fill(dummy, '*');
        return new Intent().putExtra("mTK_cipherData", cipher.toString()).putExtra("mTK_secureKey", key)
                .putExtra("mTK_dataLength", text.getBytes("UTF-8").length).putExtra("mTK_dummyData", new String(dummy));
    }

    private String callback() {
        CordovaPage.idle();
        // A callback shows up as the last URL loaded, after idling lets a posted load happen.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The JSON an "aop" callback got. */
    private JSONObject aopResult(String name) throws Exception {
        String url = callback();
        String prefix = "javascript:" + name + "('";
        assertTrue(url, url.startsWith(prefix));
        // The JSON runs from the prefix to the first "','", where the callback's next argument
        // begins.
        return new JSONObject(url.substring(prefix.length(), url.indexOf("','", prefix.length())));
    }

    private String decStatus(String base64) throws Exception {
        // DEC_SOP answers synchronously with JSON rather than through a callback, so its STATUS is
        // read from the return value.
        return new JSONObject(js.DEC_SOP(URLEncoder.encode(base64, "UTF-8"), "cb", "op")).getString("STATUS");
    }

    private static String message() {
        CordovaPage.idle();
        // message idles first so a dialog posted by the last step is the latest one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CordovaPage.idle();
    }

    // ---- the server's side ----

    private static byte[] openEnvelope(String base64, KeyPair server) throws Exception {
        // Only the first recipient is used, opened with the server's private key through the "SC"
        // provider.
        return new CMSEnvelopedData(Base64.getDecoder().decode(base64)).getRecipientInfos().iterator().next()
                .getContent(new JceKeyTransEnvelopedRecipient(server.getPrivate()).setProvider("SC"));
    }

    /** The server's answer under the session's keys: sid, length, SEED-CBC(k1 as IV, k2_dk1), HMAC-SHA1(k2_dk2). */
    private static String serverAnswer(byte[] source, String text) throws Exception {
        // The offsets follow the source layout: k1 at 20–35 serves as the IV, k2_dk1 at 36–51 as
        // the SEED key, and k2_dk2 at 52–71 as the HMAC key.
        byte[] iv = Arrays.copyOfRange(source, 20, 36);
        byte[] key = Arrays.copyOfRange(source, 36, 52);
        byte[] macKey = Arrays.copyOfRange(source, 52, 72);
        byte[] cipher = seed(true, key, iv, text.getBytes("UTF-8"));
        // The message is a 24-byte header, the ciphertext and a 20-byte MAC. For "secret", 6 bytes
        // pad to 16, giving 24 + 16 + 20 = 60 bytes.
        byte[] msg = new byte[24 + cipher.length + 20];
        System.arraycopy(source, 0, msg, 0, 20);
        // The ciphertext length is written big-endian into bytes 22–23; bytes 20–21 stay zero.
        msg[22] = (byte) (cipher.length >> 8);
        msg[23] = (byte) cipher.length;
        System.arraycopy(cipher, 0, msg, 24, cipher.length);
        HMac mac = new HMac(new SHA1Digest());
        mac.init(new KeyParameter(macKey));
        // The MAC covers the header and the ciphertext, and doFinal writes it into the last 20
        // bytes.
        mac.update(msg, 0, 24 + cipher.length);
        mac.doFinal(msg, 24 + cipher.length);
        return Base64.getEncoder().encodeToString(msg);
    }

    private static byte[] seed(boolean encrypt, byte[] key, byte[] iv, byte[] in) throws Exception {
        // With no padding given, PaddedBufferedBlockCipher pads with PKCS7, so any input ends on a
        // whole 16-byte block.
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        // getOutputSize is an upper bound. The copy is trimmed to the n bytes actually written,
        // which matters when decryption strips padding.
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xff keeps negative bytes to two hex digits.
        for (byte b : data) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
