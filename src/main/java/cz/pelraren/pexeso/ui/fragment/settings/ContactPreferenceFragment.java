/*
 * Shows the support contact form: a phone field, a business ID field, a message field, a send
 * button and a call button. It also styles the host's action bar, either through an AppCompat
 * toolbar or, if that fails, through the platform action bar. Sending checks the field lengths and
 * connectivity first. It then builds an HTML body and hands a PostEmailRequest to a new
 * APICallManager. This fragment is registered as the listener, so it shows the outcome as a toast
 * and finishes the task.
 */
package cz.pelraren.pexeso.ui.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.NetworkingUtils;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EmailEntity;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.view.AppCompatPreferenceActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactPreferenceFragment extends PreferenceFragment implements APICallListener {
    /**
     * These are bound in onCreateView and later read by the send listener and by sendEmail.
     */
    EditText phone;
    EditText bussinessId;
    EditText message;

    /**
     * Created on each send and used by both callbacks to finish the task, so it stays null until
     * the first send.
     */
    APICallManager mAPICallManager;


    public ContactPreferenceFragment() {
        super();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            View parent = (View) getView().getParent();
            if (parent != null)
                parent.setPadding(0, 0, 0, 0);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // The toolbar path needs an AppCompatPreferenceActivity host. Any exception leads to the
        // catch block, which inflates the layout again and styles the platform action bar instead.
        try {
            rootView = inflater.inflate(R.layout.fragment_settings_contact, null);
            if (rootView != null) {
                final AppCompatPreferenceActivity pref = (AppCompatPreferenceActivity) this.getActivity();
                pref.setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
                final ActionBar ab = pref.getSupportActionBar();
                ab.setHomeButtonEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayUseLogoEnabled(true);
                ab.setIcon(R.drawable.support_ic);
                ab.setTitle(App.getStr(R.string.support));
            }
        } catch (Exception e) {
            rootView = inflater.inflate(R.layout.fragment_settings_contact, null);

            try {
                getActivity().getActionBar().setIcon(R.drawable.support_black);
                getActivity().getActionBar().setTitle(getString(R.string.support));
                getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
                getActivity().setTheme(R.style.PreferencesThemeOld);
                // action bar background follows the selected app theme
                switch (PrefUtils.getTheme()) {
                    // Theme values 2 through 5 map to their own toolbar drawables. Any other
                    // value, including 0 or 1, falls to the default drawable.
                    case 5:
                        getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_lady));
                        break;
                    case 4:
                        getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_coffe));
                        break;
                    case 3:
                        getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_fresh));
                        break;
                    case 2:
                        getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar_awis));
                        break;
                    default:
                        getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
                }

            } catch (Exception ex) {
            }
        }

        // Both paths inflate the same layout, so these ids are present whichever branch ran.
        phone = (EditText) rootView.findViewById(R.id.contact_phone);
        bussinessId = (EditText) rootView.findViewById(R.id.contact_ico);
        message = (EditText) rootView.findViewById(R.id.contact_message);
        rootView.findViewById(R.id.contact_send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone is checked first, so with both fields empty only phoneEmpty appears.
                // The business ID needs at least seven characters: "12345678" passes, while
                // "123456" shows need_ico.
                if (phone.getText().length() > 3) {
                    if (bussinessId.getText().length() > 6) {
                        sendEmail();
                    } else {
                        Toast.makeText(getActivity(), R.string.need_ico, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.phoneEmpty, Toast.LENGTH_SHORT).show();
                }
            }
        });
        rootView.findViewById(R.id.contact_call).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "420 000 000 000", null));
                startActivity(intent);
            }
        });

        return rootView;
    }

    private void sendEmail() {
        // When offline, only the no_internet toast appears and no request or manager is created.
        if (NetworkingUtils.isOnline()) {
            mAPICallManager = new APICallManager();
            // The send time is a 24-hour day.month.year hours:minutes:seconds string in the
            // device's default time zone.
            final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

            final String date = sdf.format(new Date());

            // The subject combines the localized support title with the entered business ID. The
            // body is built by getBody from the three fields.
            PostEmailRequest request = new PostEmailRequest("info@vendor.example", "[PEXESO Android] " + getString(R.string.support) + " - IČO: "+bussinessId.getText().toString(), "info@vendor.example", date, getBody(phone.getText().toString(),bussinessId.getText().toString(),message.getText().toString()));

            mAPICallManager.executeTask(request, this);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The local names date, index and total hold the phone, business ID and message lines. Each
     * line gets a fixed Czech bold label, and the lines are joined by line breaks after a fixed
     * HTML header.
     */
    private String getBody(String phone, String businessId, String text) {
        String date = "<b>Telefonní číslo:</b> " + phone;

        String index = "<b>IČO:</b> " + businessId;

        String total = "<b>Zpráva:</b> " + text;

        String html = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"></head><body style=\"background-color:#ffffff;color:#000000;\">" + date + "<br></br>" + index + "<br></br>" + total;
        return html;
    }


    /**
     * An error response shows the server's message. A success toast appears only for a
     * PostEmailRequest whose entity reports ok, so ok being false produces no feedback.
     */
    private void handleEmailResponse(final Response<EmailEntity> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            if (task.getRequest().getClass().equals(PostEmailRequest.class) && response.getResponseObject().getOk()) {
                Toast.makeText(App.getContext(), R.string.shift_stat_mail, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
        // Only email responses are handled, but finishTask runs for every response so the manager
        // always releases the task.
        if (task.getRequest().getClass().equals(PostEmailRequest.class)) {
            handleEmailResponse((Response<EmailEntity>) response, task, status);
        }
        mAPICallManager.finishTask(task);
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception exception) {
        // Every failure shows the same no_internet message, whatever the cause, and then finishes
        // the task.
        Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
        mAPICallManager.finishTask(task);
    }
}
