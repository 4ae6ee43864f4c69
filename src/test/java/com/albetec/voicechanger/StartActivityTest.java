package com.albetec.voicechanger;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.albetec.voicechanger.activity.BackActivity;
import com.albetec.voicechanger.activity.RecordingActivity;
import com.albetec.voicechanger.activity.RecordsActivity;
import com.albetec.voicechanger.activity.StartActivity;
import com.albetec.voicechanger.activity.WebActivity;
import com.albetec.voicechanger.gcm_notification.PreferencesUtils;
import com.albetec.voicechanger.utils.Glob;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.sun.net.httpserver.HttpServer;

import appserver.AppListServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private static HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesUtils pref = PreferencesUtils.getInstance(app);

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppListServer.start(0, Paths.get("stubs/applist.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void pointAtServer() {
        Glob.base_url = "http://localhost:" + server.getAddress().getPort() + "/";
        AppListServer.tokens.clear();
    }

    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    private void offline() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private StartActivity launch() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(
                StartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds, for the app's own background threads. */
    static void waitFor(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 200 && !check.call(); i++) {
            settle(25);
        }
        assertTrue("timed out", check.call());
    }

    static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean gridShows(StartActivity activity, String name) {
        GridView grid = activity.findViewById(R.id.grid_More_Apps);
        return grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && name.equals(StartActivity.listName.get(0));
    }

    /** The next activity started, past the permission requests. */
    private Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    private void cache(String firstName, long ageMillis) {
        pref.setPrefString("splash1_json", "{\"data\":[{\"application_name\":\"" + firstName
                + "\",\"application_link\":\"market://details?id=cached\",\"icon\":\"c.png\"}]}");
        pref.setPrefString("time_of_get_app_splash", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - ageMillis)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launchOpensStartScreenAsksPermissionsOnceAndDrawsIt() throws Exception {
        StartActivity activity = launch();
        waitFor(() -> gridShows(activity, "Voice Recorder"));
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launchAsksOnlyForMissingPermissions() {
        shadowOf(app).grantPermissions(CAMERA);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(launch()).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void pushTokenIsSentOnceOnTheFirstOnlineLaunch() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        offline();
        launch();
        assertEquals("0", prefs.getString("gm", ""));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        launch();
        assertEquals("1", prefs.getString("gm", ""));
        waitFor(() -> AppListServer.tokens.size() == 1);
        assertTrue(AppListServer.tokens.get(0).startsWith("app_name=Voice+Changer&token="));

        launch();
        settle(300);
        assertEquals(1, AppListServer.tokens.size());
    }

    @Test
    public void appListIsFetchedCachedShownAndOpened() throws Exception {
        StartActivity activity = launch();
        waitFor(() -> gridShows(activity, "Voice Recorder"));
        assertEquals(3, ((GridView) activity.findViewById(R.id.grid_More_Apps)).getAdapter().getCount());
        assertTrue(pref.getPrefString("splash1_json").contains("Photo Frames"));
        assertFalse(pref.getPrefString("time_of_get_app_splash").isEmpty());
        assertEquals("https://example.com/voicechanger/privacy.html", Glob.privacy_link);
        assertEquals("market://search?q=pub:Albetec", Glob.acc_link);

        GridView grid = activity.findViewById(R.id.grid_More_Apps);
        grid.performItemClick(grid, 1, 1);
        assertEquals(Uri.parse("market://details?id=com.example.frames"), nextStarted().getData());

        shadowOf(app).checkActivities(true);
        grid.performItemClick(grid, 1, 1);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheIsReusedUnderSixHoursAndFetchedAgainAfter() throws Exception {
        cache("Fresh", TimeUnit.MINUTES.toMillis(359));
        StartActivity fresh = launch();
        settle(300);
        assertTrue(gridShows(fresh, "Fresh"));

        cache("Stale", TimeUnit.HOURS.toMillis(6));
        StartActivity stale = launch();
        waitFor(() -> gridShows(stale, "Voice Recorder"));

        cache("Unreadable", 0);
        pref.setPrefString("time_of_get_app_splash", "not a time");
        StartActivity unreadable = launch();
        settle(300);
        assertTrue(gridShows(unreadable, "Unreadable"));
    }

    @Test
    public void adsOnlineShowNativeAdAndOfflineTheBanner() {
        StartActivity online = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, online.findViewById(R.id.banner_layout).getVisibility());
        assertEquals("Test ad", ((TextView) online.findViewById(R.id.native_ad_title)).getText().toString());

        offline();
        StartActivity offline = launch();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.native_ad_container).getVisibility());
    }

    @Test
    public void moreButtonAndMenuOpenAccountLinkOnlineOnly() {
        Glob.acc_link = "market://search?q=pub:test";
        StartActivity activity = launch();
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals(Uri.parse(Glob.acc_link), nextStarted().getData());
        shadowOf(activity).clickMenuItem(R.id.more);
        assertEquals(Uri.parse(Glob.acc_link), nextStarted().getData());

        offline();
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void rateOpensStorePageOrToasts() {
        StartActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals(Uri.parse("market://details?id=com.albetec.voicechanger"), nextStarted().getData());
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareNeedsReadPermissionThenOffersBannerImage() {
        StartActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.share);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(nextStarted());

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.albetec.voicechanger", send.getStringExtra(Intent.EXTRA_TEXT));
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("image.png", image.getName());
        assertTrue(image.length() > 0);
    }

    @Test
    public void privacyPolicyShowsLinkOnlineOnly() {
        Glob.privacy_link = "https://example.com/privacy";
        StartActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        Intent intent = nextStarted();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Glob.privacy_link, shadowOf(webView).getLastLoadedUrl());

        offline();
        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recorderButtonNeedsReadPermissionAndRatingFollowsItsReturn() {
        StartActivity activity = launch();
        activity.findViewById(R.id.btn_gallery).performClick();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(nextStarted());

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_gallery).performClick();
        Intent intent = nextStarted();
        assertEquals(RecordingActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recordsButtonOpensRecordsScreen() {
        launch().findViewById(R.id.recordingSaveId).performClick();
        assertEquals(RecordsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backOpensExitScreenWithAppsShownOnline() throws Exception {
        StartActivity activity = launch();
        waitFor(() -> gridShows(activity, "Voice Recorder"));
        activity.onBackPressed();
        assertEquals(BackActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOfflineWithoutExitDataNeedsTwoPressesWithinTwoSeconds() {
        offline();
        StartActivity activity = launch();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void exitScreenShowsAppsExitsAndGoesBack() throws Exception {
        waitFor(() -> gridShows(launch(), "Voice Recorder"));
        BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
        GridView grid = back.findViewById(R.id.backAppsGrid);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid, 2, 2);
        assertEquals(Uri.parse("market://details?id=com.example.ringtones"), nextStarted().getData());

        back.findViewById(R.id.backStart).performClick();
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(back.isFinishing());

        BackActivity exit = Robolectric.buildActivity(BackActivity.class).setup().get();
        exit.findViewById(R.id.backExit).performClick();
        assertTrue(exit.isFinishing());
    }
}
