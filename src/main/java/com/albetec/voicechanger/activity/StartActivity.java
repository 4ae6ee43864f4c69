/*
 * Home screen of a voice-recording app that opens the recorder and the saved recordings, shares a
 * promo image, links to store pages and a privacy page, and fills a grid of other apps from a
 * remote list. onCreate asks for permissions, sends a device token once, wires the buttons, shows
 * the app grid and loads a native ad, in that order. The app list is cached in preferences as raw
 * JSON with a fetch time, and it is fetched again only when the cache is stale, empty or
 * unreadable. A fresh interstitial loads on each resume and shows after the recorder opens.
 * Returning from the recorder opens a rating dialog.
 */
package com.albetec.voicechanger.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.albetec.voicechanger.Adapter.AppList_Adapter;
import com.albetec.voicechanger.R;
import com.albetec.voicechanger.gcm_notification.PreferencesUtils;
import com.albetec.voicechanger.gcm_notification.SendAppToken;
import com.albetec.voicechanger.utils.CallAPI;
import com.albetec.voicechanger.utils.Glob;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static lists, preferences and Glob values are shared across instances, so a recreated screen
 * still sees the last parsed app list.
 */
public class StartActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    private static final int REQ_GAME = 513;
    /**
     * Assigned in setStoreToken, which opens the preferences file named after the package and
     * holds only the token flag under key "gm".
     */
    static SharedPreferences sharedPrefs;
    static SharedPreferences.Editor prefsEditor;
    private static int RESULT_LOAD_IMAGE = 1;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    /**
     * Shared by the read-storage requests from the recorder button and the share menu item, so the
     * result of either carries the same code.
     */
    private static final int MY_REQUEST_CODE = 3;
    /**
     * listIcon, listName and listUrl are parallel: index i in each describes the same app, and the
     * grid click handler relies on that order.
     */
    public static ArrayList<String> listIcon = new ArrayList<>();
    public static ArrayList<String> listName = new ArrayList<>();
    public static ArrayList<String> listUrl = new ArrayList<>();
    GridView moreAppsGrid;
    /**
     * Cleared on every onCreate.
     */
    public static ArrayList<String> mResults = new ArrayList<>();
    LinearLayout adBannerLayout, recorderButton, recordingsButton, moreButton;
    private PreferencesUtils pref;
    private Context context;
    private AdView mAdView;
    LinearLayout nativeAdContainer;
    private NativeAd nativeAd;
    private LinearLayout adViewLayout;
    private InterstitialAd interstitialAd;
    private InterstitialAd interstitialAdFB;
    private LinearLayout banner_layout;
    String storeToken;
    /**
     * setStoreToken seeds the empty token flag with "0" only while this is 0.
     */
    int tokenAttempts = 0;
    int pendingCount = 0;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    String[] requiredBinaries = {"ffmpeg"};
    /**
     * diffMills and totalHours hold the age of the cached app list, computed in setAppInList.
     */
    private long diffMills = 0;
    private int totalHours = 0;
    /**
     * Limits showMoreApps to fetching only until one fetch has succeeded in this instance, so an
     * empty server list cannot cause endless refetching.
     */
    private boolean isAlreadyCall = false;
    /**
     * Becomes true once a non-empty app list has been parsed; onBackPressed uses it to decide
     * whether to open the exit screen.
     */
    private boolean dataAvailable = false;

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout;
     * setAppInList later needs moreAppsGrid from this method.
     */
    private void bindView() {
        moreAppsGrid = findViewById(R.id.grid_More_Apps);
        adBannerLayout = findViewById(R.id.banner_layout);
        recorderButton = findViewById(R.id.btn_gallery);
        recordingsButton = findViewById(R.id.recordingSaveId);
        recordingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, RecordsActivity.class);
                startActivity(intent);
            }
        });

        recorderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From API 23 (M) the read permission is checked at run time. When it is missing,
                // only the request is made and the recorder does not open on this tap. Older
                // versions open it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(StartActivity.this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openRecorder();
                    } else {
                        if (ActivityCompat.checkSelfPermission(StartActivity.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(StartActivity.this, new String[]{READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
                        }
                    }
                } else {
                    openRecorder();
                }
            }
        });


        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The store link may come from the cached JSON's "ac_link", so it is opened only
                // while a network is available.
                if (isOnline()) {
                    moreapp();
                } else {
                    Toast.makeText(StartActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs the request on a new thread so the network call stays off the main thread. Failure and
     * cancellation store nothing, so the grid keeps whatever the cache last showed.
     */
    private void callApiForApplist() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The path is built from a fixed prefix and Glob.appID, and the whole response
                // body is cached unparsed.
                CallAPI.callGet("", "splash_11/" + Glob.appID, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFailure(int errorCode, String response) {

                    }

                    @Override
                    public void onSuccess(int successCode, String response) {
                        // Set before the list is rendered, so an empty body or "data" array in
                        // this response does not make showMoreApps start yet another fetch.
                        isAlreadyCall = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + successCode);
                        pref.setPrefString("splash1_json", response);
                        // The fetch time is saved before setAppInList runs, so the age it computes
                        // is 0 hours and it shows the new cache instead of fetching again.
                        saveFetchTime();
                        setAppInList();

                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Collects every missing permission into one request. It returns false when a request was made
     * and true only when both write and camera access are already granted. For example, if only
     * the camera is missing, the request array is {CAMERA}. onCreate does not wait for the answer.
     */
    private boolean checkAndRequestPermissions() {
        int camPermission = ContextCompat.checkSelfPermission(this, CAMERA);
        int writePermission = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        List<String> permissionNeeded = new ArrayList<>();

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(WRITE_EXTERNAL_STORAGE);
        }
        if (camPermission != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(CAMERA);
        }
        if (!permissionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionNeeded.toArray(new String[permissionNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Called from onResume, so every resume destroys the previous interstitial and loads a fresh one.
     */
    private void loadFBInterstitialAd() {
        // Only one interstitial is held at a time, and the old one is released before its field is
        // replaced.
        if (interstitialAdFB != null) interstitialAdFB.destroy();
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Loading is asynchronous, so showFBInterstitial checks isAdLoaded before showing.
        interstitialAdFB.loadAd();
    }

    /**
     * Online, the banner layout becomes INVISIBLE, which keeps its space, and the native container
     * is shown. Offline, the native container is removed from the layout with GONE and the banner
     * is shown. banner_layout and adBannerLayout refer to the same view id.
     */
    private void loadFbNativeAd() {
        banner_layout = findViewById(R.id.banner_layout);
        nativeAdContainer = findViewById(R.id.native_ad_container);
        if (isOnline()) {
            banner_layout.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            nativeAd = new NativeAd(this, getString(R.string.native_fb));

            nativeAd.setAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d("ddss", "" + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Inflate Native Ad into Container
                    LayoutInflater inflater = LayoutInflater.from(StartActivity.this);
                    // Inflated with attachToRoot false so the container's layout params apply,
                    // then added explicitly on the next line.
                    adViewLayout = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(adViewLayout);


                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = adViewLayout.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adViewLayout.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adViewLayout.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adViewLayout.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adViewLayout.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = adViewLayout.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    // Download and display the cover image.
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(StartActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // The whole container is registered, but only the title and the call-to-action
                    // button respond to clicks.
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            nativeAd.loadAd();
        } else {
            banner_layout.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Glob.acc_link holds its default until showMoreApps replaces it with a non-empty "ac_link"
     * from the cache. A device with no app to open the link gets a toast instead of a crash.
     */
    private void moreapp() {
        Uri uri = Uri.parse(Glob.acc_link);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(StartActivity.this,
                    "You don't have Google Play installed", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Request code 0 makes onActivityResult open the rating dialog on return. The interstitial is
     * shown right after the recorder starts, and only if one has finished loading.
     */
    private void openRecorder() {
        Intent intent = new Intent(this, RecordingActivity.class);
        startActivityForResult(intent, 0);
        showFBInterstitial();
    }

    private void openRateDialog() {
        RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(3)
                .ratingBarColor(R.color.colorPrimary)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {

                    }
                }).build();

        ratingDialog.show();
    }

    /**
     * Computes the cache age in whole hours. Integer division truncates toward zero: a fetch 5 h
     * 59 m ago gives 5, so the cache is reused, while 6 h gives 6 and triggers a fetch when
     * online. A clock set back by 30 minutes gives 0 and still reuses the cache, but one set back
     * by 2 hours gives -2 and forces a fetch. When either parse fails, the catch sets 0, so
     * showMoreApps decides, and it fetches only if the cache is empty.
     */
    private void setAppInList() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = dateFormat.format(cal.getTime());
        String previousDate = pref.getPrefString("time_of_get_app_splash");

        try {
            Date d1 = dateFormat.parse(formattedDate);
            Date d2 = dateFormat.parse(previousDate);

            diffMills = d1.getTime() - d2.getTime();
            totalHours = (int) (diffMills / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            totalHours = 0;
        }
        // Reuse the cached list for up to 6 hours before fetching again
        if (totalHours >= 0 && totalHours < 6) {
            showMoreApps();
        } else {
            if (isOnline()) {
                callApiForApplist();
            } else {
                // Offline with a stale cache, the old list is still shown rather than leaving the
                // grid empty.
                showMoreApps();
            }
        }
    }

    /**
     * The "gm" flag moves from empty to "0" to "1". The token is sent only while the flag is "0"
     * and a network is present, so it goes out once per install. When offline, the flag stays "0"
     * and the next launch retries.
     */
    private void setStoreToken() {
        sharedPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        storeToken = sharedPrefs.getString("gm", "");
        if (tokenAttempts == 0 && storeToken.equals("")) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            storeToken = sharedPrefs.getString("gm", "");
        }
        if (isOnline()) {
            try {
                if (storeToken.equals("0")) {
                    new SendAppToken(getApplicationContext()).execute(getString(R.string.app_name));
                    prefsEditor = sharedPrefs.edit();
                    // The flag is written right after execute is called, without waiting for the
                    // send to finish, so a send that fails is not retried. If execute itself
                    // throws, this write is skipped.
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mResults.clear();

        // The returned flag is ignored, so startup continues while the permission dialog is up.
        checkAndRequestPermissions();
        // Registers a fixed device hash with the ad SDK as a test device.
        AdSettings.addTestDevice("5c2044b7dc9d383618d9c3036e46d218");
        // pref must be set before setAppInList, which reads and writes the cached list through it.
        pref = PreferencesUtils.getInstance(StartActivity.this);
        setStoreToken();
        bindView();
        // Needs both pref and moreAppsGrid, so it runs after the two calls above.
        setAppInList();
        loadFbNativeAd();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch returns true, including ids that are not handled, so no item is passed on
        // to the superclass.
        switch (item.getItemId()) {

            case R.id.rate:
                gotoStore();
                break;
            case R.id.more:
                if (isOnline()) {
                    moreapp();
                } else {
                    Toast.makeText(StartActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share:
                // Uses the same run-time read-permission gate as the recorder button: when the
                // permission is missing, this tap only requests it and does not share.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(StartActivity.this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        share();
                    } else {
                        if (ActivityCompat.checkSelfPermission(StartActivity.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(StartActivity.this, new String[]{READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
                        }
                    }
                } else {
                    share();
                }
                break;
            case R.id.privacy_policy:
                // The privacy page is opened in WebActivity only when a network is present.
                if (isOnline()) {
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(StartActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

        return true;
    }

    public void gotoStore() {
        // The market scheme opens this package's own store page, so rating works without any
        // server data.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(StartActivity.this,
                    "You don't have Google Play installed", Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * A network that is still connecting counts as online. No active network, with a null
     * NetworkInfo, counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the recorder uses request code 0, and the result code is not checked, so the
            // rating dialog appears whether the recorder finished or was cancelled.
            case 0:
                openRateDialog();
                break;

        }
    }

    /**
     * Decodes the banner drawable and writes it as PNG to image.png in the external cache,
     * overwriting the previous copy. It then shares the file together with this app's store link
     * through a chooser. Any I/O error is rethrown unchecked, so no chooser is shown.
     */
    private void share() {
        Bitmap image = BitmapFactory.decodeResource(getResources(),
                R.drawable.banner);
        File file = new File(getExternalCacheDir() + "/image.png");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * Does nothing when no ad has finished loading, which happens on a tap soon after resume.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showMoreApps() {
        // Reads the raw JSON saved by callApiForApplist. An empty value means nothing has been
        // cached yet, and the else branch fetches unless a fetch already succeeded.
        String splash1 = pref.getPrefString("splash1_json");
        if (!TextUtils.isEmpty(splash1)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(splash1);
                // optString returns an empty string for a missing key, so only non-empty values
                // replace the defaults held in Glob.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link")))
                    Glob.acc_link = jsonObject.optString("ac_link");

                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link")))
                    Glob.privacy_link = jsonObject.optString("privacy_link");

                if (jsonObject.optString("banner_ad") != null && !TextUtils.isEmpty(jsonObject.optString("banner_ad")))
                    Glob.banner_image = "http://images.example/webix/images/" + jsonObject.optString("banner_ad");

                if (jsonObject.optString("banner_link") != null && !TextUtils.isEmpty(jsonObject.optString("banner_link")))
                    Glob.banner_link = jsonObject.optString("banner_link");

                if (jsonObject.optString("fullscr_ad") != null && !TextUtils.isEmpty(jsonObject.optString("fullscr_ad")))
                    Glob.interstitial_image = "http://images.example/webix/images/" + jsonObject.optString("fullscr_ad");

                if (jsonObject.optString("fullscr_link") != null && !TextUtils.isEmpty(jsonObject.optString("fullscr_link")))
                    Glob.interstitial_link = jsonObject.optString("fullscr_link");

                // Throws if "data" is missing or is not an array, which skips the rest of the try.
                // The cached links above are still applied.
                JSONArray array = jsonObject.getJSONArray("data");
                if (array.length() != 0) {
                    dataAvailable = true;
                    // Cleared only when the new list has entries, so an empty response leaves the
                    // previous list on screen. If any entry lacks one of its three keys, the loop
                    // stops, the lists hold only the entries before it, and the adapter is not
                    // replaced.
                    listIcon.clear();
                    listName.clear();
                    listUrl.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objValues = array.getJSONObject(i);
                        String appName = objValues.getString("application_name");
                        String appLink = objValues.getString("application_link");
                        String appIcon = objValues.getString("icon");
                        System.out.println("photo_name -" + appName);
                        System.out.println("photo_link -" + appLink);
                        System.out.println("photo_icon -" + appIcon);
                        listIcon.add("http://images.example/webix/images/" + appIcon);
                        listName.add(appName);
                        listUrl.add(appLink);
                    }
                    final AppList_Adapter adapter = new AppList_Adapter(StartActivity.this, listUrl, listIcon, listName);
                    // The grid is updated through runOnUiThread because this method is also
                    // reached from the fetch callback, which runs after the request started on a
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            moreAppsGrid.setAdapter(adapter);
                        }
                    });
                } else {
                    if (!isAlreadyCall) {
                        callApiForApplist();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (!isAlreadyCall) {

            callApiForApplist();

        }

        // Set on every call and reads the static listUrl when the item is clicked, so index i
        // matches the adapter built from the same list.
        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Uri uri = Uri.parse(listUrl.get(i));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(StartActivity.this,
                            "You don't have Google Play installed", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });
    }

    /**
     * The format must match the one setAppInList parses. It stores local time to the second, so
     * the computed age is exact to the second before being cut down to whole hours.
     */
    void saveFetchTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = dateFormat.format(cal.getTime());
        pref.setPrefString("time_of_get_app_splash", formattedDate);
    }

    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable.
     */
    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        String exit_json = pref.getPrefString("exit_json");
        // The exit screen opens only after a non-empty app list has been parsed, and only when
        // either a cached exit JSON exists or a network is present. This screen is then finished.
        if ((!TextUtils.isEmpty(exit_json) || isOnline()) && dataAvailable) {
            startActivity(new Intent(StartActivity.this, BackActivity.class));
            finish();
        } else {
            // Otherwise two presses are needed. For example, a press at 0 s shows the toast, and a
            // second press at 1.5 s exits. A second press at 2.5 s comes after the reset, so it
            // shows the toast again.
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(StartActivity.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                // A Handler created without arguments uses this thread's looper, here the main
                // thread, so the reset runs on the same thread that reads the flag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
    }
}
