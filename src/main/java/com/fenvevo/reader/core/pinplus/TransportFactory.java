/*
 * Chooses the transport implementation for a reader from its service UUID family and its
 * connection mode. PinPlus readers get Bluetooth Smart only, Air readers get cable or Bluetooth
 * Smart, and readers of neither family get cable only. Any other combination throws
 * IllegalStateException.
 */
package com.fenvevo.reader.core.pinplus;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.CardReaderHelper;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.pinplus.transport.BtSmartAirTransport;
import com.fenvevo.reader.core.pinplus.transport.BtSmartPinPlusTransport;
import com.fenvevo.reader.core.pinplus.transport.CardReaderTransport;
import com.fenvevo.reader.core.pinplus.transport.TransportListener;
import com.fenvevo.reader.core.pinplus.transport.UsbCableTransport;

public class TransportFactory {

  private static CardReaderTransport getAirTransport(Context context, TransportListener listener,
      ReaderParameters readerParameters, RemoteConfig remoteConfig) {
    switch (readerParameters.getConnectionMode()) {
      case CABLE:
        return new UsbCableTransport(context, listener);
      case BLUETOOTH_SMART:
        return new BtSmartAirTransport(context, listener, readerParameters, remoteConfig);
      default:
        throw new IllegalStateException(
            "Invalid connection mode " + readerParameters.getConnectionMode());
    }
  }

  private static CardReaderTransport getPinPlusTransport(Context context,
      TransportListener listener, ReaderParameters readerParameters, RemoteConfig remoteConfig) {
    switch (readerParameters.getConnectionMode()) {
      case BLUETOOTH_SMART:
        return new BtSmartPinPlusTransport(context, listener, readerParameters, remoteConfig);
      default:
        throw new IllegalStateException(
            "Invalid connection mode " + readerParameters.getConnectionMode());
    }
  }

  public static CardReaderTransport getTransport(Context context, TransportListener listener,
      ReaderParameters readerParameters, RemoteConfig remoteConfig) {
    new StringBuilder().append("getTransport() called with connection mode: ")
        .append(readerParameters.getConnectionMode()).append(", and serviceUUID: ")
        .append(readerParameters.getReaderServiceUUID());
    // The family checks run before the cable fallback, so a PinPlus reader set to cable throws
    // rather than getting a USB transport.
    if (CardReaderHelper.isPinPlusFamilyReader(readerParameters.getReaderServiceUUID())) {
      return getPinPlusTransport(context, listener, readerParameters, remoteConfig);
    }
    if (CardReaderHelper.isAirFamilyReader(readerParameters.getReaderServiceUUID())) {
      return getAirTransport(context, listener, readerParameters, remoteConfig);
    }
    // Readers of neither family can still connect over cable.
    if (readerParameters.getConnectionMode() == ConnectionMode.CABLE) {
      return new UsbCableTransport(context, listener);
    }
    throw new IllegalStateException(
        "Unknown reader service UUID: " + readerParameters.getReaderServiceUUID());
  }
}
