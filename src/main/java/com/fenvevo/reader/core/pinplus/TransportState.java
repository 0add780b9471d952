package com.fenvevo.reader.core.pinplus;

/**
 * The link state of the TransportController. Each event returns the next state. Lost or broken
 * frames are retried (resend on a missing ACK or a NACK, NACK on a broken or missing answer) up to
 * MAX_COMMUNICATION_ERRORS times per command; after that a CommunicationFailedException ends the
 * command.
 */
public enum TransportState {
	NOT_READY,
	IDLE,
	WAITING_FOR_ACK,
	WAITING_FOR_RESPONSE,
	SLEEPING,
	STOPPED;

	static final int MAX_COMMUNICATION_ERRORS = 3;

	private static int sCommunicationErrors;

	public TransportState resetCommunicationErrorCounters() {
		sCommunicationErrors = 0;
		return this;
	}

	public TransportState send() {
		if (this == STOPPED) {
			return STOPPED;
		}
		sCommunicationErrors = 0;
		return WAITING_FOR_ACK;
	}

	public TransportState ackReceived() {
		if (this == WAITING_FOR_ACK) {
			return WAITING_FOR_RESPONSE;
		}
		return this;
	}

	public TransportState responseReceived() {
		if (this == STOPPED) {
			return STOPPED;
		}
		sCommunicationErrors = 0;
		return IDLE;
	}

	public TransportState transportReady() {
		if (this == STOPPED) {
			return STOPPED;
		}
		return IDLE;
	}

	public TransportState transportSleeping() {
		if (this == STOPPED) {
			return STOPPED;
		}
		return SLEEPING;
	}

	public TransportState initializationError() {
		if (this == STOPPED) {
			return STOPPED;
		}
		return NOT_READY;
	}

	public TransportState nackReceived() throws CommunicationFailedException {
		if (!isWaiting()) {
			return this;
		}
		countError("NACK");
		TransportController.getInstance().resendCommand();
		return WAITING_FOR_ACK;
	}

	public TransportState acknowledgeTimeout() throws CommunicationFailedException {
		if (this != WAITING_FOR_ACK) {
			return this;
		}
		countError("ACK timeout");
		TransportController.getInstance().resendCommand();
		return WAITING_FOR_ACK;
	}

	public TransportState brokenResponseReceived() throws CommunicationFailedException {
		if (!isWaiting()) {
			return this;
		}
		countError("broken response");
		TransportController.getInstance().sendNack();
		return WAITING_FOR_RESPONSE;
	}

	public TransportState responseTimeout() throws CommunicationFailedException {
		if (!isWaiting()) {
			return this;
		}
		countError("response timeout");
		TransportController.getInstance().sendNack();
		return WAITING_FOR_RESPONSE;
	}

	private boolean isWaiting() {
		return this == WAITING_FOR_ACK || this == WAITING_FOR_RESPONSE;
	}

	private static void countError(String what) throws CommunicationFailedException {
		sCommunicationErrors++;
		if (sCommunicationErrors > MAX_COMMUNICATION_ERRORS) {
			sCommunicationErrors = 0;
			throw new CommunicationFailedException("Too many errors, last: " + what);
		}
	}
}
