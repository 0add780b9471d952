/*
 * Prints text lines on a serial printer port from a background AsyncTask. print copies the lines
 * into an array and starts a new task for each call. The task opens the port, writes the lines
 * with control sequences around them, and closes everything. Back on the UI thread it then
 * triggers the payment check on mPop, whatever the outcome.
 */
package cz.pelraren.pexeso.core.print.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import android_serialport_api.SerialPort;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.print.PaymentTerminal.mPop;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SerialPrinterService implements PrinterService {

    @Override
    public void print(List<String> textLines) {
        Log.i("HELP","print...");
        new PrintingTask().execute(textLines.toArray(new String[textLines.size()]));
    }

    @Override
    public void printCheck(Activity activity) {
        // Builds a one-line job from the localized test string and sends it through the normal
        // print path.
        String text = activity.getString(R.string.printer_service_test);
        List<String> lines = new ArrayList<>();
        lines.add(text);
        print(lines);
    }

    private class PrintingTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... textLines) {
            SerialPort serialPort = null;
            OutputStream printer = null;
            try {
                // Opens /dev/ttymxc2 at 115200 baud for each job and closes it in finally, so each
                // task uses its own port handle.
                serialPort = new SerialPort(new File("/dev/ttymxc2"), 115200, 0);
                printer = serialPort.getOutputStream();

                // Written once before any line.
                printer.write("\033@".getBytes("ISO-8859-1"));

                for (String line : textLines) {

                    // Empty lines produce no output at all, not even a newline.
                    if(line.isEmpty()) {
                        continue;
                    }

                    // Lines that start with ESC a are written without a newline, so their bytes
                    // run straight into the next line's output; all other lines end with a
                    // newline.
                    if(!line.startsWith("\033a")) {
                        printer.write((line + "\n").getBytes("ISO-8859-1"));
                    } else {
                        printer.write(line.getBytes("ISO-8859-1"));
                    }
                }

                // Six blank lines and a closing control sequence end every job that gets this far
                // without an exception.
                printer.write("\n\n\n\n\n\n".getBytes("ISO-8859-1"));
                printer.write("\u001DV1".getBytes("ISO-8859-1"));
            } catch (Exception ex) {
                App.logE(ex);
            } finally {
                // The stream and the port are closed separately, so a failure while closing the
                // stream is logged and the port is still closed.
                try {
                    if (printer != null) printer.close();
                } catch (Exception ex) {
                    App.logE(ex);
                }
                if (serialPort != null) serialPort.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mPop.checkIngenicoPayments();
        }
    }
}
