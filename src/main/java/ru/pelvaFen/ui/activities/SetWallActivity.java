/*
 * Shows the image from the intent's URI and lets the user apply it as wallpaper in one of two
 * modes: fixed, where a zoomable TouchImageView supplies the crop through its matrix, or
 * scrolling, where the image is scaled to screen width and a draggable frame picks the columns to
 * use. Menu clicks turn each choice into an integer code and pass it, with the current mode in
 * mType, to setWallpaper or setWallpaperScroll, which hand everything to WallpaperHelper and
 * finish the activity when its listener fires. The fixed mode reads the matrix and rect that
 * MatrixChangeListener stores. The scrolling mode needs setupScrollImageView and then setupFrame
 * to run first, because setupFrame fills in the real image size that the scroll path checks.
 */
package ru.pelvaFen.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.activeandroid.Cache;
import com.squareup.picasso.MemoryPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.ui.widgets.TouchImageView;

public class SetWallActivity extends BaseActivity {

    // todo major refactoring

    private static final String EXTRA_CROP = "crop";
    /**
     * Both screen sizes are read once, when the class loads, from the application context, so they
     * stay fixed for the life of the process. Every layout, scale and clamp calculation below
     * treats them as the full screen in pixels.
     */
    private static final int REL_HEIGHT = SettingsPref.getRealScreenHeight(Cache.getContext());
    private static final int REL_WIDTH = SettingsPref.getRealScreenWidth(Cache.getContext());

    /**
     * Labels on the filter entries; setup hides all eight when any of the three status flags in
     * FonApplication is non-zero.
     */
    TextView screen_double_pro1, screen_double_pro2, screen_double_pro3, screen_double_pro4, screen_double_pro5, screen_double_pro6, screen_double_pro7, screen_double_pro8;

    View mFakeStatusBar;
    TouchImageView mImageView;
    RelativeLayout mRoot;
    RelativeLayout mScrollBox;
    ImageView mImageViewScroll;
    Toolbar mToolbar;
    ImageView mLeftFrame;
    View mSetWallFixView;
    ImageView mRightFrame;
    ImageView mFrame;
    View mSetWallNotFixView;
    LinearLayout mResizePanel;
    /**
     * Last matrix and rect reported by MatrixChangeListener; both are null until the image view
     * reports its first change, and setWallpaper passes them on as they are.
     */
    Matrix mMatrix;
    RectF mRect;
    TextView mTxtSet;
    View mOtherView;
    /**
     * Pixel size of the source image, from a bounds-only decode in setupFrame. Both stay 0 until
     * the scroll image has loaded, and setWallpaperScroll does nothing while the width is 0.
     */
    private int mRealImageWidth;
    private int mRealImageHeight;

    private Uri mUri;
    /**
     * 0 selects the fixed mode and 1 the scrolling mode; the two selector views set it, and every
     * apply path branches on it.
     */
    private int mType = 0;
    /**
     * Set once setupScrollImageView has started, so returning to the scrolling mode reuses the
     * loaded scroll image instead of loading it again.
     */
    boolean isScrolledSetup = false;

    LinearLayout gone_menu, menu_install, screen_both, screen_home, screen_lock, screen_double, screen_other, screen_view;
    LinearLayout menu_double, screen_double_grey, screen_double_sepia, screen_double_sketch, screen_double_negative, screen_double_blur, screen_double_blur_grey, screen_double_pixel, screen_double_pixel_grey, screen_double_diagonal, screen_double_out_bars;


    /**
     * Static launcher: the URI goes in as intent data, crop is read back in setupFixView, and
     * downActivity decides in both apply methods whether the save-file setting is consulted.
     */
    public static void open(Context context, Uri uri, int crop, boolean downActivity) {
        Intent intent = new Intent(context, SetWallActivity.class);
        intent.setData(uri);
        intent.putExtra(SetWallActivity.EXTRA_CROP, crop);
        intent.putExtra("downActivity", downActivity);
        Log.d("SetWallDown", uri + "");
        context.startActivity(intent);
    }

    /**
     * When translucent, the content below the action bar is padded by status bar height plus
     * action bar height so it is not covered. Below API 19 the status bar part counts as 0.
     */
    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        View bellow_actionbar = findViewById(R.id.bellow_actionbar);
        if (bellow_actionbar != null) {
            // need to set padding for part "bellow" actionBar
            final int statusBarHeight =
                    Build.VERSION.SDK_INT < 19 ? 0 : DisplayUtils.getStatusBarHeight(this);
            int actionBarHeight;
            TypedValue tv = new TypedValue();
            // Resolves the theme's action bar size attribute and converts it from a dimension to
            // pixels for the current display metrics.
            this.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, tv, true);
            actionBarHeight =
                    TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            bellow_actionbar.setPadding(0,
                    !makeTranslucent ? 0 : statusBarHeight + actionBarHeight, 0, 0);
        }

        mFakeStatusBar = findViewById(R.id.fake_status_bar);
        // The placeholder bar is shown only on API 19 and 20, sized to the status bar height; on
        // every other level it is removed from layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mFakeStatusBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(this));
            mFakeStatusBar.setLayoutParams(params);
        } else {
            mFakeStatusBar.setVisibility(View.GONE);
        }

        // The window flag is set or cleared after the padding, so the padding and the actual
        // status bar state follow the same argument.
        if (makeTranslucent) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's own layout is inflated into the first child of the base layout
        setContentView(R.layout.activity_test);
        ViewGroup rootView = findViewById(android.R.id.content);
        rootView = (ViewGroup) rootView.getChildAt(0);
        LayoutInflater.from(this).inflate(R.layout.activity_set_wall, rootView, true);


        // Must run after both layouts are inflated, since it looks up views from
        // activity_set_wall.
        setStatusBarTranslucent(true);


        mToolbar = findViewById(R.id.toolbar);

        mTxtSet = findViewById(R.id.action_bar_title);

        mOtherView = findViewById(R.id.set_other);
        mResizePanel = findViewById(R.id.rezise_panel);
        mSetWallFixView = findViewById(R.id.set_wall_fix);
        mSetWallNotFixView = findViewById(R.id.set_wall_notfix);
        mImageView = findViewById(R.id.image);
        mRoot = findViewById(R.id.root);
        mImageViewScroll = findViewById(R.id.image_scroll);
        mScrollBox = findViewById(R.id.scroll_type);
        mFrame = findViewById(R.id.frame);
        mLeftFrame = findViewById(R.id.left_frame);
        mRightFrame = findViewById(R.id.right_frame);
        mFakeStatusBar = findViewById(R.id.fake_status_bar);

        gone_menu = findViewById(R.id.gone_menu);
        menu_install = findViewById(R.id.menu_install);
        screen_both = findViewById(R.id.screen_both);
        screen_home = findViewById(R.id.screen_home);
        screen_lock = findViewById(R.id.screen_lock);
        screen_double = findViewById(R.id.screen_double);
        screen_other = findViewById(R.id.screen_other);
        screen_view = findViewById(R.id.screen_view);

        menu_double = findViewById(R.id.menu_double);
        screen_double_grey = findViewById(R.id.screen_double_grey);
        screen_double_sepia = findViewById(R.id.screen_double_sepia);
        screen_double_sketch = findViewById(R.id.screen_double_sketch);
        screen_double_negative = findViewById(R.id.screen_double_negative);
        screen_double_blur = findViewById(R.id.screen_double_blur);
        screen_double_blur_grey = findViewById(R.id.screen_double_blur_grey);
        screen_double_pixel = findViewById(R.id.screen_double_pixel);
        screen_double_pixel_grey = findViewById(R.id.screen_double_pixel_grey);
        screen_double_diagonal = findViewById(R.id.screen_double_diagonal);
        screen_double_out_bars = findViewById(R.id.screen_double_out_bars);

        screen_double_pro1 = findViewById(R.id.screen_double_pro1);
        screen_double_pro2 = findViewById(R.id.screen_double_pro2);
        screen_double_pro3 = findViewById(R.id.screen_double_pro3);
        screen_double_pro5 = findViewById(R.id.screen_double_pro5);
        screen_double_pro4 = findViewById(R.id.screen_double_pro4);
        screen_double_pro6 = findViewById(R.id.screen_double_pro6);
        screen_double_pro7 = findViewById(R.id.screen_double_pro7);
        screen_double_pro8 = findViewById(R.id.screen_double_pro8);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Push the toolbar below the status bar
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mToolbar
                    .getLayoutParams();
            params.setMargins(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        }

        setupToolbar(mToolbar);

        // The fixed preview is always as tall as the full screen; setupFixView sets these same
        // parameters again.
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                REL_HEIGHT));
        mImageView.setDisableDoubleTap(true);
        // The URI has to be stored before showFixedType, which decodes the bitmap from it straight
        // away.
        mUri = getIntent().getData();
        showFixedType();
        // setup ends by clicking one of the mode selectors, so the mode saved in SettingsPref is
        // applied before the first frame is drawn.
        setup();
        // Runs only above API 19; a single toggle from the default state turns on hidden
        // navigation with sticky immersive mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            toggleHideyBar();
        }

    }

    private void setup() {
        // Keeps mMatrix and mRect up to date as the user pans and zooms the fixed preview.
        mImageView.setOnMatrixChangeListener(new MatrixChangeListener());

        // Flagged devices get only home, view and the other-apps option; every other device loses
        // the other-apps option and keeps both, lock and dual screen.
        if(SettingsPref.isXiaomi(SetWallActivity.this)){
            screen_both.setVisibility(View.GONE);
            screen_lock.setVisibility(View.GONE);
            screen_double.setVisibility(View.GONE);
        }else {
            screen_other.setVisibility(View.GONE);
        }


        // Tapping the dim background closes the install menu and the dual-screen menu, but only on
        // API 24 and later, where those menus are used.
        gone_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    menu_install.setVisibility(View.INVISIBLE);
                    gone_menu.setVisibility(View.INVISIBLE);
                    menu_double.setVisibility(View.INVISIBLE);
                }
            }
        });


        // On API 24 and later the title opens the target menu; on older levels it applies straight
        // away with code 0, the same code the both-screens option uses.
        mTxtSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    menu_install.setVisibility(View.VISIBLE);
                    gone_menu.setVisibility(View.VISIBLE);
                } else {
                    //Setup
                    if (mType == 0) {
                        setWallpaper(0);
                    } else {
                        setWallpaperScroll(0);
                    }
                }
            }
        });


        // Code 0 is passed for this option, 1 for home and 2 for lock; the code goes to
        // WallpaperHelper unchanged in either mode.
        screen_both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == 0) {
                    setWallpaper(0);
                } else {
                    setWallpaperScroll(0);
                }
                // Flips the menu's visibility after the apply call has started.
                if (menu_install.isShown()) {
                    menu_install.setVisibility(View.INVISIBLE);
                } else {
                    menu_install.setVisibility(View.VISIBLE);
                }
            }
        });


        // Same flow as the both-screens option, with code 1.
        screen_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == 0) {
                    setWallpaper(1);
                } else {
                    setWallpaperScroll(1);
                }
                if (menu_install.isShown()) {
                    menu_install.setVisibility(View.INVISIBLE);
                } else {
                    menu_install.setVisibility(View.VISIBLE);
                }
            }
        });


        // Same flow as the both-screens option, with code 2.
        screen_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == 0) {
                    setWallpaper(2);
                } else {
                    setWallpaperScroll(2);
                }
                if (menu_install.isShown()) {
                    menu_install.setVisibility(View.INVISIBLE);
                } else {
                    menu_install.setVisibility(View.VISIBLE);
                }
            }
        });


        // Opens the image in any viewer that accepts the URI, with read permission granted. If
        // starting the viewer throws, it falls back to the set-as chooser instead.
        screen_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu_install.isShown()) {
                    menu_install.setVisibility(View.INVISIBLE);
                } else {
                    menu_install.setVisibility(View.VISIBLE);
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    requestSetWallpaper(mUri);
                }

            }
        });


        // Hands the image to another app through the set-as chooser instead of applying it here.
        screen_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetWallpaper(mUri);
                if (menu_install.isShown()) {
                    menu_install.setVisibility(View.INVISIBLE);
                } else {
                    menu_install.setVisibility(View.VISIBLE);
                }
            }
        });

        // Swaps the install menu for the dual-screen filter menu; nothing is applied until a
        // filter is picked.
        screen_double.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_install.setVisibility(View.INVISIBLE);
                menu_double.setVisibility(View.VISIBLE);
            }
        });

        // Short screens lose some filters: below 1200 px the two grey variants, and below 1400 px
        // the diagonal and bars filters as well. This only ever hides entries and never shows them
        // again.
        if (REL_HEIGHT < 1200) {
            screen_double_blur_grey.setVisibility(View.GONE);
            screen_double_pixel_grey.setVisibility(View.GONE);
        }
        if (REL_HEIGHT < 1400) {
            screen_double_diagonal.setVisibility(View.GONE);
            screen_double_out_bars.setVisibility(View.GONE);
        }


        // ФИЛЬТР 1 Двойной экран черно-белые
        screen_double_grey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == 0) {
                    setWallpaper(11);
                } else {
                    setWallpaperScroll(11);
                }
                if (menu_double.isShown()) {
                    menu_double.setVisibility(View.INVISIBLE);
                }
            }
        });


        // ФИЛЬТР 2 Двойной экран cепия
        screen_double_sepia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == 0) {
                    setWallpaper(12);
                } else {
                    setWallpaperScroll(12);
                }
                if (menu_double.isShown()) {
                    menu_double.setVisibility(View.INVISIBLE);
                }
            }
        });


        // If any status flag is non-zero, the labels are hidden and filters 13 to 20 apply like 11
        // and 12. Otherwise the same entries open the store page for ConfigHelper.getPro().
        if (FonApplication.AD_SHOW != 0 || FonApplication.AD_STOP != 0 || FonApplication.SUBSCRIBED_STATUS != 0) {

            screen_double_pro1.setVisibility(View.GONE);
            screen_double_pro2.setVisibility(View.GONE);
            screen_double_pro3.setVisibility(View.GONE);
            screen_double_pro4.setVisibility(View.GONE);
            screen_double_pro5.setVisibility(View.GONE);
            screen_double_pro6.setVisibility(View.GONE);
            screen_double_pro7.setVisibility(View.GONE);
            screen_double_pro8.setVisibility(View.GONE);


            // ФИЛЬТР 3 Двойной экран Эскиз
            screen_double_sketch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mType == 0) {
                        setWallpaper(13);
                    } else {
                        setWallpaperScroll(13);
                    }
                    if (menu_double.isShown()) {
                        menu_double.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // ФИЛЬТР 4 Двойной экран Негатив
            screen_double_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mType == 0) {
                        setWallpaper(14);
                    } else {
                        setWallpaperScroll(14);
                    }
                    if (menu_double.isShown()) {
                        menu_double.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // ФИЛЬТР 5 Двойной экран Размытие
            screen_double_blur.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mType == 0) {
                        setWallpaper(15);
                    } else {
                        setWallpaperScroll(15);
                    }
                    if (menu_double.isShown()) {
                        menu_double.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // ФИЛЬТР 6 Двойной экран Блюр
            screen_double_blur_grey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mType == 0) {
                        setWallpaper(16);
                    } else {
                        setWallpaperScroll(16);
                    }
                    if (menu_double.isShown()) {
                        menu_double.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // ФИЛЬТР 7 Двойной экран Пиксели
            screen_double_pixel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mType == 0) {
                        setWallpaper(17);
                    } else {
                        setWallpaperScroll(17);
                    }
                    if (menu_double.isShown()) {
                        menu_double.setVisibility(View.INVISIBLE);
                    }
                }
            });


            // ФИЛЬТР 8 Двойной экран Пиксель чб
            screen_double_pixel_grey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mType == 0) {
                        setWallpaper(18);
                    } else {
                        setWallpaperScroll(18);
                    }
                    if (menu_double.isShown()) {
                        menu_double.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // ФИЛЬТР 9 Двойной экран Диагональные линии
            screen_double_diagonal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mType == 0) {
                        setWallpaper(19);
                    } else {
                        setWallpaperScroll(19);
                    }
                    if (menu_double.isShown()) {
                        menu_double.setVisibility(View.INVISIBLE);
                    }
                }
            });


            // ФИЛЬТР 10 Двойной экран Выпуклые полосы
            screen_double_out_bars.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mType == 0) {
                        setWallpaper(20);
                    } else {
                        setWallpaperScroll(20);
                    }
                    if (menu_double.isShown()) {
                        menu_double.setVisibility(View.INVISIBLE);
                    }
                }
            });


        } else {
            screen_double_sketch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SetWallActivity.this, ConfigHelper.getPro(), false);
                }
            });

            screen_double_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SetWallActivity.this, ConfigHelper.getPro(), false);
                }
            });

            screen_double_blur.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SetWallActivity.this, ConfigHelper.getPro(), false);
                }
            });

            screen_double_blur_grey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SetWallActivity.this, ConfigHelper.getPro(), false);
                }
            });

            screen_double_pixel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SetWallActivity.this, ConfigHelper.getPro(), false);
                }
            });

            screen_double_pixel_grey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SetWallActivity.this, ConfigHelper.getPro(), false);
                }
            });

            screen_double_out_bars.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SetWallActivity.this, ConfigHelper.getPro(), false);
                }
            });

            screen_double_diagonal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openAppInMarket(SetWallActivity.this, ConfigHelper.getPro(), false);
                }
            });

            // Without the pro flag in ConfigHelper, the locked filters are hidden entirely instead
            // of linking to the store.
            if (!ConfigHelper.isShowPRO()) {
                screen_double_sketch.setVisibility(View.GONE);
                screen_double_negative.setVisibility(View.GONE);
                screen_double_blur.setVisibility(View.GONE);
                screen_double_blur_grey.setVisibility(View.GONE);
                screen_double_pixel.setVisibility(View.GONE);
                screen_double_pixel_grey.setVisibility(View.GONE);
                screen_double_diagonal.setVisibility(View.GONE);
                screen_double_out_bars.setVisibility(View.GONE);
            }

        }


        // Selecting the fixed mode always calls showFixedType, which decodes and lays out the
        // preview again.
        mSetWallFixView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetWallFixView.setSelected(true);
                mSetWallNotFixView.setSelected(false);
                mType = 0;
                showFixedType();
            }
        });

        // Reads only the image bounds and refuses the scrolling mode, with a toast, when the width
        // is smaller than the height or a dimension is 0. In those cases the ratio comes out below
        // 1 and the current mode is kept.
        mSetWallNotFixView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BitmapFactory.Options imageSize = getSizeImage();
                final float realRatio = imageSize.outWidth != 0 && imageSize.outHeight != 0
                        ? imageSize.outWidth / imageSize.outHeight : 0;

                if (realRatio < 1) {
                    Toast.makeText(Cache.getContext(),
                            Cache.getContext().getString(R.string.not_scroll_wall), Toast.LENGTH_SHORT).show();
                    return;
                }

                mSetWallFixView.setSelected(false);
                mSetWallNotFixView.setSelected(true);
                mType = 1;
                showScrollType();
            }
        });

        mOtherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetWallpaper(mUri);
            }
        });
        //Setup
        if (SettingsPref.getSetWallType(this) == 1) {
            mSetWallNotFixView.performClick();
        } else {
            if (mSetWallFixView != null)
                mSetWallFixView.performClick();
        }
    }


    /**
     * Applies the scrolling wallpaper using the frame's horizontal position over the scaled image.
     * The type code is the menu choice, and mType is 1 here.
     */
    public void setWallpaperScroll(final int type) {

        if (!validateImageView()) return;
        // Both values are divisors or scale factors below. mRealImageWidth is still 0 until
        // setupFrame's background read has completed, and then the call returns silently.
        if (REL_WIDTH != 0 && mRealImageWidth != 0)
            if (mFrame != null) {
                RectF visibleFrame = new RectF();
                visibleFrame.set(mFrame.getLeft(), mFrame.getTop(), mFrame.getRight(), mFrame.getBottom());

                // Maps the frame's screen x positions onto source image columns. Example: image
                // width 4000, screen width 1080, frame from 200 to 806 gives left = 800000 / 1080
                // = 740 and right = 3224000 / 1080 = 2985, with integer division.
                int left = mRealImageWidth * mFrame.getLeft() / REL_WIDTH;
                int right = mRealImageWidth * mFrame.getRight() / REL_WIDTH;
                RectF hintScrollRect = new RectF();
                // Only the horizontal range is meaningful; top and bottom are left at 0.
                hintScrollRect.set(left, 0, right, 0);
                try {
                    boolean saveFile = true;
                    // Files are saved by default; only launches marked with downActivity ask
                    // SettingsHelper whether to save.
                    if (getIntent().getBooleanExtra("downActivity", false)) {
                        saveFile = SettingsHelper.isSaveFile(SetWallActivity.this);
                    }
                    // The listener finishes the activity whatever result is reported; an exception
                    // thrown by this call is only printed and the activity stays open.
                    WallpaperHelper.setWallpaperScroller(SetWallActivity.this, mUri, mType, mMatrix, hintScrollRect, mImageView.getCurrentZoom(), visibleFrame,
                            new IWallpaperListener() {

                                @Override
                                public void wallpaperSet(boolean result) {
                                    finish();
                                }
                            }, type, saveFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
    }

    /**
     * Returns whether the fixed preview has a drawable and shows a wait toast when it does not.
     * Both apply methods check this same view, even in the scrolling mode.
     */
    public boolean validateImageView() {

        if (mImageView.getDrawable() == null) {
            Toast.makeText(this, "Please, wait for image load", Toast.LENGTH_SHORT).show();
        }
        return mImageView.getDrawable() != null;

    }

    /**
     * Applies the fixed wallpaper from the preview's zoomed rect, the last stored matrix and rect,
     * and the current zoom, with the menu's type code.
     */
    public void setWallpaper(final int type) {

        if (!validateImageView()) return;
        try {
            boolean saveFile = true;
            if (getIntent().getBooleanExtra("downActivity", false)) {
                saveFile = SettingsHelper.isSaveFile(SetWallActivity.this);
            }
            WallpaperHelper.setWallpaper(SetWallActivity.this, mUri, mType,
                    mImageView.getZoomedRect(), mMatrix, mRect, mImageView.getCurrentZoom(),
                    new IWallpaperListener() {

                        @Override
                        public void wallpaperSet(boolean result) {
                            finish();
                        }
                    }, type, saveFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null URI does nothing. Every exception, including a missing target app, ends in the
     * no-options toast.
     */
    private void requestSetWallpaper(Uri uri) {
        if (null == uri) return;
        try {

            Intent intent;
            Uri outFileUri = null;
            // Below API 29 the path is wrapped through this app's FileProvider, whose authority is
            // the app string plus ".fileprovider". From API 29 the incoming URI is passed as is.
            if (Build.VERSION.SDK_INT < 29) {
                // Uses the URI's path when it has one and otherwise its whole string form as the
                // file path.
                File file = new File(uri.getPath() != null ? uri.getPath() : uri.toString());
                outFileUri = FileProvider.getUriForFile(this, getString(R.string.app) + ".fileprovider", file);
                intent = IntentUtils.createIntentSetWallpaper(outFileUri);
            } else {
                intent = IntentUtils.createIntentSetWallpaper(uri);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The read grant added above lets the chosen app open the shared URI.
            startActivity(Intent.createChooser(intent, getString(R.string.set_as)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.no_options), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback WallpaperHelper uses to report that applying has ended; every listener in this
     * activity finishes the activity.
     */
    public interface IWallpaperListener {
        void wallpaperSet(boolean result);
    }

    /**
     * Stores the most recent rect and matrix from the preview, for setWallpaper to read later.
     */
    public class MatrixChangeListener implements TouchImageView.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect, Matrix matrix) {
            mMatrix = matrix;
            mRect = rect;
        }

    }

    /**
     * Toggles immersive mode.
     */
    public final void toggleHideyBar() {

        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // Each XOR flips one flag, so a second call would turn both flags back off.
        int newUiOptions = uiOptions;

        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // Set the new UI flags.
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * Hides the fixed preview and shows the scroll box. The scroll image is loaded only the first
     * time this runs.
     */
    public void showScrollType() {

        mScrollBox.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        if (!isScrolledSetup)
            setupScrollImageView();
    }

    /**
     * Unlike showScrollType, this runs the full fixed setup on every call.
     */
    public void showFixedType() {

        mScrollBox.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        setupFixView();
    }

    /**
     * Starts from the screen size and later replaces w with the image width at screen height,
     * which is passed as the zoom limit once layout has run.
     */
    private void setupFixView() {
        int w = REL_WIDTH, h = REL_HEIGHT;
        try {

            // Decodes a bitmap sampled for the screen size instead of the full-resolution image.
            Bitmap bitmap = WallpaperHelper.decodeSampledBitmapFromResource(mUri, this, w, h, 1);
            mImageView.setImageBitmap(bitmap);

            // Scales the bitmap width to screen height. Example: a 2000x1500 bitmap on a 1920 px
            // tall screen gives k = 1.28 and w = 2560.
            float k = (float) REL_HEIGHT / bitmap.getHeight();
            w = (int) (bitmap.getWidth() * k);
        } catch (Exception e) {
            e.printStackTrace();

            // Any exception in the decode path, including a null bitmap when its height is read,
            // falls back to loading the URI directly. In that case w keeps the screen width.
            try {
                mImageView.setImageURI(mUri);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();

                Toast.makeText(Cache.getContext(),
                        Cache.getContext().getString(R.string.OutOfMemoryError), Toast.LENGTH_LONG).show();

                finish();
                return;
            }
        }

        // Caps user zoom at four times the fitted size.
        mImageView.setMaxZoom(4f);

        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                REL_HEIGHT));

        // Copied into a final local so the layout listener below can use it.
        final int scaledWidth = w;
        // The zoom limits are applied only after the first layout pass, when the views have their
        // sizes.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener removes itself first so it runs once; the older method
                            // name is used below API 16.
                            mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // On API 21 and later the full screen height is passed; below that the
                        // status bar height is subtracted. The crop extra defaults to 0 when
                        // absent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mImageView.setZoomMaxHeight(REL_HEIGHT, scaledWidth,
                                    getIntent() != null ? getIntent().getIntExtra(EXTRA_CROP, 0)
                                            : 0);
                        } else {
                            mImageView.setZoomMaxHeight(REL_HEIGHT
                                            - DisplayUtils.getStatusBarHeight(SetWallActivity.this),
                                    scaledWidth, getIntent() != null ? getIntent().getIntExtra(EXTRA_CROP, 0)
                                            : 0);
                        }
                    }

                });

    }

    /**
     * Loads the scroll preview scaled to display width, keeping the image's aspect ratio. Example:
     * a 4000x2000 image on a 1080 px wide display gives k = 0.27 and a height of 540.
     */
    private void setupScrollImageView() {
        try {
            // Set before anything can fail, so a failed load is not retried when the user switches
            // modes again.
            isScrolledSetup = true;
            BitmapFactory.Options bounds = getSizeImage();
            int width = DisplayUtils.getDisplaySize(Cache.getContext()).x;
            // A zero width from the bounds read gives k = 0 and so a zero target height.
            float k = bounds.outWidth != 0 ? (float) width / bounds.outWidth : 0;

            float height = bounds.outHeight * k;
            // The memory cache is skipped for this large one-off image. The frame is built only
            // after the load succeeds, so mRealImageWidth stays 0 on failure.
            PicassoHelper.getInstance().getPicasso().load(mUri).memoryPolicy(MemoryPolicy.NO_CACHE).resize(width, (int) height).into(mImageViewScroll, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                    setupFrame();

                }

                @Override
                public void onError() {
                    Toast toast = Toast.makeText(Cache.getContext(), Cache.getContext().getString(R.string.not_install_wall), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            });
            // This listener does no work beyond removing itself on the first layout pass.
            mImageViewScroll.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            mImageViewScroll.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }

                    });
        } catch (OutOfMemoryError e) {
            // Both memory errors and other exceptions show the same out-of-memory toast and leave
            // the activity open.
            Toast toast = Toast.makeText(this,
                    getString(R.string.OutOfMemoryError), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Toast toast = Toast.makeText(this,
                    getString(R.string.OutOfMemoryError), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Reads the real image size off the main thread. onPostExecute then runs on the main thread,
     * where the frame and its touch handling are set up.
     */
    private void setupFrame() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BitmapFactory.Options bounds = getSizeImage();
                mRealImageWidth = bounds.outWidth;
                mRealImageHeight = bounds.outHeight;

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The frame becomes visible only once the scroll image has loaded.
                mFrame.setVisibility(View.VISIBLE);
                // Scales the image to screen width, then builds a frame with the screen's aspect
                // ratio at that height. Example: image 4000x2000 on 1080x1920 gives scale ≈ 3.704,
                // frameHeight = 540, frameWidth = 540 * 1080 / 1920 = 303.
                final float scale = (float) mRealImageWidth / REL_WIDTH;
                final int frameHeight = (int) (mRealImageHeight / scale);
                final int frameWidth = (int) ((frameHeight * (float) REL_WIDTH) / REL_HEIGHT);
                mImageViewScroll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, frameHeight));
                // The frame is twice the width of one screen at the image's scaled height, 606 by
                // 540 in the example above, and starts at left margin 0.
                mFrame.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth * 2, frameHeight));
                // Dragging moves the frame horizontally by changing its left margin; the vertical
                // position never changes.
                mFrame.setOnTouchListener(new View.OnTouchListener() {
                    private int _xDelta;
                    float startX = 0;
                    float startY = 0;
                    final float dX = 0;
                    final float dY = 0;
                    float prevDx = 0;
                    float prevDy = 0;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        final int X = (int) event.getRawX();

                        switch (event.getAction() & MotionEvent.ACTION_MASK) {

                            case MotionEvent.ACTION_DOWN:
                                RelativeLayout.LayoutParams tmp = (RelativeLayout.LayoutParams) view
                                        .getLayoutParams();
                                // Stores the distance from the finger to the frame's left edge, so
                                // the frame keeps its offset under the finger instead of jumping
                                // to it.
                                _xDelta = X - tmp.leftMargin;
                                startX = event.getRawX() - prevDx;
                                startY = event.getY() - prevDy;
                                break;

                            case MotionEvent.ACTION_UP:

                            case MotionEvent.ACTION_CANCEL:
                                // Up and cancel reset the stored drag offsets.
                                prevDx = 0;
                                prevDy = 0;
                                break;

                            case MotionEvent.ACTION_POINTER_DOWN:

                                break;

                            case MotionEvent.ACTION_POINTER_UP:
                                break;

                            case MotionEvent.ACTION_MOVE:
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                                        .getLayoutParams();

                                RelativeLayout.LayoutParams left_frame = (RelativeLayout.LayoutParams) mLeftFrame
                                        .getLayoutParams();

                                RelativeLayout.LayoutParams right_frame = (RelativeLayout.LayoutParams) mRightFrame
                                        .getLayoutParams();

                                // Keeps the frame within the screen. Example: margin 100 and a
                                // touch at 300 gives a delta of 200; moving to 1000 gives 800, and
                                // 800 + 606 > 1080 clamps it to 474.
                                if (X - _xDelta < 0) {
                                    layoutParams.leftMargin = 0;
                                } else {
                                    layoutParams.leftMargin = X - _xDelta;

                                }

                                if (layoutParams.leftMargin + mFrame.getWidth() > REL_WIDTH) {
                                    layoutParams.leftMargin = REL_WIDTH - mFrame.getWidth();
                                }

                                view.setLayoutParams(layoutParams);

                                // Updates the side views in the same way as updateFrames, so the
                                // areas outside the frame follow it on every move.
                                left_frame.leftMargin = 0;
                                left_frame.rightMargin = REL_WIDTH - layoutParams.rightMargin
                                        - layoutParams.width;
                                left_frame.height = layoutParams.height;
                                left_frame.width = layoutParams.leftMargin;
                                mLeftFrame.setLayoutParams(left_frame);

                                right_frame.rightMargin = 0;
                                right_frame.height = layoutParams.height;
                                // The right view spans from the frame's right edge to the screen
                                // edge; in the clamped example that is 1080 - 474 - 606 = 0.
                                right_frame.width = REL_WIDTH - layoutParams.leftMargin
                                        - layoutParams.width;
                                right_frame.leftMargin = REL_WIDTH - right_frame.width;
                                mRightFrame.setLayoutParams(right_frame);

                                break;
                        }
                        // Returning true consumes every event, which keeps the MOVE events coming
                        // to this view.
                        return true;
                    }
                });
                // Lays out the side views once for the starting position, before any drag.
                updateFrames();

            }

        }.execute();
    }

    /**
     * Sizes the left view to cover from 0 to the frame's left edge and the right view from the
     * frame's right edge to the screen width, both at the frame's height. At the start position
     * the left view has width 0 and the right view has screen width minus frame width.
     */
    private void updateFrames() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFrame
                .getLayoutParams();

        RelativeLayout.LayoutParams left_frame = (RelativeLayout.LayoutParams) mLeftFrame
                .getLayoutParams();
        RelativeLayout.LayoutParams right_frame = (RelativeLayout.LayoutParams) mRightFrame
                .getLayoutParams();
        left_frame.leftMargin = 0;
        left_frame.rightMargin = REL_WIDTH - layoutParams.rightMargin - layoutParams.width;
        left_frame.height = layoutParams.height;
        left_frame.width = layoutParams.leftMargin;
        mLeftFrame.setLayoutParams(left_frame);
        right_frame.rightMargin = 0;
        right_frame.height = layoutParams.height;
        right_frame.width = REL_WIDTH - layoutParams.leftMargin - layoutParams.width;
        right_frame.leftMargin = REL_WIDTH - right_frame.width;
        mRightFrame.setLayoutParams(right_frame);
    }

    /**
     * Reads only the image dimensions into outWidth and outHeight; no pixel memory is allocated.
     * It runs on the main thread from the click handler and setupScrollImageView, and in the
     * background from setupFrame.
     */
    public BitmapFactory.Options getSizeImage() {
        BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
        bitmap_options.inJustDecodeBounds = true;
        // Opens the stream through the application's content resolver, and try-with-resources
        // closes it.
        try (InputStream stream = FonApplication.getInstance().getContentResolver().openInputStream(mUri)) {
            BitmapFactory.decodeStream(stream, null, bitmap_options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the options come back with the size fields not filled in by the
        // decode, and callers treat a 0 width or height as unknown.
        return bitmap_options;
    }
}
