package certserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the certificate server, which can't be had here: a small working server on
 * 127.0.0.1 and a free port (the JDK's com.sun.net.httpserver) that answers ApiClient's POSTs from
 * state it keeps in memory under each certKey. A success is code "200" with resultCode "0" in
 * data, a refusal code "200" with resultCode "1" and a resultMsg, a request that lacks a field
 * the call needs code "400" with a msg and no data. No text message is sent: each password code
 * is printed and kept for sentCode.
 */
public class CertServerStub {
    /** How long a confirmed authorization stays valid. */
    private static final int AUTHORIZATION_MINUTES = 30;

    private final HttpServer server;
    private final Map<String, Applicant> applicants = new HashMap<>();
    private final Map<String, String> codesByPhone = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    private static class Applicant {
        String name, identityType, phone, email;
        Cert cert;
    }

    private static class Cert {
        String certId, subjectDN, status = "valid", password, revocationReason;
        LocalDateTime notBefore, notAfter;
        KeyPair keys;
        final Set<String> openIds = new HashSet<>();
    }

    private static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    public CertServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last password code "sent" to this phone, or null. */
    public synchronized String sentCode(String phone) {
        return codesByPhone.get(phone);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(exchange.getRequestURI().getPath().substring(1), request);
        } catch (Refusal refusal) {
            answer = result("1", refusal.getMessage());
        } catch (Exception e) {
            answer = json("code", "400", "msg", String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String call, JSONObject request) throws Exception {
        switch (call) {
            case "submitApplyInfo": {
                String certKey = field(request, "certKey"), name = field(request, "applyName"), phone = field(request, "cellPhone");
                Applicant applicant = applicants.computeIfAbsent(certKey, key -> new Applicant());
                applicant.name = name;
                applicant.phone = phone;
                applicant.identityType = request.optString("identityType");
                applicant.email = request.optString("email");
                return result("0", "application kept", "applyName", name);
            }
            case "enrollCert": {
                Applicant applicant = applicant(field(request, "certKey"));
                Cert cert = new Cert();
                cert.certId = UUID.randomUUID().toString().replace("-", "");
                cert.subjectDN = "CN=" + applicant.name;
                cert.notBefore = LocalDateTime.now().withNano(0);
                cert.notAfter = cert.notBefore.plusYears(1);
                cert.keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
                applicant.cert = cert;
                return certificate(cert);
            }
            case "getPersonCert":
                return certificate(cert(field(request, "certKey")));
            case "signPerson": {
                String certKey = field(request, "certKey"), signData = field(request, "signData");
                Cert cert = validCert(certKey);
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(cert.keys.getPrivate());
                signature.update(signData.getBytes(StandardCharsets.UTF_8));
                return result("0", "signed", "certId", cert.certId,
                        "signature", Base64.getEncoder().encodeToString(signature.sign()));
            }
            case "bindOpenid":
            case "unbindOpenid": {
                String openId = field(request, "openId");
                Cert cert = cert(field(request, "certKey"));
                boolean bind = call.equals("bindOpenid");
                if (bind ? !cert.openIds.add(openId) : !cert.openIds.remove(openId)) {
                    throw new Refusal(bind ? "the openId is bound already" : "the openId is not bound");
                }
                return result("0", bind ? "bound" : "unbound", "openId", openId);
            }
            case "sendCertPwdCode": {
                Applicant applicant = applicant(field(request, "certKey"));
                String code = String.format("%06d", random.nextInt(1_000_000));
                codesByPhone.put(applicant.phone, code);
                System.out.println("[certificate server] text message to " + applicant.phone + ": password code " + code);
                return result("0", "code sent", "cellPhone", applicant.phone);
            }
            case "validateCertPwd": {
                String certKey = field(request, "certKey"), certId = field(request, "certId");
                String captcha = field(request, "captcha"), password = field(request, "certNewPwd");
                Applicant applicant = applicant(certKey);
                Cert cert = cert(certKey);
                if (!cert.certId.equals(certId) || !captcha.equals(codesByPhone.get(applicant.phone))) {
                    throw new Refusal("the certId or the code does not match");
                }
                codesByPhone.remove(applicant.phone);
                cert.password = password;
                return result("0", "password set", "certId", certId);
            }
            case "modifyCertPwd": {
                String certKey = field(request, "certKey"), oldPassword = field(request, "authorizationCode");
                String password = field(request, "certNewPwd");
                Cert cert = cert(certKey);
                if (!oldPassword.equals(cert.password)) {
                    throw new Refusal("the old password does not match");
                }
                cert.password = password;
                return result("0", "password changed", "certId", cert.certId);
            }
            case "postponeCert": {
                String certKey = field(request, "certKey");
                int days = Integer.parseInt(field(request, "specifiedValidity"));
                Cert cert = validCert(certKey);
                cert.notAfter = cert.notAfter.plusDays(days);
                return result("0", "postponed", "certId", cert.certId, "notAfter", cert.notAfter.toString());
            }
            case "revokeCert": {
                String certKey = field(request, "certKey"), reason = field(request, "revocationReason");
                Cert cert = validCert(certKey);
                cert.status = "revoked";
                cert.revocationReason = reason;
                return result("0", "revoked", "certId", cert.certId, "status", cert.status);
            }
            case "applyAuthorization": {
                validCert(field(request, "certKey"));
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return result("0", "authorization applied", "token", token);
            }
            case "confirmAuthorization": {
                field(request, "applyToken");
                if (!tokens.contains(field(request, "token"))) {
                    throw new Refusal("unknown token");
                }
                return result("0", "authorization confirmed",
                        "validTime", LocalDateTime.now().withNano(0).plusMinutes(AUTHORIZATION_MINUTES).toString());
            }
            case "cancelAuthorization":
                if (!tokens.remove(field(request, "cancelToken"))) {
                    throw new Refusal("unknown token");
                }
                return result("0", "authorization cancelled");
            default:
                throw new IllegalArgumentException("no such call: " + call);
        }
    }

    private static String field(JSONObject request, String name) {
        if (request.isNull(name) || request.optString(name).isEmpty()) {
            throw new IllegalArgumentException("the request lacks " + name);
        }
        return request.optString(name);
    }

    private Applicant applicant(String certKey) throws Refusal {
        Applicant applicant = applicants.get(certKey);
        if (applicant == null) {
            throw new Refusal("no application for this certKey");
        }
        return applicant;
    }

    private Cert cert(String certKey) throws Refusal {
        Cert cert = applicant(certKey).cert;
        if (cert == null) {
            throw new Refusal("no certificate has been enrolled");
        }
        return cert;
    }

    private Cert validCert(String certKey) throws Refusal {
        Cert cert = cert(certKey);
        if (cert.status.equals("revoked")) {
            throw new Refusal("the certificate is revoked");
        }
        return cert;
    }

    private static JSONObject certificate(Cert cert) {
        return result("0", "certificate", "certId", cert.certId, "subjectDN", cert.subjectDN,
                "notBefore", cert.notBefore.toString(), "notAfter", cert.notAfter.toString(), "status", cert.status,
                "publicKey", Base64.getEncoder().encodeToString(cert.keys.getPublic().getEncoded()));
    }

    /** A code "200" answer whose data holds resultCode, resultMsg and the given names and values. */
    private static JSONObject result(String resultCode, String resultMsg, Object... namesAndValues) {
        Object[] data = new Object[namesAndValues.length + 4];
        data[0] = "resultCode";
        data[1] = resultCode;
        data[2] = "resultMsg";
        data[3] = resultMsg;
        System.arraycopy(namesAndValues, 0, data, 4, namesAndValues.length);
        return json("code", "200", "msg", "success", "data", json(data));
    }

    private static JSONObject json(Object... namesAndValues) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return new JSONObject(values);
    }
}
