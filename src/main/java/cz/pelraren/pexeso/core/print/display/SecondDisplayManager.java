/*
 * Shows a presentation on a secondary display and chooses the presentation kind from the app type.
 * initSecondDisplay asks DisplayManager for presentation displays, then either starts on the only
 * one or lets the user pick one through a dialog. The started presentation is kept in a public
 * field so stopSecondDisplay can cancel it later through the shared instance.
 */
package cz.pelraren.pexeso.core.print.display;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.widget.ArrayAdapter;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.service.secondScreen.KitchenPresentation;
import cz.pelraren.pexeso.core.service.secondScreen.OrdersPresentation;
import cz.pelraren.pexeso.core.utils.api.AppType;

public class SecondDisplayManager {

    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    private static SecondDisplayManager _instance;
    public KitchenPresentation kitchenPresentation;
    public OrdersPresentation ordersPresentation;

    public static SecondDisplayManager getInstance(){
        if (_instance == null){
            _instance = new SecondDisplayManager();
        }
        return _instance;
    }

    /**
     * Cancels whichever presentations were started; the fields keep their references afterwards.
     */
    public void stopSecondDisplay() {
        if (kitchenPresentation != null) {
            kitchenPresentation.cancel();
        }
        if (ordersPresentation != null) {
            ordersPresentation.cancel();
        }
    }
    public void initSecondDisplay(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        // With no presentation display nothing is started; with one display it starts immediately;
        // with two or more the chooser opens.
        if (presentationDisplays.length > 0){
            Display display = presentationDisplays[0];
            if(presentationDisplays.length > 1){
                showPresentationDisplayChooserDialog(context, presentationDisplays);
            } else {
                startPresentation(context, display);
            }
        }
    }

    void showPresentationDisplayChooserDialog(Context context, Display[] presentationDisplays) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Vyberte displej");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1);
        // Labels are added in array order, so the clicked position "which" indexes
        // presentationDisplays directly: with three displays, picking "Displej 2" passes index 1.
        for (int i = 0; i < presentationDisplays.length; i++) {
            int number = i + 1;
            adapter.add("Displej " + number);
        }

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPresentation(context, presentationDisplays[which]);
            }
        });
        builder.show();
    }
    void startPresentation(Context context, Display presentationDisplay) {
        // GASTRO gets a KitchenPresentation; every other app type gets an OrdersPresentation,
        // which also has startChecker called after it is shown.
        if (PrefUtils.getAppType().equals(AppType.GASTRO)) {
            kitchenPresentation = new KitchenPresentation(context, presentationDisplay);
            kitchenPresentation.show();
        } else {
            ordersPresentation = new OrdersPresentation(context, presentationDisplay);
            ordersPresentation.show();
            ordersPresentation.startChecker();
        }
    }
}
