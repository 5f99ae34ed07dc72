/*
 * Runs each CertSDK call that reaches the server against a new CertServerStub per test, so the
 * stub's in-memory state never carries from one test to the next. ok fails the test unless
 * resultCode is "0". enrolled applies and enrolls first, since the stub refuses certificate calls
 * for a certKey that has not done both. Several tests also expect the stub's refusals (resultCode
 * "1") and its missing-field answers ("400") to come back through the SDK unchanged.
 */
package com.example.myapplicationjava.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.core.ApiClient;
import app.core.FileStorage;
import app.error.ErrorCode;
import certserver.CertServerStub;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;

/**
 * Each CertSDK call that talks to the certificate server, against the stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CertSDKServerTest {
    /**
     * This id has 18 characters, under the 25-character limit. The other id in the first test is
     * also 18, so it trips ERROR_IDCARD rather than ERROR_IDCARDLEN.
     */
    private static final String ID = "110101199001011234";
    /**
     * Passed to applyInfo and to sentCode alike, because the stub keeps each password code under
     * the applicant's phone.
     */
    private static final String PHONE = "13800000000";

    private final CertSDKImpl sdk = CertSDKImpl.getInstance();
    private CertServerStub server;

    @Before
    public void startServer() throws Exception {
        server = new CertServerStub();
        // Each stub takes a free port, so the address changes every test and must be set before
        // any sdk call.
        ApiClient.serverAddress = server.address();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The result as a JSONObject, after checking that its resultCode is "0". */
    private static JSONObject ok(String result) throws Exception {
        JSONObject message = JSON.parseObject(result);
        // The raw result is the failure message, so a failing test shows the whole reply.
        assertEquals(result, "0", message.getString("resultCode"));
        return message;
    }

    private String apply(String id) {
        return sdk.applyInfo(id, "Li Lei", "1", PHONE, "lilei@example.com");
    }

    /** Applies and enrolls; gives the certId. */
    private String enrolled() throws Exception {
        ok(apply(ID));
        return ok(sdk.enrollCert("app")).getString("certId");
    }

    @Test
    public void applyInfoStoresTheEntryAndReusesItForTheSameIdOnly() throws Exception {
        ok(apply(ID));
        String entry = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
        assertNotEquals("", entry);
        // Applying again with the same id must leave the stored text as it was, and a different id
        // must be refused with ERROR_IDCARD.
        ok(apply(ID));
        assertEquals(entry, FileStorage.getInstance().readFile("Q0VSVF9EQVRB"));
        assertEquals(ErrorCode.ERROR_IDCARD.code, JSON.parseObject(apply("220101199001011234")).getString("resultCode"));
    }

    @Test
    public void enrollCertIssuesACertificateForTheApplicant() throws Exception {
        ok(apply(ID));
        JSONObject cert = ok(sdk.enrollCert("app"));
        assertNotNull(cert.getString("certId"));
        // The stub builds subjectDN as "CN=" plus the applyName sent by apply.
        assertEquals("CN=Li Lei", cert.getString("subjectDN"));
    }

    @Test
    public void getCertGivesTheEnrolledCertificate() throws Exception {
        String certId = enrolled();
        assertEquals(certId, ok(sdk.getCert("app")).getString("certId"));
    }

    @Test
    public void signGivesASignatureWithTheCertId() throws Exception {
        String certId = enrolled();
        JSONObject signed = ok(sdk.sign("CN=Li Lei", "data to sign", "app"));
        assertEquals(certId, signed.getString("certId"));
        assertNotNull(signed.getString("signature"));
    }

    @Test
    public void bindBindsTheOpenId() throws Exception {
        enrolled();
        assertEquals("open-1", ok(sdk.bind("open-1", "app")).getString("openId"));
    }

    @Test
    public void unbindUnbindsABoundOpenId() throws Exception {
        enrolled();
        ok(sdk.bind("open-1", "app"));
        assertEquals("open-1", ok(sdk.unbind("open-1", "app")).getString("openId"));
    }

    @Test
    public void setCertPwdSendSendsACodeToTheApplicantsPhone() throws Exception {
        enrolled();
        ok(sdk.setCertPwdSend("app"));
        // The stub formats its code with %06d, so the code is always six digits, leading zeros
        // included.
        assertTrue(server.sentCode(PHONE).matches("\\d{6}"));
    }

    @Test
    public void setCertPwdValidSetsThePasswordWithTheSentCode() throws Exception {
        String certId = enrolled();
        ok(sdk.setCertPwdSend("app"));
        // sentCode is read after setCertPwdSend. The stub drops the code once it validates, so
        // each code works only once.
        ok(sdk.setCertPwdValid(certId, server.sentCode(PHONE), "111111"));
    }

    @Test
    public void modifyCertPwdChangesThePasswordGivenTheOldOne() throws Exception {
        String certId = enrolled();
        ok(sdk.setCertPwdSend("app"));
        ok(sdk.setCertPwdValid(certId, server.sentCode(PHONE), "111111"));
        // The password set just before must be given as the old one; the stub refuses any other
        // with resultCode "1".
        ok(sdk.modifyCertPwd(certId, "111111", "222222"));
    }

    @Test
    public void postponementMovesNotAfterOn() throws Exception {
        enrolled();
        // The stub sends notAfter as LocalDateTime.toString with nanoseconds zeroed, so parse
        // returns the exact value and "30" must move it exactly 30 days on.
        LocalDateTime notAfter = LocalDateTime.parse(ok(sdk.getCert("app")).getString("notAfter"));
        assertEquals(notAfter.plusDays(30), LocalDateTime.parse(ok(sdk.postponement("30", "app")).getString("notAfter")));
    }

    @Test
    public void revocationRevokesTheCertificate() throws Exception {
        enrolled();
        ok(sdk.revocation("key lost", "app"));
        assertEquals("revoked", ok(sdk.getCert("app")).getString("status"));
    }

    @Test
    public void authrioztionGivesATokenAndItsValidTime() throws Exception {
        enrolled();
        JSONObject authorization = ok(sdk.authrioztion(7, "apply-token", "app"));
        assertNotNull(authorization.getString("token"));
        assertNotNull(authorization.getString("validTime"));
        // The expected message is what the stub's confirmAuthorization gives for an empty
        // applyToken, so authrioztion must get past applyAuthorization to that call.
        JSONObject unconfirmed = JSON.parseObject(sdk.authrioztion(7, "", "app"));
        assertEquals("400", unconfirmed.getString("resultCode"));
        assertEquals("the request lacks applyToken", unconfirmed.getString("resultMsg"));
    }

    @Test
    public void authrioztionCancelCancelsTheToken() throws Exception {
        enrolled();
        String token = ok(sdk.authrioztion(7, "apply-token", "app")).getString("token");
        // The token from authrioztion is the cancelToken the stub looks up, and cancelling removes
        // it from the stub.
        ok(sdk.authrioztionCancel("app", token));
    }

    @Test
    public void aRefusalComesBackAsTheServersData() throws Exception {
        enrolled();
        ok(sdk.revocation("key lost", "app"));
        JSONObject refused = JSON.parseObject(sdk.sign("CN=Li Lei", "data to sign", "app"));
        assertEquals("1", refused.getString("resultCode"));
        assertEquals("the certificate is revoked", refused.getString("resultMsg"));
    }

    @Test
    public void aRequestTheServerRejectsPassesItsCodeThroughAndStoresNothing() throws Exception {
        // An empty applyName makes the stub answer code "400", and nothing may be stored, with
        // readFile giving "" for a missing file.
        JSONObject rejected = JSON.parseObject(sdk.applyInfo(ID, "", "1", PHONE, "lilei@example.com"));
        assertEquals("400", rejected.getString("resultCode"));
        assertEquals("the request lacks applyName", rejected.getString("resultMsg"));
        assertEquals("", FileStorage.getInstance().readFile("Q0VSVF9EQVRB"));
    }

    @Test
    public void aServerThatCannotBeReachedGivesErrorRequest() throws Exception {
        enrolled();
        // enrolled leaves a stored entry, so the failure expected here comes from the refused
        // connection, not from ERROR_COMMON.
        server.stop();
        assertEquals(ErrorCode.ERROR_REQUEST.code, JSON.parseObject(sdk.getCert("app")).getString("resultCode"));
    }
}
