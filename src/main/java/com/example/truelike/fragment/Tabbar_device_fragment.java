/*
 * Hosts the add-device entry. A tap first checks the fine location permission, then shows a
 * loading dialog and probes the connected Wi-Fi on a worker thread for an mstar or nvt device. The
 * probe tries the type remembered from the last successful connection first and falls back to the
 * other type. It records the result in the shared Utils.g_deviceType and the SSID in
 * g_ConnectSSID. ProbeHandler receives the outcome on the main thread, closes the dialog, and
 * opens the player if a device answered or the connection guide if none did.
 */
package com.example.truelike.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.truelike.activity.PlayerActivity;
import com.example.truelike.activity.SplashScreen;
import com.example.truelike.activity.guide.ConnectManageActivity;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.example.truelike.util.WiFiUtil;
import com.example.truelike.view.LoadingDialog;
import com.mykj.zfxf.R;

import org.json.JSONException;

import x1.Studio.Xml.ParseXml;

public class Tabbar_device_fragment extends Fragment {
    public Context context;
    public View view;
    public ProgressDialog connect_Dialog;
    /**
     * Created in onCreateView on the main thread, so the worker thread's messages are handled on
     * the main thread.
     */
    public ProbeHandler handler;
    public LoadingDialog loadingDialog;
    RelativeLayout adddeviceMode;
    private Handler mainActivityHandler;

    final int REQUEST_CODE = 1;
    final int RESULT_CODE = 10439581;

    public Tabbar_device_fragment() {
    }


    /**
     * SSID of the detected device, set by the probe. It is null when nothing was detected and
     * after onResume.
     */
    public static String g_ConnectSSID = null;

    public Tabbar_device_fragment(Handler handler) {
        this.mainActivityHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.device_listview, container, false);

        context = view.getContext();
        handler = new ProbeHandler();

        adddeviceMode = (RelativeLayout) view.findViewById(R.id.adddeviceMode);
        adddeviceMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without location permission, the probe is skipped and the user is offered a
                // request for all permissions instead.
                if (Utils.lacksPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Utils.showDialog(context, getString(R.string.need_all_permission), new Utils.LuDialogCallback() {
                        @Override
                        public void onConfirmClicked() {
                            SplashScreen.requesyAllPermissions(getActivity());
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });
                    return;
                }
                // loadingDialog is assigned later in onCreateView, but clicks only arrive after
                // onCreateView returns, so it is set by then.
                loadingDialog.showDialog();
                ValidataWiFi();
            }
        });

        loadingDialog = new LoadingDialog(getActivity(), R.layout.dialog_loading);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting both values here means that returning from the player or the guide leaves no
        // device detected until the next tap probes again.
        Utils.g_deviceType = Utils.LuDeviceCenterType_none;
        g_ConnectSSID = null;
    }

    private void ValidataWiFi() {
        // The network calls run off the main thread. The result is reported through handler: 1
        // when a device was detected, 2 when none was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.rebindNetwork(context);
                String wifiSSID = WiFiUtil.getConnectedSSID(context);
                // Tries the type that last succeeded first, so reconnecting to the same kind of
                // device usually needs one request. The other type is tried only while
                // g_deviceType is still none.
                if (Utils.getIntFromPrefrence(context, "lastDeviceType") == Utils.LuDeviceCenterType_mstar) {
                    String versionStr = null;
                    try {
                        // A null version counts as no answer, and a JSONException is logged and
                        // treated the same way.
                        versionStr = HttpUtils.mstarGetDeviceVersion();
                        if (versionStr != null)
                            Utils.g_deviceType = Utils.LuDeviceCenterType_mstar;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (Utils.g_deviceType == Utils.LuDeviceCenterType_none) {
                        String getVersion = HttpUtils.submitGetData(HttpUtils.GetVersion);
                        ParseXml xmler = new ParseXml();
                        // An empty parse result means the reply was not recognised. Anything else
                        // marks the device as nvt.
                        if (!"".equals(xmler.readStringXmlOutString(getVersion))) {
                            Utils.g_deviceType = Utils.LuDeviceCenterType_nvt;
                        }
                    }
                } else {
                    String getVersion = HttpUtils.submitGetData(HttpUtils.GetVersion);
                    ParseXml xmler = new ParseXml();
                    if (!"".equals(xmler.readStringXmlOutString(getVersion))) {
                        Utils.g_deviceType = Utils.LuDeviceCenterType_nvt;
                    }

                    if (Utils.g_deviceType == Utils.LuDeviceCenterType_none) {
                        String versionStr = null;
                        try {
                            versionStr = HttpUtils.mstarGetDeviceVersion();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (versionStr != null) {
                            Utils.g_deviceType = Utils.LuDeviceCenterType_mstar;
                        }
                    }
                }

                // The SSID is kept, and the type is saved as the next first guess, only when the
                // probe succeeds.
                if (Utils.g_deviceType == Utils.LuDeviceCenterType_none) {
                    g_ConnectSSID = null;
                    handler.sendEmptyMessage(2);
                } else {
                    g_ConnectSSID = wifiSSID;
                    Utils.setIntToPrefrence(context, "lastDeviceType", Utils.g_deviceType); // 保存最后一次连接的设备类型
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }


    class ProbeHandler extends android.os.Handler {

        public ProbeHandler() {
            super();
        }

        public ProbeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A probe that ends after the fragment left its activity has no screen to open from.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    loadingDialog.closeDialog();
                    startActivity(new Intent(context, PlayerActivity.class));
                    break;
                case 2:
                    loadingDialog.closeDialog();
                    startActivity(new Intent(context, ConnectManageActivity.class));
                    break;

//                    弹出找不到SSID对话框
                case 12:
                    // Shows a notice with a single confirm button that only closes it. After show,
                    // execution falls into default, which just breaks.
                    loadingDialog.closeDialog();
                    final View notice_ssid_is_null_dialog = LayoutInflater.from(context).inflate(R.layout.notice_dialog, null);  //加载自定义的对话框布局文件
                    ((TextView) notice_ssid_is_null_dialog.findViewById(R.id.dialog_title1)).setText(context.getResources().getString(R.string.connect_failed_ssid_is_null));

                    new AlertDialog.Builder(context)
                            .setTitle(null)
                            .setView(notice_ssid_is_null_dialog)
                            .setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                default:
                    break;
            }
        }
    }
}
