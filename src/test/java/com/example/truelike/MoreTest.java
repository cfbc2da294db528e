/*
 * Robolectric tests for the more tab's rows and the screens they open. assertRowOpensPdf clicks a
 * row and checks that HelpActivity is started with its static helpType set: 1 for help, 2 for
 * privacy, 3 for the agreement. It then runs that activity and waits until the named PDF is copied
 * under the external Help folder and loaded as one page. The default locale gets _en file names
 * and zh-rCN the plain ones. Two subclasses of HelpActivity swap its assets or record the thread
 * that loads the PDF. Further tests check the privacy dialog's links, the about image chosen by
 * locale and screen, and back handling on the privacy web page.
 */
package com.example.truelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.truelike.activity.AboutActivity;
import com.example.truelike.activity.ActivityPrivacyWebview;
import com.example.truelike.activity.HelpActivity;
import com.example.truelike.activity.MainActivity;
import com.mykj.zfxf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Job 8, the more tab: about, help, privacy and agreement with their PDFs; and the privacy web page. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /** Opens what the row starts: HelpActivity with the type, its title and the named PDF copied and loaded. */
    static void assertRowOpensPdf(MainActivity main, int row, int type, int title, String pdf) {
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // helpType is static and set by the click, so it can be read before the started activity
        // runs.
        assertEquals(type, HelpActivity.helpType);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals(main.getString(title), help.getActionBar().getTitle());
        Object view = help.findViewById(R.id.pdfview);
        // pageCount is read from the PDF view by reflection; it reaches 1 once the one-page PDF
        // has loaded, which may come after setup returns.
        TestSupport.waitFor(pdf, () -> (int) ReflectionHelpers.getField(view, "pageCount") == 1);
        assertTrue(new File(help.getExternalFilesDir("Help"), pdf).isFile());
        // The home button finishes the help screen.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    static MainActivity moreTab() {
        MainActivity main = MainActivityTest.launch(true);
        main.findViewById(R.id.setting_layout).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void helpPrivacyAndAgreementOpenTheirPdf() {
        MainActivity main = moreTab();
        assertRowOpensPdf(main, R.id.help_table_row, 1, R.string.setting_config_help, "android-help_en.pdf");
        assertRowOpensPdf(main, R.id.privacy_table_row, 2, R.string.lu_privacy_dialog_privacy, "android-privacy_en.pdf");
        assertRowOpensPdf(main, R.id.useragrement_table_row, 3, R.string.lu_privacy_dialog_service, "android-agreement_en.pdf");
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseGetsThePlainPdfNames() {
        MainActivity main = moreTab();
        // Under the zh-rCN qualifier the same rows load PDFs without the _en suffix.
        assertRowOpensPdf(main, R.id.help_table_row, 1, R.string.setting_config_help, "android-help.pdf");
        assertRowOpensPdf(main, R.id.privacy_table_row, 2, R.string.lu_privacy_dialog_privacy, "android-privacy.pdf");
        assertRowOpensPdf(main, R.id.useragrement_table_row, 3, R.string.lu_privacy_dialog_service, "android-agreement.pdf");
    }

    /** HelpActivity as it would run with assets that lack its PDF. */
    public static class WithoutPdf extends HelpActivity {
        @Override
        public AssetManager getAssets() {
            // Returns the system's assets in place of the app's, so the PDF is not found.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void missingPdfShowsTheFailureToast() {
        // No intent comes from the main screen here, so the type is set directly; 1 selects the
        // help PDF.
        HelpActivity.helpType = 1;
        WithoutPdf help = Robolectric.buildActivity(WithoutPdf.class).setup().get();
        TestSupport.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(help.getString(R.string.tip_setting_fail), ShadowToast.getTextOfLatestToast());
        // A failed copy leaves no file behind under Help.
        assertFalse(new File(help.getExternalFilesDir("Help"), "android-help_en.pdf").exists());
    }

    /** HelpActivity noting the thread its PDF is loaded on. */
    public static class LoadThread extends HelpActivity {
        /**
         * volatile because it is written on whichever thread loadPDF runs on and polled from the
         * test thread.
         */
        static volatile Thread thread;

        @Override
        public void loadPDF() {
            thread = Thread.currentThread();
            super.loadPDF();
        }
    }

    @Test
    public void thePdfLoadsOnTheUiThreadCopiedOrAlreadyThere() {
        HelpActivity.helpType = 1;
        // Two runs: the first copies the PDF and the second finds it already in place. In both,
        // loadPDF must run on the main looper's thread.
        for (int i = 0; i < 2; i++) {
            // Cleared on each pass, so the wait only sees this run's call.
            LoadThread.thread = null;
            Robolectric.buildActivity(LoadThread.class).setup();
            TestSupport.waitFor("the load", () -> LoadThread.thread != null);
            assertEquals(Looper.getMainLooper().getThread(), LoadThread.thread);
        }
    }

    @Test
    public void privacyDialogLinksOpenAgreementAndPrivacy() {
        MainActivity main = MainActivityTest.launch(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.privacy_textview);
        // The dialog text carries two links. The first starts HelpActivity with the agreement type
        // 3, the second with the privacy type 2.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        int[] types = {3, 2};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(text);
            assertEquals(types[i], HelpActivity.helpType);
            assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aboutOpensFromTheTab() {
        MainActivity main = moreTab();
        main.findViewById(R.id.about_table_row).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // In the default locale the about background is the about_info_en drawable.
        assertEquals(R.drawable.about_info_en, shadowOf(about.findViewById(R.id.about_bg_layout).getBackground()).getCreatedFromResId());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    /**
     * Runs AboutActivity under the test's qualifiers and returns the drawable resource its
     * background was created from.
     */
    static int aboutImage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        return shadowOf(about.findViewById(R.id.about_bg_layout).getBackground()).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h780dp")
    public void aboutInChineseOnATallScreen() {
        // Chinese on a 360 by 780 dp screen picks about_info_hd.
        assertEquals(R.drawable.about_info_hd, aboutImage());
    }

    @Test
    @Config(qualifiers = "ja")
    public void aboutInJapanese() {
        assertEquals(R.drawable.about_info_ja, aboutImage());
    }

    @Test
    public void webViewGetsItsPageAndBackWalksItsHistory() {
        ActivityPrivacyWebview screen = Robolectric.buildActivity(ActivityPrivacyWebview.class).setup().get();
        WebView web = screen.findViewById(R.id.privacy_webview);
        ShadowWebView shadow = shadowOf(web);
        String page = "http://www.vendor.example/NewsDetail/1500746.html?view=1";
        // The screen loads its page into the WebView when it starts.
        assertEquals(page, shadow.getLastLoadedUrl());
        // The test fills the shadow's history itself, one entry per page, so the back presses have
        // entries to walk.
        shadow.pushEntryToHistory(page);
        String link = "http://www.vendor.example/other.html";
        // The screen's client takes over the link, returning true, and loads it in the same view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(link);
        // With two entries in the history, the first back goes back one page and keeps the screen
        // open; the second back closes it.
        screen.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
