package cz.pelraren.pexeso.ui.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.Entity.PremiumSoftwareEntity;

/**
 * The premium modules as cards (picture, name, prices; a tick when active) with buy, subscribe
 * and e-shop buttons; the buttons go to the listener (the premium settings screen).
 */
public class PremiumSoftwareAdapter extends RecyclerView.Adapter<PremiumSoftwareAdapter.Holder> {

    public interface PremiumSoftwareAdapterLisener {
        void buy(PremiumSoftwareEntity item);

        void subs(PremiumSoftwareEntity item);

        void eshop(PremiumSoftwareEntity item);
    }

    private final List<PremiumSoftwareEntity> mItems;

    public PremiumSoftwareAdapter(List<PremiumSoftwareEntity> items) {
        mItems = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(parent);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final PremiumSoftwareEntity item = mItems.get(position);
        if (item.getPicture() != 0)
            holder.picture.setImageResource(item.getPicture());
        holder.name.setText((item.isActive() ? "\u2713 " : "") + item.getName());
        String price = item.getPrice() == null ? "" : item.getPrice();
        String subs = item.getPriceSubs() == null ? "" : item.getPriceSubs();
        holder.price.setText(price + (subs.isEmpty() ? "" : "\n" + subs));
        holder.buy.setOnClickListener(v -> {
            PremiumSoftwareAdapterLisener l = CharsetAdapter.findListener(v.getContext(), PremiumSoftwareAdapterLisener.class);
            if (l != null)
                l.buy(item);
        });
        holder.subs.setVisibility(item.getToken_subs() == null ? android.view.View.GONE : android.view.View.VISIBLE);
        holder.subs.setOnClickListener(v -> {
            PremiumSoftwareAdapterLisener l = CharsetAdapter.findListener(v.getContext(), PremiumSoftwareAdapterLisener.class);
            if (l != null)
                l.subs(item);
        });
        holder.eshop.setVisibility(item.getUrl() == null ? android.view.View.GONE : android.view.View.VISIBLE);
        holder.eshop.setOnClickListener(v -> {
            PremiumSoftwareAdapterLisener l = CharsetAdapter.findListener(v.getContext(), PremiumSoftwareAdapterLisener.class);
            if (l != null)
                l.eshop(item);
        });
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name;
        final TextView price;
        final Button buy;
        final Button subs;
        final Button eshop;

        Holder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            LinearLayout card = (LinearLayout) itemView;
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            card.setPadding(pad, pad, pad, pad);
            card.setLayoutParams(new RecyclerView.LayoutParams(Math.round(220 * parent.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT));
            picture = new ImageView(parent.getContext());
            card.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Math.round(96 * parent.getResources().getDisplayMetrics().density)));
            name = new TextView(parent.getContext());
            name.setTextSize(18);
            name.setTextColor(Color.BLACK);
            card.addView(name);
            price = new TextView(parent.getContext());
            card.addView(price);
            buy = new Button(parent.getContext());
            buy.setText(R.string.buy);
            card.addView(buy);
            subs = new Button(parent.getContext());
            subs.setText("\u21bb");
            card.addView(subs);
            eshop = new Button(parent.getContext());
            eshop.setText("www");
            card.addView(eshop);
        }
    }
}
