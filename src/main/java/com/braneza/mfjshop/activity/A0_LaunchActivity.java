/*
 * Starts PushService with the app's display name in the "app_name" extra, then finishes at once,
 * so launching the app shows no screen of its own.
 */
package com.braneza.mfjshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braneza.mfjshop.service.PushService;
import com.sn.jds.R;

// 启动：开启推送服务
public class A0_LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, PushService.class);
        intent.putExtra("app_name", getString(R.string.app_name));
        startService(intent);
        finish();
    }
}
