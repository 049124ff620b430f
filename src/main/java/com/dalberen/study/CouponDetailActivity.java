/*
 * Fills the detail layout from the Coupon in the "coupon" extra. The price text is chosen by the
 * Price type code. Start and end times arrive as epoch-second strings, and dateString turns them
 * into dates. The schools button forwards the same parcelable coupon to OtherSchoolActivity.
 */
package com.dalberen.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.study.model.Coupon;
import com.dalberen.study.model.Price;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the extra "coupon"; its schools open in OtherSchoolActivity.
 */
public class CouponDetailActivity extends BaseActivity {

    /**
     * Kept as a field because the click listener still needs the coupon after onCreate has
     * returned.
     */
    private Coupon mCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Precondition: the intent carries a Coupon under "coupon", because mCoupon is read below
        // with no null check.
        mCoupon = getIntent().getParcelableExtra("coupon");

        ImageView coupon_icon = (ImageView) findViewById(R.id.coupon_icon);
        if (mCoupon.getIcon() != null && mCoupon.getIcon().length() > 0) {
            Picasso.with(this).load(mCoupon.getIcon()).placeholder(R.mipmap.placeholder).into(coupon_icon);
        }
        ((TextView) findViewById(R.id.coupon_title)).setText(mCoupon.getTitle());
        ((TextView) findViewById(R.id.coupon_orgname)).setText(mCoupon.getOrgname());

        // Type 3 is a discount: the price and the discount price; every other type its display text.
        Price price = mCoupon.getMprice();
        TextView coupon_price = (TextView) findViewById(R.id.coupon_price);
        // Example: type 3 with price 200 and discount_price 150 shows "200  150" (two spaces
        // between them). Type 2 shows 免费, which comes from displayString().
        if (price.getType() == 3) {
            coupon_price.setText(price.getPrice() + "  " + price.getDiscount_price());
        } else {
            coupon_price.setText(price.displayString());
        }

        ((TextView) findViewById(R.id.coupon_detail)).setText(mCoupon.getDetail());
        ((TextView) findViewById(R.id.coupon_explain)).setText(mCoupon.getExplain());
        ((TextView) findViewById(R.id.coupon_time)).setText(
                dateString(mCoupon.getStart_time()) + " - " + dateString(mCoupon.getEnd_time()));

        findViewById(R.id.coupon_schools_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponDetailActivity.this, OtherSchoolActivity.class);
                // The coupon is passed on under the same key this screen read it from.
                intent.putExtra("coupon", mCoupon);
                startActivity(intent);
            }
        });
    }

    /**
     * Epoch seconds as yyyy-MM-dd.
     */
    private String dateString(String seconds) {
        // Date takes milliseconds, so the seconds are multiplied by 1000; for example, "86400"
        // becomes 86,400,000 ms, one day after the epoch. The date is formatted in the default
        // time zone. A null or non-numeric string makes Long.parseLong throw
        // NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
    }

    @Override
    protected String activityName() {
        return "优惠券详情";
    }
}
