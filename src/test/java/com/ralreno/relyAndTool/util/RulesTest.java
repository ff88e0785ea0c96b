/*
 * Plain JUnit checks, with no Android runner, of ValidateUtil's input rules, SignUtil's request
 * signature and how PayResult reads a result map.
 */
package com.ralreno.relyAndTool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralreno.putuohospitaluserstate.activity.my.PayResult;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** 各界面依赖的规则：输入校验、请求签名、支付结果 */
public class RulesTest {

    @Test
    public void phoneCodeAndPasswordRules() {
        assertTrue(ValidateUtil.isPhoneNumber("13912345678"));
        // Eleven digits starting with 1 pass only with an accepted second digit: 2 is rejected,
        // and so are ten digits and null.
        assertFalse(ValidateUtil.isPhoneNumber("12912345678"));
        assertFalse(ValidateUtil.isPhoneNumber("1391234567"));
        assertFalse(ValidateUtil.isPhoneNumber(null));
        // Exactly six digits; a leading zero is accepted, while a letter or a shorter string
        // fails.
        assertTrue(ValidateUtil.isVerificationCode("012345"));
        assertFalse(ValidateUtil.isVerificationCode("12345"));
        assertFalse(ValidateUtil.isVerificationCode("12345a"));
        // 首个为字母，8-16 位字母或数字
        assertTrue(ValidateUtil.isPassword("a1234567"));
        assertTrue(ValidateUtil.isPassword("Abcdefgh12345678"));
        // Seven and seventeen characters fall outside 8 to 16; a leading digit or an underscore
        // also fails.
        assertFalse(ValidateUtil.isPassword("a123456"));
        assertFalse(ValidateUtil.isPassword("Abcdefgh123456789"));
        assertFalse(ValidateUtil.isPassword("1abcdefg"));
        assertFalse(ValidateUtil.isPassword("abcd_efg"));
    }

    @Test
    public void idCardNumberAndOtherRules() {
        // Eighteen characters with X allowed last; a birth month of 13 or a nineteenth character
        // fails.
        assertTrue(ValidateUtil.isIdCardNumber("31010719800101123X"));
        assertFalse(ValidateUtil.isIdCardNumber("31010719801301123X"));
        assertFalse(ValidateUtil.isIdCardNumber("310107198001011234X"));
        // The 15-digit form passes here, while the 18-character form does not.
        assertTrue(ValidateUtil.isOtherIdCardNumber("310107800101123"));
        assertFalse(ValidateUtil.isOtherIdCardNumber("31010719800101123X"));
        assertTrue(ValidateUtil.isAllDigits("0123"));
        // An empty string does not count as all digits.
        assertFalse(ValidateUtil.isAllDigits(""));
        assertFalse(ValidateUtil.isAllDigits("12岁"));
        assertTrue(ValidateUtil.isLettersDigitsOrUnderscore("Ab_9"));
        assertFalse(ValidateUtil.isLettersDigitsOrUnderscore("ab-9"));
        assertTrue(ValidateUtil.isEmpty(""));
        // A single space counts as content, so isEmpty does not trim.
        assertFalse(ValidateUtil.isEmpty(" "));
    }

    @Test
    public void signIsBase64OfMd5HexOverSortedJsonAndToken() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("sid", "s=1");
        params.put("a", "x");
        params.put("time_stamp", "1");
        // %032x restores the leading zeros that BigInteger drops, giving 32 lowercase hex digits
        // of the MD5 of the JSON followed by the token.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
                "{\"a\":\"x\",\"sid\":\"s\\u003d1\",\"time_stamp\":\"1\"}token".getBytes(StandardCharsets.UTF_8))));
        // Base64 encodes the 32-character hex text, not the raw 16-byte digest.
        assertEquals(Base64.getEncoder().encodeToString(md5.getBytes(StandardCharsets.US_ASCII)),
                SignUtil.signParams(params, "token"));
    }

    @Test
    public void payResultReadsStatusAndResult() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "{\"out_trade_no\":\"1\"}");
        PayResult paid = new PayResult(raw);
        assertEquals("9000", paid.getResultStatus());
        assertEquals("{\"out_trade_no\":\"1\"}", paid.getResult());
        // Missing keys read as null rather than throwing.
        PayResult unpaid = new PayResult(new HashMap<>());
        assertNull(unpaid.getResultStatus());
    }
}
