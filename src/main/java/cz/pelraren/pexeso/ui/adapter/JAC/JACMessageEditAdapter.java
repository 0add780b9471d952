package cz.pelraren.pexeso.ui.adapter.JAC;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cz.pelraren.pexeso.core.database.entity.JAC.MessageEntity;
import cz.pelraren.pexeso.ui.adapter.TextRowHolder;

/**
 * The prepared JAC messages to manage: a tap edits, a long tap deletes; the tick at the start
 * switches the message on or off.
 */
public class JACMessageEditAdapter extends RecyclerView.Adapter<TextRowHolder> {

    public interface OnActionJacMessage {
        void onEdit(MessageEntity message);

        void onCancel(MessageEntity message);

        void onActive(MessageEntity message);
    }

    private List<MessageEntity> mMessages;
    private final OnActionJacMessage mListener;

    public JACMessageEditAdapter(List<MessageEntity> messages, OnActionJacMessage listener) {
        mMessages = messages == null ? new ArrayList<MessageEntity>() : messages;
        mListener = listener;
    }

    public void update(List<MessageEntity> messages) {
        mMessages = messages == null ? new ArrayList<MessageEntity>() : messages;
        notifyDataSetChanged();
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TextRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        final MessageEntity message = mMessages.get(position);
        holder.text.setText((message.isActive() ? "\u2611 " : "\u2610 ") + message.getMessage()
                + (message.isTable() && message.getTableName() != null ? "  (" + message.getTableName() + ")" : ""));
        holder.text.setTextColor(message.isActive() ? Color.BLACK : Color.GRAY);
        holder.text.setOnClickListener(v -> {
            if (mListener == null)
                return;
            // A tap on the tick (the first third of the row) toggles, elsewhere edits.
            if (v.getTag() instanceof Float && (Float) v.getTag() < v.getWidth() / 3f)
                mListener.onActive(message);
            else
                mListener.onEdit(message);
        });
        holder.text.setOnTouchListener((v, event) -> {
            v.setTag(event.getX());
            return false;
        });
        holder.text.setOnLongClickListener(v -> {
            if (mListener != null)
                mListener.onCancel(message);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }
}
