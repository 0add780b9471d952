/*
 * Connects to a paired Bluetooth printer over an RFCOMM socket and exposes it as a StarIOPort for
 * byte I/O, status polling, checked-block framing, and firmware and DIP-switch queries. The
 * constructor reads the port settings and connects through openPort. readPort, writePort and
 * getParsedStatus call openPort again, and it returns at once while a socket exists. Every query
 * writes a request with writePort and then polls the non-blocking readPort until a complete reply
 * arrives or a timeout passes. StarLine and ESCPOS emulation take separate request and parse
 * paths, and ESCPOS replies can pass between methods through a static cache. beginCheckedBlock is
 * meant to run before endCheckedBlock. A static list of sockets that are still connecting lets
 * InterruptOpen abort a blocking connect from another thread.
 */
package com.starmicronics.stario;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BluetoothPort extends StarIOPort {
	/**
	 * Thrown only inside openPort's retry loop when the adapter is off or disabled. The loop
	 * catches it and records its type and message, so the connect is retried after a pause instead
	 * of failing at once.
	 */
	public class AdapterException extends Exception{
		
		private static final long serialVersionUID = -1353803433393343006L;
		
		public AdapterException(String s){
			super(s);
		}

	}
	
	/**
	 * Address prefixes accepted by validConnectBlueMACAddress. A bonded device whose address
	 * starts with any of these four is treated as a usable printer.
	 */
	private static final String connectBlueMACAddress = "";
	private static final String tsp100IIIMACAddress = "";
	private static final String syncrownMACAddress = "";
	private static final String WoosimMacAddress = "";

	private static final String StarLine = "StarLine";
	private static final String ESCPOS = "ESCPOS";
	/**
	 * Parsed with UUID.fromString on every socket creation in openPort. A malformed value raises
	 * IllegalArgumentException, which openPort wraps in StarIOPortException.
	 */
	private final String SPP_UUID = "";
	/**
	 * Static, so it is shared by every instance. A socket is added just before connect() and
	 * removed in a finally block, so the list holds only connects still in progress for
	 * InterruptOpen to close.
	 */
	private static Vector<BluetoothSocket> bluetoothSockets = new Vector<BluetoothSocket>();
	/**
	 * Static cache written by readESCPOSStatus when a reply contains an ESC byte. The
	 * checked-block loops read it in place of a new read and reset it to null after evaluating it,
	 * so each cached reply is counted once.
	 */
	private static byte[] escposEtbStatusCash = null;
	private BluetoothSocket socket = null;
	private OutputStream outStream;
	private InputStream inStream;
	/**
	 * Stays -1 unless the settings carry a data timeout, which is then 0 to 255. When set,
	 * beginCheckedBlock prepends a timeout command, and endCheckedBlock waits at least (seconds +
	 * 3) * 1000 ms.
	 */
	private int DataTimeoutSeconds;
	/**
	 * Starts equal to ioTimeout. It can be replaced by retrieveDIPSw or by
	 * setEndCheckedBlockTimeoutMillis, and endCheckedBlock still raises it to at least 10000 ms.
	 */
	private int endCheckedBlockTimeout;
	private int ioTimeout;
	private String portName;
	private String portSettings;
	private boolean useSecureSocket = false;
	private boolean flushAfterWrite;
	/**
	 * Compared with == against StarLine and ESCPOS throughout, so it must hold one of those two
	 * constant references; an equal string built elsewhere would match neither branch.
	 */
	private String emulation = StarLine;
	private String modelName = "";
	private String firmwareVersion = "";
	/**
	 * When true, openPort keeps retrying the connect until its timeout runs out instead of
	 * throwing on the first error.
	 */
	private boolean retryProcess = false;

	/**
	 * Connects inside the constructor, so a failed connect throws here and no unconnected instance
	 * is returned.
	 */
	public BluetoothPort(String portName, String portSettings,
			int ioTimeOutMillis) throws StarIOPortException {
		DataTimeoutSeconds = -1;
		this.portName = portName;
		this.portSettings = portSettings;
		this.ioTimeout = ioTimeOutMillis;
		this.endCheckedBlockTimeout = ioTimeOutMillis;
		// Runs last because openPort reads portName, portSettings and ioTimeout, which must
		// already be assigned.
		this.openPort();
	}
		
	/**
	 * Used when portName carries no target. It takes the first bonded device, in the set's
	 * iteration order, that passes the address-prefix filter, and rewrites portName to end with
	 * that device's address for the lookups in openPort.
	 */
	private void GetPairedStarPrinter() throws StarIOPortException {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();
		BluetoothDevice[] tmpPaiedDevices = pairedDevices
				.toArray(new BluetoothDevice[pairedDevices.toArray().length]);

		String btMacAddress;
		for (int i = 0; i < tmpPaiedDevices.length; i++) {
			btMacAddress = tmpPaiedDevices[i].getAddress();
			if (validConnectBlueMACAddress(btMacAddress)) {
				portName = ""
						+ btMacAddress;
				return;
			}
		}
		// Reached when no bonded device passes the filter, which includes the case where nothing
		// is paired.
		throw new StarIOPortException("Cannot find bluetooth printer");
	}

	/**
	 * Closing a BluetoothSocket makes a connect() blocked on another thread fail with IOException,
	 * which is how a pending open is aborted. A close failure only sets the flag, so the remaining
	 * sockets are still removed and closed before the single exception is thrown.
	 */
	public static void InterruptOpen() throws StarIOPortException {
		boolean error = false;
		BluetoothSocket tmpBluetoothSocket;
		// Locks the same monitor that Vector's own methods use, so openPort's add and remove calls
		// cannot interleave with this drain.
		synchronized (bluetoothSockets) {
			while (bluetoothSockets.size() > 0) {
				tmpBluetoothSocket = bluetoothSockets.elementAt(0);
				bluetoothSockets.remove(tmpBluetoothSocket);
				try {
					tmpBluetoothSocket.close();
				} catch (IOException e) {
					error = true;
				}

			}
			if (error) {
				throw new StarIOPortException("Interup incomplete");
			}
		}

	}
	
	/**
	 * Names shorter than three characters return false before substring could throw. Longer names
	 * are matched by comparing their first three characters, ignoring case, with a fixed prefix.
	 */
	public static boolean MatchPort(String portName) {
		if(portName.length() < 3){
			return false;
		}
		if (portName.substring(0, 3).equalsIgnoreCase("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Makes two passes: the first sums the lengths and the second copies each piece in list order.
	 * For example, pieces of 3, 1 and 2 bytes give a 6-byte array with the pieces starting at 0, 3
	 * and 4.
	 */
	private static byte[] convertFromListByteArrayTobyteArray(List<byte[]> data) {
		int lengthAll = 0;
		for (int i = 0; i < data.size(); i++) {
			lengthAll += data.get(i).length;
		}
		byte[] newData = new byte[lengthAll];
		int pos = 0;
		for (int i = 0; i < data.size(); i++) {
			System.arraycopy(data.get(i), 0, newData, pos, data.get(i).length);
			pos += data.get(i).length;
		}
		return newData;
	}
	
	/**
	 * retrieveFwInfo refreshes modelName and firmwareVersion. For the one model name tested here,
	 * a version whose first three characters parse to 2.0 or more (for example 2.1) triggers
	 * retrieveDIPSw, which may change endCheckedBlockTimeout; a version such as 1.0 skips it.
	 */
	private void getBtnSecurityTimeout() throws StarIOPortException {
		try {
	    	this.retrieveFwInfo();
			if(this.modelName.equals("")){
				try{
					if(Float.parseFloat(firmwareVersion.substring(0,3)) >= 2.0F){
						this.retrieveDIPSw();
					}
				} catch(NumberFormatException e){
					throw new StarIOPortException(e.getMessage());
				}
			} 
		}  catch (StarIOPortException e) {
			throw new StarIOPortException(e.getMessage());
		}
	}
	/**
	 * Only the first regex match is examined, and its first run of digits decides the result. A
	 * value of 30 is returned as 30, while 300 gives -1; -1 is also returned when nothing matches
	 * or the matched part has no digits.
	 */
	private static int getDateTimeoutSecond(String tmpSetting) {
		String regExp = "";
		int result = -1;

		Pattern pattern = Pattern.compile(regExp);
		Matcher matcher = pattern.matcher(tmpSetting);
		while (matcher.find()) {

			String specifyPart = matcher.group();

			String regExpNumberPart = "[0-9]+";
			pattern = Pattern.compile(regExpNumberPart);
			matcher = pattern.matcher(specifyPart);
			while (matcher.find()) {
				int tmpValue = Integer.parseInt(matcher.group());
				if (255 >= tmpValue) {
					return tmpValue;
				} else {
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * The StarLine path sends one request and assembles a variable-length reply. The ESCPOS path
	 * sends three requests and merges their flags into the last status. Interruptions and port
	 * errors all surface as "unable to read status".
	 */
	private StarPrinterStatus getParsedStatus() throws StarIOPortException {
		StarPrinterStatus tmpStatus = null;
		try {
			this.openPort();
			if (StarLine == this.emulation) {
				// request status
				byte[] m = {};
				this.writePort(m, 0, 9);

				// Timeouts of 10000 ms or less are raised to 10000, and larger ones are kept. For
				// example, 3000 becomes 10000 and 15000 stays 15000. The same floor appears in the
				// other polling loops.
				int tmpTimeout = this.ioTimeout;
				if (tmpTimeout <= 10000) {
					tmpTimeout = 10000;
				}

				long tmpStart = System.currentTimeMillis();
				tmpStatus = new StarPrinterStatus();
				byte[] rByte = new byte[tmpStatus.raw.length];

				int readSize = 0;
				int len = 0;
				boolean isRead = false;
				boolean wasRead = false;
				int prevLen = 0;
				// Every 100 ms it appends whatever is available at len. If the loop times out
				// without a complete reply, the status is returned without copying any raw bytes.
				while (true) {
					Thread.sleep(100L);
					prevLen = len;
					len = this.readPort(rByte, len, rByte.length - len) + len;
					// 読み込みバイト数が変化したかのチェック対策
					if (prevLen != len) {
						isRead = true;
					} else {
						isRead = false;
					}
					// サイズ計算
					if (len != 0) {
						// The first buffered byte declares the total reply length. A result of 0
						// means that byte is not a recognizable header.
						readSize = Util.CalculatedStatusLength(rByte[0]);
					}
					// 異常のサイズを取得した場合、後ろ１５バイトに移動
					// サイズ計算できなく、後ろ１５バイト以上受信した場合
					if (readSize == 0) {
						// Stops unrecognized data from filling the buffer by keeping only the last
						// 15 bytes. For example, with len 20, bytes 5 to 19 move to positions 0 to
						// 14 and len becomes 15.
						if (15 < len) {
							len = len - 15;
							System.arraycopy(rByte, len, rByte, 0,
									15);
							len = 15;
						}
					}
					// サイズ計算できない、データ受信停止状態、サイズ計算する別の方法
					if (readSize == 0) {
						if (isRead == false) {
							if (wasRead) {
								// Fallback for when data stopped arriving on this pass but did
								// arrive on the previous one. It tries start positions from len -
								// 15 upward and accepts the first byte whose declared length
								// equals exactly the bytes left after it. For example, with len 12
								// and byte 3 declaring 9, bytes 3 to 11 move to the front. The 0
								// <= index check covers len below 15.
								for (int i = 15; 
										0 < i; 
										--i) {
									int index = len - i;
									if (0 <= index && 
											i == Util.CalculatedStatusLength(rByte[index])) {
										System.arraycopy(rByte, index, rByte, 0, i);
										readSize = i;
										len = readSize;
										break;
									}
								}
							}
						}
					}
					// A reply is complete once its declared size has been received. Any bytes
					// beyond readSize are dropped at the copy below.
					if (readSize != 0 && readSize <= len) {
						break;
					}
					if (System.currentTimeMillis() - tmpStart > tmpTimeout) {
						 break;
					}
					wasRead = isRead;
				}
				if (readSize != 0 && readSize <= len) {
					System.arraycopy(rByte, 0, tmpStatus.raw, 0, readSize);
					tmpStatus.rawLength = readSize;
					// Replies shorter than 7 bytes keep only raw and rawLength, without parsed
					// flags.
					if (tmpStatus.rawLength >= 7) {
						Util.BuildParsedStatus(tmpStatus);
					}
				}
				return tmpStatus;
			}
			if (ESCPOS == this.emulation) {
				// cover status
				boolean coverCheck = false;
				boolean paperEmptyCheck = false;
				byte[] writeData = {};
				this.writePort(writeData, 0, 9);
				tmpStatus = readESCPOSStatus();
				// Each ESCPOS reply is parsed for one aspect only, so the cover result is kept
				// here to merge into the final status.
				if (1 <= tmpStatus.rawLength) {
					Util.BuildParsedESCPOSStatus(tmpStatus, "CoverOpen");
					coverCheck = tmpStatus.coverOpen;
				}

				// paper status
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {

				}
				writeData = new byte[] {};
				this.writePort(writeData, 0, 9);
				tmpStatus = readESCPOSStatus();
				if (1 <= tmpStatus.rawLength) {
					Util.BuildParsedESCPOSStatus(tmpStatus, "PaperEmpty");
					paperEmptyCheck = tmpStatus.receiptPaperEmpty;
					if (coverCheck == true) {
						// Set cover
						tmpStatus.coverOpen = true;
					}
				}

				// online status
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {

				}
				writeData = new byte[] {};
				this.writePort(writeData, 0, 9);
				tmpStatus = readESCPOSStatus();
				if (1 <= tmpStatus.rawLength) {
					Util.BuildParsedESCPOSStatus(tmpStatus, "Online/CashDrawer");
					// The returned status comes from the online and drawer reply, so the earlier
					// cover and paper results are copied into it. If that last reply is empty, the
					// status is returned without these merged flags.
					if (coverCheck == true && paperEmptyCheck == true) {
						tmpStatus.coverOpen = true;
						tmpStatus.receiptPaperEmpty = true;
					} else if (coverCheck == false && paperEmptyCheck == true) {
						tmpStatus.coverOpen = false;
						tmpStatus.receiptPaperEmpty = true;
					} else if (coverCheck == true && paperEmptyCheck == false) {
						tmpStatus.coverOpen = true;
						tmpStatus.receiptPaperEmpty = false;
					} else {
						tmpStatus.coverOpen = false;
						tmpStatus.receiptPaperEmpty = false;
					}

				}

			}
			return tmpStatus;
		} catch (InterruptedException ex) {
			throw new StarIOPortException("unable to read status");
		} catch (StarIOPortException e) {
			throw new StarIOPortException("unable to read status");
		}
	}

	/**
	 * Does nothing once a socket exists, so every I/O method can call it freely. Settings
	 * containing PORTABLE, in any case, default to a secure socket and are read as
	 * semicolon-separated single-character flags. Other settings are searched as text after the
	 * first semicolon.
	 */
	private void openPort() throws StarIOPortException {
		if (socket != null)
			return;
		try {

			if (portSettings.toUpperCase(Locale.US).contains(
					"PORTABLE")) {
				useSecureSocket = true;
				String[] tmpValue = portSettings.split(";");
				for (int i = 0; i < tmpValue.length; i++) {
					if (tmpValue[i].length() == 1) {
						if (tmpValue[i].equals("")) {
							flushAfterWrite = true;
						} else if (tmpValue[i]
								.equals("")) {
							useSecureSocket = false;
						} else if (tmpValue[i]
								.equals("")) {
							retryProcess = true;
						}
					}
				}
			} else {
				if (portSettings.contains(";")) {
					// Only the text after the first semicolon is searched. For example, "a;b"
					// searches "b".
					int tmpRead = portSettings.indexOf(';') + 1;
					String tmpSetting = portSettings.substring(tmpRead);
					if (tmpSetting.contains("")) {
						flushAfterWrite = true;
					}
					if (tmpSetting.contains("")) {
						useSecureSocket = true;
					}
					// 再送信処理
					if (tmpSetting.contains("")) {
						retryProcess = true;
					}
					// 指定時間を設ける
					if (tmpSetting.contains("")) {
						DataTimeoutSeconds = getDateTimeoutSecond(tmpSetting);
					}

				}
			}
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

			// A null default adapter means the device has no Bluetooth hardware.
			if (ba == null) {
				throw new StarIOPortException("No bluetooth adapter found");
			}
			// 再送信(リトライ)を設定していない場合
			if(retryProcess == false){
				if (ba.getState() != BluetoothAdapter.STATE_ON) {
					throw new StarIOPortException("bluetooth adapter is off");
				}
				// A three-character name carries no target, so the first paired printer is
				// substituted.
				if (portName.length() == 3) {
					GetPairedStarPrinter();
				}
				Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();
				BluetoothDevice printer = null;
				BluetoothDevice[] tmpPaiedDevices = pairedDevices
						.toArray(new BluetoothDevice[pairedDevices.toArray().length]);
				// The text after portName's first three characters is matched against device names
				// first. It is matched against addresses only if no name matched and the text is a
				// valid Bluetooth address. Both lookups also require the address-prefix filter.
				for (int i = 0; i < tmpPaiedDevices.length; i++) {
					if (tmpPaiedDevices[i].getName().equals(
							portName.substring(3))
							&& validConnectBlueMACAddress(tmpPaiedDevices[i]
									.getAddress())) {
						printer = tmpPaiedDevices[i];
						break;
					}
				}
				if (printer == null) {

					if (BluetoothAdapter.checkBluetoothAddress(portName
							.substring(3))) {
						for (int i = 0; i < tmpPaiedDevices.length; i++) {

							if (tmpPaiedDevices[i].getAddress().equals(
									portName.substring(3))
									&& validConnectBlueMACAddress(tmpPaiedDevices[i]
											.getAddress())) {
								printer = tmpPaiedDevices[i];
								break;
							}
						}
					}

					if (printer == null) {
						throw new StarIOPortException("Cannot find printer");
					}
				}
				if (useSecureSocket) {
					socket = printer
							.createRfcommSocketToServiceRecord(UUID
									.fromString(SPP_UUID));
				} else {
					// The insecure variant is looked up by reflection. If the method is absent,
					// NoSuchMethodException is turned into a StarIOPortException below.
					socket = (BluetoothSocket) printer
							.getClass()
							.getMethod(
									"createInsecureRfcommSocketToServiceRecord",
									new Class[] { UUID.class }).invoke(
									printer, UUID.fromString(SPP_UUID));
				}

				// An ongoing discovery scan slows RFCOMM connects, so it is cancelled before
				// connecting.
				if (ba.isDiscovering())
					ba.cancelDiscovery();

				// The socket is registered only while connect() blocks so InterruptOpen can abort
				// it. The finally block removes it whether the connect succeeds or fails.
				bluetoothSockets.add(socket);
				try {
					socket.connect();
				} finally {
					bluetoothSockets.remove(socket);
				}
				Thread.sleep(100L);

				outStream = socket.getOutputStream();
				inStream = socket.getInputStream();	
			}else{
				// This path floors the timeout differently: values of 1000 ms or less become 10000
				// ms. For example, 5000 stays 5000 and 800 becomes 10000.
				int tmpIoTimeOutMillis = this.ioTimeout;
				if(tmpIoTimeOutMillis <= 1000){
					tmpIoTimeOutMillis = 10000;
				}
				long startTime = System.currentTimeMillis();
				 // Adapter problems and connect IOExceptions are caught, the pass waits 500 ms,
				 // and the attempt is retried until the elapsed time exceeds the timeout. The
				 // final exception then reports the last failure's type and message. "Cannot find
				 // printer" is not caught here and leaves the loop at once.
				 while(true){
						String exceptionType = null;
						String exceptionMessage = null;
						try{
							//BLOUTHOOTH接続
							if (ba.getState() != BluetoothAdapter.STATE_ON){
								throw new AdapterException("Adapter failed: code 001");
							}
							if(ba.isEnabled()){
								if (portName.length() == 3) {
									GetPairedStarPrinter();
								}
							}else{
								throw new AdapterException("Adapter failed: code 002");
							}					
						
						//既にペアリングがあるかどうかを確認
						Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();
						BluetoothDevice printer = null;
						BluetoothDevice[] tmpPaiedDevices = pairedDevices.toArray(new BluetoothDevice[pairedDevices.toArray().length]);
						for (int i = 0; i < tmpPaiedDevices.length; i++) {
							if (tmpPaiedDevices[i].getName().equals(portName.substring(3)) && validConnectBlueMACAddress(tmpPaiedDevices[i].getAddress())) {
								printer = tmpPaiedDevices[i];
								break;
							}
						}
						if (printer == null && BluetoothAdapter.checkBluetoothAddress(portName.substring(3))) {
							for (int i = 0; i < tmpPaiedDevices.length; i++) {
								if (tmpPaiedDevices[i].getAddress().equals(portName.substring(3)) && validConnectBlueMACAddress(tmpPaiedDevices[i].getAddress())) {
									printer = tmpPaiedDevices[i];
									break;
								}
							}
						}
						if(printer == null){
							throw new StarIOPortException("Cannot find printer");
						}
						if (this.useSecureSocket) {
							this.socket = (BluetoothSocket) printer.createRfcommSocketToServiceRecord(UUID.fromString(this.SPP_UUID));
						} else {
							this.socket = (BluetoothSocket)printer.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[] { UUID.class }).invoke(printer,new Object[] { UUID.fromString(this.SPP_UUID) });
						}

						if (ba.isDiscovering()) {
							ba.cancelDiscovery();
						}

						bluetoothSockets.add(this.socket);
						try {
							this.socket.connect(); // at this point it blocks
						} finally {
							bluetoothSockets.remove(this.socket);
						}
						Thread.sleep(100L);
						this.outStream = this.socket.getOutputStream();
						this.inStream = this.socket.getInputStream();
						break;
						}catch(IOException ioException){
							// The socket and streams are discarded so the next pass builds a fresh
							// socket, and a later openPort call does not take this failed socket
							// for an open one.
							exceptionType = ioException.getClass().toString();
							exceptionMessage = ioException.getMessage();
							socket.close();
							outStream = null;
							inStream = null;
							socket = null;
						}catch(AdapterException adapterException){	
							exceptionType = adapterException.getClass().toString();
							exceptionMessage = adapterException.getMessage();
						}
					 		
					 long tmpWaitTime = System.currentTimeMillis();
					 if(tmpWaitTime - startTime > tmpIoTimeOutMillis){
						 throw new StarIOPortException("Failed to connect port within the timeout period." + exceptionType + " : "  + exceptionMessage);
					 }
					 Thread.sleep(500L);
				}
			}
		} catch (StarIOPortException ex) {
			// StarIOPortException passes through unchanged. Each other failure clears socket
			// before being wrapped, so a later openPort call tries to connect again.
			throw ex;
		} catch (IOException ex) {
			try {
				if (this.socket != null) this.socket.close();
			} catch (IOException e) {
			}
			this.socket = null;
			ex.printStackTrace();
			throw new StarIOPortException(ex.getMessage());
		} catch (SecurityException ex) {
			this.socket = null;
			throw new StarIOPortException(ex.getMessage());
		} catch (NoSuchMethodException ex) {
			this.socket = null;
			throw new StarIOPortException(
					"Need android version 3.1 to use unsecure method");
		} catch (IllegalArgumentException ex) {
			this.socket = null;
			throw new StarIOPortException(ex.getMessage());
		} catch (IllegalAccessException ex) {
			this.socket = null;
			throw new StarIOPortException(ex.getMessage());
		} catch (InvocationTargetException ex) {
			this.socket = null;
			throw new StarIOPortException(ex.getMessage());
		} catch (InterruptedException ex) {
		}
	}

	/**
	 * Waits 100 ms, then does one non-blocking read. Replies under 8 bytes are returned as read.
	 * If any byte is ESC (27), the raw array itself is stored in the static cache. Replies over 8
	 * bytes are reduced to the first byte outside ESC blocks that has both 0x12 bits set.
	 */
	private StarPrinterStatus readESCPOSStatus() throws StarIOPortException {
		StarPrinterStatus tmpStatus = new StarPrinterStatus();
		try {
			Thread.sleep(100L);
		} catch (InterruptedException ex) {
		}
		tmpStatus.rawLength = this.readPort(tmpStatus.raw, 0,
				tmpStatus.raw.length);		
		if (tmpStatus.rawLength < 8) {
			return tmpStatus;
		} else {	
			// keep a response that contains an ESC-prefixed block for the checked block handling
			for (int i = 0; i < tmpStatus.rawLength; i++) {
				if (27 == tmpStatus.raw[i]) {
					escposEtbStatusCash = tmpStatus.raw;
					break;
				}
			}
			if (tmpStatus.rawLength > 8) {
				for (int i = 0; i < tmpStatus.rawLength; i++) {

					if (27 == tmpStatus.raw[i]) {
						// Together with the loop's i++, this skips the ESC byte and the 7 after
						// it. For example, with ESC at index 0 followed by 0x16 at index 8,
						// scanning resumes at 8, and 0x16 & 0x12 == 0x12, so raw becomes {0x16}.
						i = i + 7;
						continue;
					}
					if (18 == (tmpStatus.raw[i] & 0x12)) {
						tmpStatus.raw = new byte[] { (byte) tmpStatus.raw[i] };
						tmpStatus.rawLength = tmpStatus.raw.length;
						break;
					}

				}
			}
			return tmpStatus;
		}
	}

	/**
	 * Writes command1 and command2 as one buffer, then polls every 50 ms into a 128-byte buffer.
	 * Once at least their combined length has arrived, Util.doPatternMatch looks for a reply
	 * running from command1 to command2 and returns the matched part. A read error or timeout is
	 * rethrown with its message, and a full buffer with no match is reported as a parse failure.
	 */
	private byte[] retrieveDIPSW(byte[] command1, byte[] command2)
			throws StarIOPortException {
		StarIOPortException exception = null;
		TimeoutException timeoutException = null;

		byte[] tmpCommands = new byte[command1.length + command2.length];
		System.arraycopy(command1, 0, tmpCommands, 0, command1.length);
		System.arraycopy(command2, 0, tmpCommands, command1.length, command2.length);
		try {
			this.writePort(tmpCommands, 0, tmpCommands.length);
		} catch (StarIOPortException ex) {
			throw new StarIOPortException(ex.getMessage());
		}

		int tmpTimeout = this.ioTimeout;
		if (tmpTimeout <= 10000) {
			tmpTimeout = 10000;
		}

		long tmpStart = System.currentTimeMillis();
		byte[] DIPSwList = new byte[128];
		int len = 0;
		while (len < DIPSwList.length) {
			try {
				int readSize = DIPSwList.length - len;
				len += this.readPort(DIPSwList, len, readSize);
				byte[] patternMatchedResponse = null;
				if (command1.length + command2.length <= len) {
					byte[] res = new byte[len];
					System.arraycopy(DIPSwList, 0, res, 0, res.length);
					patternMatchedResponse = Util.doPatternMatch(res,
							command1, command2);
				}
				if (patternMatchedResponse != null) {
					return patternMatchedResponse;
				}
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
				}
				if (System.currentTimeMillis() - tmpStart > tmpTimeout) {
					throw new TimeoutException("There was no response of the device within the timeout period.");
				}
			} catch (TimeoutException ex) {
				timeoutException = ex;
				break;
			} catch (StarIOPortException ex) {
				exception = ex;
				break;
			}
		}
		if (exception != null) {
			throw new StarIOPortException(exception.getMessage());
		}
		if (timeoutException != null) {
			throw new StarIOPortException(timeoutException.getMessage());
		}
		throw new StarIOPortException(
				"Failed to parse dip-switch1 condition.");
	}

	/**
	 * Sends a 6-byte request and reads inStream directly, not through readPort, every 100 ms until
	 * at least 7 bytes have accumulated. The byte at offset 4 of the matched header goes to
	 * Util.CheckBtnSecuriyTimeout, and a nonzero result replaces endCheckedBlockTimeout.
	 */
	private void retrieveDIPSw() throws StarIOPortException {
		// 姫SW情報取得コマンド
		byte[] command = {};
		try {
			this.writePort(command, 0, 6);
		} catch (StarIOPortException ex) {
			throw new StarIOPortException(ex.getMessage());
		}

		int tmpTimeout = this.ioTimeout;
		if (tmpTimeout <= 10000) {
			tmpTimeout = 10000;
		}

		long tmpStart = System.currentTimeMillis();
		byte[] DIPSwList = new byte[100];
		int len = 0; 
		try {
			int totalReadSize = 0;
			while (true) {
				if (this.inStream.available() > 0) {
					len = totalReadSize + this.inStream.read(DIPSwList, totalReadSize,
							DIPSwList.length - totalReadSize);
					if (len >= 7) {
						break;
					}
					totalReadSize = len;
				}
				if (System.currentTimeMillis() - tmpStart > tmpTimeout) {
					throw new TimeoutException("There was no response of the device within the timeout period.");
				}
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
				}
			}
		} catch (IOException ex) {
			throw new StarIOPortException(ex.getMessage());
		} catch (TimeoutException ex) {
			throw new StarIOPortException(ex.getMessage());
		}
		boolean isMatch = false;
		int i = 0;
		// search the DIP switch response header
		while (len >= 7) {
			if ((DIPSwList[i] == 27)
					&& ((DIPSwList[i + 1]) == 35)
					&& ((DIPSwList[i + 2]) == 44)
					&& ((DIPSwList[i + 3]) == 49)
					&& ((DIPSwList[i + 5]) == 10)
					&& (DIPSwList[i + 6]) == 0) {
				isMatch = true;
				break;
			}
			i++;
			len--;
		}

		if (isMatch == false) {
			throw new StarIOPortException(
					"Failed to parse dip-switch1 condition.");
		} else {
			byte[] dipswData = new byte[1];
			dipswData[0] = DIPSwList[i + 4];
			int tmp = Util.CheckBtnSecuriyTimeout(dipswData, this.ioTimeout);	
			if(tmp != 0){
				this.endCheckedBlockTimeout = tmp;
			}	
		}
	}

	/**
	 * Sends a 5-byte request and accumulates the reply in a 128-byte buffer. From 6 bytes on, it
	 * pattern-matches between the start marker and the two-byte terminator. The matched bytes are
	 * parsed into modelName and firmwareVersion, overwriting their previous values.
	 */
	private void retrieveFwInfo() throws StarIOPortException {
		StarIOPortException exception = null;
		TimeoutException timeoutException = null;
		byte[] command = {};
		try {
			this.writePort(command, 0, 5);
		} catch (StarIOPortException ex) {
			throw new StarIOPortException(ex.getMessage());
		}

		int tmpTimeout = this.ioTimeout;
		if (tmpTimeout <= 10000) {
			tmpTimeout = 10000;
		}	

		long tmpStart = System.currentTimeMillis();
		byte[] DIPSwList = new byte[128];
		int len = 0;
		int tmpLen = 0;
		byte[] starts = {};
		byte[] ends = { 10, 0 };
		byte[] patternMatchedResponse = null;

		while (tmpLen < DIPSwList.length) {
			try {
				int readSize = DIPSwList.length - tmpLen;
				len = this.readPort(DIPSwList, tmpLen, readSize);
				tmpLen += len;
				if (6 <= tmpLen) {
					byte[] res = new byte[tmpLen];
					System.arraycopy(DIPSwList, 0, res, 0, tmpLen);
					patternMatchedResponse = Util.doPatternMatch(res, starts,
							ends);
				}
				if (patternMatchedResponse != null) {
					break;
				}

				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
				}
				if (System.currentTimeMillis() - tmpStart > tmpTimeout) {
					throw new TimeoutException("There was no response of the device within the timeout period.");
				}
			} catch (TimeoutException ex) {
				timeoutException = ex;
				break;
			} catch (StarIOPortException ex) {
				exception = ex;
				break;
			}
		}
		if (exception != null) {
			throw new StarIOPortException(exception.getMessage());
		}
		if (timeoutException != null) {
			throw new StarIOPortException(timeoutException.getMessage());
		}

		if (patternMatchedResponse == null) {
			throw new StarIOPortException("Failed to parse model and version");
		} else {
			Map<String, String> tmpStatus = Util
					.ParstedModelVersion(patternMatchedResponse);

			this.modelName = tmpStatus.get(Util.PrinterInfo.MODEL_NAME
					.toString());
			this.firmwareVersion = tmpStatus.get(Util.PrinterInfo.FW_VERSION
					.toString());
		}
	}

	/**
	 * Static, so it needs no open connection. It lists every bonded device with no address-prefix
	 * filtering, and returns an empty list rather than null when the adapter is missing or
	 * disabled.
	 */
	public static ArrayList<PortInfo> searchPrinter()
			throws StarIOPortException {
		ArrayList<PortInfo> arrayDiscovery = new ArrayList<PortInfo>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if (adapter != null) {
			if (adapter.isEnabled()) {
				Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						PortInfo tempPort = new PortInfo(
								""
										+ device.getName(),
								device.getAddress(), "",
								"");
						arrayDiscovery.add(tempPort);
					}
				}
			}
		}
		return arrayDiscovery;
	}

	/**
	 * True when the address starts with any of the four prefix constants.
	 */
	private boolean validConnectBlueMACAddress(String macAddress) {
		return macAddress.startsWith(connectBlueMACAddress)
				|| macAddress.startsWith(tsp100IIIMACAddress)
				|| macAddress.startsWith(syncrownMACAddress)
				|| macAddress.startsWith(WoosimMacAddress);
	}

	/**
	 * Order matters here: the printer must be online (and, for StarLine, ETB-capable) before
	 * firmware info is read, which may also retune the end timeout. The commands are then written
	 * in one write, status is polled until the printer acknowledges, and a trailing 6-byte command
	 * is sent. Timeouts are rethrown as StarIOPortException.
	 */
	@Override
	public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
	
		try {
			// check connection
			StarPrinterStatus tmpStatus = this.retreiveStatus();
			if (tmpStatus.offline) {
				throw new StarIOPortException("Printer is offline");
			}
			if (StarLine == this.emulation) {
				if (!tmpStatus.etbAvailable) {
					throw new StarIOPortException(
							"Checked block is not available for this printer");
				}
			}
			// get filmware info if need
			try {
				this.getBtnSecurityTimeout();
			} catch (StarIOPortException e) {
				throw new StarIOPortException(e.getMessage());
			}

			// Pieces are concatenated in the order they are added, so the optional data-timeout
			// command always goes first.
			List<byte[]> m = new ArrayList<byte[]>(); 
			if (DataTimeoutSeconds != -1) {
				// timeout value
				byte[] n = {};
				m.add(n);

			}
			byte[] m2 = null;
			m2 = (StarLine == this.emulation) ? (new byte[] {}) : (new byte[] {});
			m.add(m2);
			byte[] m3 = null;
			m3 = (StarLine == this.emulation) ? (new byte[] {}): (ESCPOS == this.emulation) ? (new byte[] {}): null;
			m.add(m3);

			int tmpTimeout = this.ioTimeout;
			if (tmpTimeout <= 10000) {
				tmpTimeout = 10000;
			}

			long tmpStart = System.currentTimeMillis();

			if (StarLine == this.emulation) {
				m.add(new byte[] {});
				byte[] needWriteAll = convertFromListByteArrayTobyteArray(m);
				this.writePort(needWriteAll, 0, needWriteAll.length);
				boolean isOK = false;
				while (!isOK) {
					tmpStatus = this.retreiveStatus();
					if (tmpStatus.offline) {
						throw new StarIOPortException("Printer is offline");
					}
					// StarLine acknowledges the block start when its ETB counter reads 1.
					if (tmpStatus.etbCounter == 1) {
						isOK = true;
						break;
					}
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					long tmpWaitTime = System.currentTimeMillis();
					if(tmpWaitTime - tmpStart > tmpTimeout){
						 throw new TimeoutException("There was no response of the printer within the timeout period.");
					}
				}
			} else {
				m.add(new byte[] {});
				byte[] escposStatusCash = new byte[10];
				byte[] needWriteAll = convertFromListByteArrayTobyteArray(m);
				this.writePort(needWriteAll, 0, needWriteAll.length);
				boolean isOK = false;
				while (!isOK) {
					tmpStatus = this.retreiveStatus();

					if (tmpStatus.offline) {
						throw new StarIOPortException("Printer is offline");
					}
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					byte[] statusCash;
					int myReadSize = 0;
					// retreiveStatus may already have consumed the ETB reply, in which case
					// readESCPOSStatus cached it, so the cache takes priority over a new read of
					// up to 10 bytes. A cached reply's size is its whole array length, not its
					// read length.
					if (null != escposEtbStatusCash) {
						statusCash = escposEtbStatusCash;
						myReadSize = statusCash.length;
					} else {
						myReadSize = this.readPort(escposStatusCash, 0,
								escposStatusCash.length);
						statusCash = escposStatusCash;
					}
					if (myReadSize >= 8) {
						int result = Util.CheckETBCounterStatus(statusCash);
						escposEtbStatusCash = null;
						// A result of 0 ends the wait. Any other result re-sends the 6-byte
						// request so the next pass sees a fresh reply.
						if (result == 0) {
							isOK = true;
							break;
						} else {
							byte[] n = {};
							this.writePort(n, 0, 6); 
						}

					}
					long tmpWaitTime = System.currentTimeMillis();
					if(tmpWaitTime - tmpStart > tmpTimeout){
						 throw new TimeoutException("There was no response of the printer within the timeout period.");
					}
					escposStatusCash = statusCash;
				}
			}
			byte[] m1 = {};
			this.writePort(m1, 0, 6);
			return tmpStatus;
		} catch (TimeoutException e) {
			throw new StarIOPortException(e.getMessage());
		}
	}

	/**
	 * Closes the output stream, the input stream, then the socket, waits 500 ms, and clears socket
	 * so openPort would reconnect. An IOException also clears socket before being rethrown.
	 */
	@Override
	protected void closeNative() throws StarIOPortException {
		try {
			this.outStream.close();
			this.inStream.close();
			this.socket.close();
			Thread.sleep(500L);
			this.socket = null;
		} catch (InterruptedException e) {

		} catch (IOException ex) {
			this.socket = null;
			throw new StarIOPortException(ex.getMessage());
		}
	}

	/**
	 * Writes the block terminator for the emulation, then a 6-byte command. It then polls until
	 * StarLine's ETB counter reaches 2 or the ESCPOS check returns 1. StarLine returns the status
	 * when the printer goes offline, while ESCPOS throws. Every StarIOPortException raised inside
	 * becomes "can not write to printer".
	 */
	@Override
	public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
		try {
			byte[] m = null;
			byte[] m2 = null;
			m = (StarLine == this.emulation) ? (new byte[] { 23 })
					: (ESCPOS == this.emulation) ? (new byte[] {}) : null;
			this.writePort(m, 0, m.length);
			m2 = new byte[] {};
			this.writePort(m2, 0, 6);
			int tmpTimeout = this.endCheckedBlockTimeout;
			if (tmpTimeout <= 10000) {
				tmpTimeout = 10000;
			}

			// Extends the wait by the printer's data timeout. For example, 20 seconds gives 23000
			// ms. When unset, -1 gives 2000 ms, which never beats the 10000 ms floor.
			if ((DataTimeoutSeconds + 3) * 1000 > tmpTimeout) {
				tmpTimeout = (DataTimeoutSeconds + 3) * 1000;
			}

			long tmpStart = System.currentTimeMillis();

			// printer status set
			StarPrinterStatus tmpStatus = this.retreiveStatus();

			if (StarLine == this.emulation) {
				// wait until etbCounter == 2
				boolean isOK = false;
				while (!isOK) {
					tmpStatus = this.retreiveStatus();
					if (tmpStatus.offline) {
						return tmpStatus;
					}
					if (tmpStatus.etbCounter == 2) {
						isOK = true;
						break;
					}
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					long tmpWaitTime = System.currentTimeMillis();
					if(tmpWaitTime - tmpStart > tmpTimeout){
						 throw new TimeoutException("There was no response of the printer within the timeout period.");
					}
				}
			} else {
				byte[] m3 = new byte[] {};
				byte[] escposStatusCash = new byte[10];
				this.writePort(m3, 0, 6);
				boolean isOK = false;
				while (!isOK) {
					tmpStatus = this.retreiveStatus();
					if (tmpStatus.offline) {
						throw new StarIOPortException("Printer is offline");
					}
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					byte[] statusCash;
					int myReadSize = 0;
					if (null != escposEtbStatusCash) {
						statusCash = escposEtbStatusCash;
						myReadSize = statusCash.length;
					} else {
						myReadSize = this.readPort(escposStatusCash, 0,
								escposStatusCash.length);
						statusCash = escposStatusCash;
					}
					if (myReadSize >= 8) {
						int result = Util.CheckETBCounterStatus(statusCash);
						escposEtbStatusCash = null;
						if (result == 1) {
							isOK = true;
							break;
						} else {
						 this.writePort(m3, 0, 6); 
						}

					}
					long tmpWaitTime = System.currentTimeMillis();
					if(tmpWaitTime - tmpStart > tmpTimeout){
						 throw new TimeoutException("There was no response of the printer within the timeout period.");
					}
					escposStatusCash = statusCash;
				}
			}
			return tmpStatus;
		} catch (TimeoutException e) {
			throw new StarIOPortException(e.getMessage());
		} catch (StarIOPortException ex) {
			throw new StarIOPortException("can not write to printer");
		}
	}

	/**
	 * Requires an online printer and the one model name tested here; any other model throws.
	 * Firmware "1.0" selects one command pair and any other version selects the second pair. Each
	 * command's reply is read up to the shared terminator, and Util.ParsedDIPSWStatus combines the
	 * two replies into a map.
	 */
	@Override
	public Map<String, Boolean> getDipSwitchInformation()
			throws StarIOPortException {
	
		StarPrinterStatus status = this.getParsedStatus();
		if (status.offline) {
			throw new StarIOPortException("printer is offline.");
		}
		this.retrieveFwInfo();
		if (!this.modelName.equals("")) {
			throw new StarIOPortException(
					"This model is not supported this method.");
		}

		byte[] command1;
		byte[] command2;
		if (this.firmwareVersion.equals("1.0")) {
			command1 = new byte[] {};
			command2 = new byte[] {};
		} else {
			command1 = new byte[] {};
			command2 = new byte[] {};
		}

		byte[] contains = { 10, 0 };
		byte[] dipsw1 = this.retrieveDIPSW(command1, contains);
		byte[] dipsw2 = this.retrieveDIPSW(command2, contains);
		Map<String, Boolean> result = Util.ParsedDIPSWStatus(dipsw1, dipsw2);

		return result;
	}

	/**
	 * Checks that the printer is online, then queries it afresh instead of reusing earlier values.
	 * The map keys are ModelName and FirmwareVersion.
	 */
	@Override
	public Map<String, String> getFirmwareInformation()
			throws StarIOPortException {
	
		StarPrinterStatus status = this.getParsedStatus();
		if (status.offline) {
			throw new StarIOPortException("printer is offline.");
		}

		Map<String, String> result = new HashMap<String, String>();
		this.retrieveFwInfo();
		result.put("ModelName", this.modelName);
		result.put("FirmwareVersion", this.firmwareVersion);
		return result;
	}

	/**
	 * Non-blocking: it returns 0 at once when nothing is available, so callers poll with sleeps.
	 * It also returns 0 at end of stream, so a closed connection looks like silence. offset +
	 * maxSize must fit within readBuffer.
	 */
	@Override
	public int readPort(byte[] readBuffer, int offset, int maxSize)
			throws StarIOPortException {
		try {
			this.openPort();
			int availableBytes = this.inStream.available();   // bytes available for input.
			if (availableBytes == 0) {
				return 0;
			}
			int readSize = this.inStream.read(readBuffer, offset, maxSize); // returns -1 at end of stream
			return (readSize != -1) ? readSize : 0;
		} catch (IOException ex) {
			throw new StarIOPortException("Failed to read");
		}
	}

	/**
	 * Each call sends a new status request through getParsedStatus; nothing is cached.
	 */
	@Override
	public StarPrinterStatus retreiveStatus() throws StarIOPortException {
		return this.getParsedStatus();
	}

	/**
	 * A later beginCheckedBlock can overwrite this value through retrieveDIPSw, and
	 * endCheckedBlock still raises it to at least 10000 ms.
	 */
	@Override
	public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
		this.endCheckedBlockTimeout = timeoutMillis;
	}

	/**
	 * Sizes over 1024 bytes are split into 1024-byte writes plus a final remainder. For example,
	 * 2500 bytes go out as 1024, 1024 and 452, while exactly 1024 bytes go out as one write. The
	 * stream is flushed only when the settings asked for it, and IOExceptions become "failed to
	 * write".
	 */
	@Override
	public void writePort(byte[] writeBuffer, int offset, int size)
			throws StarIOPortException {
		try {
			this.openPort();
			if (1024 < size) 
			{
				// send in chunks of at most 1024 bytes
				int startOffset = offset;
				int sentSize = 0;
				int sendSize = 1024;
				while (sentSize < size) {
					this.outStream.write(writeBuffer, offset, sendSize);
					sentSize += sendSize;
					int surplusSize = size - sentSize;
					if (surplusSize < 1024) {
						sendSize = surplusSize;
					}
					try
					{
						Thread.sleep(0);
					}
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					offset = startOffset + sentSize;
				}
			} else {
				this.outStream.write(writeBuffer, offset, size);
			}
			if (flushAfterWrite) {
				this.outStream.flush();
			}
		} catch (IOException ex) {
			throw new StarIOPortException("failed to write");
		}
	}

}
