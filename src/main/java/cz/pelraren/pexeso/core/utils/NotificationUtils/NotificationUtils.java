package cz.pelraren.pexeso.core.utils.NotificationUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * System notifications for events that arrive while the operator may look elsewhere (JAC guest
 * orders, payments, authorizations, delivered orders). A tap opens the given intent, or the main
 * screen when none is given.
 */
public class NotificationUtils {

    public static final String CHANNEL_ID = "pexeso_events";
    public static final String EXTRA_JAC_ID = "jac_id";
    public static final String EXTRA_JAC_TYPE = "jac_type";

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private NotificationUtils() {
    }

    /** A notification with a title and a text; returns its id (-1 when it could not be shown). */
    public static int notificationMaker(String title, String text, Intent onTap) {
        return show(NEXT_ID.getAndIncrement(), title, text, onTap);
    }

    /**
     * A JAC authorization request: the text, and a tap that opens the main screen with the JAC
     * entity's id and type as extras. Its notification id is the entity id, so a repeated
     * request replaces the earlier one.
     */
    public static int notificationAutorization(String text, Intent onTap, GeneralJACEntity data) {
        Intent intent = onTap;
        if (intent == null) {
            intent = mainScreen();
        }
        int id = NEXT_ID.getAndIncrement();
        if (data != null) {
            intent.putExtra(EXTRA_JAC_ID, data.getId());
            intent.putExtra(EXTRA_JAC_TYPE, data.getType());
            id = 100000 + data.getId();
        }
        return show(id, App.getStr(R.string.app_name), text, intent);
    }

    private static Intent mainScreen() {
        Intent intent = new Intent(App.getContext(), PexesoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private static int show(int id, String title, String text, Intent onTap) {
        try {
            Context context = App.getContext();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null)
                return -1;
            if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }
            Intent intent = onTap != null ? onTap : mainScreen();
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            PendingIntent pending = PendingIntent.getActivity(context, id, intent, flags);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_logodva)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(pending);
            manager.notify(id, builder.build());
            return id;
        } catch (Exception e) {
            App.logE(e);
            return -1;
        }
    }
}
