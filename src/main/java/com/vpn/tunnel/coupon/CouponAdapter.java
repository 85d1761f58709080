/*
 * Shows coupons in a RecyclerView, one coupon_item row per entry with its duration and price. The
 * list passed in is kept as given and read on every count and bind. Each bind sets a click
 * listener that passes the bound coupon's duration to the listener.
 */
package com.vpn.tunnel.coupon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.x99.core.R;

import java.util.List;

/**
 * Lists the coupons; a tapped row tells the listener its duration.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponHolder> {

    public interface CouponSelectionListener {
        void onCouponSelected(String duration);
    }

    public class CouponHolder extends RecyclerView.ViewHolder {
        public final TextView durationText;
        public final TextView priceText;

        public CouponHolder(View view) {
            super(view);
            durationText = view.findViewById(R.id.coupon_duration);
            priceText = view.findViewById(R.id.coupon_price);
        }
    }

    public final CouponSelectionListener listener;
    public final List<Coupon> coupons;

    public CouponAdapter(CouponSelectionListener listener, List<Coupon> coupons) {
        this.listener = listener;
        this.coupons = coupons;
    }

    @Override
    public CouponHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new CouponHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CouponHolder holder, int position) {
        // The coupon is captured at bind time, so a recycled row reports the coupon it was last
        // bound to.
        final Coupon coupon = coupons.get(position);
        holder.durationText.setText(coupon.duration);
        holder.priceText.setText(coupon.price);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCouponSelected(coupon.duration);
            }
        });
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }
}
