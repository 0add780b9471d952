package cz.pelraren.pexeso.core.utils.cyberDog;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Date;
import java.util.List;
import java.util.Map;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.CyberDog.CDCom;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.BillItem;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

/**
 * Commands for the CyberDog robot (service car, robotic hand, wine dispenser). Each command is
 * kept as a CDCom row (order = the command, data = its payload, not processed) and published in
 * the shared "trigema" store under prikazy/robot, where the robot picks it up. The robot writes
 * its answer under odpovedi/robot with the command's "id" and a "status" text; the answer marks
 * the command processed and goes to the CyberDogListener on the main screen.
 */
public class CyberDogSender {

    public static final String CMD_TRASH = "trash";
    public static final String CMD_ROBOHAND = "robohand";
    public static final String CMD_WINE_STATE = "wine";

    private static ListenerRegistration sAnswers = null;

    private CyberDogSender() {
    }

    /** Sends the service car to the table of the bill (to clear it). */
    public static void callCarForTrash(Bill bill) {
        if (bill == null)
            return;
        send(CMD_TRASH, "table=" + bill.getIdEnclosedBill() + ";bill=" + bill.getBillID() + ";name=" + bill.getName());
    }

    /**
     * Hands the robotic hand the lines to prepare for one bill: "bill=<id>" and, per line,
     * "<price-list item id>x<amount>" (other objects by their text).
     */
    public static void callCarToRoboHand(Integer billId, List items) {
        if (items == null || items.isEmpty())
            return;
        StringBuilder data = new StringBuilder("bill=").append(billId);
        for (Object item : items) {
            data.append(';');
            if (item instanceof BillItem) {
                BillItem line = (BillItem) item;
                data.append(line.getPriceListItemID()).append('x').append(line.getAmount().toPlainString());
            } else {
                data.append(String.valueOf(item));
            }
        }
        send(CMD_ROBOHAND, data.toString());
    }

    /** Asks the wine dispenser for the state of its positions. */
    public static void callWineState() {
        send(CMD_WINE_STATE, "state");
    }

    private static void send(String command, String data) {
        try {
            CDCom com = new CDCom();
            com.setOrder(command);
            com.setData(data);
            com.setProcesed(false);
            com.setCreated(new Date());
            AppStorage.CyberDogHandler.createOrUpdate(com);
            listenForAnswers();
            PexesoActivity.getDB().collection("trigema").document("prikazy").collection("robot")
                    .document(String.valueOf(com.getId())).set(com.getHashFB());
        } catch (Exception e) {
            App.logE(e);
        }
    }

    private static synchronized void listenForAnswers() {
        if (sAnswers != null)
            return;
        sAnswers = PexesoActivity.getDB().collection("trigema").document("odpovedi").collection("robot")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                        if (value == null || error != null)
                            return;
                        for (DocumentChange change : value.getDocumentChanges()) {
                            if (change.getType() == DocumentChange.Type.REMOVED)
                                continue;
                            handleAnswer(change.getDocument().getData());
                        }
                    }
                });
    }

    private static void handleAnswer(Map<String, Object> answer) {
        if (answer == null)
            return;
        Object id = answer.get("id");
        Object status = answer.get("status");
        CDCom com = null;
        try {
            if (id != null)
                com = AppStorage.CyberDogHandler.getById(Integer.parseInt(String.valueOf(id).replace(".0", "")));
        } catch (NumberFormatException e) {
            com = null;
        }
        if (com == null || com.isProcesed())
            return;
        com.setProcesed(true);
        AppStorage.CyberDogHandler.createOrUpdate(com);
        PexesoActivity activity = PexesoActivity.getRunningInstance();
        if (activity != null && activity.getRightPaneFragment() instanceof CyberDogListener)
            ((CyberDogListener) activity.getRightPaneFragment()).answareForOrder(status == null ? null : String.valueOf(status));
    }
}
