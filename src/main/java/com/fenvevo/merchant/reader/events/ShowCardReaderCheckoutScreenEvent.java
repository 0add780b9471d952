package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.serverdriven.model.Directive;

/**
 * A screen button asks for the checkout screens its directive points to.
 */
public class ShowCardReaderCheckoutScreenEvent {

    private final Directive mDirective;

    public ShowCardReaderCheckoutScreenEvent(Directive directive) {
        mDirective = directive;
    }

    public Directive getDirective() {
        return mDirective;
    }
}
