/*
 * Shows one line of text naming the category_id found in the JSON string passed as the "filter"
 * extra, the screen a type 2 push message opens.
 */
package com.braneza.mfjshop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sn.jds.R;

import org.json.JSONException;
import org.json.JSONObject;

// 商品列表：filter 里的分类
public class B1_ProductListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        setContentView(textView);
        try {
            JSONObject filter = new JSONObject(getIntent().getStringExtra("filter"));
            // getInt throws JSONException when category_id is absent or not numeric; the catch
            // below only logs it and leaves the text empty.
            textView.setText(getString(R.string.category, filter.getInt("category_id")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
