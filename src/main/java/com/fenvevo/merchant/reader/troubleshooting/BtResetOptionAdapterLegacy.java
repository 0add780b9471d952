/*
 * Shows Bluetooth reset options in a RecyclerView, one OptionView card per option, with a
 * checkmark on options already done. Data arrives as a list of option and done-flag pairs.
 * onCreateViewHolder builds a card, its ViewHolder finds the child views once, and
 * onBindViewHolder fills them for the row's pair. A tap on a card is passed to the Listener given
 * at construction, which decides what happens next.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOptionLegacy;
import com.fenvevo.merchant.reader.ui.views.OptionView;

import java.util.List;

public class BtResetOptionAdapterLegacy
        extends RecyclerView.Adapter<BtResetOptionAdapterLegacy.ViewHolder> {

    /**
     * Kept as passed in, without copying. May be null, which getItemCount treats as an empty list.
     */
    private final List<Pair<BtResetOptionLegacy, Boolean>> mOptions;
    private Listener mListener;

    public BtResetOptionAdapterLegacy(
            List<Pair<BtResetOptionLegacy, Boolean>> options,
            Listener listener) {
        super();
        this.mOptions = options;
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,
            final int position) {
        // A null entry leaves the holder as it was, including text, icon and click handler from
        // the position it showed before.
        Pair<BtResetOptionLegacy, Boolean> keyValuePair = mOptions.get(position);
        if (keyValuePair != null) {
            holder.bind(keyValuePair, mListener);
        }
    }

    @Override
    public BtResetOptionAdapterLegacy.ViewHolder onCreateViewHolder(final ViewGroup viewGroup,
            final int i) {
        // Every row, whatever the view type, is a new OptionView. ViewHolder then looks up its
        // parts by id inside it.
        return new BtResetOptionAdapterLegacy.ViewHolder(new OptionView(viewGroup.getContext()));
    }

    @Override
    public int getItemCount() {
        // Null list gives zero rows, so onBindViewHolder is never reached with a null mOptions.
        return mOptions == null ? 0 : mOptions.size();
    }

    /**
     * Receives the option of the card the user tapped. The adapter does not change the checkmark
     * itself.
     */
    public interface Listener {

        void onBtResetOptionSelected(BtResetOptionLegacy option);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mBtResetOptionName;
        public ImageView mBtResetOptionImage;
        public MaterialCardView mBtResetOptionCardView;
        public ImageView mBtResetOptionCheckmark;

        /**
         * The ids must exist inside OptionView; findViewById returns null for a missing id, and
         * bind would then fail.
         */
        public ViewHolder(final View v) {
            super(v);
            mBtResetOptionCardView = v.findViewById(R.id.option_card_view);
            mBtResetOptionImage = v.findViewById(R.id.iv_option_image);
            mBtResetOptionName = v.findViewById(R.id.tv_option_name);
            mBtResetOptionCheckmark = v.findViewById(R.id.iv_option_checkmark);
        }

        /**
         * Text and icon come from the option. The Boolean is unboxed, so second must not be null.
         * False hides the checkmark as INVISIBLE, so it still takes up space and rows keep one
         * layout. The click listener is replaced on each bind, so a recycled card reports the
         * option it now shows, not the earlier one.
         */
        public void bind(final Pair<BtResetOptionLegacy, Boolean> keyValuePair,
                final Listener listener) {
            BtResetOptionLegacy option = keyValuePair.first;
            mBtResetOptionName.setText(option.getText());
            mBtResetOptionImage.setImageResource(option.getIcon());
            mBtResetOptionCheckmark.setVisibility(
                    keyValuePair.second ? View.VISIBLE : View.INVISIBLE);
            mBtResetOptionCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    listener.onBtResetOptionSelected(option);
                }
            });
        }
    }
}
