/*
 * Runs a minimal HTTP/1.0 server on one port in its own thread. It accepts one connection at a
 * time and reads request lines until one starts with "GET /?". It URL-decodes that line and passes
 * the query text to newAccepterHandler.resolveIncoming, then sends the result back URL-encoded as
 * a JSON body. start() also launches the static restart thread, and stop() interrupts it, while
 * startInside() and stopInside() leave that thread alone. The restart thread reaches the server
 * through PexesoActivity.getRunningInstance().mWebServer, and showMessage shows a Toast through
 * the handler set by the most recently constructed instance.
 */
package cz.pelraren.pexeso.core.utils.MobileWaiterUtils;

import android.content.res.AssetManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.repo.VatManagerWrapper;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class NewConnection implements Runnable {

    private static final String TAG = "SimpleWebServer";
    private final int mPort;
    private final AssetManager mAssets;
    /**
     * Volatile because stop() and stopInside() run on other threads and must see the socket that
     * run() assigns.
     */
    private volatile ServerSocket mServerSocket;
    /**
     * Read by the accept loop and by the restart thread; it is cleared before the socket is
     * closed, so a connection accepted in the meantime is not handled.
     */
    private volatile boolean mIsRunning;
    VatManagerWrapper vatManager;
    /**
     * Static, so every new instance replaces it; new Handler() binds to the calling thread's
     * Looper, so the constructor must run on a thread that has one.
     */
    private static Handler UIHandler;

    public NewConnection(VatManagerWrapper vatManager, int port, AssetManager assets) {
        this.vatManager = vatManager;
        this.UIHandler = new Handler();
        mPort = port;
        mAssets = assets;
    }

    /**
     * A Thread can be started only once, so a second start() makes reseter.start() throw
     * IllegalThreadStateException; the catch lets the server thread start anyway.
     */
    public void start() {
        mIsRunning = true;
        try {
            reseter.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(this).start();
    }

    /**
     * Called by the restart thread, so it must not start reseter again.
     */
    public void startInside() {
        mIsRunning = true;
        new Thread(this).start();
    }

    public void stop() {
        try {
            mIsRunning = false;

            if (null != mServerSocket) {
                mServerSocket.close();
                mServerSocket = null;
            }
            // This only cuts the current one-minute sleep short; the loop goes on and finds the
            // server no longer running.
            reseter.interrupt();
        } catch (IOException e) {
            Log.e(TAG, "Error closing the server socket.", e);
        }
    }

    public void stopInside() {
        try {
            mIsRunning = false;

            if (null != mServerSocket) {
                mServerSocket.close();
                mServerSocket = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error closing the server socket.", e);
        }
    }

    public int getPort() {
        return mPort;
    }

    /**
     * A SocketException or IOException, such as a port already in use or the socket closed by
     * stop(), just ends the thread. Any other Exception or Error, for example a runtime exception
     * from handle, leads to a single rebind attempt below.
     */
    public void run() {
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(mPort);
            mServerSocket = serverSocket;
            while (mIsRunning) {
                // stop() closing the socket does not end an accept() under way at once: a
                // connection it still takes is closed unanswered
                Socket socket = serverSocket.accept();
                // handle runs on this thread, so a slow client holds up every other connection
                // until it finishes.
                if (mIsRunning) handle(vatManager,socket);
                socket.close();
            }
        } catch (SocketException e) {
            Log.d(TAG, "Web server error.", e);
        } catch (IOException e) {
            Log.d(TAG, "Web server error.", e);
        } catch (Exception | Error ex) {
            Log.d(TAG, "Web server error.", ex);
            //Starting the server again
            try {
                if (null != serverSocket) {
                    serverSocket.close();
                }
                // setReuseAddress only takes effect before bind, which is why the socket is
                // created unbound; it allows binding to the port while the old socket lingers. Any
                // failure here ends the thread for good.
                serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);
                InetSocketAddress isa = new InetSocketAddress(mPort);
                serverSocket.bind(isa);
                mServerSocket = serverSocket;
                while (mIsRunning) {
                    Socket socket = serverSocket.accept();
                    if (mIsRunning) handle(vatManager,socket);
                    socket.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Web server error.", e);

            }
        }

    }

    /**
     * Example: the line "GET /?abc HTTP/1.1" is decoded, cut from "GET /?" up to " HTTP" to give
     * "GET /?abc", and the prefix is stripped, leaving the route "abc".
     */
    private void handle(VatManagerWrapper vatManager, Socket socket) throws IOException {
        BufferedReader reader = null;
        PrintStream output = null;
        try {
            String route = null;

            // Read request lines until the route line is found.
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line;
            // Stores the client's numeric address before anything is read, so it is saved even
            // when the request gets a 500.
            PrefUtils.setMWaiterIPFM(socket.getInetAddress().getHostAddress());
            // TextUtils.isEmpty is true for both null (end of stream) and "" (the blank line
            // ending the headers), so reading stops at whichever comes first.
            while (!TextUtils.isEmpty(line = reader.readLine())) {
                if (line.startsWith("GET /?")) {
                    String reds= URLDecoder.decode(line,"UTF-8");
                    int start = reds.indexOf("GET /?");
                    // If " HTTP" is missing, end is -1 and substring throws; the catch leaves
                    // route null, and the request gets a 500.
                    int end = reds.indexOf(" HTTP", start);
                    try
                    {
                        route = reds.substring(start,end);
                        route = route.replace("GET /?", "");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
                }
            }

            // Output stream that we send the response to

            output = new PrintStream(socket.getOutputStream());

            // Prepare the content to send.
            if (null == route) {
                writeServerError(output);
                return;
            }

            String response = null;
            if (route!=null) response = newAccepterHandler.resolveIncoming(vatManager, route);
            // When the resolver returns null, the client gets a bare 200 status line with no
            // headers and no body.
            if(response == null){
                output.println("HTTP/1.0 200 OK");
                output.println();
                output.flush();
                return;
            }
            // getHostName may do a reverse DNS lookup, and its result overwrites the numeric
            // address stored earlier.
            PrefUtils.setMWaiterIPFM(socket.getInetAddress().getHostName());
            byte[] sendData = new byte[0];
            try
            {
                // URLEncoder turns every non-alphanumeric character into %XX or '+', so the body
                // is ASCII. For example, {"a":1} becomes %7B%22a%22%3A1%7D, which is 17 bytes. If
                // encoding fails, sendData stays empty and Content-Length is 0.
                sendData = URLEncoder.encode(response, "UTF-8").getBytes("UTF-8");
            }
            catch (Exception ex)
            {
                try
                {
                    ex.printStackTrace();
                }
                catch(Exception exx)
                {
                    exx.printStackTrace();
                }
            }

            // Send out the content.
            output.println("HTTP/1.0 200 OK");
            output.println("Content-Type: application/json");
            output.println("Content-Length: " + sendData.length);
            output.println();
            output.write(sendData);
            output.flush();
        } finally {
            if (null != output) {
                output.close();
            }
            if (null != reader) {
                reader.close();
            }
        }
    }

    private void writeServerError(PrintStream output) {
        output.println("HTTP/1.0 500 Internal Server Error");
        output.println();
        output.flush();
    }

    // Restarts the running web server every minute; a stopped one (stop() interrupts the wait)
    // stays stopped.
    private static Thread reseter = new Thread(new Runnable() {

        @Override
        public void run() {
            while (true) {

                try {
                    Thread.sleep(1000 * 60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A restart closes the old socket, which ends the old thread's accept, and then
                // binds again on a new thread. If that bind fails, mIsRunning stays true, so the
                // next minute tries again.
                if (PexesoActivity.getRunningInstance().mWebServer != null && PexesoActivity.getRunningInstance().mWebServer.mIsRunning) {
                    PexesoActivity.getRunningInstance().mWebServer.stopInside();
                    PexesoActivity.getRunningInstance().mWebServer.startInside();
                }

            }
        }
    });

    private static int ahoj = 0;

    /**
     * UIHandler is set only in the constructor, so a NewConnection must have been constructed
     * before this is called.
     */
    public static void showMessage(String message) {
        UIHandler.post(new updateUIThread(message));
    }
    /**
     * Carries one message to the handler's thread, where run() shows it as a short Toast using the
     * application context.
     */
    private static class updateUIThread implements Runnable{
        private String msg;

        public updateUIThread(String str){
            this.msg = str;
        }

        @Override
        public void run() {
            Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT)
                    .show();
        }

    }
}
