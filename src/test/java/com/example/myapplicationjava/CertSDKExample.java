/*
 * Runs one applicant through every CertSDK call against a fresh CertServerStub and prints each raw
 * result through show. It asserts nothing, so it fails only on an exception. Later calls feed on
 * earlier results: applyInfo comes first, the certId from enrollCert goes to the password calls,
 * and the token from authrioztion goes to authrioztionCancel.
 */
package com.example.myapplicationjava;

import app.core.ApiClient;
import certserver.CertServerStub;
import com.example.myapplicationjava.impl.CertSDKImpl;
import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: one applicant through every CertSDK call, against the certificate-server stand-in,
 * with Robolectric as the host app. Run it with: mvn -B test -Dtest=CertSDKExample
 */
@RunWith(RobolectricTestRunner.class)
public class CertSDKExample {
    private static String show(String call, String result) {
        System.out.println(call + " -> " + result);
        return result;
    }

    @Test
    public void run() throws Exception {
        CertServerStub server = new CertServerStub();
        // This must come before the first sdk call, since ApiClient posts every request to this
        // static address.
        ApiClient.serverAddress = server.address();
        CertSDK sdk = CertSDKImpl.getInstance();
        String phone = "13800000000";

        show("applyInfo", sdk.applyInfo("110101199001011234", "Li Lei", "1", phone, "lilei@example.com"));
        String certId = JSON.parseObject(show("enrollCert", sdk.enrollCert("demo-app"))).getString("certId");
        show("getCert", sdk.getCert("demo-app"));
        show("sign", sdk.sign("CN=Li Lei", "hello, certificate", "demo-app"));
        show("setCertPwdSend", sdk.setCertPwdSend("demo-app"));
        // sentCode only holds a code after setCertPwdSend, and the stub keys that code by the
        // phone given to applyInfo, hence the shared phone variable.
        show("setCertPwdValid", sdk.setCertPwdValid(certId, server.sentCode(phone), "111111"));
        show("modifyCertPwd", sdk.modifyCertPwd(certId, "111111", "222222"));
        show("postponement", sdk.postponement("30", "demo-app"));
        show("bind", sdk.bind("open-1", "demo-app"));
        show("unbind", sdk.unbind("open-1", "demo-app"));
        String token = JSON.parseObject(show("authrioztion", sdk.authrioztion(7, "apply-token", "demo-app"))).getString("token");
        show("authrioztionCancel", sdk.authrioztionCancel("demo-app", token));
        show("revocation", sdk.revocation("key lost", "demo-app"));
        show("reset", sdk.reset());
        server.stop();
    }
}
