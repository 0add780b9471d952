package com.fenvevo.merchant.reader.di.dagger

import android.app.Application
import android.content.Context

import com.fenvevo.merchant.reader.ReaderModuleCoreState

/**
 * Holds the reader module's object graph. It is built on first use from the context the module
 * was initialised with (SumUpState.init), so that must have happened before; initialising the
 * module with another application context builds a new graph for it.
 */
object DaggerHandler {

    @Volatile
    private var readerComponent: ReaderComponent? = null
    private var componentContext: Context? = null

    /**
     * @throws IllegalStateException before the module is initialised
     */
    fun getReaderComponent(): ReaderComponent {
        val context = ReaderModuleCoreState.Instance().getContext()
        readerComponent?.let { if (componentContext === context) return it }
        return synchronized(this) {
            val current = readerComponent
            if (current != null && componentContext === context) {
                current
            } else {
                DaggerReaderComponent(context).also { component ->
                    readerComponent = component
                    componentContext = context
                    (context as? Application)?.let { component.configProvider().attach(it) }
                }
            }
        }
    }
}
