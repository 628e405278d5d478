/*
 * Checks SensitiveTextUtil masking: hide keeps the leading characters and the domain of e-mail
 * addresses with three asterisks between, and hideDefault keeps a digit head and tail around
 * asterisks, on 11- and 5-digit numbers.
 */
package com.elrinix.chang.base.pay;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SensitiveTextUtilTest {

    @Test
    public void eMailAccountsKeepUpToThreeLeadingCharactersAndTheDomain() {
        assertEquals("lin***@example.com", SensitiveTextUtil.hide("linyue@example.com", 3, 12, 3));
        assertEquals("ab***@x.cn", SensitiveTextUtil.hide("ab@x.cn", 2, 5, 3));
    }

    @Test
    public void phoneAccountsKeepThreeAndFourDigits() {
        assertEquals("138****5678", SensitiveTextUtil.hideDefault("13812345678"));
        assertEquals("1****5", SensitiveTextUtil.hideDefault("12345"));
    }
}
