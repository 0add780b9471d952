/*
 * Builds reader commands and sends them through the transport controller. Echo, file loading and
 * leaving protected mode are assembled as hex strings from a length, the FF byte, a two-byte
 * command code and its data. Other commands are read from UnprotectedCommand entries stored by
 * type: their data is Base64-decoded and their timeout comes from the entry. Each command-sending
 * method ends in sendData, which frames the command with the next sequence number and passes it to
 * the transport controller with the caller's callback and timeout. setUnprotectedCommands must run
 * before any method that looks up a stored command.
 */
package com.fenvevo.reader.core.pinplus;

import android.content.Context;
import android.util.Base64;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.pinplus.model.UnprotectedCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand;
import com.fenvevo.reader.core.pinplus.util.Utils;
import com.fenvevo.reader.core.utils.HexUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinPlusAdapter {

	public static final int LEAVE_PROTECTED_MODE_TIMEOUT_MS = 5000;

	public static final String PREPARE_FILE_LOAD_COMMAND = "0208";
	public static final String LOAD_FILE_COMMAND = "0209";

	private static final int BLOCK_LENGTH_LENGTH = 2;
	private static final int BLOCK_NR_LENGTH = 1;

	private static final int FILE_LOAD_TIMEOUT_MILLISECONDS = 30000;
	/**
	 * Command is responsible to initiate read of interface device information.
	 */
	private static final String COMMAND_GET_DEVICE_INFO = "0012000101C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0";
	private static final String ECHO_COMMAND = "01FE";
	private static final int ECHO_TIMEOUT_MS = 10 * 1000;
	/**
	 * Timeout used for transfer commands.
	 */
	private static final int TRANSFER_TIMEOUT_MS = 20 * 1000;
	public static final int TIMEOUT_GET_DEVICE_INFO_MS = 30 * 1000;

	private TransportController mTransportController;
	/**
	 * Next sequence number for framing; the first framed command uses 1, and each send increments
	 * it.
	 */
	private int mSequenceNumber = 1;
	/**
	 * Filled by setUnprotectedCommands; read by getByteForCommand and getTimeoutForCommand.
	 */
	private Map<UnprotectedCommand.Type, UnprotectedCommand> mUnprotectedCommands = new HashMap<>();


	public PinPlusAdapter(Context context, ReaderParameters readerParameters, TransportController.TransportControllerListener listener, RemoteConfig remoteConfig) {
		// prepare runs first so that getInstance returns a controller set up with these
		// parameters, this listener and this remote config.
		TransportController.prepare(context, readerParameters, listener, remoteConfig);
		mTransportController = TransportController.getInstance();
	}

	public static byte[] getCommandGetDeviceInfo() {
		return HexUtils.stringToBytes(COMMAND_GET_DEVICE_INFO);
	}

	public static String createEchoCommand(byte[] echoData, int responseLength) {
		new StringBuilder().append("createEchoCommand: responseLength: ").append(responseLength);
		// The length counts the bytes after the FF byte: two for ECHO_COMMAND, two for
		// responseLength, then the data; for 6 echo bytes it is 10.
		String payloadLengthInHex = HexUtils.bsToString(Utils.getBlockLengthBytes(echoData.length + 4), false);
		new StringBuilder().append("payloadLengthInHex: ").append(payloadLengthInHex);

		return payloadLengthInHex + "FF" + ECHO_COMMAND +
				HexUtils.bsToString(HexUtils.intToBinaryBs(responseLength, 2, 2, true))
				+ HexUtils.bsToString(echoData);
	}

	public static String createLoadFileCommand(byte[] file, String fileEncoding) {
		// Five extra bytes: two for LOAD_FILE_COMMAND, one for the encoding and two for the file's
		// own block length.
		String payloadLengthInHex = HexUtils.bsToString(Utils.getBlockLengthBytes(file.length + 5), false);
		new StringBuilder().append("payloadLengthInHex: ").append(payloadLengthInHex);

		return payloadLengthInHex + "FF" + LOAD_FILE_COMMAND + fileEncoding +
			HexUtils.bsToString(Utils.getBlockLengthBytes(file.length), false)
				+ HexUtils.bsToString(file, false);
	}

	public static String createPrepareFileLoadCommand(byte[] signatureAndFileHeader) {
		new StringBuilder().append("signatureAndFileHeader: ").append(HexUtils.bsToString(signatureAndFileHeader, false));
		// Two extra bytes for PREPARE_FILE_LOAD_COMMAND; the signature and header follow
		// unchanged.
		String payloadLengthInHex = HexUtils.bsToString(Utils.getBlockLengthBytes(signatureAndFileHeader.length + 2), false);
		new StringBuilder().append("payloadLengthInHex: ").append(payloadLengthInHex);

		return payloadLengthInHex + "FF" + PREPARE_FILE_LOAD_COMMAND + HexUtils.bsToString(signatureAndFileHeader, false);
	}

	private byte[] getByteForCommand(UnprotectedCommand.Type commandName) {
		// A type never passed to setUnprotectedCommands gives null here, and the next call then
		// throws NullPointerException.
		UnprotectedCommand unprotectedCommand = mUnprotectedCommands.get(commandName);
		return Base64.decode(unprotectedCommand.getCommandData(), Base64.DEFAULT);
	}

	private int getTimeoutForCommand(UnprotectedCommand.Type commandName) {
		UnprotectedCommand unprotectedCommand = mUnprotectedCommands.get(commandName);
		return unprotectedCommand.getAppTimeout();
	}

	private void sendData(String data, OnReaderResponse response, int timeoutMs) {
		sendData(HexUtils.stringToBytes(data), response, timeoutMs);
	}

	public void sendData(byte[] data, OnReaderResponse response, int timeoutMs) {
		new StringBuilder().append("sendData(before): ").append(HexUtils.bsToString(data, false))
				.append(", mSequenceNumber: ").append(mSequenceNumber);
		// Post-increment: the frame carries the current number and the field then moves on, so
		// consecutive commands get 1, 2, 3 and so on.
		byte[] framedCommand = Utils.getFramedCommand(data, mSequenceNumber++);
		new StringBuilder().append("sendData(framed): ").append(HexUtils.bsToString(framedCommand, false))
				.append(" timeout: ").append(timeoutMs);

		mTransportController.sendData(framedCommand, response, timeoutMs);
	}

	public void cardStatus(OnReaderResponse response) {
		// cardStatus, the display texts, enterProtectedMode, initTransaction and waitForCard all
		// follow this pattern: the stored bytes and stored timeout for one type.
		byte[] data = getByteForCommand(UnprotectedCommand.Type.CardStatus);
		int responseTimeout = getTimeoutForCommand(UnprotectedCommand.Type.CardStatus);
		sendData(data, response, responseTimeout);
	}

	public void disconnect() {
		mTransportController.disconnect();
	}

	public void displayTextInsertCard(OnReaderResponse response) {
		byte[] data = getByteForCommand(UnprotectedCommand.Type.DisplayInsertCard);
		int responseTimeout = getTimeoutForCommand(UnprotectedCommand.Type.DisplayInsertCard);
		sendData(data, response, responseTimeout);
	}

	public void displayTextPleaseWait(OnReaderResponse response) {
		byte[] data = getByteForCommand(UnprotectedCommand.Type.DisplayPleaseWait);
		int responseTimeout = getTimeoutForCommand(UnprotectedCommand.Type.DisplayPleaseWait);
		sendData(data, response, responseTimeout);
	}

	public void echoCommand(byte[] data, int responseLength, OnReaderResponse response) {
		String echoCommandData = createEchoCommand(data, responseLength);
		sendData(echoCommandData, response, ECHO_TIMEOUT_MS);
	}

	public void enterProtectedMode(OnReaderResponse response) {
		byte[] data = getByteForCommand(UnprotectedCommand.Type.EnterProtectedSession);
		int responseTimeout = getTimeoutForCommand(UnprotectedCommand.Type.EnterProtectedSession);
		sendData(data, response, responseTimeout);
	}

	public ConnectionMode getConnectionMode() {
		return mTransportController.getConnectionMode();
	}

	public void getDeviceInfo(OnReaderResponse response) {
		// Sends the same bytes that getCommandGetDeviceInfo returns, but framed with a sequence
		// number.
		sendData(COMMAND_GET_DEVICE_INFO, response, TIMEOUT_GET_DEVICE_INFO_MS);
	}

	public void initTransaction(OnReaderResponse response) {
		byte[] data = getByteForCommand(UnprotectedCommand.Type.InitTransaction);
		int responseTimeout = getTimeoutForCommand(UnprotectedCommand.Type.InitTransaction);
		sendData(data, response, responseTimeout);
	}

	public boolean isTransportConnected() {
		return mTransportController.isDeviceConnected();
	}

	public void leaveProtectedModeUnencrypted(OnReaderResponse response) {
		// Length 2 covers only the two command bytes 0202, which carry no data.
		String payloadLengthInHex = HexUtils.bsToString(Utils.getBlockLengthBytes(2));
		new StringBuilder().append("payloadLengthInHex: ").append(payloadLengthInHex);
		String leaveProtectedModeCommand = payloadLengthInHex + "FF" + "0202";
		sendData(leaveProtectedModeCommand, response, LEAVE_PROTECTED_MODE_TIMEOUT_MS);
	}

	public void loadFile(byte[] file, boolean isNewEOMSupported, OnReaderResponse response) {
		// The encoding byte sits between LOAD_FILE_COMMAND and the file length in
		// createLoadFileCommand.
		String fileEncoding = "00";
		if (isNewEOMSupported) {
			fileEncoding = "01";
		}
		sendData(createLoadFileCommand(file, fileEncoding), response, FILE_LOAD_TIMEOUT_MILLISECONDS);
	}

	public void prepareFileLoad(byte[] signatureAndFileHeader, OnReaderResponse response) {
		sendData(createPrepareFileLoadCommand(signatureAndFileHeader), response, FILE_LOAD_TIMEOUT_MILLISECONDS);
	}

	/**
	 * Send transfer command using specific timeout
	 * @param command   transfer command
	 * @param response  response callback
	 */
	public void sendTransferCommand(TransferCommand command, OnReaderResponse response) {
		// The generated payload is framed like every other command and sent with the fixed
		// TRANSFER_TIMEOUT_MS.
		byte[] commandBytes = command.generatePayload();
		sendData(commandBytes, response, TRANSFER_TIMEOUT_MS);
	}

	public void setNewEOMSupported() {
		// Delegates to the transport controller; the adapter keeps no flag of its own, and
		// loadFile takes the same choice as a parameter.
		mTransportController.setNewEOMSupported();
	}

	public void setUnprotectedCommands(List<UnprotectedCommand> unprotectedCommands) {
		// A later entry of the same type replaces an earlier one, and types absent from the list
		// keep any entry stored before.
		for (UnprotectedCommand uc : unprotectedCommands) {
			UnprotectedCommand.Type CommandName = uc.getType();
			mUnprotectedCommands.put(CommandName, uc);
		}
	}

	public void stop() {
		mTransportController.stop();
	}

	public void waitForCard(OnReaderResponse response) {
		byte[] data = getByteForCommand(UnprotectedCommand.Type.CardWait);
		int responseTimeout = getTimeoutForCommand(UnprotectedCommand.Type.CardWait);
		sendData(data, response, responseTimeout);
	}

	public void wakeup() {
		mTransportController.wakeup();
	}
}
