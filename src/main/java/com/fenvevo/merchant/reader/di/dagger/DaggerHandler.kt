package com.fenvevo.merchant.reader.di.dagger

import android.app.Application

import com.fenvevo.merchant.reader.ReaderModuleCoreState

/**
 * Holds the reader module's one object graph. It is built on first use from the context the
 * module was initialised with (SumUpState.init), so that must have happened before.
 */
object DaggerHandler {

    @Volatile
    private var readerComponent: ReaderComponent? = null

    /**
     * @throws IllegalStateException before the module is initialised
     */
    fun getReaderComponent(): ReaderComponent {
        readerComponent?.let { return it }
        return synchronized(this) {
            readerComponent ?: DaggerReaderComponent(ReaderModuleCoreState.Instance().getContext())
                .also { component ->
                    readerComponent = component
                    (ReaderModuleCoreState.Instance().getContext() as? Application)
                        ?.let { component.configProvider().attach(it) }
                }
        }
    }
}
