/*
 * Boots the app process: it initializes ActiveAndroid, registers two job creators with JobManager,
 * installs a crash handler, counts sessions in the "main" preferences, starts the wallpaper and
 * update helpers, and applies the stored language. Most state lives in public static fields that
 * other code reads. The instance fields identificator and mUser are filled in by a background task
 * started at the end of onCreate. changeLang and onConfigurationChanged share the locale field:
 * once changeLang sets it, each later configuration change re-applies it.
 */
package ru.pelvaFen;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.Log;
import com.evernote.android.job.JobManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.AdsController;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.LangHelper;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.helpers.RateAppHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.net.responses.Rezerv;
import ru.pelvaFen.ui.helpers.AdsHelper;
import ru.pelvaFen.ui.helpers.SubsHelper;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.utils.App;
import ru.pelvaFen.wallpapers.auto.AutoWall;
import ru.pelvaFen.wallpapers.best.BestWallpaperAlarmReceiver;
import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;
import ru.pelvaFen.wallpapers.bestmonth.BestWallpaperMonthHelper;
import ru.pelvaFen.wallpapers.bestweek.BestWallpaperWeekHelper;
import ru.pelvaFen.wallpapers.evernote.AutowallJobCreator;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJobCreator;
import ru.pelvaFen.wallpapers.update.UpdateHelper;

public class FonApplication extends MultiDexApplication {

    public static boolean mIsTablet = false;

    public static String sPathFolder;

    /**
     * Holds the handler that was the process default before onCreate replaced it, so
     * mCaughtExceptionHandler can pass each crash on to it.
     */
    private static Thread.UncaughtExceptionHandler mDefaultUEH;

    public static int imageQuality;

    public static long TIME_APP_RUNNING;

    public static boolean SHOW_ADS;
    public static int TYPE_ADS;

    public static int AD_SHOW;
    public static int AD_STOP;

    public static int SUBSCRIBED_STATUS;

    public static String BANNER_CODE_FULL_ID;
    public static String BANNER_CODE_INSTALL_ADS_ID;
    public static String BANNER_CODE_INSTALL_DARK_ADS_ID;
    public static String BANNER_CODE_LIST_ADS_ID;
    public static String BANNER_CODE_LIST_DARK_ADS_ID;

    public static final String LANG_EN = "en";

    public static final String LANG_DE = "de";
    public static final String LANG_FR = "fr";
    public static final String LANG_RU = "ru";
    public static final String LANG_UA = "uk";
    public static final String LANG_IT = "it";
    public static final String LANG_ES = "es";
    public static final String LANG_TR = "tr";
    public static final String LANG_PT = "pt";
    public static final String LANG_ZH = "zh";
    public static final String LANG_PL = "pl";

    public static String Lang = LANG_EN;
    public static String mLangDef;

    public static FonApplication getInstance() {
        return application;
    }

    /**
     * Stays null until onCreate assigns it after the version lookup, so getInstance returns null
     * before that point.
     */
    private static FonApplication application;
    private static int resolutionId;

    public static final String pHTTPS = "https";

    public static void setResolutionId(int resolutionId) {
        FonApplication.resolutionId = resolutionId;
    }


    /**
     * Records that an error happened, then delegates to the previous default handler so the usual
     * crash handling still runs.
     */
    private static final Thread.UncaughtExceptionHandler mCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            //Used to mark the fact that an error occurred in the previous session
            RateAppHelper.setWasError();
            mDefaultUEH.uncaughtException(thread, throwable);
        }
    };
    private Point displaySize;
    private User mUser;
    public DomainHelper mDomain;
    public String identificator;
    public static boolean mNeedRate;
    public static int mCountSessionApp;
    public static boolean mIsTrackLog;
    private Locale locale = null;
    public static Rezerv mReserv;
    public static String mVersion;
    BestWallpaperHelper mBestWallpaperHelper;
    BestWallpaperWeekHelper mBestWallpaperWeekHelper;
    BestWallpaperMonthHelper mBestWallpaperMonthHelper;
    UpdateHelper mUpdateHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);

        FirebaseCrashlytics.getInstance().setCustomKey("APP", getPackageName());

        JobManager.create(this).addJobCreator(new AutowallJobCreator());
        JobManager.create(this).addJobCreator(new FavoriteJobCreator());

        RateAppHelper.logEvent(3);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // The previous handler must be captured before the replacement is installed; reversing
        // these lines would make mDefaultUEH point at mCaughtExceptionHandler itself.
        mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(mCaughtExceptionHandler);

        try {
            // If the package lookup throws NameNotFoundException, only the stack trace is printed
            // and mVersion keeps its earlier value, null on a fresh process.
            mVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        application = this;

        // Pro builds fix the status at 1. Otherwise the field keeps its current value, 0 on a
        // fresh process, while fetchSubscritionPro is called.
        if (ConfigHelper.isProVersion()) {
            SUBSCRIBED_STATUS = 1;
        } else {
            SubsHelper.fetchSubscritionPro();
        }

        AdsController.log("SUBSCRIBED_STATUS Fon " + SUBSCRIBED_STATUS);

        mIsTrackLog = SettingsPref.isTrackLog(this);

        sPathFolder = PathUtils.getDownloadedPath();

        mDomain = new DomainHelper();
        mDomain.fetch(getApplicationContext());

        PrefHelper prefHelper = new PrefHelper(this, "main");
        // The session counter is read, incremented and written back at once. For example, a stored
        // 4 becomes 5, and a first launch reads the default 0 and saves 1.
        mCountSessionApp = prefHelper.getInt("app_session", 0);
        mCountSessionApp++;

        prefHelper.saveInt("app_session", mCountSessionApp);
        // Only read here, defaulting to 0 when nothing has been stored.
        TIME_APP_RUNNING = prefHelper.getLong("app_time_running", 0);

        AdsHelper.fetchAdsId();

        // Captured before changeLang may call Locale.setDefault, so it reflects the system
        // language and serves as the fallback passed to LangHelper.getLang.
        mLangDef = Locale.getDefault().getLanguage();

        mBestWallpaperHelper = new BestWallpaperHelper(this);
        mBestWallpaperHelper.start();
        mBestWallpaperWeekHelper = new BestWallpaperWeekHelper(this);
        mBestWallpaperWeekHelper.start();
        mBestWallpaperMonthHelper = new BestWallpaperMonthHelper(this);
        mBestWallpaperMonthHelper.start();
        mUpdateHelper = new UpdateHelper(this);
        mUpdateHelper.start();

        AutoWall.checkNeedTurnWallpaper(this);

        Lang = LangHelper.getLang(this, mLangDef);

        changeLang(Lang);

        // Until this task finishes, identificator, mUser and TYPE_ADS still hold their earlier
        // values. getIdentificator() and getCurrentUser() can return null in that window.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                PrefHelper prefHelper = new PrefHelper(application, "main");
                // Runs on a background thread. A null or empty stored install id takes the branch
                // below.
                identificator = prefHelper.getString("install_id", null);

                if (TextUtils.isEmpty(identificator)) {
                    // A new install id is obtained and saved, and the best-wallpaper alarm is set
                    // only when the weekly helper reports it enabled.
                    identificator = RequestHelper.getIdentificator(application);
                    App.saveInstallId(getApplicationContext(), identificator);

                    BestWallpaperWeekHelper bestWallpaperHelper = new BestWallpaperWeekHelper(application);
                    if (bestWallpaperHelper.isEnabled(application)) {
                        BestWallpaperAlarmReceiver receiver = new BestWallpaperAlarmReceiver();
                        receiver.setAlarm(application);
                    }

                } else prefHelper.saveInt("app_session", mCountSessionApp);

                // The ads type comes from the "ads" key of the "main" preferences and defaults to
                // 0.
                TYPE_ADS = new PrefHelper(application, "main").getInt("ads", 0);

                // Overwrites mUser, including any value given to setUser before this task reached
                // this line.
                mUser = User.init(application);
                LikeHelper.load(application);
                LoadedImgHelper.load(application);

                return null;
            }
        }.execute();

    }

    public String getIdentificator() {
        return identificator;
    }

    public User getCurrentUser() {
        return mUser;
    }

    public static int getResolutionId() {
        return resolutionId;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public void setIdentificator(String identificator) {
        this.identificator = identificator;
    }

    /**
     * Returns 0 in all cases.
     */
    public int getCurrentThemeId() {
        return 0;
    }

    public void setDisplaySize(Point size) {
        displaySize = size;
    }

    public Point getDisplaySize() {
        return displaySize;
    }

    static {
        // Runs once when the class is loaded, before onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Acts only after changeLang has stored a locale. It first copies the new system language into
     * mLangDef, then forces the chosen locale as the default and onto a copy of the incoming
     * configuration, so a system change does not undo the in-app language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("Lang", "onConfigurationChanged locale " + locale);
        if (locale != null) {
            mLangDef = Locale.getDefault().getLanguage();
            Locale.setDefault(locale);
            Configuration config = new Configuration(newConfig);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Compares the requested code with the language of the current resources configuration. An
     * empty code or a match returns at once, so for a current "en", changeLang("en") saves
     * nothing. Otherwise the code is saved under "lang" first, and the locale is applied only on
     * API levels above JELLY_BEAN; on older levels only the preference is written.
     */
    public void changeLang(String lang) {

        Configuration configuration = getBaseContext().getResources().getConfiguration();
        final String currLanguage = configuration.locale.getLanguage();

        if ("".equals(lang) || currLanguage.equals(lang))
            return;

        PrefHelper prefHelper = new PrefHelper(this, "main");
        prefHelper.saveString("lang", lang);

        Log.v("Lang", "Need change lang new LOCAL" + lang);
        Locale locale = new Locale("en_EN");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            locale = new Locale(lang);
            Locale.setDefault(locale);
            // Storing the locale here is what makes onConfigurationChanged re-apply it later.
            this.locale = locale;

            Resources resources = getResources();

            Configuration config = resources.getConfiguration();
            createConfigurationContext(config);

            // The locale is set on the resources' own configuration object, and
            // updateConfiguration then pushes it to the application resources.
            config.setLocale(locale);

            resources.updateConfiguration(config, resources.getDisplayMetrics());

        }
    }
}
