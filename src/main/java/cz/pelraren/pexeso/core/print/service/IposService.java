/*
 * Sends receipt text to a network printer as a JSON command list over an HTTP POST request and
 * reports the printer's answer as a toast. print and printCheck each create a fresh APICallManager
 * and pass this object as the listener. Results come back through onAPICallRespond or
 * onAPICallFail, which pick a handler by the exact class of the request and then finish the task.
 * When the returned general state is non-zero, the handlers build a five-line status summary into
 * the shared sb field and show it on the UI thread. The print path posts to the running
 * PexesoActivity, while the test path posts to the activity given to printCheck.
 */
package cz.pelraren.pexeso.core.print.service;

import android.app.Activity;
import android.widget.Toast;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.entity.IPOS.IposEntity;
import cz.pelraren.pexeso.core.client.storage.request.IPOS.POSTIposPrintRequest;
import cz.pelraren.pexeso.core.client.storage.request.IPOS.POSTIposPrintTestRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

import java.util.List;

public class IposService implements PrinterService, APICallListener {
    /**
     * The constructor always replaces this value with its argument, since it is the only
     * constructor; the preference read here just runs first.
     */
    private String ip = PrefUtils.getPrintBillsIP();
    /**
     * Set only by printCheck, and used to reach the UI thread for test results and test failures.
     */
    private Activity mActivity;
    /**
     * Replaced on every print or printCheck call; the callbacks call finishTask on whichever
     * manager is current when they run.
     */
    private APICallManager mApiCallManager;
    private boolean mOrder;
    /**
     * Shared by both response handlers; the toast runnable reads it when it runs on the UI thread,
     * not when it is posted.
     */
    StringBuilder sb;

    public IposService(String ip, boolean order) {
        this.ip = ip;
        mOrder = order;
    }

    /**
     * Builds a body of the form {"data":[...]}: each non-empty line becomes a text entry followed
     * by a feed entry with value 3, and the list always ends with a feed of 64 and a partial cut.
     * Because those closing entries always follow, the trailing comma after each line pair stays
     * valid. For the lines ["Total", ""] the body holds one text/feed pair for Total, then the
     * closing feed and cut.
     */
    @Override
    public void print(List<String> textLines) {
        String text;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\"data\":[");
        for (String line : textLines) {
            // Newlines are removed because each line is already sent as its own text entry.
            text = line.replace("\n", "");
            // ESC-prefixed a1 and a0 sequences are stripped, so a line that holds only such a
            // sequence becomes empty and is skipped below.
            text = text.replace(((char) 27) + "a1", "");
            text = text.replace(((char) 27) + "a0", "");
            // escape for embedding into the JSON string value
            text = text.replace("\\", "\\\\").replace("\"", "\\\"");
            // Backslashes were doubled before quotes were escaped, so A"B becomes A\"B rather than
            // A\\"B. A line left empty after this processing adds no entries.
            if (!text.isEmpty()) {
                stringBuilder.append("{\"op\":\"text\",\"value\":\"");
                stringBuilder.append(text);
                stringBuilder.append("\"},{\"op\":\"cmd\",\"type\":\"feed\",\"value\":3},");
            }
        }
        stringBuilder.append("{\"op\":\"cmd\",\"type\":\"feed\",\"value\":64},{\"op\":\"cmd\",\"type\":\"cut\",\"part\":true}]}");
        mApiCallManager = new APICallManager();
        // The request goes to the IP chosen at construction, and the result arrives asynchronously
        // on this listener.
        POSTIposPrintRequest request = new POSTIposPrintRequest(stringBuilder.toString(),ip);
        mApiCallManager.executeTask(request, this);
    }

    /**
     * Sends the test print request, which carries no receipt text, and remembers the activity so
     * the response or failure toast can run on its UI thread.
     */
    @Override
    public void printCheck(Activity activity) {
        mActivity = activity;
        mApiCallManager = new APICallManager();
        POSTIposPrintTestRequest request = new POSTIposPrintTestRequest(ip);
        mApiCallManager.executeTask(request, this);

    }

    /**
     * Routes by exact request class, so a subclass of either request reaches neither handler;
     * finishTask runs after the handler in every case.
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
        if (task.getRequest().getClass().equals(POSTIposPrintTestRequest.class)) {
            handleTestPrinterRespons((Response<IposEntity>) response, task, status);
        }
        if (task.getRequest().getClass().equals(POSTIposPrintRequest.class)) {
            handlePrinterRespons((Response<IposEntity>) response, task, status);
        }
        mApiCallManager.finishTask(task);
    }

    /**
     * An error reply is only logged with the HTTP status and error details. On success with a
     * non-null entity whose general state is not 0, it shows the paper, platen, paper jam, auto
     * cutter and thermal head texts, one per line, in a short toast. A general state of 0 shows
     * nothing.
     */
    private void handlePrinterRespons(Response<IposEntity> response, APICallTask task, ResponseStatus status)
    {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
        } else {
            if (task.getRequest().getClass().equals(POSTIposPrintRequest.class)) {
                IposEntity posResponse = response.getResponseObject();
                if (posResponse != null) {
                    if (posResponse.getStatus().getGeneralState() != 0) {
                        sb = new StringBuilder();
                        sb.append(App.getStr(R.string.paper_ipos));
                        sb.append(" ");
                        sb.append(posResponse.getStatus().getPaper().getText());
                        sb.append("\n");

                        sb.append(App.getStr(R.string.platen_ipos));
                        sb.append(" ");
                        sb.append(posResponse.getStatus().getPlaten().getText());
                        sb.append("\n");

                        sb.append(App.getStr(R.string.paper_jam_ipos));
                        sb.append(" ");
                        sb.append(posResponse.getStatus().getPaperJam().getText());
                        sb.append("\n");

                        sb.append(App.getStr(R.string.auto_catter_ipos));
                        sb.append(" ");
                        sb.append(posResponse.getStatus().getAutoCutter().getText());
                        sb.append("\n");

                        sb.append(App.getStr(R.string.thermat_head_ipos));
                        sb.append(" ");
                        sb.append(posResponse.getStatus().getThermalHead().getText());
                        sb.append("\n");

                        // Print calls carry no activity, so the running PexesoActivity instance
                        // supplies the UI thread.
                        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(App.getContext() , sb.toString(),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds the same status summary as the print handler, but posts it through mActivity, which
     * printCheck set before sending.
     */
    private void handleTestPrinterRespons(Response<IposEntity> response, APICallTask task, ResponseStatus status)
    {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
        } else {
            if (task.getRequest().getClass().equals(POSTIposPrintTestRequest.class)) {
                IposEntity posResponse = response.getResponseObject();
                if (posResponse != null) {
                    if (posResponse.getStatus().getGeneralState() != 0) {
                        sb = new StringBuilder();
                        sb.append(App.getStr(R.string.paper_ipos));
                        sb.append(" ");
                        sb.append(posResponse.getStatus().getPaper().getText());
                        sb.append("\n");

                        sb.append(App.getStr(R.string.platen_ipos));
                        sb.append(" ");
                        sb.append(posResponse.getStatus().getPlaten().getText());
                        sb.append("\n");

                        sb.append(App.getStr(R.string.paper_jam_ipos));
                        sb.append(" ");
                        sb.append(posResponse.getStatus().getPaperJam().getText());
                        sb.append("\n");

                        sb.append(App.getStr(R.string.auto_catter_ipos));
                        sb.append(" ");
                        sb.append(posResponse.getStatus().getAutoCutter().getText());
                        sb.append("\n");

                        sb.append(App.getStr(R.string.thermat_head_ipos));
                        sb.append(" ");
                        sb.append(posResponse.getStatus().getThermalHead().getText());
                        sb.append("\n");

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(App.getContext() , sb.toString(),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Transport failures show the same generic toast for both request kinds, each through the same
     * UI source its success path uses, and then release the task.
     */
    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
        if (task.getRequest().getClass().equals(POSTIposPrintTestRequest.class)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (task.getRequest().getClass().equals(POSTIposPrintRequest.class)) {
            PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            });
        }
        mApiCallManager.finishTask(task);
    }

}
