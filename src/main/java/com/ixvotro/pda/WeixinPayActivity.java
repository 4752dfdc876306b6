/*
 * Shows a QR code for the payment confirmation page keyed by the "uuid" extra, along with the
 * restaurant name, table and total, then polls the VIP server until the payment is confirmed.
 * CheckWeixinTask sleeps 3 s before each call to checkWeixinPay, for up to maxTimes tries (40 by
 * default, so roughly two minutes). On the first non-null response it returns the discount to the
 * caller through setResult(1, ...) and finishes. The cancel button and onDestroy stop the poll,
 * and the pay-ok button restarts a finished poll or resets the try count of a running one.
 */
package com.ixvotro.pda;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotro.pda.net.ClientSocket;
import com.ixvotro.pda.net.QueryPayResponse;
import com.ixvotro.pda.net.WeixinPayApi;
import com.ixvotro.pda.util.QRCode;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WeixinPayActivity extends Activity {

    private String uuid;
    private CheckWeixinTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_pay);
        uuid = getIntent().getStringExtra("uuid");
        // The QR text is VIP_URL followed by the mobile_confirm_check path with the uuid as a
        // query parameter.
        Bitmap bitmap = QRCode.createQRCode(TouchPosApp.VIP_URL + "/wx/mobile_confirm_check/?uuid="+uuid, 500);
        ImageView qrcode = (ImageView) findViewById(R.id.imageView);
        qrcode.setImageBitmap(bitmap);
        TextView tv = (TextView) findViewById(R.id.text_res_name);
        tv.setText(TouchPosApp.RESTAURANT_NAME);
        TextView iv = (TextView)findViewById(R.id.text_table);
        iv.setText(getString(R.string.table) + ": " + TouchPosApp.current_table.name);
        TextView ev = (TextView)findViewById(R.id.text_total);
        ev.setText(TouchPosApp.CURRENCY + String.format("%.2f", TouchPosApp.total_price));
        TextView cv = (TextView)findViewById(R.id.cancel);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.cancel(true);
                // cancel(true) interrupts the sleep, but the loop catches InterruptedException and
                // would go on; zeroing maxTimes makes the next loop check end it.
                task.maxTimes = 0;
                WeixinPayActivity.this.finish();
            }
        });

        cv = (TextView)findViewById(R.id.payok);
        cv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An AsyncTask can run only once, so a finished poll is replaced by a new task. A
                // running one instead has triedTimes reset to 0, which gives it a fresh set of
                // maxTimes tries.
                if(task.getStatus() == AsyncTask.Status.FINISHED) {
                    task = new CheckWeixinTask();
                    task.execute();
                }
                else {
                    task.triedTimes = 0;
                }
            }
        });

        task = new CheckWeixinTask();
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by the back button stops the poll as the cancel button does.
        task.cancel(true);
        task.maxTimes = 0;
    }

    /**
     * Returns the response body only when the call yields a body with status above 0. It returns
     * null when there is no body, when status is 0 or below, on an IOException, or when
     * getVipConfig returns non-zero. It makes blocking network calls, so it is called from the
     * polling task.
     */
    public QueryPayResponse checkWeixinPay() {
        // Loads the VIP config only while VIP_URL is unset. A failure counts as "not yet", so the
        // next try loads it again.
        if(TouchPosApp.VIP_URL == null || TouchPosApp.VIP_URL.isEmpty()) {
            SharedPreferences settings =
                    PreferenceManager.getDefaultSharedPreferences(WeixinPayActivity.this);
            String url = settings.getString("URL", "");
            ClientSocket client = new ClientSocket(url);
            try {
                if (client.getVipConfig() != 0)
                    return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A Retrofit client with Gson conversion is rebuilt on every try, so a VIP_URL loaded by
        // the step above is used right away.
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(TouchPosApp.VIP_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();
        WeixinPayApi apiService = retrofit.create(WeixinPayApi.class);
        Call<QueryPayResponse> call = apiService.queryCheck(uuid);
        try {
            // execute() is the synchronous Retrofit call and blocks the polling thread until the
            // server answers.
            Response<QueryPayResponse> rsp = call.execute();
            if(rsp.body() != null && rsp.body().status > 0) {
                return rsp.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private class CheckWeixinTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Both counters are read by the loop on the background thread and written by the click
         * handlers and onDestroy on the UI thread.
         */
        int maxTimes = 40;
        int triedTimes = 0;
        @Override
        protected Integer doInBackground(Void... params) {
            for(triedTimes = 0; triedTimes < maxTimes; triedTimes++) {
                try {
                    // The sleep comes first, so the first query runs 3 s after start and tries are
                    // spaced 3 s plus request time.
                    Thread.sleep(3000);
                    QueryPayResponse rsp = checkWeixinPay();
                    if (rsp != null) {
                        // Succeeded
                        Log.d("pos", rsp.toString());
                        Bundle bundle = new Bundle();
                        bundle.putDouble("discount", rsp.discount);
                        Intent intent=new Intent();
                        intent.putExtras(bundle);
                        // Result code 1 with a "discount" extra tells the caller the payment
                        // succeeded; after a timeout no result is set.
                        setResult(1, intent);
                        WeixinPayActivity.this.finish();
                        return null;
                    }
                } catch (InterruptedException e) {
                }
            }

            // Time out
            return null;
        }
    }
}
