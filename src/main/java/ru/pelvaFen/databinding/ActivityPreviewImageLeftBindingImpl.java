/*
 * Concrete binding for activity_preview_image_left, built like ActivityPreviewImageBindingImpl but
 * over 23 slots, because this layout has no title view. A static id table maps views to array
 * slots for mapBindings, and the private constructor casts the slots into the parent's fields.
 * mDirtyFlags, guarded by the instance lock, records whether a rebind is pending.
 */
package ru.pelvaFen.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.pelvaFen.BR;
import ru.pelvaFen.R;

public class ActivityPreviewImageLeftBindingImpl extends ActivityPreviewImageLeftBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Null because no included layouts are bound.
    sIncludes = null;
    // Ids take slots 3 to 22; with no title entry, btn_actions sits at 11 and every later id is
    // one lower than in the other layout, so these numbers can't be copied between the two
    // classes.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.pager, 3);
    sViewsWithIds.put(R.id.appbar, 4);
    sViewsWithIds.put(R.id.toolbar, 5);
    sViewsWithIds.put(R.id.icon_color, 6);
    sViewsWithIds.put(R.id.action_bar_title, 7);
    sViewsWithIds.put(R.id.box_btn_info, 8);
    sViewsWithIds.put(R.id.btn_info, 9);
    sViewsWithIds.put(R.id.btn_similar, 10);
    sViewsWithIds.put(R.id.btn_actions, 11);
    sViewsWithIds.put(R.id.qrcod, 12);
    sViewsWithIds.put(R.id.download, 13);
    sViewsWithIds.put(R.id.original_download, 14);
    sViewsWithIds.put(R.id.add_favorite, 15);
    sViewsWithIds.put(R.id.delete_favorite, 16);
    sViewsWithIds.put(R.id.ic_set_wallpaper, 17);
    sViewsWithIds.put(R.id.fabInstruction, 18);
    sViewsWithIds.put(R.id.fab, 19);
    sViewsWithIds.put(R.id.progress_bar, 20);
    sViewsWithIds.put(R.id.fake_status_bar, 21);
    sViewsWithIds.put(R.id.ads_container, 22);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  public ActivityPreviewImageLeftBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 23 is the three tag-found slots 0 to 2 plus 20 id slots, which equals the highest slot
    // number plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
  }
  private ActivityPreviewImageLeftBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observable local fields; each cast must agree with the view type at that slot, or
    // construction fails with ClassCastException.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[7]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[15]
        , (android.widget.LinearLayout) bindings[22]
        , (com.google.android.material.appbar.AppBarLayout) bindings[4]
        , (android.widget.RelativeLayout) bindings[8]
        , (com.getbase.floatingactionbutton.FloatingActionsMenu) bindings[11]
        , (android.widget.Button) bindings[9]
        , (android.widget.Button) bindings[10]
        , (android.widget.RelativeLayout) bindings[2]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[16]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[13]
        , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[19]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[18]
        , (android.widget.LinearLayout) bindings[21]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[17]
        , (android.view.View) bindings[6]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[14]
        , (androidx.viewpager.widget.ViewPager) bindings[3]
        , (android.widget.ProgressBar) bindings[20]
        , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[12]
        , (com.sothree.slidinguppanel.SlidingUpPanelLayout) bindings[1]
        , (androidx.appcompat.widget.Toolbar) bindings[5]
        );
    this.container.setTag(null);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.slidingLayout.setTag(null);
    // The tags on slots 0 to 2 are cleared once they have served to find those views; setRootTag
    // then tags the root with this binding.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the only flag value this class sets; any nonzero value counts as pending.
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

  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any other id returns false, telling the caller this binding lacks that variable; a wrong
    // type for settings fails at the cast.
    if (BR.settings == variableId) {
      setSettings((ru.pelvaFen.SettingApp) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setSettings(@Nullable ru.pelvaFen.SettingApp Settings) {
    // Stores the value without requesting a rebind, since no binding expression depends on it.
    this.mSettings = Settings;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields, so field changes never dirty this binding.
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clearing the flags is the whole rebind here; views keep whatever state other code gave them.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
