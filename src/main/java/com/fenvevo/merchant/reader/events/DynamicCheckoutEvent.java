package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Params;

/**
 * A server-driven checkout request: the directive names the API and endpoint to call, the params
 * carry what the screen collected.
 */
public abstract class DynamicCheckoutEvent {

    private Directive mDirective;
    private final Params mParams;
    private final RpcEventProgressHelper.RpcEventHandler mHandler;

    protected DynamicCheckoutEvent(Directive directive, Params params,
                                   RpcEventProgressHelper.RpcEventHandler handler) {
        mDirective = directive;
        mParams = params;
        mHandler = handler;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public void setDirective(Directive directive) {
        mDirective = directive;
    }

    public Params getParams() {
        return mParams;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }
}
