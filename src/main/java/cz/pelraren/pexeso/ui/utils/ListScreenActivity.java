package cz.pelraren.pexeso.ui.utils;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lists records, two lines each, loaded in the background. The screens that have
 * no layout of their own build on it: they say what the records are (loadRows) and, where they
 * do something with one, what a tap does (onRowClick). Views are built in code.
 */
public abstract class ListScreenActivity extends AppCompatActivity {

    /** One line of the list: a title and a detail line. */
    public static class Row {
        public final String title;
        public final String detail;
        /** The record the row shows. */
        public final Object item;

        public Row(String title, String detail, Object item) {
            this.title = title != null ? title : "";
            this.detail = detail != null ? detail : "";
            this.item = item;
        }
    }

    private final List<Row> mRows = new ArrayList<>();
    private ArrayAdapter<Row> mAdapter;
    private LinearLayout mRoot;
    private TextView mEmpty;

    /** Title of the screen; 0 keeps the label of the activity. */
    protected abstract int getTitleRes();

    /** The records to show; runs on a background thread. */
    protected abstract List<Row> loadRows() throws Exception;

    /** A row was tapped. */
    protected void onRowClick(Row row) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getTitleRes() != 0) {
            setTitle(getTitleRes());
        }

        mRoot = new LinearLayout(this);
        mRoot.setOrientation(LinearLayout.VERTICAL);

        mEmpty = new TextView(this);
        mEmpty.setText(R.string.loading);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        mEmpty.setPadding(padding, padding, padding, padding);

        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<Row>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mRows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Row row = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(row.title);
                ((TextView) view.findViewById(android.R.id.text2)).setText(row.detail);
                return view;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(mRows.get(position));
            }
        });

        mRoot.addView(mEmpty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRoot.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(mRoot);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    /**
     * A view above the list (buttons, filters).
     */
    protected void addHeaderView(View view) {
        mRoot.addView(view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Loads the records again. */
    protected void reload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Row> rows;
                String error = null;
                try {
                    rows = loadRows();
                } catch (Exception e) {
                    App.logE(getClass().getSimpleName(), e);
                    rows = null;
                    error = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
                }
                final String failure = error;
                final List<Row> loaded = rows != null ? rows : new ArrayList<Row>();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRows.clear();
                        mRows.addAll(loaded);
                        mAdapter.notifyDataSetChanged();
                        if (failure != null) {
                            mEmpty.setText(failure);
                        } else {
                            mEmpty.setText(R.string.no_items);
                        }
                        mEmpty.setVisibility(loaded.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }
}
