/*
 * Plain holder for one decoded transaction record, filled in by NfcCardReader.parseTransaction.
 */
package com.pellelix.myciti.sync;

import java.util.Date;

public class TransactionEntry {
    public Date date;
    public long amountCents;
    public int stopCount;
    public String stationCode;
    public String transactionType;
    public String reference;
    public String raw;
}
