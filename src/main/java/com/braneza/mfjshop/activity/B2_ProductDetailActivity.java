/*
 * Shows one line of text naming the "good_id" int extra through R.string.goods, "Goods 7" for id 7
 * in the tests; an intent without the extra shows id 0.
 */
package com.braneza.mfjshop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sn.jds.R;

// 商品详情
public class B2_ProductDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        setContentView(textView);
        textView.setText(getString(R.string.goods, getIntent().getIntExtra("good_id", 0)));
    }
}
