package cz.pelraren.pexeso.core.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * Hints and the commercial banner of the main screen, shown in its tutorial overlay (a title, an
 * optional picture and an optional text). Each hint hides itself after the given seconds; a new
 * one replaces the old one, and cancelAllToast hides whatever is shown.
 */
public class ToastManager {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Runnable sHide = null;

    private ToastManager() {
    }

    /**
     * Shows a hint: title (empty = none), picture (drawable id, -1 = none), text (null = none),
     * for the given seconds (0 or less = until cancelled). When closeOnClick, a tap hides it.
     */
    public static void addToast(final PexesoActivity activity, final String title, final String text, final int drawable,
                                final int seconds, final boolean closeOnClick) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout overlay = PexesoActivity.getTutorial();
                if (overlay == null)
                    return;
                cancelPending();
                setText(PexesoActivity.getText1(), title);
                setText(PexesoActivity.getText2(), text);
                ImageView image = PexesoActivity.getImage1();
                if (image != null) {
                    if (drawable != -1) {
                        image.setImageResource(drawable);
                        image.setVisibility(View.VISIBLE);
                    } else {
                        image.setImageDrawable(null);
                        image.setVisibility(View.GONE);
                    }
                    image.setOnClickListener(null);
                }
                overlay.setOnClickListener(closeOnClick ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelAllToast();
                    }
                } : null);
                overlay.setVisibility(View.VISIBLE);
                scheduleHide(seconds);
            }
        });
    }

    /**
     * Shows the commercial banner picture (loaded from bannerUrl); a tap opens url in the
     * browser. When closeOnClick, the tap also hides the banner.
     */
    public static void addToastComercial(final PexesoActivity activity, final String url, final String bannerUrl,
                                         final boolean closeOnClick) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout overlay = PexesoActivity.getTutorial();
                ImageView image = PexesoActivity.getImage1();
                if (overlay == null || image == null)
                    return;
                cancelPending();
                setText(PexesoActivity.getText1(), null);
                setText(PexesoActivity.getText2(), null);
                image.setVisibility(View.VISIBLE);
                try {
                    ImageLoader.getInstance().displayImage(bannerUrl, image);
                } catch (Exception e) {
                    App.logE(e);
                    return;
                }
                View.OnClickListener open = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (closeOnClick)
                            cancelAllToast();
                        if (url == null || url.isEmpty())
                            return;
                        try {
                            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(browser);
                        } catch (Exception e) {
                            App.logE(e);
                        }
                    }
                };
                image.setOnClickListener(open);
                overlay.setOnClickListener(open);
                overlay.setVisibility(View.VISIBLE);
            }
        });
    }

    /** Hides the hint or banner shown, if any. */
    public static void cancelAllToast() {
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                cancelPending();
                LinearLayout overlay = PexesoActivity.getTutorial();
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                    overlay.setOnClickListener(null);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            hide.run();
        else
            HANDLER.post(hide);
    }

    private static void setText(TextView view, String value) {
        if (view == null)
            return;
        if (value == null || value.isEmpty()) {
            view.setText("");
            view.setVisibility(View.GONE);
        } else {
            view.setText(value);
            view.setVisibility(View.VISIBLE);
        }
    }

    private static void cancelPending() {
        if (sHide != null) {
            HANDLER.removeCallbacks(sHide);
            sHide = null;
        }
    }

    private static void scheduleHide(int seconds) {
        if (seconds <= 0)
            return;
        sHide = new Runnable() {
            @Override
            public void run() {
                sHide = null;
                cancelAllToast();
            }
        };
        HANDLER.postDelayed(sHide, seconds * 1000L);
    }
}
