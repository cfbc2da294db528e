/*
 * Shows the settings page, with rows that open the about screen and three variants of the help
 * screen, plus the app's version name. Each row launches its activity from a click listener set up
 * in onCreateView, and the version name is read from the package manager.
 */
package com.example.truelike.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.truelike.activity.AboutActivity;
import com.example.truelike.activity.HelpActivity;
import com.mykj.zfxf.R;

public class Tabbar_more_fragment extends Fragment {
    public View view;
    private Handler mainHandler;

    public Tabbar_more_fragment(Handler handler) {
        mainHandler = handler;
    }

    public Tabbar_more_fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every row listener below reads this view field to get a context for its intent.
        view = inflater.inflate(R.layout.slide_activity_setting_layout, container, false);
        TableRow about = (TableRow) view.findViewById(R.id.about_table_row);
        about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the about screen with an explicit intent that carries no extras.
                Intent intent = new Intent(view.getContext(), AboutActivity.class);
                startActivity(intent);
            }
        });

        TableRow help = (TableRow) view.findViewById(R.id.help_table_row);
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // helpType is static and must be set before startActivity. Help uses 1, while
                // privacy uses 2 and the user agreement 3, and those two rows share
                // HelpActivity and differ only by this value.
                HelpActivity.helpType = 1;
                Intent intent = new Intent(view.getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        TableRow privacy = (TableRow) view.findViewById(R.id.privacy_table_row);
        privacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HelpActivity.helpType = 2;
                Intent intent = new Intent(view.getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        TableRow useragrement = (TableRow) view.findViewById(R.id.useragrement_table_row);
        useragrement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HelpActivity.helpType = 3;
                Intent intent = new Intent(view.getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        // Stays empty if the package lookup fails, so the version label is left blank and the page
        // still loads.
        String version = "";
        try {
            // Flag 0 requests no extra package details, and only versionName is read.
            version = view.getContext().getPackageManager().
                    getPackageInfo(view.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView appVersion = (TextView) view.findViewById(R.id.appVersion);
        appVersion.setText(version);

        return view;
    }
}
