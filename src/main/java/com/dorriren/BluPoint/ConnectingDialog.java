package com.dorriren.BluPoint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.dorriren.BluPoint.BTService.BTService;

/**
 * Shown while a device connection is being made. It closes itself once BTService reports the
 * device connected or disconnected, or after the same 35 s that WorkerFragment waits; Cancel asks
 * BTService to give the connection up.
 */
public class ConnectingDialog extends Activity {

    private static final long TIMEOUT_MS = 35000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connecting);
        setFinishOnTouchOutside(false);
        findViewById(R.id.connecting_cancel).setOnClickListener(view -> {
            startService(new Intent(this, BTService.class).setAction(BTService.ACTION_CANCEL_CONNECT));
            finish();
        });
        IntentFilter filter = new IntentFilter(BTService.ACTION_CONNECTED);
        filter.addAction(BTService.ACTION_DISCONNECTED);
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        handler.postDelayed(this::finish, TIMEOUT_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
