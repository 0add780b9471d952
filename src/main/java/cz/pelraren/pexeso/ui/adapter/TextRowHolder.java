package cz.pelraren.pexeso.ui.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-line text row of the list dialogs (RecyclerView adapters of this package).
 */
public class TextRowHolder extends RecyclerView.ViewHolder {

    public final TextView text;

    private TextRowHolder(TextView view) {
        super(view);
        text = view;
    }

    public static TextRowHolder create(ViewGroup parent) {
        TextView row = new TextView(parent.getContext());
        int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(18);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TextRowHolder(row);
    }
}
