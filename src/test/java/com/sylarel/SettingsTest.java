package com.sylarel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylarel.common.Views.SlideSwitch;
import com.sylarel.common.config.AppConfig;
import com.sylarel.setting.ui.BeautyTipsActivity;
import com.sylarel.setting.ui.BellSettingActivity;
import com.sylarel.setting.ui.QuestionActivity;
import com.sylarel.setting.ui.SettingMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu and what it opens. */
public class SettingsTest extends AppTestBase {

    /**
     * Class names of WeChat's share activities, compared with the component of the intents sent by
     * the share sheet.
     */
    static final String WECHAT_CHAT = "com.tencent.mm.ui.tools.ShareImgUI";
    static final String WECHAT_CIRCLE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /** WeChat's two share screens, as a device with WeChat has them. */
    static void installWeChat() {
        // addActivityIfNotPresent lets both tests call this without adding duplicates.
        for (String screen : new String[]{WECHAT_CHAT, WECHAT_CIRCLE}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addActivityIfNotPresent(new ComponentName("com.tencent.mm", screen));
        }
    }

    /** Opens the share sheet's entry and gives back what reached WeChat. */
    static Intent shareTo(android.app.Activity activity, int entry) {
        // A share sheet must already be the latest dialog; entry is a view id inside it.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the newest
        // start, or null if none happened.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The device's alarm sounds, served as the media provider serves them. */
    public static class AlarmSounds extends ContentProvider {
        /**
         * Row ids are index + 1, so 1 is "Bright morning" and 2 is "Soft bell".
         */
        static final String[] TITLES = {"Bright morning", "Soft bell"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has exactly the columns that were asked for, in the order given.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the internal volume has rows; any other first path segment gives an empty
            // cursor.
            for (int i = 0; i < TITLES.length && uri.getPathSegments().get(0).equals("internal"); i++) {
                long id = i + 1;
                // A numeric last segment selects one row: .../media/2 gives only "Soft bell". A
                // table URI gives both rows.
                if (uri.getLastPathSegment().matches("\\d+") && Long.parseLong(uri.getLastPathSegment()) != id) continue;
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // _id gets the row id, a quoted column comes back as its text without the
                    // quotes, a column starting with "title" gets the title, and anything else is
                    // null.
                    row[c] = column.equals("_id") ? id : column.startsWith("\"")
                            ? column.replace("\"", "") : column.startsWith("title") ? TITLES[i] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Read-only: inserts, deletes and updates change nothing, and every URI has the type
         * audio/ogg.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "audio/ogg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static SettingMainActivity settings() {
        return Robolectric.buildActivity(SettingMainActivity.class).setup().get();
    }

    @Test
    public void menuRowsOpenTheirScreensAndCloseFinishes() {
        SettingMainActivity settings = settings();
        // These arrays pair up: tapping rows[i] must start screens[i], so the maintain row opens
        // the tips list.
        int[] rows = {R.id.setting_maintain_layout, R.id.setting_question_layout, R.id.setting_bell_layout};
        Class<?>[] screens = {BeautyTipsActivity.class, QuestionActivity.class, BellSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // Popping the started intent after each tap means each check sees only that tap's
            // start.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        settings.findViewById(R.id.setting_close_button).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void questionsShowTheBundledPage() throws Exception {
        QuestionActivity questions = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        WebView web = (WebView) questions.findViewById(R.id.question_web);
        assertEquals("file:///android_asset/BPQuestion.html", shadowOf(web).getLastLoadedUrl());
        InputStream page = questions.getAssets().open("BPQuestion.html");
        // read() gives -1 on an empty stream, so a positive first byte shows the asset exists and
        // has content.
        assertTrue(page.read() > 0);
        page.close();
    }

    @Test
    public void shareSheetSendsTheAppToWeChatChatAndCircle() {
        SettingMainActivity settings = settings();
        settings.findViewById(R.id.setting_share_layout).performClick();
        // Before WeChat is installed, the entry shows a toast instead of starting an activity, and
        // the returned null is ignored.
        shareTo(settings, R.id.share_weixin);
        assertEquals(settings.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());

        installWeChat();
        // Both share targets expect share_content, a space, then share_target_url.
        String text = settings.getString(R.string.share_content) + " " + settings.getString(R.string.share_target_url);
        settings.findViewById(R.id.setting_share_layout).performClick();
        Intent chat = shareTo(settings, R.id.share_weixin);
        assertEquals(WECHAT_CHAT, chat.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, chat.getAction());
        assertEquals(settings.getString(R.string.app_name), chat.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, chat.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is the launcher icon as an android.resource URI, the form that the UMImage
        // stub builds from a resource id.
        assertEquals(Uri.parse("android.resource://com.sylarel/" + R.drawable.ic_launcher), chat.getParcelableExtra(Intent.EXTRA_STREAM));

        settings.findViewById(R.id.setting_share_layout).performClick();
        Intent circle = shareTo(settings, R.id.share_comment);
        assertEquals(WECHAT_CIRCLE, circle.getComponent().getClassName());
        // Circle shares use share_content as the subject, while chat shares use app_name.
        assertEquals(settings.getString(R.string.share_content), circle.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, circle.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void weChatPictureIsSavedToTheGallery() {
        SettingMainActivity settings = settings();
        settings.findViewById(R.id.setting_focus_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_save_weixin).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(settings.getString(R.string.save_in_galley), ShadowToast.getTextOfLatestToast());
        // Saving writes exactly one row through the content resolver.
        assertEquals(1, shadowOf(settings.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void bellSettingsPreviewStoreOnOkOnlyAndVibrationSwitch() {
        // Registers AlarmSounds under the authority "media", so the bell list reads its two
        // sounds.
        Robolectric.setupContentProvider(AlarmSounds.class, "media");
        // ShadowMediaPlayer needs media info for each data source it plays; registering the
        // default alarm and both sounds (1000 ms long, no preparation delay) lets their previews
        // play.
        for (String sound : new String[]{Settings.System.DEFAULT_ALARM_ALERT_URI.toString(),
                "content://media/internal/audio/media/1", "content://media/internal/audio/media/2"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(sound)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        BellSettingActivity bell = Robolectric.buildActivity(BellSettingActivity.class).setup().get();
        TextView name = (TextView) bell.findViewById(R.id.bell_name_choice);
        assertTrue(name.getText().length() > 0);
        AppConfig config = AppConfig.getInstance(bell);

        bell.findViewById(R.id.bell_choice_item).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Two rows, one for each AlarmSounds title.
        assertEquals(2, list.getListView().getCount());
        shadowOf(list).clickOnItem(1);
        // Picking a row and then cancelling must store nothing.
        list.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Posted work is run before checking what was stored.
        shadowOf(getMainLooper()).idle();
        assertNull(config.getAlarmPath());

        bell.findViewById(R.id.bell_choice_item).performClick();
        list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(1);
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // OK stores the chosen sound's URI and shows its title.
        assertEquals("content://media/internal/audio/media/2", config.getAlarmPath());
        assertEquals("Soft bell", name.getText().toString());

        SlideSwitch vibration = (SlideSwitch) bell.findViewById(R.id.bell_setting_vibrator_switch);
        // Vibration starts on; one tap turns it off and stores false.
        assertTrue(vibration.getState());
        vibration.performClick();
        assertFalse(config.getAlarmVibrator());
    }
}
