/*
 * Hosts the main screen, which has a navigation drawer, a fragment container, a banner area and
 * the purchase flow. onCreate binds views, reads preferences and ad settings, wires the drawer and
 * registers a network-status receiver. It then binds the billing service, opens the home
 * sub-category and handles the launch intent like any later notification intent, which either
 * opens a category or starts playback of a song list. Drawer items, notification intents and song
 * playback all end in showFragment, and only the playback screen joins the back stack, which the
 * press-twice-to-exit rule in onBackPressed relies on. Purchase results from the billing
 * connection, the purchase dialog and onActivityResult are written to appPreferences; a found
 * remove_ads purchase hides the banner container, and the upgrade menu item is refreshed from the
 * stored state.
 */
package com.obsalio.chineselisteningpodcast.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.ads.d;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.listener.RewardListener;
import com.obsalio.chineselisteningpodcast.activity.fragment.listsong.PlaylistFragment;
import com.obsalio.chineselisteningpodcast.activity.fragment.listsong.SubCategoryFragment;
import com.obsalio.chineselisteningpodcast.activity.fragment.other.SettingFragment;
import com.obsalio.chineselisteningpodcast.activity.fragment.playsong.PlaySongFragment;
import com.obsalio.chineselisteningpodcast.fcm.FcmTopicSubscriber;
import com.obsalio.chineselisteningpodcast.manager.AdsManager;
import com.obsalio.chineselisteningpodcast.manager.UpdateManager;
import com.obsalio.chineselisteningpodcast.manager.data.AppStrings;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.model.config.AppConfigData;
import com.obsalio.chineselisteningpodcast.model.config.NativeListSetting;
import com.obsalio.chineselisteningpodcast.model.config.ReminderSetting;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;
import com.obsalio.chineselisteningpodcast.utils.AlarmHourTracker;
import com.obsalio.chineselisteningpodcast.utils.ConfigHelper;
import com.obsalio.chineselisteningpodcast.utils.Logger;
import com.obsalio.chineselisteningpodcast.utils.PermissionUtils;
import com.obsalio.chineselisteningpodcast.utils.PurchasePrompt;
import com.obsalio.chineselisteningpodcast.utils.StringUtils;
import com.obsalio.chineselisteningpodcast.utils.ToastUtils;
import com.obsalio.chineselisteningpodcast.utils.alarm.ReminderManager;
import com.obsalio.chineselisteningpodcast.view.WhatsNewDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AdsActivity {

    /**
     * Filled by the generated injector during ButterKnife.inject in onCreate, so these are null
     * before that call and after the injector's reset.
     */
    @InjectView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @InjectView(R.id.layout_root)
    ViewGroup rootLayout;
    @InjectView(R.id.adsContainer)
    LinearLayout containerLayout;
    @InjectView(R.id.navigation_view)
    NavigationView navigationView;

    /**
     * Set in onServiceConnected and nulled on disconnect; the billing worker threads read it.
     */
    com.android.a.a.a_2 billingService;
    /**
     * Last non-blank screen name chosen in navigateTo; playSongs logs it with every played song.
     */
    private String currentTitle;
    /**
     * Handles the INTERNET_STATUS broadcast registered in onCreate. A missing STATUS extra reads
     * as 0, so it counts the same as an explicit 0. The container is made visible only then, and
     * only while shouldShowAds() returns false; this receiver never hides it.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("STATUS", 0);
            Logger.logInfo("Status network receiver", String.valueOf(status));
            if (status == 0 && !appPreferences.shouldShowAds()) {
                containerLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    private AppConfigData appConfig;
    /**
     * True only between onServiceConnected and a disconnect or onDestroy; onDestroy unbinds only
     * while it is set.
     */
    private boolean serviceBound = false;
    /**
     * Set by the first back press at the root and cleared 2 seconds later; a second press while it
     * is true exits.
     */
    private boolean exitPending = false;
    /**
     * nativeAdLoader stays null unless onCreate called loadNativeAds.
     */
    public NativeAdsManager nativeAdLoader;
    public NativeListSetting nativeListSetting;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Must come before setupNavigation and initServices, which use the injected navigationView
        // and containerLayout.
        ButterKnife.inject(this);

        initAnalytics();
        setupNavigation();
        // initServices assigns appPreferences, appConfig and adConfig. checkWhatsNew,
        // refreshUpgradeMenu, the receiver and the native-ad check below all read these, so it
        // must stay ahead of them.
        initServices();
        try {
            // Topic subscription is tried only when PermissionUtils.hasPermission passes for this
            // code; any failure is reported and startup continues.
            if (PermissionUtils.hasPermission(this, 9001)) {
                FcmTopicSubscriber.subscribeTopics(this);
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        // Paired with the unregisterReceiver call in onDestroy; one without the other leaks or
        // throws.
        registerReceiver(statusReceiver, new IntentFilter("INTERNET_STATUS"));
        checkWhatsNew();
        try {
            AlarmHourTracker.updateAlarm(appPreferences);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        // Sets the upgrade item from the stored purchase state before billing answers;
        // queryPurchases may refresh it again later.
        refreshUpgradeMenu();
        // The purchase query runs only after this bind connects, inside onServiceConnected.
        bindBillingService();
        // Opens the home sub-category with isTracking false, so setScreenName is skipped for this
        // startup screen.
        navigateTo(R.id.menu_home, false);

        // The launch intent goes through the same handling as later notification intents. A
        // notification that started the app therefore opens its category or song list on top of
        // the home screen.
        if (getIntent() != null) {
            onNewIntent(getIntent());
        }
        // Native ads load only when the configured distance is positive; with 0 or less,
        // nativeAdLoader stays null.
        nativeListSetting = appPreferences.getAppConfig().getAdsSetting().nativeListSetting;
        if (nativeListSetting.distance > 0 && !appPreferences.shouldShowAds()) {
            loadNativeAds();
        }
    }

    /**
     * On every launch this initializes ConfigHelper and, while shouldShowAds() is false, records
     * the launch for PurchasePrompt. After the first launch it shows the what's-new dialog once
     * per versionCode, marking that code as shown, but only when the show_whats_new resource is
     * true. Otherwise it may show the purchase prompt, whose action opens the remove_ads purchase
     * dialog. Missing package info is only reported.
     */
    private void checkWhatsNew() {
        ConfigHelper.initConfig(this);
        if (!appPreferences.shouldShowAds()) {
            PurchasePrompt.recordLaunch(this);
        }
        if (!ConfigHelper.isFirstLaunch(this)) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                if (appPreferences.isShowDialogNew(packageInfo.versionCode) && getResources().getBoolean(R.bool.show_whats_new)) {
                    new WhatsNewDialog(this).show();
                    appPreferences.setShowDialogNew(packageInfo.versionCode, false);
                } else {
                    if (!appPreferences.shouldShowAds()) {
                        PurchasePrompt.showPromptIfDue(this, new PurchasePrompt.PurchaseCallback() {
                            @Override
                            public void onPurchaseAction() {
                                showPurchaseDialog("remove_ads");
                            }
                        });
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                CrashReporter.report(e);
            }
        }
    }

    /**
     * On connect, billingService is set and purchases are queried at once. On disconnect, both
     * billingService and serviceBound reset.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.logInfo("MainActivity", "Service connected");
            billingService = com.android.a.a.a_2.a_3.a(binder);
            serviceBound = true;
            queryPurchases();
        }
    };

    private void initAnalytics() {
        CrashReporter.setAnalytics(FirebaseAnalytics.getInstance(this));
        CrashReporter.init();
    }

    /**
     * A null tint list keeps the menu icons' own colors instead of the default tint. Every
     * selection goes through navigateTo with tracking on, and returning true marks the item as
     * selected.
     */
    private void setupNavigation() {
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Logger.logInfo("MainActivity", "Select menu TOP");
                navigateTo(menuItem.getItemId(), true);
                return true;
            }
        });
    }

    /**
     * Applies the stored ad settings to AdsManager and schedules reminders. A banner is loaded
     * into containerLayout only while shouldShowAds() is false: ads category 0 picks
     * loadAdmobBanner, and any other value picks loadFacebookBanner.
     */
    private void initServices() {
        appPreferences = AppPreferences.getInstance(this);
        appConfig = appPreferences.getAppConfig();
        adConfig = AdsManager.getInstance(this);
        adConfig.setAdsSetting(appConfig.getAdsSetting());

        scheduleReminder();
        if (!appPreferences.shouldShowAds()) {
            if (adConfig.getAdsCategory() == 0) {
                loadAdmobBanner(containerLayout);
            } else {
                loadFacebookBanner(containerLayout);
            }
        }
    }

    /**
     * Connects the drawer to a toolbar supplied by the caller; syncState makes the toggle icon
     * match whether the drawer is open now.
     */
    public void setupDrawerToggle(Toolbar toolbar) {
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    /**
     * Maps a drawer item id to an action. Screen items replace the container without back stack
     * and close the drawer. Upgrade and rate leave screenName blank, so currentTitle and the
     * logging calls are skipped, and unknown ids do nothing. Home works only through
     * subCategoryId: it sets 0, so the block below opens sub-category 0 and takes its title, while
     * the default of -1 keeps every other item out of that block.
     */
    private void navigateTo(int menuId, boolean isTracking) {
        String screenName = "";
        int subCategoryId = -1;
        switch (menuId) {
            case R.id.menu_home:
                screenName = AppStrings.getTitle(0);
                drawerLayout.closeDrawers();

                subCategoryId = 0;
                break;
            case R.id.menu_play_list:
                screenName = AppStrings.getTitle(9999);
                showFragment(PlaylistFragment.newInstance(0), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_download:
                screenName = AppStrings.getTitle(9991);
                showFragment(PlaylistFragment.newInstance(1), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_upgrade:
                showPurchaseDialog("remove_ads");
                break;
            case R.id.menu_rate:
                PermissionUtils.openPlayStore(this, getPackageName());
                break;
            case R.id.menu_setting:
                screenName = AppStrings.getTitle(9994);
                showFragment(SettingFragment.newInstance(), false);
                drawerLayout.closeDrawers();
                break;
            default:
                break;
        }
        if (subCategoryId >= 0) {
            openSubCategory(subCategoryId);
            screenName = AppStrings.getTitle(subCategoryId);
        }
        // isTracking only gates setScreenName; logScreen runs for every non-blank name, including
        // the untracked startup call.
        if (!StringUtils.isBlank(screenName)) {
            currentTitle = screenName;
            if (isTracking) {
                CrashReporter.setScreenName(currentTitle);
            }
            CrashReporter.logScreen(currentTitle);
        }
    }

    private void openSubCategory(int id) {
        showFragment(SubCategoryFragment.newInstance(id), false);
        drawerLayout.closeDrawers();
    }

    public void onTitleChanged(String title) {
        // Title changes are ignored here.
    }

    /**
     * Always replaces whatever fills R.id.container. Within this class only playSongs passes true,
     * so the play screen is the only entry onBackPressed can pop, and every other screen is
     * swapped without history.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.replace(R.id.container, fragment).addToBackStack(null);
        } else {
            transaction.replace(R.id.container, fragment);
        }
        transaction.commit();
    }

    /**
     * The fragment gets the original index, while the clamp only affects the logged title. With 3
     * songs and index 5, the song at position 0 is logged. loadInterstitial is called after every
     * playback request.
     */
    public void playSongs(Song[] songs, int index) {
        showFragment(PlaySongFragment.newInstance(songs, index), true);
        int i = index >= songs.length ? 0 : index;
        CrashReporter.logPlaySong(currentTitle, songs[i].getTitle());
        loadInterstitial();
    }

    /**
     * Every resume hands the current update settings to UpdateManager and checks again; failures
     * are reported and never interrupt resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            UpdateManager updateManager = UpdateManager.getInstance(this);
            updateManager.setUpdateSetting(appConfig.getUpdateSetting());
            updateManager.checkForUpdate(this);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * Also called directly from onCreate with the launch intent. A type_notify of 1000 opens the
     * sub-category named by feature_id and records it as current in AppStrings. Any other value,
     * including a missing bundle, treats the intent as a song list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("MainActivity", "onNewIntent");

        if (intent != null) {
            int status = 0;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                status = bundle.getInt("type_notify", 0);
            } else {
                Log.d("MainActivity", "Bundle null");
            }

            Log.d("MainActivity", "Status = " + String.valueOf(status));
            // Reaching 1000 implies the bundle was non-null, since status stays 0 otherwise.
            if (status == 1000) {
                int categoryId = bundle.getInt("feature_id");
                AppStrings.getInstance().setCurrentId(categoryId);
                openSubCategory(categoryId);
                Log.d("MainActivity", "open category: " + categoryId);
            } else {
                String listSongJson;
                // The song list arrives either as a compressed byte array passed through
                // StringUtils.decompress or as a plain JSON string. A missing or empty result
                // plays nothing, and the index defaults to 0.
                boolean isCompressed = intent.getBooleanExtra("NOT_INTENT_IS_COMPRESSED", false);
                if (isCompressed) {
                    byte[] data = intent.getByteArrayExtra("NOT_INTENT_LISTSONG_COMPRESSED");
                    listSongJson = StringUtils.decompress(data);
                } else {
                    listSongJson = intent.getStringExtra("NOT_INTENT_LISTSONG");
                }
                int index = intent.getIntExtra("NOT_INTENT_INDEX", 0);
                if (listSongJson != null && listSongJson.length() > 0) {
                    Log.d("MainActivity", " index=" + index + "listSongJson=" + listSongJson);
                    playSongs(Song.getListSongFromJson(listSongJson), index);
                }
            }
        }
    }

    /**
     * With a back stack, the pop goes to the framework. At the root, the first press only shows a
     * toast and arms exitPending; a second press within 2000 ms reaches super and leaves, and
     * after 2000 ms the handler disarms the flag. For example, presses at 0 ms and 1500 ms exit,
     * while presses at 0 ms and 2500 ms show the toast twice.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            callSuperBackPressed();
        } else {
            if (!exitPending && fragmentManager.getBackStackEntryCount() == 0) {
                exitPending = true;
                ToastUtils.showToast(MainActivity.this, R.string.toast_press_again_exit);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            exitPending = false;
                        } catch (Exception e) {
                            CrashReporter.report(e);
                        }
                    }
                }, 2000);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Public path to the framework back handling that bypasses the double-press check.
     */
    public void callSuperBackPressed() {
        super.onBackPressed();
    }

    /**
     * The negative button has no listener and only closes the dialog; the positive button opens
     * the purchase dialog with the remove_ads sku.
     */
    public void showUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_upgrade_title);
        builder.setMessage(R.string.dialog_upgrade_message);
        builder.setNegativeButton(R.string.dialog_upgrade_cancel, null);

        builder.setPositiveButton(R.string.dialog_upgrade_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                showPurchaseDialog("remove_ads");
            }
        });

        builder.show();

    }

    //Override method for request permission runtime
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Only request code 100 is handled, and only by logging; other codes are ignored.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("MainActivity", "request permission successful");

                } else {
                    Log.d("MainActivity", "request permission fail");
                }

                break;
        }
    }

    /**
     * The unbind is guarded because unbindService throws for a connection that is not bound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);

        if (serviceBound) {
            unbindService(billingConnection);
            serviceBound = false;
        }
    }

    /**
     * Setting the Play Store package makes the intent explicit, which recent Android versions
     * require for bindService. The connection result arrives later in billingConnection.
     */
    private void bindBillingService() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The custom dialog is used only when some activity can handle the view intent; otherwise the
     * sku goes straight to launchPurchaseFlow. The dialog lets the user buy, toggle the redeem
     * field, redeem a typed code, or request a reward when rewardDay is positive. Every action
     * except the toggle and a blank code closes the dialog.
     */
    private void showPurchaseDialog(final String sku) {
        Uri webpage = Uri.parse("https://play.google.com/redeem");
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(getPackageManager()) != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.dialog_purchase, null);
            builder.setView(layout);

            final View removeAdsView = layout.findViewById(R.id.txt_buy_item);
            final TextView tryProView = (TextView) layout.findViewById(R.id.txt_try_pro);
            // A rewardDay of 0 or less hides the try-pro option, so its click listener never
            // fires.
            if (adConfig.getRewardDay() > 0) {
                tryProView.setText(String.format(getString(R.string.reward_upgrade_content), adConfig.getRewardDay()));
            } else {
                tryProView.setVisibility(View.GONE);
            }
            final View redeemCodeView = layout.findViewById(R.id.txt_redeem_code);
            final View redeemLayout = layout.findViewById(R.id.layout_redeem);
            final TextInputEditText codeInput = (TextInputEditText) layout.findViewById(R.id.edt_code_redeem);
            final TextInputLayout redeemInputLayout = (TextInputLayout) layout.findViewById(R.id.txt_input_redeem);
            final View redeemButton = layout.findViewById(R.id.btn_redeem);

            final Dialog dialog = builder.create();
            removeAdsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchPurchaseFlow(sku);
                    dialog.dismiss();
                }
            });
            redeemCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (redeemLayout.getVisibility() == View.VISIBLE) {
                        redeemLayout.setVisibility(View.GONE);
                    } else {
                        redeemLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            redeemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank code keeps the dialog open and shows an error on the input layout; a
                    // non-blank code is passed to redeemCode and the dialog closes.
                    String code = codeInput.getText().toString();
                    if (!StringUtils.isBlank(code)) {
                        redeemCode(code);
                        dialog.dismiss();
                    } else {
                        redeemInputLayout.setError(getString(R.string.reward_upgrade_missing_code));
                    }
                }
            });
            tryProView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The dialog closes before the reward loads; onUpgradeSuccess runs only when
                    // the listener's onRewarded fires.
                    loadFacebookReward(new RewardListener() {
                        @Override
                        public void onRewarded() {
                            onUpgradeSuccess();
                        }
                    });
                }
            });

            dialog.show();
        } else {
            launchPurchaseFlow(sku);
        }
    }

    /**
     * Pro time is now plus rewardDay days in milliseconds: a rewardDay of 3 gives now + 3 ×
     * 86,400,000 = now + 259,200,000 ms.
     */
    private void onUpgradeSuccess() {
        Logger.logInfo("MainActivity", "Trying pro success");
        appPreferences.setProTime(System.currentTimeMillis() + adConfig.getRewardDay() * 24 * 60 * 60 * 1000);
        ToastUtils.showToast(MainActivity.this, getString(R.string.toast_upgrade_success));
    }

    /**
     * Runs the billing call off the UI thread. The returned bundle's BUY_INTENT is launched with
     * request code 1001, which onActivityResult handles. Any exception is reported and nothing is
     * shown to the user.
     */
    private void launchPurchaseFlow(final String sku) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bundle = billingService.a(3, getPackageName(), sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFnAcdsB4uQZsdadbPiQJo4pf9RzJ");
                    PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                } catch (Exception e) {
                    CrashReporter.report(e);
                }
            }
        });
        thread.start();
    }

    /**
     * The code is URL-encoded so spaces and symbols survive in the query. Request code 1002 makes
     * onActivityResult query purchases again on return.
     */
    private void redeemCode(final String code) {
        Uri webpage = Uri.parse("https://play.google.com/redeem" + "?code=" + Uri.encode(code));
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivityForResult(intent, 1002);
    }

    /**
     * Runs on a worker thread. When the response code is 0, adsPurchased is first reset to false,
     * then set true only if the list holds remove_ads, compared trimmed and without case. A
     * purchase no longer listed therefore ends up stored as false. The banner is hidden through
     * runOnUiThread because views may only be touched on the UI thread. The menu refresh runs only
     * for a non-empty list, and other response codes leave the stored flag as it was.
     */
    private void queryPurchases() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bundle = billingService.a(3, getPackageName(), "inapp", (String) null);
                    int responseCode = bundle.getInt("RESPONSE_CODE");
                    Logger.logInfo("MainActivity", "RESPONSE CODE = " + responseCode);
                    if (responseCode == 0) {
                        ArrayList<String> arrayList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        appPreferences.setAdsPurchased(false);
                        if (arrayList == null || arrayList.size() == 0) {
                            Logger.logDebug("MainActivity", "Owned NULL");
                        } else {

                            for (int i = 0; i < arrayList.size(); i++) {
                                String owns = arrayList.get(i);
                                Logger.logInfo("MainActivity", "Sku:" + owns);
                                if (owns.trim().equalsIgnoreCase("remove_ads")) {
                                    appPreferences.setAdsPurchased(true);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            containerLayout.setVisibility(View.GONE);
                                        }
                                    });
                                    break;
                                }
                            }
                            refreshUpgradeMenu();
                        }
                    }

                } catch (Exception e) {
                    CrashReporter.report(e);
                }
            }
        });
        thread.start();
    }

    /**
     * Posts to the UI thread, so the billing worker threads can call it. The upgrade item is
     * visible exactly when shouldShowAds() is false, and nothing happens if the menu lacks that
     * item.
     */
    private void refreshUpgradeMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (navigationView.getMenu().findItem(R.id.menu_upgrade) != null) {
                    navigationView.getMenu().findItem(R.id.menu_upgrade).setVisible(!appPreferences.shouldShowAds());
                }
            }
        });
    }

    /**
     * Code 1001 is the purchase started by launchPurchaseFlow: on RESULT_OK, the purchase JSON's
     * productId is checked for remove_ads and the banner is hidden, and the menu is refreshed
     * whatever the outcome. Code 1002 returns from redeemCode and re-queries purchases only while
     * billingService is set. Every other code goes to the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Logger.logInfo("onActivityResult", "" + requestCode);
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            Logger.logInfo("MainActivity", "Response code :" + responseCode);
            Logger.logInfo("MainActivity", "PurchaseData :" + purchaseData);
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jsonObject = new JSONObject(purchaseData);
                    String sku = jsonObject.getString("productId");
                    if (sku.trim().equalsIgnoreCase("remove_ads")) {

                        appPreferences.setAdsPurchased(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                containerLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (JSONException e) {
                    CrashReporter.report(e);
                }
            } else {
                Logger.logInfo("MainActivity", "Result  not OK");
            }
            refreshUpgradeMenu();
        } else if (requestCode == 1002 && billingService != null) {
            queryPurchases();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Exceptions from creating or starting the loader are reported so that a bad setting cannot
     * stop onCreate.
     */
    private void loadNativeAds() {
        try {
            loadNativeAd(nativeListSetting.fbAds_native);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * A blank ad id falls back to a fixed placement string. The error callback logs, then after 60
     * × 1000 = 60,000 ms repeats the same nativeAdLoader.a() call made at the end of this method,
     * unless the activity is finishing. Repeated failures therefore retry once a minute. The
     * no-argument callback broadcasts ADS_UPDATED.
     */
    private void loadNativeAd(String adId) {
        String facebookNativeId = StringUtils.isBlank(adId) ? "YOUR_FB_NATIVE_PLACEMENT_ID" : adId;
        nativeAdLoader = new NativeAdsManager(this, facebookNativeId, 8);
        nativeAdLoader.a(new NativeAdsManager.a_2() {
            @Override
            public void a(d error) {
                Logger.logDebug("MainActivity", "Failed to loads ads");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            nativeAdLoader.a();
                        }
                    }
                }, 60 * 1000);
            }

            @Override
            public void a() {
                sendBroadcast(new Intent("ADS_UPDATED"));

            }
        });
        nativeAdLoader.a();
    }

    /**
     * Hands the configured reminder settings to ReminderManager and schedules on each app open;
     * errors are reported and startup continues.
     */
    private void scheduleReminder() {
        try {
            ReminderSetting reminderSetting = appConfig.getReminderSetting();
            ReminderManager reminderManager = ReminderManager.getInstance(this);
            reminderManager.setSetting(reminderSetting);
            reminderManager.scheduleOnAppOpen();
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }
}
