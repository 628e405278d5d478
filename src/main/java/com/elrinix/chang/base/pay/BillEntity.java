package com.elrinix.chang.base.pay;

/**
 * One bill of the wallet: what it was, the signed amount and when (ms since the epoch).
 */
public class BillEntity {
    public String id;
    public String title;
    public String amount;
    public long time;

    public String getId() {
        return id;
    }
}
