package com.fenvevo.reader.core.Devices;

import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.model.CardReaderError;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.ReaderResponse;
import com.fenvevo.reader.core.pinplus.OnReaderResponse;
import com.fenvevo.reader.core.pinplus.PinPlusAdapter;
import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException;
import com.fenvevo.reader.core.pinplus.model.readercommands.BaseReaderCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.EchoCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.EnterTipCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.LoadFileCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.PayloadCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.ProcessMessageCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Runs the queued commands of a PIN+ reader one at a time. A command's result handler calls next()
 * to let the following command go; an error clears the queue so the thread is free again.
 */
public class PinPlusReaderThread extends Thread {

	private final PinPlusReaderDevice mDevice;
	private final PinPlusAdapter mAdapter;
	private final CardReaderDevice.OnCardReaderListener mListener;
	private final LinkedBlockingQueue<BaseReaderCommand> mQueue = new LinkedBlockingQueue<>();
	private final Semaphore mCommandSlot = new Semaphore(1);
	private volatile boolean mFinished;

	public PinPlusReaderThread(PinPlusReaderDevice device, PinPlusAdapter adapter,
	                           CardReaderDevice.OnCardReaderListener listener) {
		super("PinPlusReaderThread");
		mDevice = device;
		mAdapter = adapter;
		mListener = listener;
	}

	public void queue(BaseReaderCommand command) throws InterruptedException {
		mQueue.put(command);
	}

	/**
	 * The running command is done; the next one may start.
	 */
	public void next() {
		if (mCommandSlot.availablePermits() == 0) {
			mCommandSlot.release();
		}
	}

	/**
	 * Drops every waiting command and frees the slot of the running one.
	 */
	public void clearQueue() {
		mQueue.clear();
		next();
	}

	public void finish() {
		mFinished = true;
		mQueue.clear();
		interrupt();
	}

	public void sendError(CardReaderDevice device, CardReaderError error) {
		sendError(device, error, null);
	}

	public void sendError(CardReaderDevice device, CardReaderError error, List<ReaderResponse> results) {
		if (mListener != null) {
			mListener.onError(device, results == null ? Collections.<ReaderResponse>emptyList() : results, error);
		}
	}

	public void sendDeviceInfoError(CardReaderParseErrorException e, ConnectionMode connectionMode) {
		if (mListener != null) {
			mListener.onDeviceInfoError(e, connectionMode);
		}
	}

	@Override
	public void run() {
		while (!mFinished) {
			BaseReaderCommand command;
			try {
				mCommandSlot.acquire();
				command = mQueue.take();
			} catch (InterruptedException e) {
				break;
			}
			if (mFinished) {
				break;
			}
			try {
				execute(command);
			} catch (RuntimeException e) {
				Log.e("Command " + command + " failed: " + e);
				clearQueue();
				command.getCallback().onError(CardReaderError.GENERAL_ERROR);
			}
		}
	}

	private void execute(BaseReaderCommand command) {
		OnReaderResponse callback = command.getCallback();
		switch (command.getType()) {
			case CardStatus:
				mAdapter.cardStatus(callback);
				break;
			case DeviceInfo:
				mAdapter.getDeviceInfo(callback);
				break;
			case DisplayTextPleaseWait:
				mAdapter.displayTextPleaseWait(callback);
				break;
			case EnterProtectedMode:
				mAdapter.enterProtectedMode(callback);
				break;
			case InitTransaction:
				mAdapter.initTransaction(callback);
				break;
			case LeaveProtectedModeUnencrypted:
				mAdapter.leaveProtectedModeUnencrypted(callback);
				break;
			case WaitForCard:
				mAdapter.waitForCard(callback);
				break;
			case PrepareFileLoad:
				mAdapter.prepareFileLoad(((PayloadCommand) command).getPayload(), callback);
				break;
			case Echo: {
				EchoCommand echo = (EchoCommand) command;
				mAdapter.echoCommand(echo.getData(), echo.getResponseLength(), callback);
				break;
			}
			case LoadFile: {
				LoadFileCommand load = (LoadFileCommand) command;
				mAdapter.loadFile(load.getBlock(), load.getFlag(), callback);
				break;
			}
			case ProcessMessage: {
				ProcessMessageCommand message = (ProcessMessageCommand) command;
				mAdapter.sendData(message.getCommand().getCommandBytes(), callback,
						message.getCommand().getTimeout());
				break;
			}
			case Transfer:
				mAdapter.sendTransferCommand((TransferCommand) command, callback);
				break;
			case EnterTip: {
				EnterTipCommand tip = (EnterTipCommand) command;
				mAdapter.sendData(tip.getPayload(), callback, tip.getTimeout());
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown command " + command.getType());
		}
	}
}
