package cz.pelraren.pexeso.ui.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * The printer charsets to choose from; the one in use is marked. A tap goes to the listener (the
 * print settings screen).
 */
public class CharsetAdapter extends RecyclerView.Adapter<TextRowHolder> {

    public interface CharsetAdapterListener {
        void onTouchItem(int position, String item);
    }

    private final Context mContext;
    private final List<String> mCharsets;

    public CharsetAdapter(Context context, List<String> charsets) {
        mContext = context;
        mCharsets = charsets;
    }

    /**
     * The listener: the context itself, or a fragment of the activity that listens.
     */
    static <T> T findListener(Context context, Class<T> type) {
        if (type.isInstance(context))
            return type.cast(context);
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (Fragment fragment : ((Activity) context).getFragmentManager().getFragments()) {
                if (type.isInstance(fragment))
                    return type.cast(fragment);
            }
        }
        return null;
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TextRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, final int position) {
        final String charset = mCharsets.get(position);
        holder.text.setText((charset.equals(PrefUtils.getCharset()) ? "\u2713 " : "") + charset);
        holder.text.setOnClickListener(v -> {
            CharsetAdapterListener listener = findListener(mContext, CharsetAdapterListener.class);
            if (listener != null)
                listener.onTouchItem(position, charset);
        });
    }

    @Override
    public int getItemCount() {
        return mCharsets == null ? 0 : mCharsets.size();
    }
}
