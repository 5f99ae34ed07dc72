/*
 * Runs certificate operations against a remote service for one certificate key, which is kept
 * encrypted in local storage under a single file name. applyInfo makes that key on first use from
 * the caller's ID number and a random suffix, submits it, and stores it only after the server
 * accepts it. All other operations except authrioztionCancel and reset read the key back, decrypt
 * it, Base64-decode it and hand it to the matching ApiClient call. reset deletes the stored entry,
 * so the next applyInfo makes a new key. Every public method returns a JSON string, and any
 * exception becomes an ERROR_OTHER response carrying the exception message.
 */
package com.example.myapplicationjava.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import app.error.ErrorCode;
import app.crypto.CryptoHelper;
import app.core.ApiClient;
import app.core.FileStorage;
import app.core.StringUtils;
import cn.hutool.core.codec.Base64;

import com.example.myapplicationjava.CertSDK;

import java.util.UUID;

/**
 * The only state carried between calls is the stored file, not a field, because every method reads
 * the key again from FileStorage on each call.
 */
public class CertSDKImpl implements CertSDK {
    /**
     * volatile makes sure a thread that sees a non-null instance in the unlocked check also sees a
     * fully built object.
     */
    public static volatile CertSDKImpl instance = null;
    /**
     * Double-checked locking: the lock is taken only while instance is still null, so later calls
     * return without synchronizing.
     */
    public static CertSDKImpl getInstance() {
        if(instance==null){
            synchronized (CertSDKImpl.class){
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if(instance == null){
                    instance = new CertSDKImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Creates or reuses the stored certificate key and submits the application with it; the certID
     * check against the stored key keeps one device tied to one ID number.
     */
    @Override
    public String applyInfo(String certID, String applyName, String identityType, String cellPhone, String email) {
        // IDs of 25 or more characters are rejected so the 31-character cut below always keeps the
        // whole ID and the underscore. For example, a 24-character ID gives 24 + 1 + 32 = 57
        // characters, cut to the ID, the underscore and 6 hex characters, and an 18-character ID
        // keeps 12 hex characters.
        if(certID.length()>=25){
            return  createRespone(ErrorCode.ERROR_IDCARDLEN);
        }
        try {
            // An empty read means no key has been stored yet, either because there was no earlier
            // successful application or because reset ran.
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            if(StringUtils.isEmpty(certTempRandomKey)){
                // id card number plus a random suffix, cut to 31 characters
                String certKey = (certID + "_" + UUID.randomUUID().toString().replaceAll("-","")).substring(0,31);
                // The new key is sent to the server before anything is stored, so a rejected
                // application leaves storage empty and the next call makes another random key.
                JSONObject jm =JSON.parseObject(ApiClient.submitApplyInfo( certKey,applyName, identityType, cellPhone,  email));
                // Success here needs both the HTTP-level code "200" and resultCode "0" inside
                // data; a 200 with any other resultCode falls through to the branches below.
                if("200".equals(jm.getString("code")) && "0".equals(jm.getJSONObject("data").getString("resultCode"))){
                    // The key is stored as Base64 of its bytes, then encrypted by CryptoHelper;
                    // the encrypted text comes from the result's "data" field. Every reader
                    // reverses both steps in the opposite order.
                    String encryptedCertKey =CryptoHelper.getInstance().encrypt(Base64.encode(certKey.getBytes()),"WXTYyYC3kzR+47BVjzQJ9goBDoRmt+lGdLlCjQiNdzAgeNI2SJVVV1GG9iTcmJVoEddn7DXvVp+tY6jWuYF+Vg==").getString("data");
                    // The key is written only after the server has accepted it. If the write
                    // fails, the caller gets ERROR_WIRTE even though the server holds the
                    // application.
                    if(FileStorage.getInstance().writeFile("Q0VSVF9EQVRB",encryptedCertKey)){
                        return jm.getJSONObject("data").toJSONString();
                    }else {
                        return createRespone(ErrorCode.ERROR_WIRTE);
                    }
                }
                // When the call did not succeed but the server sent a data value, that raw value
                // goes back unchanged, so the caller sees the server's own resultCode and message.
                if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                // With no data, the server's code and msg are passed on, or ERROR_REQUEST is used
                // if the code was "200".
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }else {
                // Reverses the storage format: decrypt, take the "data" field, then Base64-decode
                // to get the original key text.
                String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
                String certKey = new String(Base64.decode(certData));
                // An empty key after decoding is reported as ERROR_DECRPYT rather than being sent
                // to the server.
                if(StringUtils.isEmpty(certKey)){
                    return  createRespone(ErrorCode.ERROR_DECRPYT);
                }else {
                    // The ID part is everything before the last underscore. The random suffix is
                    // hex and has no underscore, so an ID that contains underscores is still
                    // recovered whole: "A_B_1f2e..." gives "A_B". A key with no underscore makes
                    // substring throw, and that ends in the catch block.
                    String certIDTmp =certKey.substring(0,certKey.lastIndexOf("_"));
                    // A matching ID resubmits with the same stored key, so repeat applications
                    // from this device reach the server under one key; a different ID gets
                    // ERROR_IDCARD and no request is made.
                    if(certID.equals(certIDTmp)){
                        JSONObject jm =JSON.parseObject(ApiClient.submitApplyInfo( certKey,applyName, identityType, cellPhone,  email));
                        if("200".equals(jm.getString("code")) && "0".equals(jm.getJSONObject("data").getString("resultCode"))){
                            return jm.getJSONObject("data").toJSONString();
                        }
                        if(!StringUtils.isEmpty(jm.getString("data"))) {
                            return jm.getString("data");
                        }
                        return createRespone(jm, ErrorCode.ERROR_REQUEST);
                    }
                    return  createRespone(ErrorCode.ERROR_IDCARD);
                }
            }
        } catch (Exception e) {
            // Exceptions from storage, crypto, parsing or a missing JSON field all end here as
            // ERROR_OTHER with the exception message.
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }


    /**
     * Authorization takes two server calls in order: applyAuthorization with the stored key
     * returns a token, and confirmAuthorization then uses that token with the caller's applyToken.
     * The second call is made only when the first reports code "200" and resultCode "0".
     */
    @Override
    public String authrioztion(int userId, String applyToken,String appKey) {
        try {
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            // Without a stored key there is nothing to authorize, so the caller gets ERROR_COMMON;
            // applyInfo must have succeeded first.
            if(StringUtils.isEmpty(certTempRandomKey)){
                return  createRespone(ErrorCode.ERROR_COMMON);
            }
            String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
            String certKey = new String(Base64.decode(certData));
            if(StringUtils.isEmpty(certKey)){
                return  createRespone(ErrorCode.ERROR_DECRPYT);
            }else {
                String data = ApiClient.applyAuthorization( certKey, userId,"3",appKey);
                // An empty body from ApiClient is treated as a failed request before any JSON
                // parsing is tried.
                if(StringUtils.isEmpty(data)){
                    return  createRespone(ErrorCode.ERROR_REQUEST);
                }
                JSONObject jm =JSON.parseObject(data);
                if("200".equals(jm.getString("code")) && "0".equals(jm.getJSONObject("data").getString("resultCode"))){
                    // The token comes from the first call's data object, so the first call must
                    // have succeeded for this step to run.
                    String confirmInfo =ApiClient.confirmAuthorization(jm.getJSONObject("data").getString("token"), applyToken,appKey);
                    if(StringUtils.isEmpty(confirmInfo)){
                        return  createRespone(ErrorCode.ERROR_REQUEST);
                    }
                    JSONObject jm2 =JSON.parseObject(confirmInfo);
                    // On full success the caller gets the first call's data with the confirm
                    // call's validTime added, so one object holds both the token and its validity.
                    if("200".equals(jm2.getString("code")) && "0".equals(jm2.getJSONObject("data").getString("resultCode"))){
                        JSONObject applyData =jm.getJSONObject("data");
                        applyData.put("validTime",jm2.getJSONObject("data").getString("validTime"));
                        return JSON.toJSONString(applyData);
                    }
                    // When the confirm step gives data, the caller gets it with the first step's
                    // token added, so the token is not lost.
                    if(!StringUtils.isEmpty(jm2.getString("data"))) {
                        JSONObject confirmData =jm2.getJSONObject("data");
                        confirmData.put("token",jm.getJSONObject("data").getString("token"));
                        return JSON.toJSONString(confirmData);
                    }
                    // Otherwise the confirm step's code and message are passed through.
                    return createRespone(jm2, ErrorCode.ERROR_REQUEST);
                }
                // These fallbacks apply only when the first call failed; the confirm call is never
                // made in that case.
                if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }
        } catch (Exception e) {
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Cancelling needs no stored key: only the caller's appKey and cancelToken go to the server,
     * so this works even after reset.
     */
    @Override
    public String authrioztionCancel(String appKey, String cancelToken) {
        try {
            String authrioztionCancel =ApiClient.cancelAuthorization("1", appKey,cancelToken);
            if(StringUtils.isEmpty(authrioztionCancel)){
                return  createRespone(ErrorCode.ERROR_REQUEST);
            }
            JSONObject jm2 =JSON.parseObject(authrioztionCancel);
            // Unlike applyInfo and authrioztion, success here depends only on code "200"; the data
            // object goes back whatever its resultCode is.
            if("200".equals(jm2.getString("code"))){
                return jm2.getJSONObject("data").toJSONString();
            }else  if(!StringUtils.isEmpty(jm2.getString("data"))) {
                return jm2.getString("data");
            }
            return  createRespone(jm2,ErrorCode.ERROR_REQUEST);
        } catch (Exception e) {
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Binds the caller's openId to the stored certificate key; it follows the same read, decrypt,
     * call and map pattern as the methods below it.
     */
    @Override
    public String bind(String openId, String appKey) {
        try {
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            // ERROR_COMMON means no key is stored yet, which is the same check every key-based
            // method makes first.
            if(StringUtils.isEmpty(certTempRandomKey)){
                return  createRespone(ErrorCode.ERROR_COMMON);
            }
            String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
            String certKey = new String(Base64.decode(certData));
            if(StringUtils.isEmpty(certKey)){
                return  createRespone(ErrorCode.ERROR_DECRPYT);
            }else {
                String bindOpenid = ApiClient.bindOpenid( openId,certKey,appKey);
                if(StringUtils.isEmpty(bindOpenid)){
                    return  createRespone(ErrorCode.ERROR_REQUEST);
                }
                JSONObject jm =JSON.parseObject(bindOpenid);
                // A "200" code returns the data object as is; a non-200 code with data returns the
                // raw data string; otherwise createRespone passes the server's code and msg on.
                if("200".equals(jm.getString("code"))){
                    return jm.getJSONObject("data").toJSONString();
                }else  if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }
        } catch (Exception e) {
           return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Asks the server to enroll a certificate for the stored key; the result mapping is the same
     * as in bind.
     */
    @Override
    public String enrollCert(String appKey) {
        try {
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            if(StringUtils.isEmpty(certTempRandomKey)){
                return  createRespone(ErrorCode.ERROR_COMMON);
            }
            String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
            String certKey = new String(Base64.decode(certData));
            if(StringUtils.isEmpty(certKey)){
                return  createRespone(ErrorCode.ERROR_DECRPYT);
            }else {
                String enrollCert = ApiClient.enrollCert(certKey,appKey);
                if(StringUtils.isEmpty(enrollCert)){
                    return  createRespone(ErrorCode.ERROR_REQUEST);
                }
                JSONObject jm =JSON.parseObject(enrollCert);
                if("200".equals(jm.getString("code"))){
                    return jm.getJSONObject("data").toJSONString();
                }else  if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }
        } catch (Exception e) {
           return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Fetches the person's certificate for the stored key; the server's data object is returned
     * unchanged on code "200".
     */
    @Override
    public String getCert(String appKey) {
        try {
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            if(StringUtils.isEmpty(certTempRandomKey)){
                return  createRespone(ErrorCode.ERROR_COMMON);
            }
            String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
            String certKey = new String(Base64.decode(certData));
            if(StringUtils.isEmpty(certKey)){
                return  createRespone(ErrorCode.ERROR_DECRPYT);
            }else {
                String getCert = ApiClient.getPersonCert(certKey,appKey);
                if(StringUtils.isEmpty(getCert)){
                    return  createRespone(ErrorCode.ERROR_REQUEST);
                }
                JSONObject jm =JSON.parseObject(getCert);
                if("200".equals(jm.getString("code"))){
                    return jm.getJSONObject("data").toJSONString();
                }else  if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }
        } catch (Exception e) {
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Changes the certificate password using an authorization code; certId, authorizationCode and
     * certNewPwd are forwarded without checks, and the stored key tells the server which applicant
     * is asking.
     */
    @Override
    public String modifyCertPwd(String certId, String authorizationCode, String certNewPwd) {
        try {
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            if(StringUtils.isEmpty(certTempRandomKey)){
                return  createRespone(ErrorCode.ERROR_COMMON);
            }
            String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
            String certKey = new String(Base64.decode(certData));
            if(StringUtils.isEmpty(certKey)){
                return  createRespone(ErrorCode.ERROR_DECRPYT);
            }else {
                String modifyCertPwd = ApiClient.modifyCertPwd(certKey, certId,authorizationCode,certNewPwd);
                if(StringUtils.isEmpty(modifyCertPwd)){
                    return  createRespone(ErrorCode.ERROR_REQUEST);
                }
                JSONObject jm =JSON.parseObject(modifyCertPwd);
                if("200".equals(jm.getString("code"))){
                    return jm.getJSONObject("data").toJSONString();
                }else  if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }
        } catch (Exception e) {
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Asks the server to extend the certificate; specifiedValidity is passed through as given and
     * its format is left to the server.
     */
    @Override
    public String postponement(String specifiedValidity, String appKey) {
        try {
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            if(StringUtils.isEmpty(certTempRandomKey)){
                return  createRespone(ErrorCode.ERROR_COMMON);
            }
            String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
            String certKey = new String(Base64.decode(certData));
            if(StringUtils.isEmpty(certKey)){
                return  createRespone(ErrorCode.ERROR_DECRPYT);
            }else {
                String postponeCert = ApiClient.postponeCert(certKey, specifiedValidity,appKey);
                if(StringUtils.isEmpty(postponeCert)){
                    return  createRespone(ErrorCode.ERROR_REQUEST);
                }
                JSONObject jm =JSON.parseObject(postponeCert);
                if("200".equals(jm.getString("code"))){
                    return jm.getJSONObject("data").toJSONString();
                }else  if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }
        } catch (Exception e) {
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Deleting the stored key ends the local link to the current application; after this, every
     * key-based method returns ERROR_COMMON until applyInfo stores a new key.
     */
    @Override
    public String reset() {
        try {
            // A false result from deleteFile is reported as ERROR_WIRTE, the same code used when
            // applyInfo cannot write the key.
            if(FileStorage.getInstance().deleteFile("Q0VSVF9EQVRB")){
                return  createRespone(ErrorCode.SUCCESS);
            }
            return  createRespone(ErrorCode.ERROR_WIRTE);
        } catch (Exception e) {
            e.printStackTrace();
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Revokes the certificate for the stored key, with the caller's reason; the local key is not
     * removed here, so reset is a separate step.
     */
    @Override
    public String revocation(String revocationReason, String appKey) {
        try {
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            if(StringUtils.isEmpty(certTempRandomKey)){
                return  createRespone(ErrorCode.ERROR_COMMON);
            }
            String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
            String certKey = new String(Base64.decode(certData));
            if(StringUtils.isEmpty(certKey)){
                return  createRespone(ErrorCode.ERROR_DECRPYT);
            }else {
                String revokeCert = ApiClient.revokeCert(certKey, revocationReason,appKey);
                if(StringUtils.isEmpty(revokeCert)){
                    return  createRespone(ErrorCode.ERROR_REQUEST);
                }
                JSONObject jm =JSON.parseObject(revokeCert);
                if("200".equals(jm.getString("code"))){
                    return jm.getJSONObject("data").toJSONString();
                }else  if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }
        } catch (Exception e) {
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * First step of setting a password: asks the server to send a verification code for the stored
     * key. setCertPwdValid then completes the change with that code.
     */
    @Override
    public String setCertPwdSend(String appKey) {
        try {
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            if(StringUtils.isEmpty(certTempRandomKey)){
                return  createRespone(ErrorCode.ERROR_COMMON);
            }
            String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
            String certKey = new String(Base64.decode(certData));
            if(StringUtils.isEmpty(certKey)){
                return  createRespone(ErrorCode.ERROR_DECRPYT);
            }else {
                String sendCertPwdCode = ApiClient.sendCertPwdCode(certKey,appKey);
                if(StringUtils.isEmpty(sendCertPwdCode)){
                    return  createRespone(ErrorCode.ERROR_REQUEST);
                }
                JSONObject jm =JSON.parseObject(sendCertPwdCode);
                if("200".equals(jm.getString("code"))){
                    return jm.getJSONObject("data").toJSONString();
                }else  if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }
        } catch (Exception e) {
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Second step of setting a password: the captcha from setCertPwdSend is checked by the server
     * together with the new password.
     */
    @Override
    public String setCertPwdValid(String certId, String captcha, String certNewPwd) {
        try {
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            if(StringUtils.isEmpty(certTempRandomKey)){
                return  createRespone(ErrorCode.ERROR_COMMON);
            }
            String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
            String certKey = new String(Base64.decode(certData));
            if(StringUtils.isEmpty(certKey)){
                return  createRespone(ErrorCode.ERROR_DECRPYT);
            }else {
                String validateCertPwd = ApiClient.validateCertPwd(certKey, certId, captcha,certNewPwd);
                if(StringUtils.isEmpty(validateCertPwd)){
                    return  createRespone(ErrorCode.ERROR_REQUEST);
                }
                JSONObject jm =JSON.parseObject(validateCertPwd);
                if("200".equals(jm.getString("code"))){
                    return jm.getJSONObject("data").toJSONString();
                }else  if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }
        } catch (Exception e) {
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Asks the server to sign with the stored key, using the given subject and issuer DNs and
     * appId; the signed result is whatever data object the server returns.
     */
    @Override
    public String sign(String subjectDN, String issuerDN, String appId) {
        try {
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            if(StringUtils.isEmpty(certTempRandomKey)){
                return  createRespone(ErrorCode.ERROR_COMMON);
            }
            String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
            String certKey = new String(Base64.decode(certData));
            if(StringUtils.isEmpty(certKey)){
                return  createRespone(ErrorCode.ERROR_DECRPYT);
            }else {
                String signPerson = ApiClient.signPerson(certKey, subjectDN,issuerDN,appId);
                if(StringUtils.isEmpty(signPerson)){
                    return  createRespone(ErrorCode.ERROR_REQUEST);
                }
                JSONObject jm =JSON.parseObject(signPerson);
                if("200".equals(jm.getString("code"))){
                    return jm.getJSONObject("data").toJSONString();
                }else  if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }
        } catch (Exception e) {
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Undoes bind for the given openId; it uses the same stored key, so it must be called before
     * any reset that would remove it.
     */
    @Override
    public String unbind(String openId, String appKey) {
        try {
            String certTempRandomKey = FileStorage.getInstance().readFile("Q0VSVF9EQVRB");
            if(StringUtils.isEmpty(certTempRandomKey)){
                return  createRespone(ErrorCode.ERROR_COMMON);
            }
            String certData = CryptoHelper.getInstance().decrypt(certTempRandomKey,"ASZjMJLbUAry14adhKtKOZ9jsTdtGwA76MIVQscXjw4=").getString("data");
            String certKey = new String(Base64.decode(certData));
            if(StringUtils.isEmpty(certKey)){
                return  createRespone(ErrorCode.ERROR_DECRPYT);
            }else {
                String unbindOpenid = ApiClient.unbindOpenid(openId,certKey,appKey);
                if(StringUtils.isEmpty(unbindOpenid)){
                    return  createRespone(ErrorCode.ERROR_REQUEST);
                }
                JSONObject jm =JSON.parseObject(unbindOpenid);
                if("200".equals(jm.getString("code"))){
                    return jm.getJSONObject("data").toJSONString();
                }else  if(!StringUtils.isEmpty(jm.getString("data"))) {
                    return jm.getString("data");
                }
                return createRespone(jm, ErrorCode.ERROR_REQUEST);
            }
        } catch (Exception e) {
            return  createRespone(ErrorCode.ERROR_OTHER,e.getMessage());
        }
    }

    /**
     * Builds a response from an error code and a custom message; used by the catch blocks to
     * report the exception text under ERROR_OTHER.
     */
    private String createRespone(ErrorCode code,String msg){
        JSONObject jm =new JSONObject();
        jm.put("resultCode",code.code);
        jm.put("resultMsg",msg);
        return jm.toJSONString();
    }
    /**
     * Same shape as the other builders but takes a raw code string, so any code value can be used
     * without an ErrorCode entry.
     */
    private String createRespone(String code,String msg){
        JSONObject jm =new JSONObject();
        jm.put("resultCode",code);
        jm.put("resultMsg",msg);
        return jm.toJSONString();
    }
    /**
     * Builds a response from an error code's own code and message; all local failures (empty
     * storage, decrypt, write, length and ID checks) use this form.
     */
    private String createRespone(ErrorCode code){
        JSONObject jm =new JSONObject();
        jm.put("resultCode",code.code);
        jm.put("resultMsg",code.message);
        return jm.toJSONString();
    }
    /**
     * Maps a server reply that has no usable data. A non-"200" code keeps the server's own code
     * and msg, while a "200" reply that still failed at resultCode level uses defaultCode, because
     * passing on "200" would look like success.
     */
    private String createRespone(JSONObject result,ErrorCode defaultCode){
        JSONObject jm =new JSONObject();
        if(!"200".equals(result.getString("code"))){
            jm.put("resultCode", result.getString("code"));
            jm.put("resultMsg",result.getString("msg"));
        }else {
            jm.put("resultCode", defaultCode.code);
            jm.put("resultMsg",defaultCode.message);
        }
        return jm.toJSONString();
    }

}
