/*
 * Implements RemoteConfig.Notifier with empty failed, loading and success handlers, so calling any
 * of them has no effect.
 */
package com.fenvevo.analyticskit;

public class NoopNotifier implements RemoteConfig.Notifier {
    @Override // com.fenvevo.analyticskit.RemoteConfig.Notifier
    public void onConfigUpdateFailed() {
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig.Notifier
    public void onConfigUpdateLoading() {
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig.Notifier
    public void onConfigUpdateSuccess() {
    }
}
