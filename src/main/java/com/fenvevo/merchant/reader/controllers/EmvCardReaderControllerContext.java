package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.android.logging.Log;

/**
 * The state machine of one EMV card payment, in the form the state machine compiler generates
 * ({@code <Owner>Context}: one method per transition, {@code getState().getName()} as
 * "EmvMap.&lt;State&gt;"). The controller fires the transitions and asks the state; the machine only
 * tracks where the payment is:
 * <pre>
 * ReaderUnplugged --PlugIn--> ReaderPluggedIn
 * any (not Exit) --SendResponseToReader--> WaitForReaderResponse     (commands went to the reader)
 * any (not Exit) --EnterProtectedMode--> InProtectedMode              (reader opens its secure session)
 * any (not Exit) --SendResponseToServer--> ReadyToSendToServer        (a reader/user answer is ready)
 * any (not Exit) --Cancel--> Cancelling                               (a cancel is about to go out)
 * ReadyToSendToServer | Cancelling | ShowingCheckoutScreen --SendRequestToServer--> WaitForServerResponse
 * any (not Exit) --ShowCheckoutScreen--> ShowingCheckoutScreen        (server screens are shown)
 * any (not Exit) --UnPlug--> ReaderUnplugged
 * any --HandleStop--> Exit ; any --HandleError--> ExitOnError
 * </pre>
 * A transition a state does not take leaves it where it is (and is logged).
 */
public class EmvCardReaderControllerContext {

    public static final class EmvCardReaderControllerState {

        private final String mName;
        private final int mId;

        EmvCardReaderControllerState(String name, int id) {
            mName = name;
            mId = id;
        }

        public String getName() {
            return mName;
        }

        public int getId() {
            return mId;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    public static final EmvCardReaderControllerState ReaderUnplugged = new EmvCardReaderControllerState("EmvMap.ReaderUnplugged", 0);
    public static final EmvCardReaderControllerState ReaderPluggedIn = new EmvCardReaderControllerState("EmvMap.ReaderPluggedIn", 1);
    public static final EmvCardReaderControllerState WaitForReaderResponse = new EmvCardReaderControllerState("EmvMap.WaitForReaderResponse", 2);
    public static final EmvCardReaderControllerState InProtectedMode = new EmvCardReaderControllerState("EmvMap.InProtectedMode", 3);
    public static final EmvCardReaderControllerState ReadyToSendToServer = new EmvCardReaderControllerState("EmvMap.ReadyToSendToServer", 4);
    public static final EmvCardReaderControllerState Cancelling = new EmvCardReaderControllerState("EmvMap.Cancelling", 5);
    public static final EmvCardReaderControllerState WaitForServerResponse = new EmvCardReaderControllerState("EmvMap.WaitForServerResponse", 6);
    public static final EmvCardReaderControllerState ShowingCheckoutScreen = new EmvCardReaderControllerState("EmvMap.ShowingCheckoutScreen", 7);
    public static final EmvCardReaderControllerState Exit = new EmvCardReaderControllerState("EmvMap.Exit", 8);
    public static final EmvCardReaderControllerState ExitOnError = new EmvCardReaderControllerState("EmvMap.ExitOnError", 9);

    private final EmvCardReaderController mOwner;
    private EmvCardReaderControllerState mState;
    private EmvCardReaderControllerState mPreviousState;
    private String mTransition;

    public EmvCardReaderControllerContext(EmvCardReaderController owner) {
        mOwner = owner;
        mState = ReaderUnplugged;
    }

    public EmvCardReaderController getOwner() {
        return mOwner;
    }

    public synchronized EmvCardReaderControllerState getState() {
        return mState;
    }

    public synchronized EmvCardReaderControllerState getPreviousState() {
        return mPreviousState;
    }

    /**
     * The transition being (or last) taken.
     */
    public synchronized String getTransition() {
        return mTransition;
    }

    private boolean isExit() {
        return mState == Exit || mState == ExitOnError;
    }

    private void move(String transition, EmvCardReaderControllerState next) {
        mTransition = transition;
        if (next == null) {
            Log.w("EMV state machine: " + transition + " ignored in " + mState.getName());
            return;
        }
        mPreviousState = mState;
        mState = next;
    }

    public synchronized void PlugIn() {
        move("PlugIn", mState == ReaderUnplugged ? ReaderPluggedIn : null);
    }

    public synchronized void UnPlug() {
        move("UnPlug", isExit() ? null : ReaderUnplugged);
    }

    public synchronized void SendResponseToReader() {
        move("SendResponseToReader", isExit() ? null : WaitForReaderResponse);
    }

    public synchronized void EnterProtectedMode() {
        move("EnterProtectedMode", isExit() ? null : InProtectedMode);
    }

    public synchronized void SendResponseToServer() {
        move("SendResponseToServer", isExit() ? null : ReadyToSendToServer);
    }

    public synchronized void Cancel() {
        move("Cancel", isExit() ? null : Cancelling);
    }

    public synchronized void SendRequestToServer() {
        boolean allowed = mState == ReadyToSendToServer || mState == Cancelling || mState == ShowingCheckoutScreen;
        move("SendRequestToServer", allowed ? WaitForServerResponse : null);
    }

    public synchronized void ShowCheckoutScreen() {
        move("ShowCheckoutScreen", isExit() ? null : ShowingCheckoutScreen);
    }

    public synchronized void HandleStop() {
        move("HandleStop", Exit);
    }

    public synchronized void HandleError() {
        move("HandleError", ExitOnError);
    }
}
