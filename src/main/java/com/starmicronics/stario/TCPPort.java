/*
 * Connects to a networked printer over TCP and carries print data, status frames and checked-block
 * handshakes over that link. The constructor turns the settings string into socket options, an
 * emulation and an optional fixed port number, then calls OpenPort, which either uses that number
 * or asks the device over UDP which status port to use. readPort first hands out bytes held in
 * remainingReadData, and otherwise reads a 7-byte header and sends it to the status parser or
 * buffers it as plain data. getParsedStatus reads status from the main stream or from a
 * short-lived second socket on port 9101, and caches it in asbStatus, which beginCheckedBlock and
 * endCheckedBlock poll until the ETB counter moves or time runs out.
 */
package com.starmicronics.stario;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

class TCPPort extends StarIOPort {
  static final String ESCPOS = "ESCPOS";
  static final int MIN_STAR_ASB_STATUS_LENGTH = 7;
  static final String StarLine = "StarLine";
  static final int REQUEST_PACKET_COUNT = 2;
  /**
   * Short-lived socket and streams used only by getParsedStatus for port 9101 queries; that method
   * opens them and closes them in a finally block on every use.
   */
  Socket hSocket;
  DataInputStream ihStream;
  DataOutputStream ohStream;
  /**
   * Main connection created by OpenPort; readPort, writePort, internalWritePort and
   * getParsedStatus call OpenPort again when it reports not connected.
   */
  Socket portConnection;
  String portName;
  DataInputStream inStream;
  DataOutputStream outStream;
  String portSettings;
  /**
   * Milliseconds, used as the socket read timeout, the connect timeout and the UDP probe deadline,
   * and as the base for polling loops that raise it to at least 10000.
   */
  int timeOut;
  /**
   * Starts equal to timeOut; setEndCheckedBlockTimeoutMillis or a DIP switch read in
   * retrieveDIPSwForBtnSecurityTimeout can replace it, and endCheckedBlock raises it to at least
   * 10000.
   */
  int endCheckedBlockTimeout;
  /**
   * Only ever assigned the ESCPOS or StarLine constants, which is why the rest of the class can
   * compare it with == instead of equals.
   */
  String emulation = "StarLine";
  String modelName = "";
  String firmwareVersion = "";
  String NicName = "";

  String NicVer = "";
  /**
   * Last successfully parsed status; getParsedStatus returns this cached object rather than the
   * one it is building, so a call that reads nothing returns the previous state, which starts out
   * offline.
   */
  StarPrinterStatus asbStatus;
  /**
   * Used only when isAirPortSupported is set: it limits getParsedStatus to two read passes per
   * call and goes back to 0 when the loop stops.
   */
  int loopCount = 0;

  /**
   * TCP port number. 0 means OpenPort must find it over UDP; any other value must fall within 9100
   * to 9109 or OpenPort refuses it.
   */
  int wNumber = 0;

  boolean doKeepAlive = false;

  boolean doNagel = true;

  boolean doZeroBuffer = false;

  /**
   * Set only when the settings string holds a parsable port number; OpenPort then connects to
   * wNumber rather than 9100, and several methods take different paths.
   */
  boolean isAirPortSupported = false;
  /**
   * Bytes already pulled from the socket but not yet returned; readPort serves them from
   * remainingReadDataIdx before it reads the socket again, and clears the array once
   * remainingReadLength reaches zero.
   */
  byte[] remainingReadData;
  int remainingReadDataIdx = 0;
  int remainingReadLength = 0;

  /**
   * Guards lastCommunicateTime, which internalWritePort updates before each chunk and
   * TimeoutCheckThread compares against the clock.
   */
  final Object COMMUNICATE_LOCK =
      new Object();
  /**
   * The watchdog thread keeps running only while this is true; internalWritePort clears it in
   * finally.
   */
  boolean isCommunicating = false;

  long lastCommunicateTime;

  public TCPPort(String portName, String portSettings, int timeOut)
      throws StarIOPortException {
    this.portName = portName;
    this.portSettings = portSettings;
    this.timeOut = timeOut;
    this.endCheckedBlockTimeout = timeOut;

    // In portable mode each single-character token between semicolons switches one socket option,
    // and emulation keeps its StarLine default; otherwise the options come from substring tests on
    // the whole string.
    if (portSettings.toUpperCase(Locale.US)
        .contains("PORTABLE")) {
      for (String setting : portSettings.split(";")) {
        if (setting.length() == 1) {
          if (setting.equals("")) {
            doKeepAlive = true;
          } else if (setting.equals("")) {
            doNagel = false;
          } else if (setting.equals("")) {
            doZeroBuffer = true;
          }
        }
      }
    } else {
      doKeepAlive = portSettings.contains("");
      doNagel = !portSettings.contains("");
      doZeroBuffer = portSettings.contains("");

      if (portSettings.toUpperCase(Locale.US)
          .contains(ESCPOS)) {
        this.emulation = ESCPOS;
      } else {
        this.emulation = StarLine;
      }
    }

    // A fixed port is the text "910" plus the single character after it. For example, settings
    // containing "9104" give the substring "9104", so wNumber becomes 9104 and the port counts as
    // fixed. If the following character is not a digit, parsing fails and wNumber stays 0. If
    // "910" ends the string, the block is skipped.
    int k = portSettings.indexOf("910");
    String strPortNumber;
    int nPortNumberLenght;
    if (k != -1) {
      nPortNumberLenght = portSettings.length();
      if (nPortNumberLenght >= k + "910".length() + 1) {
        strPortNumber = portSettings.substring(k, k + "910".length() + 1);
        try {
          wNumber = Integer.parseInt(strPortNumber);
          isAirPortSupported = true;
        } catch (NumberFormatException e) {
          wNumber = 0;
        }
      }
    }

    // The cached status starts offline, so until a real status frame arrives, getParsedStatus
    // reports the printer as offline.
    this.asbStatus = new StarPrinterStatus();
    this.asbStatus.offline = true;
    // The constructor connects at once, so an unreachable printer makes construction throw
    // StarIOPortException.
    OpenPort();
  }

  /**
   * Sends a UDP request from local port 22222 to port 22222 on the target and waits up to 2 s for
   * each reply, retrying until timeOut has passed. A reply's NUL-terminated name at offset 36,
   * read up to 100 bytes, becomes NicName and decides whether wNumber is 9100 or 9101. A send
   * failure or a read error other than a timeout sets wNumber to 9100 and returns false. Running
   * out of time returns false and leaves wNumber alone, so OpenPort probes again next time.
   */
  private synchronized boolean FindStatusPortNumber(String MACAddress)
      throws StarIOPortException {
    InetAddress maca = null;
    try {
      maca = InetAddress.getByName(MACAddress);
    } catch (Exception e) {
      throw new StarIOPortException("Failed to find printer");
    }
    long curTime;
    byte[] receiveData = new byte[512];

    byte[] cmd = new byte[0];

    long endTime = System.currentTimeMillis() + this.timeOut;
    do {
      DatagramPacket sendpacket = new DatagramPacket(cmd, 28, maca, 22222);
      DatagramSocket socket = null;
      try {
        // Binding the fixed local port 22222 fails if another socket already holds it, and that
        // case lands in the SocketException branch.
        socket = new DatagramSocket(22222);
        socket.setSoTimeout(2000);
        socket.send(sendpacket);
      } catch (SocketException e1) {
        if (socket != null) {
          socket.close();
        }

        this.wNumber = 9100;

        return false;
      } catch (IOException e1) {
        if (socket != null) {
          socket.close();
        }

        this.wNumber = 9100;

        return false;
      }
      DatagramPacket receivepacket = new DatagramPacket(receiveData, 512);
      try {
        socket.receive(receivepacket);
        byte[] data = receivepacket.getData();

        int k;
        for (k = 0; k < 100; k++) {
          if (data[(36 + k)] == 0) {
            break;
          }
        }
        byte[] bname = new byte[k];
        System.arraycopy(data, 36, bname, 0, k);
        this.NicName = new String(bname);

        if (this.NicName.equals("")) {
          this.wNumber = 9100;
        } else if ((this.NicName.equals("")) || (this.NicName.equals(""))) {
          this.wNumber = 9101;
        } else if (this.NicName.equals("")) {
          this.wNumber = 9101;
          // The version is read by scanning from offset 52 but copying from 53. For example, four
          // nonzero bytes at 52 to 55 and a zero at 56 give k = 4, so the three bytes at 53 to 55
          // become NicVer.
          for (k = 0; k < 100; k++) {
            if (data[(52 + k)] == 0) {
              break;
            }
          }
          byte[] bver = new byte[k - 1];
          System.arraycopy(data, 53, bver, 0, k - 1);
          this.NicVer = new String(bver);
        }

        return true;
      } catch (SocketTimeoutException e) {
      } catch (IOException e) {
        this.wNumber = 9100;

        return false;
      } finally {
        socket.close();
      }

      // A receive timeout falls through to here and the request is sent again while time remains
      // before endTime.
      curTime = System.currentTimeMillis();
    }
    while (endTime > curTime);

    return false;
  }

  /**
   * Compares the first four characters with "TCP:" ignoring case, so "tcp:" followed by an address
   * matches; any string shorter than four characters is rejected before substring can throw.
   */
  public static boolean MatchPort(String manufacturerAndPortName) {
    if (manufacturerAndPortName.length() < 4) {
      return false;
    }
    String tmpStr = manufacturerAndPortName.substring(0, 3 + 1);
    if (tmpStr.equalsIgnoreCase("TCP" + ":")) {
      return true;
    }
    return false;
  }

  /**
   * Accepts only exactly 7 bytes whose masked bits fit a fixed pattern: byte 0 AND 0x11 equals
   * 0x01, byte 1 AND 0x91 equals 0x80, and bytes 2 to 6 AND 0x91 are zero. readPort uses this to
   * tell a status header from ordinary data.
   */
  private boolean TCPReadPortIsStarAsbStatus(byte[] recvBuf, int nRead) {
    if (nRead != 7) {
      return false;
    }
    byte data = recvBuf[0];
    if ((data & 0x11) != 1) {
      return false;
    }
    data = recvBuf[1];
    if ((data & 0x91) != 128) {
      return false;
    }
    data = recvBuf[2];
    if ((data & 0x91) != 0) {
      return false;
    }
    data = recvBuf[3];
    if ((data & 0x91) != 0) {
      return false;
    }
    data = recvBuf[4];
    if ((data & 0x91) != 0) {
      return false;
    }
    data = recvBuf[5];
    if ((data & 0x91) != 0) {
      return false;
    }
    data = recvBuf[6];
    if ((data & 0x91) != 0) {
      return false;
    }

    return true;
  }

  /**
   * Buffers non-status bytes for readPort. Only when the first read returned a full 7 bytes is one
   * further read of up to 193 bytes attempted, so the buffer never holds more than 200 bytes; a
   * shorter first read is buffered alone.
   */
  private void TCPReadPortSubParsingEscposFormat(byte[] recvBuf, int nRead)
      throws IOException {
    byte[] databuf = new byte[200];
    int moreRead;
    if (nRead == 7) {
      moreRead = this.inStream.read(databuf, 0, 200 - nRead);
    } else {
      moreRead = 0;
    }

    byte[] data = new byte[nRead + moreRead];

    for (int i = 0; i < nRead; i++) {
      data[i] = recvBuf[i];
    }

    for (int i = 0; i < moreRead; i++) {
      data[(i + nRead)] = databuf[i];
    }
    this.remainingReadData = data;
    this.remainingReadLength = (nRead + moreRead);
    this.remainingReadDataIdx = 0;
  }

  /**
   * Finishes reading a status frame whose 7-byte header is already in recvBuf.
   * Util.CalculatedStatusLength on byte 0 gives the full length, and the rest is read at index 7.
   * When bit 0x80 of byte 1 is set, a big-endian block length follows; that block is read over the
   * start of recvBuf, and any data it carries goes into remainingReadData. The status bytes
   * themselves are dropped. Every short read throws NoReturnException, recording how much was read
   * in AmountRead.
   */
  private int TCPReadPortSubParsingStarFormat(byte[] recvBuf)
      throws IOException,
      NoReturnException {
    int beforeAbs = 7;
    int statusSize = Util.CalculatedStatusLength(recvBuf[0]);
    int remainingSize = statusSize - beforeAbs;
    // The rest must fit after the header; with readPort's 200-byte buffer that allows at most 193
    // more bytes.
    if ((remainingSize < 0) || (remainingSize > recvBuf.length - beforeAbs)) {
      NoReturnException ex = new NoReturnException("ABS not found");
      ex.AmountRead = 0;
      throw ex;
    }
    int readSize = this.inStream.read(recvBuf, beforeAbs, remainingSize);
    if (readSize != remainingSize) {
      NoReturnException ex = new NoReturnException("ABS not found");
      ex.AmountRead = readSize;
      throw ex;
    }

    if ((recvBuf[1] & 0x80) != 128) {
      return readSize;
    }

    int moreRead = this.inStream.read(recvBuf, 0, 2);
    if (moreRead != 2) {
      NoReturnException ex = new NoReturnException("ABS not found");
      ex.AmountRead = moreRead;
      throw ex;
    }

    int etbABSSize = 0;
    // The two length bytes are big-endian: 0x01 0x04 gives 260, which is larger than readPort's
    // 200-byte buffer and is refused below.
    etbABSSize = recvBuf[1] & 0xFF;

    etbABSSize += ((recvBuf[0] & 0xFF) << 8);

    if (etbABSSize == 0) {
      return moreRead;
    }
    if (etbABSSize > recvBuf.length) {
      NoReturnException ex = new NoReturnException("ABS not found");
      ex.AmountRead = 0;
      throw ex;
    }
    int moreRead2 = this.inStream.read(recvBuf, 0, etbABSSize);
    if (moreRead2 != etbABSSize) {
      NoReturnException ex = new NoReturnException("ABS not found");
      ex.AmountRead = moreRead2;
      throw ex;
    }

    int etbCounter = 0;
    // The data marker, the bytes 58 then 66, is looked for at offset 2 and then at offset 4.
    // Without it the block is read and thrown away, and nothing is buffered.
    if ((recvBuf[2] == 58) && (recvBuf[3] == 66)) {
      etbCounter = 4;
    } else if ((recvBuf[4] == 58) && (recvBuf[5] == 66)) {
      etbCounter = 6;
    } else {
      return moreRead2;
    }

    // Two-byte big-endian length followed by the data
    int dataSize = (recvBuf[etbCounter + 1] & 0xFF) + ((recvBuf[etbCounter] & 0xFF) << 8);
    // The declared length must fit within the block already read. For example, with etbCounter 4
    // and moreRead2 20, at most 14 data bytes are accepted; a larger claim buffers nothing.
    if (dataSize > moreRead2 - etbCounter - 2) {
      return moreRead2;
    }
    byte[] data = new byte[dataSize];
    for (int i = 0; i < dataSize; i++) {
      data[i] = recvBuf[(i + etbCounter + 2)];
    }
    this.remainingReadData = data;
    this.remainingReadLength = data.length;
    this.remainingReadDataIdx = 0;

    return moreRead2;
  }

  /**
   * Builds a status and stores it in asbStatus, then returns asbStatus. StarLine reads every
   * pending frame on the main stream so that the last one wins, and may fall back to querying port
   * 9101. ESCPOS always queries port 9101 with a one-byte request. Every caller shown passes false
   * for acceptShortStatus.
   */
  private synchronized StarPrinterStatus getParsedStatus(boolean acceptShortStatus)
      throws StarIOPortException {
    StarPrinterStatus status = new StarPrinterStatus();
    if (!this.portConnection.isConnected()) {
      OpenPort();
    }
    try {
      if ("StarLine" == this.emulation) {
        for (;;) {
          boolean hasData;
          if (this.isAirPortSupported) {
            // With a fixed port the first pass counts as having data even when none is available,
            // so it blocks on a read until a frame arrives or the socket timeout raises an
            // exception. A second pass runs only if more bytes are waiting.
            if ((this.loopCount < 2) && ((this.inStream.available() != 0) || (this.loopCount == 0))) {
              this.loopCount += 1;
              hasData = true;
            } else {
              this.loopCount = 0;
              hasData = false;
            }
          } else {
            hasData = this.inStream.available() != 0;
          }

          if (!hasData) {
            // On port 9101 without a fixed port, status is never taken from the main stream; it is
            // requested on a fresh connection once the main stream is empty.
            if ((this.wNumber == 9101) && (!this.isAirPortSupported)) {
              // Ask the status port directly for the current status
              String MACAddress = portName.substring(4);
              try {
                InetSocketAddress saConnect =
                    new InetSocketAddress(MACAddress, 9101);

                this.hSocket = new Socket();

                this.hSocket.setSoTimeout(this.timeOut);

                this.hSocket.connect(saConnect, this.timeOut);

                this.ohStream =
                    new DataOutputStream(this.hSocket.getOutputStream());

                this.ihStream =
                    new DataInputStream(this.hSocket.getInputStream());

                byte[] requestBytes = new byte[51];
                requestBytes[0] = 50;
                this.ohStream.write(requestBytes, 0, requestBytes.length);

                byte[] bufStatus = new byte[264];
                int nReadStatus = this.ihStream.read(bufStatus, 0, 264);
                // A reply of 7 or more bytes is used only if its first seven bytes pass the same
                // mask pattern as TCPReadPortIsStarAsbStatus; it is copied, capped at the length
                // of status.raw. A reply that fails the pattern changes nothing, so the cached
                // status is returned.
                if (nReadStatus >= 7) {
                  if (((bufStatus[0] & 0x11) == 1) && ((bufStatus[1] & 0x91) == 128)
                      && ((bufStatus[2] & 0x91) == 0) && ((bufStatus[3] & 0x91) == 0)
                      && ((bufStatus[4] & 0x91) == 0) && ((bufStatus[5] & 0x91) == 0)
                      && ((bufStatus[6] & 0x91) == 0)) {
                    status.rawLength = nReadStatus > status.raw.length ? status.raw.length : nReadStatus;
                    System.arraycopy(bufStatus, 0, status.raw, 0, status.rawLength);
                    Util.BuildParsedStatus(status);
                    this.asbStatus = ((StarPrinterStatus) status.clone());
                  }
                } else {
                  // A 4-byte reply can only clear the cached offline flag. Because
                  // acceptShortStatus is false for every caller shown, the call still throws after
                  // that.
                  if (nReadStatus != 4) {
                    throw new StarIOPortException("Failed to read status");
                  }
                  if (((bufStatus[0] & 0x90) == 16) && ((bufStatus[1] & 0x90) == 0)
                      && ((bufStatus[2] & 0x90) == 0) && ((bufStatus[3] & 0x90) == 0)) {
                    this.asbStatus.offline = false;
                  }
                  if (!acceptShortStatus) {
                    throw new StarIOPortException("Failed to read status");
                  }
                }
              } catch (UnknownHostException uue) {
                throw new StarIOPortException("Cannot connect to printer");
              } catch (IOException ioe) {
                throw new StarIOPortException(ioe.getMessage());
              } finally {
                if (this.ohStream != null) {
                  try {
                    this.ohStream.close();
                  } catch (IOException e) {
                  }
                }
                if (this.ihStream != null) {
                  try {
                    this.ihStream.close();
                  } catch (IOException e) {
                  }
                }
                if (this.hSocket != null) {
                  try {
                    this.hSocket.close();
                  } catch (IOException e) {
                  }
                }
              }
            }
            break;
          }

          // Main-stream bytes are read once into status.raw and ignored, so they cannot be
          // mistaken for the reply of the port 9101 query.
          if ((this.wNumber == 9101) && (!this.isAirPortSupported)) {
            this.inStream.read(status.raw, 0, status.raw.length);
            continue;
          }

          int moreRead = this.inStream.read(status.raw, 0, 7);
          if (moreRead != 7) {
            throw new StarIOPortException("Failed to get status");
          }
          status.rawLength = 7;

          // Reads the rest of the frame past the 7-byte header, using the length that
          // Util.CalculatedStatusLength gives for byte 0.
          int statusSize = Util.CalculatedStatusLength(status.raw[0]);
          int remainingSize = statusSize - status.rawLength;
          moreRead = this.inStream.read(status.raw, status.rawLength, remainingSize);
          if (moreRead != remainingSize) {
            throw new StarIOPortException("Failed to get status");
          }
          status.rawLength += moreRead;

          // A set 0x80 bit in byte 1 means a length-prefixed block follows. It is skipped in
          // chunks of up to 100 bytes, so 250 bytes are read as 100, 100 and 50, which leaves the
          // stream lined up on the next frame.
          if ((status.raw[1] & 0x80) == 128) {
            byte[] sizeBuf = new byte[100];

            if (this.inStream.read(sizeBuf, 0, 2) != 2) {
              throw new StarIOPortException("Failed to get status");
            }
            int etbABSSize = 0;
            etbABSSize = sizeBuf[1] & 0xFF;
            etbABSSize += ((sizeBuf[0] & 0xFF) << 8);
            int remainingABS = etbABSSize;
            while (remainingABS > 0) {
              int chunk = Math.min(remainingABS, sizeBuf.length);
              if (this.inStream.read(sizeBuf, 0, chunk) != chunk) {
                throw new StarIOPortException("Failed to get status");
              }
              remainingABS -= chunk;
            }
          }

          Util.BuildParsedStatus(status);
          this.asbStatus = ((StarPrinterStatus) status.clone());
        }
      }
      // The reply must be exactly 4 bytes to be used; rawLength is set only when the masked bits
      // match the expected pattern, and Util.BuildParsedESCPOSEthernetStatus then parses it.
      if (ESCPOS == this.emulation) {
        String MACAddress = portName.substring(4);
        try {
          InetSocketAddress saConnect =
              new InetSocketAddress(MACAddress, 9101);

          this.hSocket = new Socket();

          this.hSocket.setSoTimeout(this.timeOut);

          this.hSocket.connect(saConnect, this.timeOut);

          this.ohStream =
              new DataOutputStream(this.hSocket.getOutputStream());

          this.ihStream =
              new DataInputStream(this.hSocket.getInputStream());

          byte[] stringBytes = new byte[1];
          stringBytes[0] = 51;
          this.ohStream.write(stringBytes, 0, stringBytes.length);

          byte[] bufStatus = new byte[4];
          int nReadStatus = this.ihStream.read(bufStatus, 0, 4);
          if (nReadStatus == 4) {
            if (((bufStatus[0] & 0x90) == 16) && ((bufStatus[1] & 0x90) == 0)
                && ((bufStatus[2] & 0x90) == 0) && ((bufStatus[3] & 0x90) == 0)) {
              status.rawLength = nReadStatus > status.raw.length ? status.raw.length : nReadStatus;
            }
            System.arraycopy(bufStatus, 0, status.raw, 0, status.rawLength);
            Util.BuildParsedESCPOSEthernetStatus(status);
            this.asbStatus = ((StarPrinterStatus) status.clone());
          }
        } catch (UnknownHostException uue) {
          throw new StarIOPortException("Cannot connect to printer");
        } catch (IOException ioe) {
          throw new StarIOPortException(ioe.getMessage());
        } finally {
          if (this.ohStream != null) {
            try {
              this.ohStream.close();
            } catch (IOException e) {
            }
          }
          if (this.ihStream != null) {
            try {
              this.ihStream.close();
            } catch (IOException e) {
            }
          }
          if (this.hSocket != null) {
            try {
              this.hSocket.close();
            } catch (IOException e) {
            }
          }
        }
      }
    } catch (IOException e) {
      // UnknownHostException must be caught before IOException in the inner blocks because it is a
      // subclass; any other IOException from the main stream becomes "Failed to get status" here.
      throw new StarIOPortException("Failed to get status");
    }

    return this.asbStatus;
  }

  /**
   * Writes in chunks of at most 1024 bytes while a TimeoutCheckThread watches. Before each chunk,
   * lastCommunicateTime is refreshed under COMMUNICATE_LOCK. If one write blocks longer than
   * timeoutMills, the watchdog closes outStream and the write fails with "Failed to write". For
   * example, 2500 bytes go out as 1024, 1024 and 452.
   */
  private synchronized void internalWritePort(byte[] writeBuf, int offset, int size, int timeoutMills)
      throws StarIOPortException {
    try {
      if (!this.portConnection.isConnected()) {
        OpenPort();
      }
      TimeoutCheckThread tThread = new TimeoutCheckThread(timeoutMills);
      this.isCommunicating = true;
      tThread.start();

      int written = 0;
      while (written < size) {
        int n = 1024;
        if (1024 >= size - written) {
          n = size - written;
        }
        synchronized (this.COMMUNICATE_LOCK) {
          this.lastCommunicateTime = System.currentTimeMillis();
        }
        this.outStream.write(writeBuf, offset, n);
        written += n;
        offset += n;
      }
    } catch (IOException e) {
      throw new StarIOPortException("Failed to write");
    } finally {
      // Clearing the flag makes the watchdog exit within about a second, after its current sleep.
      this.isCommunicating = false;
    }
  }

  /**
   * Sends a request, then polls readPort until it returns any bytes, waiting at least 10 s. The
   * reply is cut to the bytes read, the response is pulled out with Util.doPatternMatch, and the
   * model name and firmware version are read from the map that Util.ParstedModelVersion returns.
   */
  private void retieveFwInfo()
      throws StarIOPortException {
    byte[] command = {};
    try {
      writePort(command, 0, 5);
    } catch (StarIOPortException e) {
      throw new StarIOPortException(e.getMessage());
    }
    int timeout = this.timeOut;
    if (this.timeOut < 10000) {
      timeout = 10000;
    }
    long startTime = System.currentTimeMillis();
    byte[] recvBuf = new byte[100];
    int nRead = 0;
    try {
      for (;;) {
        // readPort returns 0 at once when nothing is waiting, so this loop spins without sleeping
        // until data arrives or time runs out.
        nRead = readPort(recvBuf, 0, 100);
        if (nRead != 0) {
          break;
        }
        if (System.currentTimeMillis() - startTime > timeout) {
          throw new TimeoutException("There was no response of the device within the timeout period.");
        }
      }
    } catch (TimeoutException e) {
      throw new StarIOPortException(e.getMessage());
    } catch (StarIOPortException e) {
      throw new StarIOPortException(e.getMessage());
    }
    byte[] recvBufSlice = new byte[nRead];
    System.arraycopy(recvBuf, 0, recvBufSlice, 0, nRead);

    byte[] fw = Util.doPatternMatch(recvBufSlice, new byte[0], new byte[0]);

    if (fw == null) {
      throw new StarIOPortException("Failed to parse model and version");
    }
    Map<String, String> modelVersionMap = Util.ParstedModelVersion(fw);
    this.modelName = modelVersionMap.get(Util.PrinterInfo.MODEL_NAME.toString());
    this.firmwareVersion = modelVersionMap.get(Util.PrinterInfo.FW_VERSION.toString());
  }

  /**
   * Runs two rounds of UDP discovery through local port 22222. Each round sends one request and
   * collects replies until a receive waits 3 s with nothing arriving. Each reply gives an IP
   * address from bytes 88 to 91, a MAC address from bytes 78 to 83, and a NUL-terminated name of
   * up to 64 bytes at offset 204.
   */
  public static ArrayList<PortInfo> searchPrinter()
      throws StarIOPortException {
    int m = 0;
    boolean foundMutex = false;

    byte[] cmd = new byte[0];

    ArrayList<PortInfo> ar = new ArrayList<PortInfo>();
    while (m < 2) {
      DatagramPacket sendpacket = null;
      DatagramSocket socket = null;
      long startTime;
      try {
        socket = new DatagramSocket(22222);
        InetAddress maca = InetAddress.getByName("");
        sendpacket =
            new DatagramPacket(cmd, 28, maca, 22222);
        socket.send(sendpacket);
        startTime = System.currentTimeMillis();
        for (;;) {
          byte[] receiveData = new byte[1024];
          DatagramPacket receivepacket =
              new DatagramPacket(receiveData, 1024);

          socket.setSoTimeout(3000);
          socket.receive(receivepacket);
          byte[] data = receiveData;
          String ipAddress =
              Integer.toString(data[88] & 0xFF) + "." + Integer.toString(data[89] & 0xFF) + "." +
                  Integer.toString(data[90] & 0xFF) + "." + Integer.toString(data[91] & 0xFF);
          String ipPortName = "TCP:" + ipAddress;
          if (ipAddress.equals("0.0.0.0")) {
            if (System.currentTimeMillis() - startTime > 3000L) {
              break;
            }
            continue;
          }
          String macAddress =
              String.format("", new Object[] { Integer.valueOf(data[78] & 0xFF) }) + ":" +
                  String.format("", new Object[] { Integer.valueOf(data[79] & 0xFF) }) + ":" +
                  String.format("", new Object[] { Integer.valueOf(data[80] & 0xFF) }) + ":" +
                  String.format("", new Object[] { Integer.valueOf(data[81] & 0xFF) }) + ":" +
                  String.format("", new Object[] { Integer.valueOf(data[82] & 0xFF) }) + ":" +
                  String.format("", new Object[] { Integer.valueOf(data[83] & 0xFF) });

          int k = 0;
          for (k = 0; k < 64; k++) {
            if (data[(k + 204)] == 0) {
              break;
            }
          }
          String bname = new String(data, 204, k);
          // Only the second round removes duplicates by MAC address, so a device that answers
          // twice in the first round is listed twice.
          if (foundMutex) {
            boolean foundDupInfo = false;
            for (PortInfo r1 : ar) {
              if (r1.getMacAddress().equals(macAddress)) {
                foundDupInfo = true;
              }
            }
            if (foundDupInfo) {
              continue;
            }
          }
          PortInfo ptr = new PortInfo(ipPortName, macAddress, bname, "");
          ar.add(ptr);
        }
      } catch (SocketTimeoutException e) {
        // No further replies within the receive timeout
      } catch (SocketException e1) {
        throw new StarIOPortException(e1.getMessage());
      } catch (UnknownHostException e1) {
        throw new StarIOPortException(e1.getMessage());
      } catch (IOException e1) {
        throw new StarIOPortException(e1.getMessage());
      } finally {
        if (socket != null) {
          socket.close();
        }
      }
      m++;
      foundMutex = true;
    }
    return ar;
  }

  /**
   * Connects to the host named after the four-character prefix of portName. If wNumber is 0, the
   * UDP probe must succeed first. The TCP port is wNumber only when it is fixed and 9100
   * otherwise. Errors become StarIOPortException messages that depend on whether the port is fixed
   * and whether the probe found the device.
   */
  protected synchronized void OpenPort()
      throws StarIOPortException {
    String MACAddress = portName.substring(4);

    boolean foundPort = false;
    try {
      if (this.wNumber == 0) {
        foundPort = FindStatusPortNumber(MACAddress);
      } else {
        // This check throws StarIOPortException, which is not an IOException, so it reaches the
        // caller directly instead of going through the error mapping below.
        if ((this.wNumber < 9100) || (this.wNumber > 9109)) {
          throw new StarIOPortException("Not supported port number");
        }
        foundPort = true;
      }

      if (!foundPort) {
        // An IOException is thrown here on purpose so that a failed probe becomes "Printer is
        // power off." through the handler below.
        throw new IOException();
      }
      int k;
      if (this.isAirPortSupported) {
        k = this.wNumber;
      } else {
        k = 9100;
      }
      InetSocketAddress socketAddress = new InetSocketAddress(MACAddress, k);

      this.portConnection = new Socket();

      this.portConnection.setSoTimeout(this.timeOut);

      this.portConnection.setKeepAlive(this.doKeepAlive);

      this.portConnection.setTcpNoDelay(this.doNagel);
      this.portConnection.setReuseAddress(true);
      this.portConnection.connect(socketAddress, this.timeOut);

      this.outStream = new DataOutputStream(this.portConnection
          .getOutputStream());
      this.inStream = new DataInputStream(this.portConnection
          .getInputStream());

      // With ESCPOS, a command is written right after connecting, before any other traffic.
      if (ESCPOS == this.emulation) {
        byte[] data = new byte[0];
        this.outStream.write(data);
      }
    } catch (UnknownHostException e1) {
      throw new StarIOPortException("Cannot connect to printer");
    } catch (IOException e1) {
      if (this.isAirPortSupported) {
        throw new StarIOPortException(e1.getMessage());
      } else if (foundPort) {
        throw new StarIOPortException("TCP Port " + Integer.toString(this.wNumber) + " is busy.");
      } else {
        throw new StarIOPortException("Printer is power off.");
      }
    }
  }

  /**
   * Checks status, reads the DIP switch timeout where it applies, and sends the start and
   * status-check commands. It then polls until the ETB counter shows the printer is ready: for
   * StarLine, etbCounter must reach 1 in status frames taken every 200 ms; for ESCPOS,
   * Util.CheckETBCounterStatus must return 0 on replies of at least 8 bytes, with a status check
   * every 100 ms. The timeout is timeOut, raised to at least 10000 ms.
   */
  @Override
  public synchronized StarPrinterStatus beginCheckedBlock()
      throws StarIOPortException {
    try {
      StarPrinterStatus status = retreiveStatus();
      if (status.offline) {
        throw new StarIOPortException("Printer is offline");
      }
      if (("StarLine" == this.emulation) && (!status.etbAvailable)) {
        throw new StarIOPortException("Checked block is not available for this printer");
      }
      try {
        // May replace endCheckedBlockTimeout with a value read from the DIP switches before the
        // block starts.
        getBtnSecurityTimeout();
      } catch (StarIOPortException e) {
        throw new StarIOPortException(e.getMessage());
      }

      byte[] startCommand;
      if ("StarLine" == this.emulation) {
        startCommand = new byte[] {};
      } else {
        startCommand = new byte[] {};
      }
      writePort(startCommand, 0, startCommand.length);

      byte[] checkStatus1 = null;
      if ("StarLine" == this.emulation) {
        if (!status.etbAvailable) {
          throw new StarIOPortException("Checked block is not available for this printer");
        }
        checkStatus1 = new byte[] {};
      } else if (ESCPOS == this.emulation) {
        checkStatus1 = new byte[] {};
      }
      writePort(checkStatus1, 0, checkStatus1.length);

      int timeout = this.timeOut;
      if (timeout <= 10000) {
        timeout = 10000;
      }
      long startCheckTime = System.currentTimeMillis();

      if ("StarLine" == this.emulation) {
        writePort(new byte[] {}, 0, 1);
        for (;;) {
          status = getParsedStatus(false);
          if (status.offline) {
            throw new StarIOPortException("Printer is offline");
          }
          if (status.etbCounter == 1) {
            break;
          }
          try {
            Thread.sleep(200L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          if (System.currentTimeMillis() - startCheckTime > timeout) {
            throw new TimeoutException("There was no response of the printer within the timeout period.");
          }
        }
      } else {
        byte[] recvBuf = new byte[10];
        byte[] loopCommand = {};
        writePort(loopCommand, 0, 6);
        for (;;) {
          // The loop command is sent again only after a full reply of 8 or more bytes that is not
          // ready, so at most one request is waiting at a time.
          if (readPort(recvBuf, 0, 10) >= 8) {
            if (Util.CheckETBCounterStatus(recvBuf) == 0) {
              break;
            }
            writePort(loopCommand, 0, 6);
          }
          status = getParsedStatus(false);
          if (status.offline) {
            throw new StarIOPortException("Printer is offline");
          }
          try {
            Thread.sleep(100L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          if (System.currentTimeMillis() - startCheckTime > timeout) {
            throw new TimeoutException("There was no response of the printer within the timeout period.");
          }
        }
      }
      // A final command is written after the counter check passes; the status returned is the last
      // one polled.
      writePort(new byte[] {}, 0, 6);
      return status;
    } catch (TimeoutException e) {
      throw new StarIOPortException(e.getMessage());
    }
  }

  /**
   * Flushes output, then drains pending input in 200-byte reads, stopping at the first short read.
   * It shuts down both halves of the socket and closes the streams and socket, ignoring errors
   * from each step. Data still in remainingReadData is not cleared.
   */
  @Override
  protected synchronized void closeNative()
      throws StarIOPortException {
    try {
      byte[] buf = new byte[200];

      this.outStream.flush();
      while (this.inStream.available() > 0) {
        int nRead = this.inStream.read(buf, 0, 200);
        if (nRead < 200) {
          break;
        }
      }
      try {
        this.portConnection.shutdownInput();
      } catch (IOException e) {
      }
      try {
        this.portConnection.shutdownOutput();
      } catch (IOException e) {
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (this.inStream != null) {
        try {
          this.inStream.close();
        } catch (IOException e) {
        }
      }
      if (this.outStream != null) {
        try {
          this.outStream.close();
        } catch (IOException e) {
        }
      }
      if (this.portConnection != null) {
        try {
          this.portConnection.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Writes the end command, then polls until the ETB counter shows the printed data was handled,
   * with a timeout of endCheckedBlockTimeout raised to at least 10000 ms. StarLine returns the
   * first status that is offline or has etbCounter 2, so offline is returned rather than thrown.
   * ESCPOS returns when Util.CheckETBCounterStatus gives 1, and throws if a status poll shows the
   * printer offline.
   */
  @Override
  public StarPrinterStatus endCheckedBlock()
      throws StarIOPortException {
    try {
      byte[] endCommand2 = null;
      if ("StarLine" == this.emulation) {
        endCommand2 = new byte[1];
        endCommand2[0] = 23;
      } else if (ESCPOS == this.emulation) {
        endCommand2 = new byte[0];
      }
      writePort(endCommand2, 0, endCommand2.length);

      byte[] checkAgain = new byte[0];
      writePort(checkAgain, 0, 6);

      int timeout = this.endCheckedBlockTimeout;
      if (this.endCheckedBlockTimeout < 10000) {
        timeout = 10000;
      }
      long startTime = System.currentTimeMillis();

      // This first status is what ESCPOS returns if its counter check succeeds on the first pass.
      StarPrinterStatus parsedResult = getParsedStatus(false);

      if ("StarLine" == this.emulation) {
        do {
          StarPrinterStatus loopResult = getParsedStatus(false);
          if (loopResult.offline) {
            return loopResult;
          }
          if (loopResult.etbCounter == 2) {
            return loopResult;
          }
          try {
            Thread.sleep(200L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        } while (System.currentTimeMillis() - startTime <= timeout);
        throw new TimeoutException("There was no response of the printer within the timeout period.");
      }
      byte[] recvBuf = new byte[10];
      byte[] loopCommand2 = new byte[0];
      writePort(loopCommand2, 0, 6);
      do {
        if (readPort(recvBuf, 0, 10) >= 8) {
          int counterStatus = Util.CheckETBCounterStatus(recvBuf);
          if (counterStatus == 1) {
            return parsedResult;
          }
          writePort(loopCommand2, 0, 6);
        }
        parsedResult = getParsedStatus(false);
        if (parsedResult.offline) {
          throw new StarIOPortException("Printer is offline");
        }
        try {
          Thread.sleep(100L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } while (System.currentTimeMillis() - startTime <= timeout);

      throw new TimeoutException("There was no response of the printer within the timeout period.");
    } catch (TimeoutException e) {
      throw new StarIOPortException(e.getMessage());
    }
  }

  /**
   * For one particular NicName, a NicVer whose first three characters parse to 2.0 or more (for
   * example "2.1") causes a DIP switch read that may change endCheckedBlockTimeout; other names or
   * versions change nothing.
   */
  protected void getBtnSecurityTimeout()
      throws StarIOPortException {
    try {
      if (this.NicName.equals("")) {
        try {
          if (Float.parseFloat(this.NicVer.substring(0, 3)) >= 2.0F) {
            retrieveDIPSwForBtnSecurityTimeout();
          }
        } catch (NumberFormatException numberFormatException) {
          throw new StarIOPortException(numberFormatException.getMessage());
        }
      }
    } catch (StarIOPortException e) {
      throw new StarIOPortException(e.getMessage());
    }
  }

  /**
   * Allowed only while online, without a fixed port, and for a NicName with a set prefix. NicVer
   * "1.0" picks one pair of request commands and every other version the other pair. Each command
   * goes out with the terminator bytes 10, 0, and Util.ParsedDIPSWStatus merges the two replies
   * into the map.
   */
  @Override
  public Map<String, Boolean> getDipSwitchInformation()
      throws StarIOPortException {
    StarPrinterStatus status = retreiveStatus();
    if (status.offline) {
      throw new StarIOPortException("printer is offline.");
    }
    if (this.isAirPortSupported) {
      throw new StarIOPortException("This model is not supported this method.");
    }
    if (!this.NicName.startsWith("")) {
      throw new StarIOPortException("This model is not supported this method.");
    }
    byte[] command1;
    byte[] command2;
    if (this.NicVer.equals("1.0")) {
      command1 = new byte[] {};

      command2 = new byte[] {};
    } else {
      command1 = new byte[] {};

      command2 = new byte[] {};
    }
    byte[] terminator = { 10, 0 };

    byte[] dipSwInfo1 = retrieveDIPSw(command1, terminator);

    byte[] dipSwInfo2 = retrieveDIPSw(command2, terminator);

    return Util.ParsedDIPSWStatus(dipSwInfo1, dipSwInfo2);
  }

  /**
   * Picks model and version by NicName: some names get constant strings, one uses the NIC's own
   * name and version, and the rest query the printer through retieveFwInfo unless the port is
   * fixed. The choice is stored in modelName and firmwareVersion before the map is built.
   */
  @Override
  public Map<String, String> getFirmwareInformation()
      throws StarIOPortException {
    StarPrinterStatus status = retreiveStatus();
    if (status.offline) {
      throw new StarIOPortException("printer is offline.");
    }
    Map<String, String> returnValue = new HashMap<String, String>();
    if (this.NicName.equals("")) {
      this.modelName = "";
      this.firmwareVersion = "";
    } else if (this.NicName.equals("")) {
      this.modelName = this.NicName;
      this.firmwareVersion = this.NicVer;
    } else if (!this.isAirPortSupported) {
      retieveFwInfo();
    } else {
      this.modelName = "";
      this.firmwareVersion = "";
    }
    returnValue.put("ModelName", this.modelName);
    returnValue.put("FirmwareVersion", this.firmwareVersion);

    return returnValue;
  }

  @Override
  public synchronized String getPortName() {
    return this.portName;
  }

  @Override
  public synchronized String getPortSettings() {
    return this.portSettings;
  }

  /**
   * Returns bytes from at most one source per call. If remainingReadData holds bytes, it copies
   * min(size, remaining) and returns: with 10 buffered and size 4, it returns 4 and keeps 6.
   * Otherwise it returns 0 when nothing is available, or reads a 7-byte header and routes it to
   * the status parser or the data buffer, then loops to serve the result. A status frame that
   * carries no data loops to the next frame.
   */
  @Override
  public synchronized int readPort(byte[] recvBuf, int offset, int size)
      throws StarIOPortException {
    try {
      if (!this.portConnection.isConnected()) {
        OpenPort();
      }
      int nRead = 0;

      while (size > 0) {
        if (this.remainingReadLength > 0) {
          if (this.remainingReadLength < size) {
            size = this.remainingReadLength;
          }
          for (int i = 0; i < size; i++) {
            recvBuf[(i + offset)] = this.remainingReadData[(this.remainingReadDataIdx + i)];
          }
          nRead += size;
          this.remainingReadDataIdx += size;
          this.remainingReadLength -= size;
          if (this.remainingReadLength == 0) {
            this.remainingReadData = null;
          }
          return nRead;
        }

        byte[] buf = new byte[200];
        if (this.inStream.available() == 0) {
          return nRead;
        }

        // The read may return fewer than 7 bytes; TCPReadPortIsStarAsbStatus then rejects the
        // header, and the bytes go to the data buffer.
        int nRead1 = this.inStream.read(buf, 0, 7);
        if (TCPReadPortIsStarAsbStatus(buf, nRead1)) {
          try {
            TCPReadPortSubParsingStarFormat(buf);
          } catch (NoReturnException e) {
            // A status frame that cannot be completed is dropped, and whatever it consumed from
            // the stream is lost; the call returns 0.
            return nRead;
          }
        } else {
          TCPReadPortSubParsingEscposFormat(buf, nRead1);
        }
      }
      return nRead;
    } catch (IOException e) {
      throw new StarIOPortException("Failed to read");
    }
  }

  @Override
  public synchronized StarPrinterStatus retreiveStatus()
      throws StarIOPortException {
    return getParsedStatus(false);
  }

  /**
   * Sends command1 followed by command2 as a single write. It then reads from the stream directly,
   * without going through readPort's buffering, adding to a 100-byte buffer until at least 7 bytes
   * arrive or the 10 s minimum timeout passes. Util.doPatternMatch finds the reply between the two
   * byte sequences.
   */
  protected byte[] retrieveDIPSw(byte[] command1, byte[] command2)
      throws StarIOPortException {
    byte[] command = new byte[command1.length + command2.length];
    System.arraycopy(command1, 0, command, 0, command1.length);
    System.arraycopy(command2, 0, command, command1.length, command2.length);
    try {
      writePort(command, 0, command.length);
    } catch (StarIOPortException e) {
      throw new StarIOPortException(e.getMessage());
    }
    int timeout = this.timeOut;
    if (this.timeOut < 10000) {
      timeout = 10000;
    }
    long startTime = System.currentTimeMillis();
    byte[] readData = new byte[100];
    int nRead = 0;
    try {
      int readTotal = 0;
      for (;;) {
        // Polls available() without sleeping, so this loop spins until data arrives.
        if (this.inStream.available() > 0) {
          nRead = readTotal + this.inStream.read(readData, readTotal, 100 - readTotal);
          if (nRead >= 7) {
            break;
          }
          readTotal = nRead;
        }
        if (System.currentTimeMillis() - startTime > timeout) {
          throw new TimeoutException("There was no response of the device within the timeout period.");
        }
      }
    } catch (IOException e) {
      throw new StarIOPortException(e.getMessage());
    } catch (TimeoutException e) {
      throw new StarIOPortException(e.getMessage());
    }
    byte[] recvBufSlice = new byte[nRead];
    System.arraycopy(readData, 0, recvBufSlice, 0, nRead);
    byte[] result = Util.doPatternMatch(recvBufSlice, command1, command2);
    if (result == null) {
      throw new StarIOPortException("Failed to parse dip-switch condition.");
    }
    return result;
  }

  /**
   * Sends a 6-byte request and gathers the reply in a 512-byte buffer, checking every 100 ms,
   * until a 7-byte window matches the expected header. Util.CheckBtnSecuriyTimeout turns the value
   * byte into a timeout, and only a nonzero result replaces endCheckedBlockTimeout.
   */
  protected void retrieveDIPSwForBtnSecurityTimeout()
      throws StarIOPortException {
    byte[] command = new byte[0];
    try {
      writePort(command, 0, 6);
    } catch (StarIOPortException e) {
      throw new StarIOPortException(e.getMessage());
    }
    int timeout = this.timeOut;
    if (this.timeOut < 10000) {
      timeout = 10000;
    }
    long startTime = System.currentTimeMillis();
    byte[] readData = new byte[512];

    byte[] command1 = { 27, 35, 44, 49, 10 };

    boolean foundFlag = false;
    int index = 0;
    try {
      int readTotal = 0;
      // Counts bytes not yet tried as the start of a window. Each window needs 7 bytes, so after
      // reading 10 bytes, windows at index 0 to 3 are tested and 6 bytes are left for the next
      // read to complete.
      int unchecked = 0;
      for (;;) {
        if (this.inStream.available() > 0) {
          int nRead = this.inStream.read(readData, readTotal, readData.length - readTotal);
          readTotal += nRead;
          unchecked += nRead;
        }
        // Scan for the response header; the value sits at offset 4
        for (; unchecked >= 7; unchecked--) {
          if ((readData[index] == command1[0]) &&
              (readData[(index + 1)] == command1[1]) &&
              (readData[(index + 2)] == command1[2]) &&
              (readData[(index + 3)] == command1[3]) &&
              (readData[(index + 5)] == command1[4]) &&
              (readData[(index + 6)] == 0)) {
            foundFlag = true;
            break;
          }
          index++;
        }
        if (foundFlag) {
          break;
        }
        if (System.currentTimeMillis() - startTime > timeout) {
          throw new TimeoutException("There was no response of the device within the timeout period.");
        }
        try {
          Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
      }
    } catch (IOException e) {
      throw new StarIOPortException(e.getMessage());
    } catch (TimeoutException e) {
      throw new StarIOPortException(e.getMessage());
    }
    byte[] num = new byte[1];
    num[0] = readData[(index + 4)];
    int endCheckedBlockTimeout = Util.CheckBtnSecuriyTimeout(num, this.timeOut);
    if (endCheckedBlockTimeout != 0) {
      this.endCheckedBlockTimeout = endCheckedBlockTimeout;
    }
  }

  /**
   * Replaces the end timeout directly; a later beginCheckedBlock may replace it again with a value
   * read from the DIP switches.
   */
  @Override
  public void setEndCheckedBlockTimeoutMillis(int endCheckedBlockTimeoutMills) {
    this.endCheckedBlockTimeout = endCheckedBlockTimeoutMills;
  }

  /**
   * Writes directly, with no watchdog. A buffer of at most 1024 bytes goes out in one write; a
   * larger one goes out in 1024-byte chunks followed by the remainder, so 2500 bytes are written
   * as 1024, 1024 and 452.
   */
  @Override
  public synchronized void writePort(byte[] writeBuf, int offset, int size)
      throws StarIOPortException {
    try {
      if (!this.portConnection.isConnected()) {
        OpenPort();
      }

      int written = 0;
      if (1024 >= size) {
        this.outStream.write(writeBuf, offset, size);
      } else {
        int n = 1024;
        while (written < size) {
          this.outStream.write(writeBuf, offset, n);
          written += n;
          offset += n;
          n = 1024;
          if (1024 >= size - written) {
            n = size - written;
          }
        }
      }
    } catch (IOException e) {
      throw new StarIOPortException("Failed to write");
    }
  }

  /**
   * Watchdog for internalWritePort. It wakes every second and closes outStream once more than
   * closeTimeout milliseconds have passed since lastCommunicateTime, which makes a blocked write
   * fail. It stops when isCommunicating goes false or after it closes the stream, so a stall is
   * caught between closeTimeout and about one second later.
   */
  private class TimeoutCheckThread extends Thread {
    int closeTimeout;

    TimeoutCheckThread(int closeTimeout) {
      this.closeTimeout = closeTimeout;
    }

    @Override
    public void run() {
      // Resets the timestamp at start so that a value left from an earlier write cannot make the
      // first check close the stream at once.
      TCPPort.this.lastCommunicateTime = System.currentTimeMillis();
      while (TCPPort.this.isCommunicating) {
        try {
          Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        synchronized (TCPPort.this.COMMUNICATE_LOCK) {
          if ((this.closeTimeout < System
              .currentTimeMillis() - TCPPort.this.lastCommunicateTime)
              && (TCPPort.this.outStream != null)) {
            try {
              TCPPort.this.outStream.close();
              return;
            } catch (IOException e) {
            }
          }
        }
      }
    }
  }
}
