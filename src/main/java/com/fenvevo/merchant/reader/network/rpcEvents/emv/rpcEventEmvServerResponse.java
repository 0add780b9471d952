package com.fenvevo.merchant.reader.network.rpcEvents.emv;

import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.serverdriven.model.Screen;
import com.fenvevo.reader.core.pinplus.model.UnprotectedCommand;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment server's answer during the EMV flow: commands for the reader (protected, with
 * their timeouts, or unprotected and tagged), screens, the transaction so far, the key of the
 * message to show, and "action": "stop" when the transaction is over.
 */
public class rpcEventEmvServerResponse extends rpcEvent {

    static final String SCREEN_TYPE_TRANSACTION_PROGRESS = "transaction_progress";

    private String mTxId;
    private JSONObject mTransaction;
    private String mTransactionMessageKey;
    private String mResultAction;
    private String mLeaveProtectedModeCommand;
    private final List<String> mReaderRequests = new ArrayList<>();
    private final List<Integer> mReaderTimeouts = new ArrayList<>();
    private final List<UnprotectedCommand> mUnprotectedCommands = new ArrayList<>();
    private boolean mHasScreens;
    private boolean mHasTransactionProgressScreen;
    private List<Screen> mUnsolicitedMessageScreens;

    @Override
    protected void parseResult(JSONObject result) {
        mTxId = optString(result, "tx_id");
        mTransaction = result.optJSONObject("transaction");
        mTransactionMessageKey = optString(result, "transaction_message_key");
        mResultAction = optString(result, "action");
        mLeaveProtectedModeCommand = optString(result, "leave_protected_mode_command");

        JSONArray requests = result.optJSONArray("reader_requests");
        if (requests != null) {
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.optJSONObject(i);
                if (request == null) {
                    continue;
                }
                mReaderRequests.add(request.optString("command"));
                mReaderTimeouts.add(request.optInt("timeout", 0));
            }
        }

        JSONArray commands = result.optJSONArray("reader_unprotected_commands");
        if (commands != null) {
            for (int i = 0; i < commands.length(); i++) {
                JSONObject command = commands.optJSONObject(i);
                if (command != null) {
                    UnprotectedCommand unprotectedCommand = UnprotectedCommand.fromJson(command);
                    if (unprotectedCommand != null) {
                        mUnprotectedCommands.add(unprotectedCommand);
                    }
                }
            }
        }

        JSONArray screens = result.optJSONArray("screens");
        mHasScreens = screens != null && screens.length() > 0;
        if (screens != null) {
            for (int i = 0; i < screens.length(); i++) {
                JSONObject screen = screens.optJSONObject(i);
                if (screen != null && SCREEN_TYPE_TRANSACTION_PROGRESS.equalsIgnoreCase(screen.optString("type"))) {
                    mHasTransactionProgressScreen = true;
                }
            }
        }

        JSONArray unsolicited = result.optJSONArray("unsolicited_message_screens");
        if (unsolicited != null) {
            mUnsolicitedMessageScreens = new ArrayList<>();
            for (int i = 0; i < unsolicited.length(); i++) {
                JSONObject screen = unsolicited.optJSONObject(i);
                if (screen != null) {
                    mUnsolicitedMessageScreens.add(Screen.fromJson(screen));
                }
            }
        }
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public String getTxId() {
        return mTxId;
    }

    public JSONObject getTransaction() {
        return mTransaction;
    }

    public String getTransactionMessageKey() {
        return mTransactionMessageKey;
    }

    public String getResultAction() {
        return mResultAction;
    }

    public String getLeaveProtectedModeCommand() {
        return mLeaveProtectedModeCommand;
    }

    /**
     * Base64 commands for the reader, in order; empty when there are none.
     */
    public List<String> getReaderRequests() {
        return mReaderRequests;
    }

    /**
     * The timeout (ms) of each reader request, same order.
     */
    public List<Integer> getReaderTimeouts() {
        return mReaderTimeouts;
    }

    public List<UnprotectedCommand> getReaderUnprotectedCommands() {
        return mUnprotectedCommands;
    }

    public boolean hasScreens() {
        return mHasScreens;
    }

    public boolean hasTransactionProgressScreen() {
        return mHasTransactionProgressScreen;
    }

    /**
     * Screens for notifications the reader sends on its own, by notification id (the screen's
     * ref); null when this answer does not change them.
     */
    public List<Screen> getUnsolicitedMessageScreens() {
        return mUnsolicitedMessageScreens;
    }
}
