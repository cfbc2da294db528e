package com.example.truelike.service;

import android.util.Log;

import com.example.truelike.util.HttpUtils;

/**
 * Sends one camera command URL off the UI thread, e.g. new Thread(new ServiceOperationThread(HttpUtils.RecordStart)).start().
 */
public class ServiceOperationThread implements Runnable {

    private static final String TAG = "ServiceOperationThread";
    private String url;

    public ServiceOperationThread(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        String result = HttpUtils.submitGetData(url);
        Log.i(TAG, url + " -> " + result);
    }
}
