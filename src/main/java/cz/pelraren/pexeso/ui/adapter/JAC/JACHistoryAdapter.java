package cz.pelraren.pexeso.ui.adapter.JAC;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.ui.adapter.TextRowHolder;
import cz.pelraren.pexeso.ui.view.color.ColorPalette;

/**
 * The JAC events, newest first, as a strip of tiles (time and kind; open ones highlighted). A
 * tap hands the event to the listener, telling it whether the older event before it is handled
 * (only the oldest open event can be answered).
 */
public class JACHistoryAdapter extends RecyclerView.Adapter<TextRowHolder> {

    public interface OnItemClickHistory {
        void onPayClick(GeneralJACEntity data, boolean previousHandled);
    }

    private final List<GeneralJACEntity> mEvents;
    private final OnItemClickHistory mListener;
    private final SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public JACHistoryAdapter(List<GeneralJACEntity> events, OnItemClickHistory listener) {
        mEvents = events;
        mListener = listener;
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextRowHolder holder = TextRowHolder.create(parent);
        holder.text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return holder;
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        final GeneralJACEntity event = mEvents.get(position);
        String time = event.getDate() == null ? "" : mFormat.format(event.getDate());
        holder.text.setText(time + "\n" + event.getType());
        holder.text.setTextColor(Color.WHITE);
        holder.text.setBackgroundColor(event.isHandled() ? ColorPalette.LR_GRAY.getColor() : ColorPalette.JAC.getColor());
        final boolean previousHandled = position == mEvents.size() - 1 || mEvents.get(position + 1).isHandled();
        holder.text.setOnClickListener(v -> {
            if (mListener != null)
                mListener.onPayClick(event, previousHandled);
        });
    }

    @Override
    public int getItemCount() {
        return mEvents == null ? 0 : mEvents.size();
    }
}
