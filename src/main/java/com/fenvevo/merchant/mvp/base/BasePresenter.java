package com.fenvevo.merchant.mvp.base;

import androidx.annotation.Nullable;

/**
 * Holds the view a presenter drives between attachView and detachView.
 */
public abstract class BasePresenter<V extends BaseView> {

    private V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    /**
     * The attached view.
     *
     * @throws IllegalStateException when no view is attached
     */
    public V getActiveView() {
        if (mView == null) {
            throw new IllegalStateException("No view attached to " + getClass().getSimpleName());
        }
        return mView;
    }

    @Nullable
    public V getView() {
        return mView;
    }
}
