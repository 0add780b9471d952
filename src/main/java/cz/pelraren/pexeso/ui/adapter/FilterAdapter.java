package cz.pelraren.pexeso.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions of an AutoCompleteTextView: the entries whose search text contains what was typed
 * (case and accents ignored).
 */
public abstract class FilterAdapter<T> extends ArrayAdapter<T> {

    private final List<T> mAll;

    protected FilterAdapter(Context context, List<T> all) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<T>());
        mAll = all == null ? new ArrayList<T>() : new ArrayList<>(all);
    }

    /** The text a typed query is looked for in. */
    protected abstract String searchText(T entry);

    /** The text of the suggestion row. */
    protected abstract String label(T entry);

    /** The text put into the field when the entry is picked. */
    protected String resultText(T entry) {
        return label(entry);
    }

    static String fold(String s) {
        if (s == null)
            return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView)
            ((TextView) view).setText(label(getItem(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> found = new ArrayList<>();
                String query = fold(constraint == null ? "" : constraint.toString().trim());
                if (!query.isEmpty()) {
                    for (T entry : mAll) {
                        if (fold(searchText(entry)).contains(query))
                            found.add(entry);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                if (results != null && results.values != null)
                    addAll((List<T>) results.values);
                notifyDataSetChanged();
            }

            @SuppressWarnings("unchecked")
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultText((T) resultValue);
            }
        };
    }
}
