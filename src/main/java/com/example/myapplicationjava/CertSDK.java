/*
 * Declares a certificate SDK: reset, certificate retrieval, signing, binding, password changes,
 * enrollment, revocation, renewal, authorization and application info, each reporting its result
 * as a String.
 */
package com.example.myapplicationjava;

public interface CertSDK {
    String reset();
    String getCert(String params);
    /**
     * Signs signData for the certificate identified by uuid, using the algorithm named by
     * signType.
     */
    String sign(String uuid, String signData, final String signType);
    //鉴权绑定
    String bind(String uuid, String password);
    //鉴权解绑
    String unbind(String uuid, String password);
    //设置证书密码发送验证码
    String setCertPwdSend(String mobile);
    //重置证书密码
    String setCertPwdValid(String password, String validCode, String uuid);
    //修改证书密码
    String modifyCertPwd(String uuid, String oldPassword, String newPassword);
    //证书注册
    String enrollCert(String cerCode);
    //证书撤销
    String revocation(String uuid, String oldPassword);
    //证书延期
    String postponement(String uuid, String oldPassword);
    /**
     * Takes an int update flag together with the uuid and smfid that authrioztionCancel also
     * receives.
     */
    String authrioztion(int update, String uuid, String smfid);
    // 授权取消
    String authrioztionCancel(String uuid, String smfid);

    String applyInfo(String transactionId,String fileId, String certPwd,String imei, String signData);
}
