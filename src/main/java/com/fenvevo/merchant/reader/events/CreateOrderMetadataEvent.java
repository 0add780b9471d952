package com.fenvevo.merchant.reader.events;

/**
 * The receipt screen is done with the order; its metadata can be built for the caller.
 */
public class CreateOrderMetadataEvent {
}
