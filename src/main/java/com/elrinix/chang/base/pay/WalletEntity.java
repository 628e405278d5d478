package com.elrinix.chang.base.pay;

import java.math.BigDecimal;

/**
 * The signed-in user's wallet as the server answers it: the balance, the bound Alipay account ("" when none)
 * and the balance above which the user is asked to bind one.
 */
public class WalletEntity {
    public String amount;
    public String payAccount;
    public String threshold;

    public String getAmount() {
        return amount;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public boolean hadBindAlipay() {
        return payAccount != null && !payAccount.isEmpty();
    }

    public boolean overThreshold() {
        try {
            return amount != null && threshold != null && new BigDecimal(amount).compareTo(new BigDecimal(threshold)) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
