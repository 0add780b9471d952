package com.fenvevo.merchant.reader.autoreceipt;

/**
 * The merchant confirmed that automatic receipts to this customer should stop.
 */
public class StopAutoReceiptsEvent {
}
