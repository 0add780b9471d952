package com.starmicronics.stario;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * A connection to one printer. getPort opens the port kind the port name asks for (TCPPort,
 * BluetoothPort or USBPort, chosen through each kind's MatchPort in that order); releasePort
 * closes it again. searchPrinter lists the printers a port kind can reach.
 */
public abstract class StarIOPort {
    private String basePortName = "";
    private String basePortSettings = "";

    protected StarIOPort() {
    }

    public static synchronized StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        if (portName == null) {
            throw new StarIOPortException("Invalid port name");
        }
        if (portSettings == null) {
            portSettings = "";
        }
        StarIOPort port;
        try {
            port = openPort(portName, portSettings, timeoutMillis, context);
        } catch (RuntimeException e) {
            // A port kind that fails outside its checked errors still reports as a port error
            throw new StarIOPortException(e.toString());
        }
        port.basePortName = portName;
        port.basePortSettings = portSettings;
        return port;
    }

    private static StarIOPort openPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        StarIOPort port;
        if (TCPPort.MatchPort(portName)) {
            port = new TCPPort(portName, portSettings, timeoutMillis);
        } else if (BluetoothPort.MatchPort(portName)) {
            port = new BluetoothPort(portName, portSettings, timeoutMillis);
        } else if (USBPort.MatchPort(portName)) {
            if (context == null) {
                throw new StarIOPortException("A context is needed to open a USB port");
            }
            port = new USBPort(portName, portSettings, timeoutMillis, context);
        } else {
            throw new StarIOPortException("Invalid port name");
        }
        return port;
    }

    public static synchronized void releasePort(StarIOPort port) throws StarIOPortException {
        if (port == null) {
            return;
        }
        port.closeNative();
    }

    /**
     * Lists the printers reachable through the port kind named by target ("TCP:", "BT:",
     * "USB:", chosen like getPort chooses); USB needs the context.
     */
    public static ArrayList<PortInfo> searchPrinter(String target, Context context) throws StarIOPortException {
        if (target == null) {
            throw new StarIOPortException("Invalid target");
        }
        try {
            return search(target, context);
        } catch (RuntimeException e) {
            throw new StarIOPortException(e.toString());
        }
    }

    private static ArrayList<PortInfo> search(String target, Context context) throws StarIOPortException {
        if (TCPPort.MatchPort(target)) {
            return TCPPort.searchPrinter();
        }
        if (BluetoothPort.MatchPort(target)) {
            return BluetoothPort.searchPrinter();
        }
        if (USBPort.MatchPort(target)) {
            if (context == null) {
                throw new StarIOPortException("A context is needed to search USB printers");
            }
            return USBPort.searchPrinter(context);
        }
        throw new StarIOPortException("Invalid target");
    }

    public String getPortName() {
        return basePortName;
    }

    public String getPortSettings() {
        return basePortSettings;
    }

    public abstract void writePort(byte[] writeBuffer, int offset, int size) throws StarIOPortException;

    public abstract int readPort(byte[] readBuffer, int offset, int size) throws StarIOPortException;

    public abstract StarPrinterStatus retreiveStatus() throws StarIOPortException;

    public abstract StarPrinterStatus beginCheckedBlock() throws StarIOPortException;

    public abstract StarPrinterStatus endCheckedBlock() throws StarIOPortException;

    public abstract Map<String, String> getFirmwareInformation() throws StarIOPortException;

    public abstract Map<String, Boolean> getDipSwitchInformation() throws StarIOPortException;

    public abstract void setEndCheckedBlockTimeoutMillis(int timeoutMillis);

    protected abstract void closeNative() throws StarIOPortException;
}
