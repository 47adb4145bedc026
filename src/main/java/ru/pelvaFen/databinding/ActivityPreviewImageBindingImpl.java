/*
 * Concrete binding for activity_preview_image: a static table tells mapBindings which array slot
 * each view id fills, and the private constructor casts those slots into the fields of the
 * abstract parent. Pending work is tracked in mDirtyFlags under the instance lock. invalidateAll
 * marks work pending and asks for a rebind, and executeBindings only clears the flags, because no
 * view expression reads the settings variable.
 */
package ru.pelvaFen.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.pelvaFen.BR;
import ru.pelvaFen.R;

public class ActivityPreviewImageBindingImpl extends ActivityPreviewImageBinding {

  /**
   * Null because the layout has no included sub-layouts to bind.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slots 3 to 23 follow the three slots 0, 1 and 2, which hold the root, slidingLayout and
    // container; those three are not listed by id, so mapBindings finds them by their binding
    // tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.pager, 3);
    sViewsWithIds.put(R.id.appbar, 4);
    sViewsWithIds.put(R.id.toolbar, 5);
    sViewsWithIds.put(R.id.icon_color, 6);
    sViewsWithIds.put(R.id.action_bar_title, 7);
    sViewsWithIds.put(R.id.box_btn_info, 8);
    sViewsWithIds.put(R.id.btn_info, 9);
    sViewsWithIds.put(R.id.btn_similar, 10);
    sViewsWithIds.put(R.id.title, 11);
    sViewsWithIds.put(R.id.btn_actions, 12);
    sViewsWithIds.put(R.id.qrcod, 13);
    sViewsWithIds.put(R.id.download, 14);
    sViewsWithIds.put(R.id.original_download, 15);
    sViewsWithIds.put(R.id.add_favorite, 16);
    sViewsWithIds.put(R.id.delete_favorite, 17);
    sViewsWithIds.put(R.id.ic_set_wallpaper, 18);
    sViewsWithIds.put(R.id.fabInstruction, 19);
    sViewsWithIds.put(R.id.fab, 20);
    sViewsWithIds.put(R.id.progress_bar, 21);
    sViewsWithIds.put(R.id.fake_status_bar, 22);
    sViewsWithIds.put(R.id.ads_container, 23);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  public ActivityPreviewImageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 24 is the array size: three tag-found slots plus 21 id slots, so it must equal the highest
    // slot number plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
  }
  private ActivityPreviewImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[7]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[16]
        , (android.widget.LinearLayout) bindings[23]
        , (com.google.android.material.appbar.AppBarLayout) bindings[4]
        , (android.widget.RelativeLayout) bindings[8]
        , (com.getbase.floatingactionbutton.FloatingActionsMenu) bindings[12]
        , (android.widget.Button) bindings[9]
        , (android.widget.Button) bindings[10]
        , (android.widget.RelativeLayout) bindings[2]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[17]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[14]
        , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[20]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[19]
        , (android.widget.LinearLayout) bindings[22]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[18]
        , (android.view.View) bindings[6]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[15]
        , (androidx.viewpager.widget.ViewPager) bindings[3]
        , (android.widget.ProgressBar) bindings[21]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[13]
        , (com.sothree.slidinguppanel.SlidingUpPanelLayout) bindings[1]
        , (android.widget.TextView) bindings[11]
        , (androidx.appcompat.widget.Toolbar) bindings[5]
        );
    // Slots 0 to 2 were located by their tags; once stored in fields those tags are cleared, and
    // setRootTag then tags the root with this binding.
    this.container.setTag(null);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.slidingLayout.setTag(null);
    setRootTag(root);
    // Marks the binding dirty so a first rebind is scheduled right after construction.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any nonzero value makes hasPendingBindings return true until executeBindings runs.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Returns true only for BR.settings; a non-null value of another type throws ClassCastException
   * at the cast.
   */
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.settings == variableId) {
      setSettings((ru.pelvaFen.SettingApp) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setSettings(@Nullable ru.pelvaFen.SettingApp Settings) {
    // Only stores the reference: it requests no rebind and notifies no listener, and
    // executeBindings reads nothing from it.
    this.mSettings = Settings;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false: with a local field count of 0 there are no observed fields whose changes could
    // dirty the binding.
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clears the flags under the same lock invalidateAll uses; no view is touched.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
