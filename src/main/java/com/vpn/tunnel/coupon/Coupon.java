package com.vpn.tunnel.coupon;

/**
 * A validity offer: how long it extends the validity and its price.
 */
public class Coupon {
    public final String duration;
    public final String price;

    public Coupon(String duration, String price) {
        this.duration = duration;
        this.price = price;
    }
}
