/*
 * Holds typed references to every view with a binding slot in the activity_preview_image layout,
 * plus one bindable SettingApp variable, so callers reach views without lookups. The static
 * inflate and bind methods hand the layout id and a binding component to ViewDataBinding.
 * ViewDataBinding builds the concrete subclass and passes the located views into the protected
 * constructor. The view references are fixed at construction; only the settings variable changes
 * afterwards, through the abstract setter a subclass implements.
 */
package ru.pelvaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ru.pelvaFen.R;
import ru.pelvaFen.SettingApp;

/**
 * Abstract because the setter for the settings variable is left to a subclass; callers obtain
 * instances through the static factories below.
 */
public abstract class ActivityPreviewImageBinding extends ViewDataBinding {
  @NonNull
  public final TextView actionBarTitle;

  @NonNull
  public final FloatingActionButton addFavorite;

  @NonNull
  public final LinearLayout adsContainer;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RelativeLayout boxBtnInfo;

  @NonNull
  public final FloatingActionsMenu btnActions;

  @NonNull
  public final Button btnInfo;

  @NonNull
  public final Button btnSimilar;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final FloatingActionButton deleteFavorite;

  @NonNull
  public final FloatingActionButton download;

  /**
   * Unlike the other floating buttons here, which come from the getbase library, this one is the
   * Material Components class, so the two kinds expose different methods.
   */
  @NonNull
  public final com.google.android.material.floatingactionbutton.FloatingActionButton fab;

  @NonNull
  public final FloatingActionButton fabInstruction;

  @NonNull
  public final LinearLayout fakeStatusBar;

  @NonNull
  public final FloatingActionButton icSetWallpaper;

  @NonNull
  public final View iconColor;

  @NonNull
  public final FloatingActionButton originalDownload;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FloatingActionButton qrcod;

  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected SettingApp mSettings;

  /**
   * _localFieldCount tells the base class how many observable fields it tracks; the view arguments
   * arrive in field order, each already cast to its field's type.
   */
  protected ActivityPreviewImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView actionBarTitle, FloatingActionButton addFavorite, LinearLayout adsContainer,
      AppBarLayout appbar, RelativeLayout boxBtnInfo, FloatingActionsMenu btnActions, Button btnInfo,
      Button btnSimilar, RelativeLayout container, FloatingActionButton deleteFavorite,
      FloatingActionButton download, com.google.android.material.floatingactionbutton.FloatingActionButton fab,
      FloatingActionButton fabInstruction,
      LinearLayout fakeStatusBar, FloatingActionButton icSetWallpaper, View iconColor,
      FloatingActionButton originalDownload, ViewPager pager, ProgressBar progressBar,
      FloatingActionButton qrcod, SlidingUpPanelLayout slidingLayout, TextView title, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBarTitle = actionBarTitle;
    this.addFavorite = addFavorite;
    this.adsContainer = adsContainer;
    this.appbar = appbar;
    this.boxBtnInfo = boxBtnInfo;
    this.btnActions = btnActions;
    this.btnInfo = btnInfo;
    this.btnSimilar = btnSimilar;
    this.container = container;
    this.deleteFavorite = deleteFavorite;
    this.download = download;
    this.fab = fab;
    this.fabInstruction = fabInstruction;
    this.fakeStatusBar = fakeStatusBar;
    this.icSetWallpaper = icSetWallpaper;
    this.iconColor = iconColor;
    this.originalDownload = originalDownload;
    this.pager = pager;
    this.progressBar = progressBar;
    this.qrcod = qrcod;
    this.slidingLayout = slidingLayout;
    this.title = title;
    this.toolbar = toolbar;
  }

  /**
   * Implemented by the concrete binding; a null argument is allowed.
   */
  public abstract void setSettings(@Nullable SettingApp settings);

  @Nullable
  public SettingApp getSettings() {
    return mSettings;
  }

  /**
   * Passes the default binding component, so inflation uses whatever component DataBindingUtil
   * holds globally, which may be null.
   */
  @NonNull
  public static ActivityPreviewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root supplies layout parameters for the inflated tree, and attachToRoot decides whether the
   * tree is also added to root.
   */
  @NonNull
  @Deprecated
  public static ActivityPreviewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPreviewImageBinding>inflateInternal(inflater, R.layout.activity_preview_image, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters from a container and is
   * not attached anywhere.
   */
  @NonNull
  public static ActivityPreviewImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPreviewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityPreviewImageBinding>inflateInternal(inflater, R.layout.activity_preview_image, null, false, component);
  }

  /**
   * Wraps an existing view tree instead of inflating a new one, for example a view already set as
   * the activity's content.
   */
  public static ActivityPreviewImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPreviewImageBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_preview_image, since the library looks
    // the binding up by that layout id.
    return (ActivityPreviewImageBinding)bind(component, view, R.layout.activity_preview_image);
  }
}
