package com.fenvevo.merchant.mvp.base;

/**
 * Marker for the view side of a presenter.
 */
public interface BaseView {
}
