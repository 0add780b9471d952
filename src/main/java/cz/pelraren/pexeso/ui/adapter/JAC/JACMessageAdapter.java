package cz.pelraren.pexeso.ui.adapter.JAC;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import cz.pelraren.pexeso.core.database.entity.JAC.MessageEntity;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.adapter.TextRowHolder;

/**
 * The prepared messages for the guests of a table: a tap sends the message's text for the bill
 * through PexesoActivity (OnItemClick).
 */
public class JACMessageAdapter extends RecyclerView.Adapter<TextRowHolder> {

    public interface OnItemClick {
        void onUserMessageClick(String message, Bill bill, MaterialDialog dialog);
    }

    private final List<MessageEntity> mMessages;
    private final Bill mBill;
    private final MaterialDialog mDialog;

    public JACMessageAdapter(List<MessageEntity> messages, Bill bill, MaterialDialog dialog) {
        mMessages = messages;
        mBill = bill;
        mDialog = dialog;
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TextRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        final MessageEntity message = mMessages.get(position);
        holder.text.setText(message.getMessage());
        holder.text.setOnClickListener(v -> {
            PexesoActivity activity = PexesoActivity.getRunningInstance();
            if (activity instanceof OnItemClick)
                ((OnItemClick) activity).onUserMessageClick(message.getMessage(), mBill, mDialog);
        });
    }

    @Override
    public int getItemCount() {
        return mMessages == null ? 0 : mMessages.size();
    }
}
