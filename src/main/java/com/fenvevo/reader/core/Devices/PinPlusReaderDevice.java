/*
 * Drives a PIN+ family card reader by turning each reader operation into a command queued on a
 * PinPlusReaderThread, with a PinPlusAdapter owning the transport underneath. The required order
 * is attachDevice to build the adapter, then startReaderThread once the transport is connected,
 * then the command methods. Those methods only queue while the adapter exists and the inherited
 * reader state is STATE_STARTED. Each command carries an anonymous OnReaderResponse whose result
 * handler calls next() on the reader thread, interprets the bytes and reports to the shared
 * listener, while most failures funnel into one private onTransportError. stopReaderThread tears
 * down both the thread and the adapter, so a later start needs attachDevice again.
 */
package com.fenvevo.reader.core.Devices;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.CardReaderHelper;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.CardReaderError;
import com.fenvevo.reader.core.model.CommandWithTimeout;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.ReaderCommandType;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.model.ReaderResponse;
import com.fenvevo.reader.core.pinplus.OnReaderResponse;
import com.fenvevo.reader.core.pinplus.PinPlusAdapter;
import com.fenvevo.reader.core.pinplus.TransportController;
import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException;
import com.fenvevo.reader.core.pinplus.model.EnterTipResponse;
import com.fenvevo.reader.core.pinplus.model.PinPlusDeviceInfo;
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult;
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultMapper;
import com.fenvevo.reader.core.pinplus.model.TransferCommandResponse;
import com.fenvevo.reader.core.pinplus.model.UnprotectedCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.BaseReaderCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.EchoCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.EnterTipCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.LoadFileCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.PayloadCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.ProcessMessageCommand;
import com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand;
import com.fenvevo.reader.core.pinplus.util.Utils;
import com.fenvevo.reader.core.utils.HexUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reader thread and adapter fields are null before start and after stop. isReady and
 * isConnected check the adapter, and the queued command methods go through isReady before they
 * touch the thread.
 */
public class PinPlusReaderDevice extends CardReaderDevice
		implements TransportController.TransportControllerListener {

	/**
	 * Threshold compared with the integer firmware version in deviceInfo. Readers at or above it
	 * that are in the PIN+ family, but whose type is not marked as fully supporting the new EOM,
	 * get it switched on in the adapter.
	 */
	public static final int FIRST_FIRMWARE_WITH_NEW_EOM_SUPPORT = 16786440;

	/**
	 * Null until startReaderThread succeeds and set back to null by stopReaderThread. Result
	 * handlers call next() on it, and onTransportError clears its queue.
	 */
	private PinPlusReaderThread          mReaderThread           = null;
	/**
	 * Created by attachDevice and discarded by stopReaderThread. Its presence is part of both
	 * isReady and isConnected; methods that need it either throw IllegalStateException or use it
	 * directly.
	 */
	private PinPlusAdapter               mPinPlusAdapter;
	/**
	 * Only stored and read through setHasTriedToLeaveProtected and hasTriedToLeaveProtectedMode;
	 * no other code in this class sets it.
	 */
	private boolean                      mHasTriedToLeaveProtected;
	public  ReaderParameters mReaderParameters;
	/**
	 * Last parsed device info. It is assigned before the serial-number check, so getDeviceInfo and
	 * getBatteryLevel see it even when deviceInfo then rejects it as invalid.
	 */
	private PinPlusDeviceInfo            mPinPlusDeviceInfo;
	private RemoteConfig                 mRemoteConfig;
	/**
	 * Single slot shared by getSoloPrinterStatus and transferReceiptData. Each call overwrites it,
	 * so results of a printer command still pending go to whichever listener registered last, and
	 * nothing is delivered after removeSoloPrinterResponseListener.
	 */
	private SoloPrinterResponseListener	 mSoloPrinterResponseListener;

	/**
	 * Does not create the adapter; attachDevice must run before any method that needs the
	 * transport.
	 */
	public PinPlusReaderDevice(CardReaderManager manager,
	                           DeviceId deviceToken,
	                           ReaderParameters readerParameters,
	                           RemoteConfig remoteConfig) {
		super(manager, deviceToken);
		mReaderParameters = readerParameters;
		mRemoteConfig = remoteConfig;
	}

	/**
	 * Queues the command only when isReady holds; otherwise it reports GENERAL_ERROR through the
	 * inherited onCardReaderError and still returns true. The result is false only when queueing
	 * is interrupted, so callers such as processMessages see false as an interruption, not as a
	 * device that is not ready.
	 */
	private boolean queueReaderCommand(BaseReaderCommand c) {
		boolean result = false;
		try {
			final boolean isReady = isReady();

			if (isReady) {
				Log.d("Queuing " + c);
				mReaderThread.queue(c);
			}
			else {
				onCardReaderError(CardReaderError.GENERAL_ERROR);
			}

			result = true;
		}
		catch (InterruptedException e) {
		}
		return result;
	}

	/**
	 * Throws rather than silently skipping when the adapter has already been released by
	 * stopReaderThread.
	 */
	private void setNewEOMSupported() {
		if (mPinPlusAdapter == null) throw new IllegalStateException("PinPlusAdapter is null");
		mPinPlusAdapter.setNewEOMSupported();
	}

	public void attachDevice() {
		// Passes this device, which implements TransportControllerListener, to the adapter along
		// with the reader parameters and remote config; transport events then arrive in
		// onTransportReady, onTransportError and onReaderSleeping.
		mPinPlusAdapter = new PinPlusAdapter(getContext(), mReaderParameters, this, mRemoteConfig);
	}

	public boolean cardStatus() {
		// The raw response is wrapped unparsed into a ReaderResponse for the listener. Errors take
		// the single-command transport error path, with no collected responses.
		return queueReaderCommand(new BaseReaderCommand(ReaderCommandType.CardStatus,
		                                                new OnReaderResponse() {
			                                                @Override
			                                                public void onError(CardReaderError error) {
				                                                onTransportError(error);
			                                                }

			                                                @Override
			                                                public void onResult(byte[] result) {
				                                                // Advances the reader thread before notifying, as
				                                                // the other result handlers in this class do.
				                                                mReaderThread.next();
				                                                if (mListener != null) {
					                                                mListener.onCardStatusResult(PinPlusReaderDevice.this,
					                                                                             new ReaderResponse(result));
				                                                }
			                                                }
		                                                }));
	}

	public boolean deviceInfo() {
		// On a parseable response with a serial number, this stores the info, may enable the new
		// EOM, and then calls onDeviceInfoReceived.
		return queueReaderCommand(new BaseReaderCommand(ReaderCommandType.DeviceInfo,
		                                                new OnReaderResponse() {
			                                                @Override
			                                                public void onError(CardReaderError error) {
				                                                onTransportError(error);
			                                                }

			                                                @Override
			                                                public void onResult(byte[] result) {
				                                                Log.d("result: " + HexUtils.bsToString(
						                                                result, false));
				                                                mReaderThread
						                                                .next();
				                                                try {
					                                                // Parsing can throw CardReaderParseErrorException,
					                                                // which is handled below. The field is replaced only
					                                                // when parsing succeeds.
					                                                mPinPlusDeviceInfo = new PinPlusDeviceInfo(
							                                                new ReaderResponse(
									                                                result));
				                                                }
				                                                catch (CardReaderParseErrorException e) {
					                                                Log.e("Error parsing PIN+ device info");
					                                                // Internal builds rethrow the parse failure out of
					                                                // the callback. Other builds report it through the
					                                                // reader thread together with the connection mode,
					                                                // then take the error path.
					                                                if (CardReaderManager.getInstance().isInternalBuild()) {
						                                                throw e;
					                                                }
					                                                mReaderThread
							                                                .sendDeviceInfoError(e,
							                                                                     mReaderParameters
									                                                                     .getConnectionMode());
					                                                // This is the anonymous class's own onError, so it
					                                                // routes to onTransportError. During detection,
					                                                // while the device is not yet ready, that stops the
					                                                // device and reports no device to the manager.
					                                                onError(CardReaderError.GENERAL_ERROR);
					                                                return;
				                                                }

				                                                Log.d("Device info received " + mPinPlusDeviceInfo);
				                                                // A response that parses but lacks a terminal serial
				                                                // number is treated as invalid rather than as a
				                                                // parse failure, giving INVALID_DEVICE_INFO instead
				                                                // of GENERAL_ERROR.
				                                                if (mPinPlusDeviceInfo.getTerminalSerialNumber() == null) {
					                                                onError(CardReaderError.INVALID_DEVICE_INFO);
					                                                return;
				                                                }

				                                                // PIN+ family readers whose type doesn't fully support the
				                                                // new EOM get it enabled once their firmware is recent enough
				                                                if (CardReaderHelper.isPinPlusFamilyReader(mReaderParameters.getReaderServiceUUID())
						                                                && !mReaderParameters.isReaderTypeFullySupportingNewEOM()
						                                                && getDeviceInfo().getFirmwareVersionInt() >=
								                                                FIRST_FIRMWARE_WITH_NEW_EOM_SUPPORT) {
					                                                // getDeviceInfo here converts the info just assigned
					                                                // above, so the firmware check uses this response.
					                                                // setNewEOMSupported throws if the adapter has been
					                                                // released in the meantime.
					                                                setNewEOMSupported();
				                                                }

				                                                if (mListener != null) {
					                                                mListener.onDeviceInfoReceived(PinPlusReaderDevice.this);
				                                                }
			                                                }
		                                                }));
	}

	@Override
	public void disconnect() {
		mPinPlusAdapter.disconnect();
	}

	/**
	 * Goes straight to the adapter, bypassing the reader thread queue and the isReady check.
	 */
	public void displayTextInsertCard(OnReaderResponse callback) {
		mPinPlusAdapter.displayTextInsertCard(callback);
	}

	public boolean displayTextPleaseWait() {
		return queueReaderCommand(new BaseReaderCommand(ReaderCommandType.DisplayTextPleaseWait,
		                                                new OnReaderResponse() {
			                                                @Override
			                                                public void onError(CardReaderError error) {
				                                                onTransportError(error);
			                                                }

			                                                @Override
			                                                public void onResult(byte[] result) {
				                                                Log.d("onCommand_" +
						                                                      "displayTextPleaseWait" +
						                                                      ".result: " +
						                                                      HexUtils.bsToString(result, false));
				                                                mReaderThread.next();
				                                                if (mListener != null) {
					                                                mListener.onDisplayTextPleaseWait(
							                                                PinPlusReaderDevice.this);
				                                                }
			                                                }
		                                                }));
	}

	/**
	 * The byte array and the length are handed to EchoCommand as given.
	 */
	public boolean echo(final byte[] string, final int length) {
		return queueReaderCommand(new EchoCommand(string,
		                                          length,
		                                          new OnReaderResponse() {
			                                          @Override
			                                          public void onError(CardReaderError error) {
				                                          onTransportError(error);
			                                          }

			                                          @Override
			                                          public void onResult(byte[] result) {
				                                          Log.d("\"onCommand_" +
						                                                "Echo.result:  " +
						                                                "" +
						                                                HexUtils.bsToString(result, false));
				                                          mReaderThread.next();
				                                          // A successful status produces onEchoResult. Any
				                                          // other status goes to the listener's onError with
				                                          // the single response and GENERAL_ERROR, without
				                                          // clearing the thread queue as onTransportError
				                                          // would.
				                                          if (Utils.responseSuccessful(result)) {
					                                          if (mListener != null) {
						                                          mListener.onEchoResult(
								                                          PinPlusReaderDevice.this,
								                                          new ReaderResponse(
										                                          result));
					                                          }
				                                          }
				                                          else {
					                                          Log.e("Echo Command failed: " +
							                                                HexUtils.bsToString(
									                                                result, false));
					                                          if (mListener != null) {
						                                          mListener.onError(
								                                          PinPlusReaderDevice.this,
								                                          Collections.singletonList(
										                                          new ReaderResponse(
												                                          result)),
								                                          CardReaderError.GENERAL_ERROR);
					                                          }
				                                          }
						                                          // Runs after either branch, so every echo result is
						                                          // logged twice.
						                                          Log.d("onCommand_" +
								                                                "Echo.result" +
								                                                ": " +
								                                                HexUtils.bsToString(result, false));
			                                          }
		                                          }));
	}

	public boolean enterProtectedMode() {
		return queueReaderCommand(new BaseReaderCommand(
				ReaderCommandType.EnterProtectedMode,
				new OnReaderResponse() {
					@Override
					public void onError(CardReaderError error) {
						onTransportError(error);
					}

					@Override
					public void onResult(byte[] result) {
						// The response is logged as the KSN and handed on unparsed as a
						// ReaderResponse.
						Log.d("result (KSN): " + HexUtils.bsToString(
								result, false));
						mReaderThread.next();
						mListener.onEnteredProtectedMode(
								PinPlusReaderDevice.this,
								new ReaderResponse(result));
					}
				}));
	}

	/**
	 * @return Battery level of the card reader, in percent.
	 */
	@Override
	public int getBatteryLevel() {
		// Prefers the percentage reported by the reader and falls back to the base class value
		// before any device info has been stored.
		if (getPinPlusDeviceInfo() != null) {
			return getPinPlusDeviceInfo().getBatteryStatePercent();
		}
		else {
			return super.getBatteryLevel();
		}
	}

	public ConnectionMode getConnectionMode() {
		// Throws instead of returning a default when no adapter exists.
		if (mPinPlusAdapter == null) throw
				new IllegalStateException("PinPlusAdapter is null");
		return mPinPlusAdapter.getConnectionMode();
	}

	@Override
	public CardReaderDeviceInfo getDeviceInfo() {
		// Null until deviceInfo has stored a parsed response. After that, each call converts it
		// afresh using the current reader parameters.
		if (mPinPlusDeviceInfo == null) return null;
		return mPinPlusDeviceInfo.getCardReaderDeviceInfo(mReaderParameters);
	}

	public PinPlusDeviceInfo getPinPlusDeviceInfo() {
		return mPinPlusDeviceInfo;
	}

	/**
	 * @param listener the callback where to receive the response or an error
	 */
	public boolean getSoloPrinterStatus(SoloPrinterResponseListener listener) {
		// Stored before queueing, so the listener is in place even if the response arrives at
		// once. It is kept even when the device is not ready and nothing is queued.
		mSoloPrinterResponseListener = listener;
		return queueReaderCommand(new TransferCommand(
				TransferCommand.TransferAction.GetSoloPrinterStatus.INSTANCE,
				new OnReaderResponse() {
					@Override
					public void onError(CardReaderError error) {
						// Errors are mapped to a printer result and delivered only to the printer
						// listener. Unlike other commands, this path neither goes through
						// onTransportError nor clears the thread queue.
						SoloPrinterResult result = SoloPrinterResultMapper.INSTANCE
									.mapReaderErrorToSoloPrinterResult(error);
						if (mSoloPrinterResponseListener != null) {
							mSoloPrinterResponseListener.onSoloPrinterResult(result);
						}
					}

					@Override
					public void onResult(byte[] result) {
						Log.d("result: " + HexUtils.bsToString(result, false));
						mReaderThread.next();

						TransferCommandResponse response =
								new TransferCommandResponse(
										TransferCommand.
												TransferAction.GetSoloPrinterStatus.INSTANCE,
										new ReaderResponse(result));

						// Combines the two status codes parsed from the transfer response into one
						// printer-status result.
						SoloPrinterResult scppResponse = SoloPrinterResultMapper.INSTANCE
								.getSoloPrinterStatusResult(response.getSecppStatusCode(),
										                    response.getSoloPrinterStatusCode());
						if (mSoloPrinterResponseListener != null) {
							mSoloPrinterResponseListener.onSoloPrinterResult(scppResponse);
						}
					}
				}
		));
	}

	/**
	 * Shared by both leave-protected-mode variants: it advances the thread, and onReady is the
	 * signal that the reader has left protected mode by either route.
	 */
	public void handleLeaveProtectedModeResult() {
		mReaderThread.next();
		mListener.onReady(PinPlusReaderDevice.this);
	}

	public boolean hasTriedToLeaveProtectedMode() {
		return mHasTriedToLeaveProtected;
	}

	/**
	 * The single response is delivered through onProcessedMessage as a one-element list, the same
	 * callback processMessages uses for a whole batch.
	 */
	public boolean initTransaction() {
		return queueReaderCommand(new BaseReaderCommand(ReaderCommandType.InitTransaction,
		                                                new OnReaderResponse() {
			                                                @Override
			                                                public void onError(CardReaderError error) {
				                                                onTransportError(error);
			                                                }

			                                                @Override
			                                                public void onResult(byte[] result) {
				                                                mReaderThread
						                                                .next();
				                                                if (mListener != null) {
					                                                mListener.onProcessedMessage(
							                                                PinPlusReaderDevice.this,
							                                                Collections.singletonList(
									                                                new ReaderResponse(
											                                                result)));
				                                                }
			                                                }
		                                                }));
	}

	@Override
	public boolean isConnected() {
		// Connected means an adapter exists and its transport reports connected; readiness also
		// requires the started reader state.
		return mPinPlusAdapter != null && mPinPlusAdapter.isTransportConnected();
	}

	@Override
	public boolean isReady() {
		// Commands are only queued when this holds. onTransportError uses it to tell a failing
		// detection apart from an error during normal operation.
		return mPinPlusAdapter != null
				&& mReaderState == ReaderState.STATE_STARTED;
	}

	public boolean leaveProtectedMode(String protectDeviceIdentification) {
		// Sends the given identification as a process-message command with a timeout value of
		// 5000, and treats any result bytes as having left protected mode.
		return queueReaderCommand(new ProcessMessageCommand(
				new OnReaderResponse() {
					@Override
					public void onError(CardReaderError error) {
						onTransportError(error);
					}

					@Override
					public void onResult(byte[] result) {
						Log.d("leaveProtectedMode" + ".result: " +
								      HexUtils.bsToString(result, false));
						handleLeaveProtectedModeResult();
					}
				},
				new CommandWithTimeout(
						protectDeviceIdentification,
						5000)));
	}

	public boolean leaveProtectedModeUnencrypted() {
		// Reaches the same outcome as leaveProtectedMode through a dedicated command that carries
		// no identification.
		return queueReaderCommand(new BaseReaderCommand(
				ReaderCommandType.LeaveProtectedModeUnencrypted,
				new OnReaderResponse() {
					@Override
					public void onError(CardReaderError error) {
						onTransportError(error);
					}

					@Override
					public void onResult(byte[] result) {
						Log.d("leaveProtectedModeUnencrypted.result: " + HexUtils.bsToString(
								result, false));
						handleLeaveProtectedModeResult();
					}
				}));
	}

	public boolean loadFile(byte[] compressed, boolean inContainer) {
		// The compressed bytes and the container flag are passed unchanged to LoadFileCommand.
		return queueReaderCommand(new LoadFileCommand(compressed,
		                                              inContainer,
		                                              new OnReaderResponse() {
			                                              @Override
			                                              public void onError(CardReaderError error) {
				                                              Log.e("Exception: " + error);
				                                              onTransportError(error);
			                                              }

			                                              @Override
			                                              public void onResult(byte[] result) {
				                                              Log.d("onCommand_" +
						                                                    "loadFile" +
						                                                    ".result: " +
						                                                    HexUtils.bsToString(result, false));
				                                              mReaderThread.next();
				                                              if (Utils.responseSuccessful(result)) {
					                                              if (mListener != null) {
						                                              mListener.onLoadFileResult(
								                                              PinPlusReaderDevice.this);
					                                              }
				                                              }
				                                              else {
					                                              Log.e("Load file failed: " +
							                                                    HexUtils.bsToString(
									                                                    result, false));
					                                              // A failed load is reported through the reader
					                                              // thread's sendError with GENERAL_ERROR, whereas
					                                              // prepareFileLoad calls the listener's onError
					                                              // directly.
					                                              mReaderThread.sendError(
							                                              PinPlusReaderDevice.this,
							                                              CardReaderError.GENERAL_ERROR);
				                                              }
			                                              }
		                                              }));
	}

	@Override
	public void onReaderSleeping(boolean isSleeping) {
		Log.d("onReaderSleeping() called with isSleeping = " + isSleeping);
		// Only records the flag in the inherited mIsSleeping field; nothing else in this class
		// reacts to it here.
		this.mIsSleeping = isSleeping;
	}

	@Override
	public void onTransportError(CardReaderError error) {
		// Transport errors for single commands carry no collected responses, hence null.
		onTransportError(error, null);
	}

	@Override
	public void onTransportReady() {
		// The manager learns of this device only once the transport reports ready. A failure
		// before readiness reports null instead, through onTransportError.
		getManager().deviceAttached(this);
	}

	public boolean prepareFileLoad(byte[] payload) {
		// A status check on the response chooses between onPrepareFileLoadResult and the
		// listener's onError with GENERAL_ERROR.
		return queueReaderCommand(new PayloadCommand(
				ReaderCommandType.PrepareFileLoad,
				payload,
				new OnReaderResponse() {
					@Override
					public void onError(CardReaderError error) {
						Log.e("Error: " + error);
						onTransportError(error);
					}

					@Override
					public void onResult(byte[] result) {
						Log.d("onCommand_" +
								      "prepareFileLoad" +
								      ".result: " +
								      HexUtils.bsToString(
										      result, false));
						mReaderThread.next();
						if (Utils.responseSuccessful(result)) {
							if (mListener != null) {
								mListener.onPrepareFileLoadResult(
										      PinPlusReaderDevice.this);
							}
						}
						else {
							Log.e("Prepare file load failed: " +
									      HexUtils.bsToString(
											      result, false));
							if (mListener != null) {
								mListener.onError(
										PinPlusReaderDevice.this,
										Collections.singletonList(
												new ReaderResponse(
														result)),
										CardReaderError.GENERAL_ERROR);
							}
						}
					}
				}));
	}

	/**
	 * Queues one ProcessMessageCommand per entry, all sharing one callback that collects responses
	 * in arrival order. It posts them in a single onProcessedMessage once their count equals the
	 * number of commands. Example: with three commands, the first two results are only stored and
	 * the third triggers the post with a list of three. An empty list queues nothing, returns true
	 * and never notifies the listener.
	 */
	public boolean processMessages(final List<CommandWithTimeout> commands) {
		OnReaderResponse callback = new OnReaderResponse() {
			// Lives for the whole batch. On error, the responses received so far are passed to
			// onTransportError and on to the thread's sendError, so partial results travel with
			// the error.
			final List<ReaderResponse> mReaderResponseWithStatuses = new ArrayList<>();
			@Override
			public void onError(CardReaderError error) {
				onTransportError(error, mReaderResponseWithStatuses);
			}

			@Override
			public void onResult(byte[] result) {
				Log.d("onCommand_ProcessMessage(): result: " + HexUtils.bsToString(result, false));
				mReaderThread.next();

				ReaderResponse readerResponse = new ReaderResponse(result);
				// The listener receives this same list object, not a copy.
				mReaderResponseWithStatuses.add(readerResponse);

				// Compared with the size of the caller's list at each result, so that list must
				// not change while the batch is pending.
				if (mReaderResponseWithStatuses.size() == commands.size()) {
					Log.d("Posting result: " + mReaderResponseWithStatuses.size());
					if (mListener != null) {
						mListener.onProcessedMessage(
								PinPlusReaderDevice.this,
								mReaderResponseWithStatuses);
					}
				}
			}
		};

		for (CommandWithTimeout capture : commands) {
			// Stops at the first interrupted queue attempt. Commands already queued stay in the
			// thread queue, but the shared count can then never reach the full size, so no batch
			// post follows.
			if (!queueReaderCommand(new ProcessMessageCommand(callback, capture))) {
				// we have a failure, stop sending
				Log.e("Error queueing commands");
				return false;
			}
		}

		return true;
	}

	public void removeSoloPrinterResponseListener() {
		// After this, printer results that still arrive are dropped, since both printer handlers
		// check the field for null.
		mSoloPrinterResponseListener = null;
	}

	public void setHasTriedToLeaveProtected(boolean hasTriedToLeaveProtected) {
		this.mHasTriedToLeaveProtected = hasTriedToLeaveProtected;
	}

	public void setUnprotectedCommands(List<UnprotectedCommand> allowedCommands) {
		// Throws when called with no adapter; otherwise passes the list straight to the adapter.
		if (mPinPlusAdapter == null) throw new IllegalStateException("PinPlusAdapter is null");
		mPinPlusAdapter.setUnprotectedCommands(allowedCommands);
	}

	@Override
	public boolean startReaderThread() {
		// Refuses to start a second thread while one is alive, and refuses when there is no
		// connected transport.
		if (mReaderThread != null && mReaderThread.isAlive()) {
			return false;
		}

		if (!isConnected()) return false;

		// The new thread receives the adapter and the listener present at this moment.
		mReaderThread = new PinPlusReaderThread(this, mPinPlusAdapter, mListener);
		mReaderThread.start();
		return true;
	}

	@Override
	public boolean stopReaderThread() {
		// Returns true only if a thread existed, although the adapter is stopped either way.
		// Afterwards isReady and isConnected are false until attachDevice and startReaderThread
		// run again.
		boolean result = false;

		if (mReaderThread != null) {
			mReaderThread.finish();
			mReaderThread = null;

			result = true;
		}

		if (mPinPlusAdapter != null) {
			mPinPlusAdapter.stop();
			mPinPlusAdapter = null;
		}

		return result;
	}

	public boolean tip(final int currency, final int[] tipValues) {
		return queueReaderCommand(new EnterTipCommand(
				currency,
				tipValues,
				new OnReaderResponse() {
					@Override
					public void onError(CardReaderError error) {
						onTransportError(error);
					}

					@Override
					public void onResult(byte[] result) {
						mReaderThread.next();
						// The tip response is parsed from the raw bytes and forwarded without a
						// status check.
						EnterTipResponse enterTipResponse =
								new EnterTipResponse(new ReaderResponse(
										result));
						if (mListener != null) {
							mListener.onTipResponseReceived(enterTipResponse);
						}
					}
				}));
	}

	/**
	 * @param data the data to send to the SoloPrinter
	 * @param listener the listener to be notified of the response from the SoloPrinter
	 * @return false if queueing the TransferCommand was interrupted, true otherwise
	 */
	public boolean transferReceiptData(int maxCopies,
	                                   byte[] data,
	                                   boolean hasDbl,
	                                   boolean eraseDbl,
	                                   SoloPrinterResponseListener listener) {
		// Overwrites any listener set by getSoloPrinterStatus, so a status query still pending
		// would now report here.
		mSoloPrinterResponseListener = listener;
		// ESC_POS is fixed as the data header. The same action object is reused below to parse the
		// response.
		final TransferCommand.TransferAction.PrintReceipt printCommand =
				new TransferCommand.TransferAction.PrintReceipt(maxCopies,
				                                                data,
				                                                hasDbl,
				                                                eraseDbl,
				                                                TransferCommand.DataHeader.ESC_POS);

		return queueReaderCommand(new TransferCommand(
				printCommand,
				new OnReaderResponse() {

					@Override
					public void onError(CardReaderError error) {
						SoloPrinterResult result = SoloPrinterResultMapper.INSTANCE
								.mapReaderErrorToSoloPrinterResult(error);
						if (mSoloPrinterResponseListener != null) {
							mSoloPrinterResponseListener.onSoloPrinterResult(result);
						}
					}

					@Override
					public void onResult(byte[] result) {
						Log.d("result: " + HexUtils.bsToString(result, false));
						mReaderThread.next();

						TransferCommandResponse response =
								new TransferCommandResponse(
										printCommand,
										new ReaderResponse(result));

						// Print results use the printing-status code, whereas status queries use
						// the printer-status code.
						SoloPrinterResult scppResponse = SoloPrinterResultMapper.INSTANCE
								.getSoloPrinterPrintingStatusResult(
										response.getSecppStatusCode(),
										response.getSoloPrintingStatusCode());

						if (mSoloPrinterResponseListener != null) {
							mSoloPrinterResponseListener.onSoloPrinterResult(scppResponse);
						}
					}
				}));
	}

	@SuppressWarnings("UnusedDeclaration")
	public boolean waitForCard() {
		// Queues a wait-for-card command and forwards the raw response to the PIN+-specific
		// listener callback.
		return queueReaderCommand(new BaseReaderCommand(ReaderCommandType.WaitForCard,
		                                                new OnReaderResponse() {
			                                                @Override
			                                                public void onError(CardReaderError error) {
				                                                onTransportError(error);
			                                                }

			                                                @Override
			                                                public void onResult(byte[] result) {
				                                                Log.d("onCommand_waitForCard" +
						                                                      ".response" +
						                                                      ".result: " +
						                                                      HexUtils.bsToString(
								                                                      result, false));
				                                                mReaderThread.next();
				                                                if (mListener != null) {
					                                                mListener.onWaitingForCardResultPinPlus(
							                                                PinPlusReaderDevice.this,
							                                                new ReaderResponse(
									                                                result));
				                                                }
			                                                }
		                                                }));
	}

	@Override
	public void wakeup() {
		// Uses the adapter directly, so it needs attachDevice first and cannot follow
		// stopReaderThread.
		mPinPlusAdapter.wakeup();
	}

	/**
	 * Central error path. During detection it aborts the device; otherwise it drops pending
	 * commands and reports the error together with any partial responses.
	 */
	private void onTransportError(CardReaderError error,
	                              List<ReaderResponse> results) {
		Log.e("onTransportError() " + error);
		if (!isReady()) {
			// Not ready means the adapter is gone or the reader never reached the started state,
			// so the error counts as a failed detection: the device is stopped and the manager is
			// told no device was attached.
			Log.i("Device not ready, failing detection");

			// stop the device on failure
			stop();
			// notify the manager that no device was found
			getManager().deviceAttached(null);
		}
		else {
			// Read once into a local so that the null check and both calls act on the same thread
			// object, even if stopReaderThread clears the field meanwhile.
			PinPlusReaderThread readerThread = mReaderThread;
			if (readerThread == null) {
				Log.w("reader thread is already dead, ignoring");
				return;
			}
			// Clearing first discards the commands queued behind the failed one before the
			// listener hears of the error.
			readerThread.clearQueue();
			readerThread.sendError(PinPlusReaderDevice.this, error, results);
		}
	}
}
