/*
 * Robolectric tests of the start and exit screens against a local HTTP server. The server is
 * started once for the class from stubs/applist.json. Before each test Glob.base_url is pointed at
 * its port and the tokens it recorded are cleared. The app fetches on its own threads, so tests
 * poll with waitFor, which sleeps and idles the main looper until a check holds. Network state is
 * switched through the shadow ConnectivityManager.
 */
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

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and exit screens, against the app-list server stand-in from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private static final String OFFLINE = "No Internet Connection..";
    private static HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesUtils pref = PreferencesUtils.getInstance(app);
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The network present at the start, kept so online(true) can restore it after online(false)
     * removed it.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which pointAtServer reads back.
        server = AppListServer.start(0, Paths.get("stubs/applist.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void pointAtServer() {
        Glob.base_url = "http://localhost:" + server.getAddress().getPort() + "/";
        // Tokens live in the server's static list across tests, so each test starts from empty.
        AppListServer.tokens.clear();
    }

    private void online(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /** Starts the manifest's launcher activity. */
    private StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** Runs the main looper until the check holds, for the app's own background threads. */
    private static void waitFor(Callable<Boolean> check) throws Exception {
        // Up to 200 rounds of 25 ms, about five seconds. A final check then fails the test if the
        // condition is still false.
        for (int i = 0; i < 200 && !check.call(); i++) {
            settle(25);
        }
        assertTrue(check.call());
    }

    private static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(StartActivity activity, String firstName) {
        GridView grid = activity.findViewById(R.id.grid_More_Apps);
        // Builds the first cell straight from the adapter, so it works before the grid has laid
        // out any children.
        return grid.getAdapter() != null && firstName.equals(grid.getAdapter().getView(0, null, grid)
                .<TextView>findViewById(R.id.appName).getText().toString());
    }

    /** The next activity started, past the permission requests. */
    private Intent started() {
        Intent intent;
        // Permission requests also appear as started activities here, so they are skipped.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    private String[] requested(StartActivity activity) {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    /**
     * Stores a one-app list under the start screen's cache keys, with a save time ageMillis in the
     * past written as dd-MM-yyyy HH:mm:ss.
     */
    private void cache(String firstName, long ageMillis) {
        pref.setPrefString("splash1_json", "{\"data\":[{\"application_name\":\"" + firstName
                + "\",\"application_link\":\"x\",\"icon\":\"x\"}]}");
        pref.setPrefString("time_of_get_app_splash", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - ageMillis)));
    }

    /** Also the README's start command. */
    @Test
    public void launchAsksForMissingPermissionsInOneRequest() throws Exception {
        StartActivity activity = launch();
        // Both missing permissions are asked for in one request, in this order.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, requested(activity));
        waitFor(() -> shows(activity, "Voice Recorder"));
        shadowOf(app).grantPermissions(CAMERA);
        // Once the camera is granted only storage is asked for, and once both are granted no
        // request is made.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, requested(launch()));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void pushTokenIsSentOnceFromTheFirstOnlineLaunch() throws Exception {
        online(false);
        launch();
        // Offline, the gm flag in the package-named preferences is 0 and no token goes out; online
        // it becomes 1.
        assertEquals("0", app.getSharedPreferences(app.getPackageName(), 0).getString("gm", ""));
        online(true);
        launch();
        assertEquals("1", app.getSharedPreferences(app.getPackageName(), 0).getString("gm", ""));
        waitFor(() -> AppListServer.tokens.size() == 1);
        // The query starts with the URL-encoded app name, where the space is written as +.
        assertTrue(AppListServer.tokens.get(0).startsWith("app_name=Voice+Changer&token="));
        launch();
        // A third launch, with the flag already at 1, sends nothing more within 300 ms.
        settle(300);
        assertEquals(1, AppListServer.tokens.size());
    }

    @Test
    public void appListIsFetchedCachedAndOpened() throws Exception {
        StartActivity activity = launch();
        waitFor(() -> shows(activity, "Voice Recorder"));
        GridView grid = activity.findViewById(R.id.grid_More_Apps);
        // The server's list has three apps, and fetching it fills the cache and sets the privacy
        // link.
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(pref.getPrefString("splash1_json").contains("Photo Frames"));
        assertEquals("https://example.com/voicechanger/privacy.html", Glob.privacy_link);
        // Position 1 opens the second app's market address.
        grid.performItemClick(grid, 1, 1);
        assertEquals(Uri.parse("market://details?id=com.example.frames"), started().getData());

        AtomicInteger fetches = new AtomicInteger();
        // Adds a handler for /splash_11/ that counts requests and answers 200 with no body. With
        // the cache cleared, one launch must fetch exactly once.
        server.createContext("/splash_11/", exchange -> {
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        pref.setPrefString("splash1_json", "");
        launch();
        settle(500);
        // Removed so later tests reach the server's list again.
        server.removeContext("/splash_11/");
        assertEquals(1, fetches.get());
    }

    @Test
    public void cacheServesUnderSixHoursAndIsFetchedAgainAfter() throws Exception {
        // A cache 359 minutes old is used as is: after 300 ms the grid still shows it.
        cache("Fresh", TimeUnit.MINUTES.toMillis(359));
        StartActivity fresh = launch();
        settle(300);
        assertTrue(shows(fresh, "Fresh"));

        // At six hours old the cache is passed over and the server's list is shown.
        cache("Stale", TimeUnit.HOURS.toMillis(6));
        StartActivity stale = launch();
        waitFor(() -> shows(stale, "Voice Recorder"));

        // A save time that cannot be parsed still lets the cached list be shown.
        cache("Unreadable", 0);
        pref.setPrefString("time_of_get_app_splash", "?");
        StartActivity unreadable = launch();
        settle(300);
        assertTrue(shows(unreadable, "Unreadable"));
    }

    @Test
    public void adsShowNativeAdOnlineAndBannerOffline() {
        StartActivity activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        // Online the banner is hidden and the native ad shows its title. Offline the banner shows
        // and the native ad container is gone.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.banner_layout).getVisibility());
        assertEquals("Test ad", activity.<TextView>findViewById(R.id.native_ad_title).getText().toString());
        online(false);
        activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_container).getVisibility());
    }

    @Test
    public void moreOpensAccountLinkOnlineOnly() {
        Glob.acc_link = "market://search?q=pub:test";
        StartActivity activity = launch();
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals(Uri.parse(Glob.acc_link), started().getData());
        // The options-menu entry opens the same link as the button.
        shadowOf(activity).clickMenuItem(R.id.more);
        assertEquals(Uri.parse(Glob.acc_link), started().getData());
        online(false);
        activity.findViewById(R.id.btn_more).performClick();
        // Offline, the button only shows a toast and starts nothing.
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void rateOpensStorePageOrToasts() {
        StartActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals(Uri.parse("market://details?id=com.albetec.voicechanger"), started().getData());
        // Makes starting fail when no activity matches the intent, which leads to the toast.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAsksForReadPermissionThenOffersBanner() {
        StartActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.share);
        // Without read permission, sharing only requests it.
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, requested(activity));
        assertNull(started());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.share);
        // The send intent is carried inside the started one under EXTRA_INTENT, as a chooser does.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.albetec.voicechanger"));
        // The attached banner file must exist and must not be empty.
        assertTrue(new File(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).length() > 0);
    }

    @Test
    public void privacyPolicyIsShownOnlineOnly() {
        Glob.privacy_link = "https://example.com/privacy";
        StartActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started()).setup().get();
        // The WebView is the first child of the content frame, as WebActivity sets it directly as
        // its content view.
        WebView view = (WebView) web.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(Glob.privacy_link, shadowOf(view).getLastLoadedUrl());
        online(false);
        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recorderNeedsReadPermissionAndItsReturnAsksForRating() {
        StartActivity activity = launch();
        activity.findViewById(R.id.btn_gallery).performClick();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, requested(activity));
        assertNull(started());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_gallery).performClick();
        Intent intent = started();
        assertEquals(RecordingActivity.class.getName(), intent.getComponent().getClassName());
        // Coming back from the recorder shows a RatingDialog.
        shadowOf(activity).receiveResult(intent, 0, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    @Test
    public void recordsButtonOpensRecords() {
        launch().findViewById(R.id.recordingSaveId).performClick();
        assertEquals(RecordsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void backOpensExitScreenOnceAppsAreShown() throws Exception {
        StartActivity activity = launch();
        waitFor(() -> shows(activity, "Voice Recorder"));
        // Once the app grid is filled, one back press opens the exit screen and finishes this one.
        activity.onBackPressed();
        assertEquals(BackActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOfflineNeedsTwoPressesWithinTwoSeconds() {
        online(false);
        StartActivity activity = launch();
        // Offline, a first press shows a toast. A press two seconds later only starts a new
        // window, and the press right after it finishes the activity without opening the exit
        // screen.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(started());
    }

    @Test
    public void exitScreenShowsAppsExitsAndGoesBack() throws Exception {
        // Launching the start screen fills StartActivity's static lists, which the exit screen
        // then shows.
        waitFor(() -> shows(launch(), "Voice Recorder"));
        BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
        GridView grid = back.findViewById(R.id.backAppsGrid);
        assertEquals(3, grid.getAdapter().getCount());
        // Position 2 opens the third app's market address.
        grid.performItemClick(grid, 2, 2);
        assertEquals(Uri.parse("market://details?id=com.example.ringtones"), started().getData());
        back.findViewById(R.id.backStart).performClick();
        assertEquals(StartActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(back.isFinishing());
        // A fresh exit screen, as the first one has finished.
        back = Robolectric.buildActivity(BackActivity.class).setup().get();
        back.findViewById(R.id.backExit).performClick();
        assertTrue(back.isFinishing());
    }
}
