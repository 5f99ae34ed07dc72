/*
 * Checks results that CertSDKImpl reaches from the stored entry and its inputs alone, reading only
 * resultCode. The entry lives in the FileStorage file Q0VSVF9EQVRB, which these tests write
 * directly to set up each case.
 */
package com.example.myapplicationjava.impl;

import static org.junit.Assert.assertEquals;

import app.core.FileStorage;
import app.error.ErrorCode;
import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calls' paths that end before any request to the certificate server.
 */
@RunWith(RobolectricTestRunner.class)
public class CertSDKImplTest {
    private final CertSDKImpl sdk = CertSDKImpl.getInstance();

    private static String resultCode(String result) throws Exception {
        return JSON.parseObject(result).getString("resultCode");
    }

    @Test
    public void resetDeletesTheStoredEntryAndFailsWithoutOne() throws Exception {
        // Any text does here. The first reset needs a file to delete, and the second, with none
        // left, is expected to give ERROR_WIRTE.
        FileStorage.getInstance().writeFile("Q0VSVF9EQVRB", "entry");
        assertEquals(ErrorCode.SUCCESS.code, resultCode(sdk.reset()));
        assertEquals(ErrorCode.ERROR_WIRTE.code, resultCode(sdk.reset()));
    }

    @Test
    public void callsBeforeAnyApplyReportErrorCommon() throws Exception {
        assertEquals(ErrorCode.ERROR_COMMON.code, resultCode(sdk.getCert("app")));
    }

    @Test
    public void applyInfoRefusesAnIdOf25Characters() throws Exception {
        // Exactly 25 characters, the shortest length ERROR_IDCARDLEN covers.
        assertEquals(ErrorCode.ERROR_IDCARDLEN.code,
                resultCode(sdk.applyInfo("1234567890123456789012345", "Li Lei", "1", "13800000000", "a@b.c")));
    }

    @Test
    public void aStoredEntryThatDoesNotDecryptReportsErrorDecrypt() throws Exception {
        FileStorage.getInstance().writeFile("Q0VSVF9EQVRB", "AAAA");
        assertEquals(ErrorCode.ERROR_DECRPYT.code, resultCode(sdk.getCert("app")));
        // applyInfo is expected to fail the same way, so a stored entry that does not decrypt
        // stops applyInfo too.
        assertEquals(ErrorCode.ERROR_DECRPYT.code, resultCode(sdk.applyInfo("110101199001011234", "Li Lei", "1", "13800000000", "a@b.c")));
    }
}
