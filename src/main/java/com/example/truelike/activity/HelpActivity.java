/*
 * Shows one of three bundled PDF documents (help, privacy or service terms), chosen by the static
 * helpType and by whether the locale language starts with "zh". onCreate sets the title and the
 * file name, then copyAssetsFile copies that asset into the app's external "Help" folder on a
 * background thread, skipping the copy if the file is already there. After either path loadPDF
 * runs on the UI thread and opens the copy in the PDF view. A failure at either step shows a
 * toast. helpType is static, so a caller sets it before starting this screen.
 */
package com.example.truelike.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.mykj.zfxf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 使用帮助页面
 */
public class HelpActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnDrawListener
{
    private static final String TAG = "HelpActivity";
    private Context context;

    private PDFView mPdfView;
    private String mFilename = "android-help.pdf";
    String APP_HELP_PATH = null;
    
    /**
     * 1 is help, 2 privacy, 3 service terms. Any other value leaves the title unset and, in both
     * language branches, keeps the initial name "android-help.pdf".
     */
    public static int helpType = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = HelpActivity.this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Initialize the action bar
        ActionBar actionBar = getActionBar();
        Resources resource = getResources();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(resource.getDrawable(R.drawable.actionBarColor));
        // The path ends in "/" and later joins add another one; java.io.File reduces the doubled
        // separator.
        APP_HELP_PATH = getExternalFilesDir("Help").getAbsolutePath() + "/";
         if (helpType == 1) {
        actionBar.setTitle(context.getResources().getString(R.string.setting_config_help));
         }else  if (helpType == 2) {
             actionBar.setTitle(context.getResources().getString(R.string.lu_privacy_dialog_privacy));
         } else  if (helpType == 3) {
             actionBar.setTitle(context.getResources().getString(R.string.lu_privacy_dialog_service));
         }
        setContentView(R.layout.activity_help);

        mPdfView = (PDFView) findViewById(R.id.pdfview);
        
        String language = getResources().getConfiguration().locale.getLanguage();
        Log.d("language", "language = " + language);
        // Only languages starting with "zh" get the unsuffixed files; every other language gets
        // the "_en" files.
        if (language.startsWith("zh")) {
            if (helpType == 1) {
        mFilename = "android-help.pdf";
            } else  if (helpType == 2) {
                mFilename = "android-privacy.pdf";
            }else  if (helpType == 3) {
                mFilename = "android-agreement.pdf";
            }
        }else {
            if (helpType == 1) {
                mFilename = "android-help_en.pdf";
                    } else  if (helpType == 2) {
                        mFilename = "android-privacy_en.pdf";
                    }else  if (helpType == 3) {
                        mFilename = "android-agreement_en.pdf";
                    }
            
            
            
        }
        copyAssetsFile(context, mFilename, APP_HELP_PATH+"/"+mFilename);

    }

    public void loadPDF() {
        try {
                File file = new File(APP_HELP_PATH + "/" + mFilename);
                // Any exception while opening the file is caught below and reported with a toast.
                mPdfView
                .fromFile(file)
                .defaultPage(1)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)
                .load();
        } catch (Exception e) {
            e.printStackTrace();
            com.example.truelike.view.xToast.makeText(context, getString(R.string.tip_setting_fail)).show();
        }    
        }
    
    
    /**
     * Returns -1 without starting anything when an argument is missing; 0 only means the copy has
     * been started, not that it succeeded.
     */
    public int copyAssetsFile(final Context context, final String assetsFileName, final String newPath) {
        if (context == null || TextUtils.isEmpty(assetsFileName) || TextUtils.isEmpty(newPath)) {
            return -1;
        }

        new Thread(new Runnable() {
            public void run() {
                File file = new File(newPath);
                // The PDF view is set up and loaded on the UI thread.
                Runnable load = new Runnable() {
                    public void run() {
                        loadPDF();
                    }
                };

                // An existing file is reused as it is, so a changed asset is not copied again
                // while the old copy remains.
                if (file.exists()) {
                    Log.w(TAG, "已经存在,可以直接加载: " + "assets/" + assetsFileName + " -> " + "[" + file.isFile() + "]" + newPath);
                    runOnUiThread(load);
                    return;
                }

                try {
                    // The folder is made before the output stream opens, since FileOutputStream
                    // needs the parent folder to exist.
                    new File(APP_HELP_PATH).mkdirs();
                    long currTimeMS = System.currentTimeMillis();

                    // The streams are closed by try-with-resources; the copy moves 1024 bytes at a
                    // time until read returns -1.
                    try (InputStream is = context.getAssets().open(assetsFileName);
                            FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                    }

                    Log.i(TAG, String.format("拷贝成功: %dms   assets/%s -> %s", System.currentTimeMillis() - currTimeMS, assetsFileName, newPath));
                    runOnUiThread(load);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partial copy would otherwise be taken for the whole file at the next start.
                    file.delete();
                    Log.e(TAG, String.format("拷贝失败(估计文件名错误): %s", newPath));
        			// The toast is posted to the UI thread because this code runs on the copy
        			// thread.
        			runOnUiThread(new Runnable() {
        				public void run() {
        			com.example.truelike.view.xToast.makeText(context, getString(R.string.tip_setting_fail)).show();
        				}
        			});
                }
            }
        }).start();

        return 0;
    }
    

    /**
     * These listeners are registered in loadPDF and take no action on load, page change or
     * drawing.
     */
    @Override
    public void loadComplete(int nbPages)
    {
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage)
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are inflated, so the action bar shows only the Up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
        case android.R.id.home:
            finish();
            break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
