/*
 * Sends each certificate-server call as one JSON POST and hands the raw reply text back. Each
 * public method only pairs its parameter names with its arguments and passes them to post. post
 * puts the pairs into a fastjson JSONObject, writes it as UTF-8 to serverAddress + "/" + the call
 * name, and reads the whole body back as UTF-8. serverAddress is a single mutable static shared by
 * every call, so it must be set before the first request; the tests point it at a local server
 * this way.
 */
package app.core;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The certificate server's calls. Each POSTs its parameters as one JSON object to
 * serverAddress + "/" + the call's name and gives back the response body, or "" when the request
 * fails.
 */
public class ApiClient {
    /**
     * The certificate server's address, without a trailing "/".
     */
    public static String serverAddress = "http://localhost:8080";

    public static String submitApplyInfo(String certKey, String applyName, String identityType, String cellPhone, String email) {
        return post("submitApplyInfo", "certKey", certKey, "applyName", applyName, "identityType", identityType,
                "cellPhone", cellPhone, "email", email);
    }

    public static String applyAuthorization(String certKey, int userId, String authType, String appKey) {
        // userId is an int, so it goes into the JSON as a number, as in "userId":7, while every
        // other parameter here is a string.
        return post("applyAuthorization", "certKey", certKey, "userId", userId, "authType", authType, "appKey", appKey);
    }

    public static String confirmAuthorization(String token, String applyToken, String appKey) {
        return post("confirmAuthorization", "token", token, "applyToken", applyToken, "appKey", appKey);
    }

    public static String cancelAuthorization(String cancelType, String appKey, String cancelToken) {
        return post("cancelAuthorization", "cancelType", cancelType, "appKey", appKey, "cancelToken", cancelToken);
    }

    public static String bindOpenid(String openId, String certKey, String appKey) {
        return post("bindOpenid", "openId", openId, "certKey", certKey, "appKey", appKey);
    }

    public static String unbindOpenid(String openId, String certKey, String appKey) {
        return post("unbindOpenid", "openId", openId, "certKey", certKey, "appKey", appKey);
    }

    public static String enrollCert(String certKey, String appKey) {
        return post("enrollCert", "certKey", certKey, "appKey", appKey);
    }

    public static String getPersonCert(String certKey, String appKey) {
        return post("getPersonCert", "certKey", certKey, "appKey", appKey);
    }

    public static String modifyCertPwd(String certKey, String certId, String authorizationCode, String certNewPwd) {
        return post("modifyCertPwd", "certKey", certKey, "certId", certId, "authorizationCode", authorizationCode,
                "certNewPwd", certNewPwd);
    }

    public static String postponeCert(String certKey, String specifiedValidity, String appKey) {
        return post("postponeCert", "certKey", certKey, "specifiedValidity", specifiedValidity, "appKey", appKey);
    }

    public static String revokeCert(String certKey, String revocationReason, String appKey) {
        return post("revokeCert", "certKey", certKey, "revocationReason", revocationReason, "appKey", appKey);
    }

    public static String sendCertPwdCode(String certKey, String appKey) {
        return post("sendCertPwdCode", "certKey", certKey, "appKey", appKey);
    }

    public static String validateCertPwd(String certKey, String certId, String captcha, String certNewPwd) {
        return post("validateCertPwd", "certKey", certKey, "certId", certId, "captcha", captcha, "certNewPwd", certNewPwd);
    }

    public static String signPerson(String certKey, String subjectDN, String signData, String appId) {
        return post("signPerson", "certKey", certKey, "subjectDN", subjectDN, "signData", signData, "appId", appId);
    }

    /**
     * namesAndValues holds each parameter's name followed by its value.
     */
    private static String post(String call, Object... namesAndValues) {
        JSONObject body = new JSONObject();
        // Even indexes hold names and odd ones hold values, so the array needs an even length. An
        // odd length makes namesAndValues[i + 1] throw ArrayIndexOutOfBoundsException, which the
        // IOException catch below does not handle.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverAddress + "/" + call).openConnection();
            connection.setRequestMethod("POST");
            // Without doOutput, getOutputStream throws a ProtocolException, which is an
            // IOException, and the call would just return "".
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The try-with-resources closes the stream, so the whole body is written before the
            // reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws an IOException for an HTTP status of 400 or above, so such a
            // reply ends in the catch below and its body is lost.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, n);
                }
                // Decoding only after every chunk is collected keeps intact a multi-byte UTF-8
                // character that straddles two 4096-byte reads.
                return response.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A malformed address, a refused connection and an error status all give the same "",
            // so callers cannot tell them apart.
            return "";
        }
    }
}
