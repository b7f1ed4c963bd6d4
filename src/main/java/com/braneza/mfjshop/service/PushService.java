/*
 * Runs a started background service that polls a push server every three minutes and turns each
 * new message into a status-bar notification. onStartCommand loads the last handled timestamp from
 * the "mySP2" preferences, builds a main-thread Handler and starts a WorkerThread. The thread
 * sleeps, calls getMsg with that timestamp and posts any non-empty body to the Handler as HAS_MSG.
 * The Handler parses the JSON, picks a product, category or web activity by its type field, saves
 * ts as the new last_ts in both the field and preferences, and shows the notification. onDestroy
 * stops the thread.
 */
package com.braneza.mfjshop.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.braneza.mfjshop.activity.B1_ProductListActivity;
import com.braneza.mfjshop.activity.B2_ProductDetailActivity;
import com.braneza.mfjshop.activity.PushMsgWebActivity;
import com.sn.jds.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class PushService extends Service {

    /**
     * Connect and read timeout in milliseconds for getMsg, so a stalled poll holds the worker for
     * at most about 10 s per phase.
     */
    static final int TIMEOUT = 10000;

    // 消息类型：商品
    static final int TYPE_GOODS = 1;

    // 消息类型：优惠活动
    static final int TYPE_DISCOUNT = 2;

    // 消息类型：url
    static final int TYPE_URL = 3;

    String app_name;
    Notification notification;
    NotificationManager notificationManager;
    WorkerThread workerThread;
    Handler handler;
    PendingIntent pendingIntent;
    Intent updateIntent;
    SharedPreferences sharedPreferences;
    int notification_id = 0;    // 同一个id即同一个通知栏，一般特殊的才使用新的
    /**
     * Timestamp of the last message that produced a notification, sent as the ts query value on
     * every poll; read on the worker thread in getMsg and written on the main thread in the
     * handler.
     */
    long last_ts = 0;

    static final int HAS_MSG = 1;

    static final String server_url = "http://push.example/app/pushmsg.php?ts=";

    Message message = new Message();

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        app_name = i.getStringExtra("app_name");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Created with no Looper argument, so it binds to the thread running onStartCommand, the
        // main thread, and handleMessage runs there rather than on the worker.
        handler = new Handler() {

            @SuppressLint("NewApi")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HAS_MSG:
                        // 更新通知栏
                        try {
                            // A missing key or malformed JSON throws here and lands in the catch
                            // below, so no notification is shown and last_ts is not advanced.
                            JSONObject jo = new JSONObject(msg.getData().getString("data"));
                            String title = jo.getString("title");
                            String text = jo.getString("text");
                            int type = jo.getInt("type");
                            long ts = jo.getLong("ts");

                            Intent notificationIntent = null;

                            // Chooses the activity to open; an unknown type leaves the intent
                            // null, which skips both the notification and the last_ts update.
                            switch (type) {
                                case TYPE_URL:
                                    String url = jo.getString("url");
                                    notificationIntent = new Intent(PushService.this, PushMsgWebActivity.class);
                                    notificationIntent.putExtra("url", url);
                                    break;
                                case TYPE_DISCOUNT:
                                    notificationIntent = new Intent(PushService.this, B1_ProductListActivity.class);
                                    // Wraps the category in a filter JSON string, e.g. catid 7
                                    // becomes {"category_id":7} in the "filter" extra.
                                    JSONObject json = new JSONObject();
                                    json.put("category_id", jo.getInt("catid"));
                                    notificationIntent.putExtra("filter", json.toString());
                                    break;
                                case TYPE_GOODS:
                                    notificationIntent = new Intent(PushService.this, B2_ProductDetailActivity.class);
                                    notificationIntent.putExtra("good_id", jo.getInt("goodid"));
                                    break;
                            }
                            // last_ts moves forward only for a message that is actually shown, so
                            // the next poll asks with this ts.
                            if (notificationIntent != null) {
                                last_ts = ts;
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putLong("last_ts", last_ts);
                                // commit writes synchronously, so the stored value is already on
                                // disk when the next start reads it back.
                                editor.commit();

                                // Request code 0 with FLAG_UPDATE_CURRENT reuses the pending
                                // intent for the same target activity and replaces its extras, so
                                // an older notification of the same type opens this message's
                                // target.
                                pendingIntent = PendingIntent.getActivity(PushService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                Notification.Builder builder=new Notification.Builder(PushService.this)
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.ic_launcher)
                                        .setTicker(app_name)
                                        .setWhen(System.currentTimeMillis())
                                        .setContentTitle(title)//设置标题
                                        .setContentText(text)//消息内容
                                        .setAutoCancel(true);
                                notification = builder.build();
                                // notification_id is never changed from 0 in this class, so each
                                // notify replaces the notification already shown.
                                notificationManager.notify(notification_id, notification);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        sharedPreferences = getSharedPreferences("mySP2", MODE_PRIVATE);
        last_ts = sharedPreferences.getLong("last_ts", 0);

        workerThread = new WorkerThread();
        workerThread.start();

        // If the process is killed, the system restarts the service and redelivers this intent, so
        // app_name and last_ts are loaded again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Polls once: GETs server_url with last_ts appended, e.g. last_ts 0 ends the query with ts=0,
     * and returns the body's lines joined without separators. Returns null when the request fails
     * or the status is not one of the listed 2xx codes.
     */
    public String getMsg() {

        String result = null;
        InputStream inputStream = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT);
        try {
            HttpGet request = new HttpGet(server_url + last_ts);
            HttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only these success codes read the body; any other status leaves inputStream null, so
            // the method returns null.
            switch (statusCode) {
                case HttpStatus.SC_OK:
                case HttpStatus.SC_CREATED:
                case HttpStatus.SC_ACCEPTED:
                case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
                case HttpStatus.SC_NO_CONTENT:
                case HttpStatus.SC_RESET_CONTENT:
                case HttpStatus.SC_PARTIAL_CONTENT:
                case HttpStatus.SC_MULTI_STATUS:
                    inputStream = response.getEntity().getContent();
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String tmp = reader.readLine();
                    if (tmp == null) {
                        break;
                    }
                    sb.append(tmp);
                }
                reader.close();
                result = sb.toString();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
            }
            // A new client is made on each poll, and shutting down its connection manager releases
            // it.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Stops polling when the service is destroyed; without this the worker would keep looping
        // after the service is gone.
        if (workerThread != null) {
            workerThread.stopRun();
            workerThread = null;
        }
        super.onDestroy();
    }

    /**
     * Background loop that waits, polls and forwards results; isRunning is volatile so the write
     * from stopRun on the main thread is seen here.
     */
    class WorkerThread extends Thread {
        volatile boolean isRunning = true;

        public void run() {
            while (isRunning) {
                try {
                    // Sleeps 180 000 ms before each poll, so the first request goes out three
                    // minutes after start. An interrupt from stopRun throws here, is caught below,
                    // and the loop then exits because isRunning is already false.
                    Thread.sleep(180000);
                    String data = getMsg();
                    // Failed polls (null) and empty bodies are dropped; only content reaches the
                    // handler.
                    if(data != null && data.length() > 0 ){
                        // 有消息了，更新
                        message = handler.obtainMessage();
                        message.what = HAS_MSG;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", data);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void writeFile(String str) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File storeDir = new File(Environment.getExternalStorageDirectory() + "/ecmobile");
                File storeFile = new File(storeDir + "/test.txt");
                if (!storeDir.exists()) {
                    storeDir.mkdirs();
                }
                if (!storeFile.exists()) {
                    try {
                        storeFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                OutputStream output = null;
                try {
                    output = new FileOutputStream(storeFile);
                    output.write(str.getBytes());
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The flag is cleared before the interrupt so that, once the sleep is broken, the loop's
         * next check sees false and stops instead of sleeping again.
         */
        public void stopRun() {
            isRunning = false;
            interrupt();
        }
    }

    /**
     * Returning null makes the service start-only; clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
