package cz.pelraren.pexeso.core.client;

import cz.pelraren.pexeso.core.App;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Listens on the web socket of an IPOS device: keeps whether it is open and the last message it
 * sent.
 */
public class websocketListener extends WebSocketListener {

    private volatile boolean mOpen;
    private volatile String mLastMessage;

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        mOpen = true;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        mLastMessage = text;
        App.log("IPOS socket", text);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        mOpen = false;
        webSocket.close(code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        mOpen = false;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        mOpen = false;
        App.log(t);
    }

    public boolean isOpen() {
        return mOpen;
    }

    public String getLastMessage() {
        return mLastMessage;
    }
}
