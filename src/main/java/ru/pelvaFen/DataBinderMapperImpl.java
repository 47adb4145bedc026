/*
 * Resolves the two preview layouts to their binding classes, and turns variable ids back into
 * names. getDataBinder checks the layout id first, then requires the root view's tag to equal that
 * layout's tag string. getLayoutId maps the same tag strings back to layout ids.
 * convertBrIdToString indexes a name table kept in step with BR.
 */
package ru.pelvaFen;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ru.pelvaFen.databinding.ActivityPreviewImageBindingImpl;
import ru.pelvaFen.databinding.ActivityPreviewImageLeftBindingImpl;

/**
 * Maps the app's data-binding layouts (the two preview layouts) to their binding classes, as the
 * Android Gradle plugin would generate it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Tag strings carried by the root view of each inflated preview layout; getDataBinder and
     * getLayoutId both compare against these constants.
     */
    private static final String TAG_PREVIEW_IMAGE = "layout/activity_preview_image_0";
    private static final String TAG_PREVIEW_IMAGE_LEFT = "layout/activity_preview_image_left_0";

    /**
     * The index equals the BR id: BR._all is 0 and BR.settings is 1, so the names must stay in
     * this order.
     */
    private static final String[] BR_KEYS = new String[]{"_all", "settings"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Returns null for any other layout without looking at the view, so layouts this mapper
        // doesn't own never reach the tag checks.
        if (layoutId != R.layout.activity_preview_image && layoutId != R.layout.activity_preview_image_left) {
            return null;
        }
        Object tag = view.getTag();
        // A root view without a tag can't be matched to either layout, so this fails before any
        // binding is built.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (layoutId == R.layout.activity_preview_image) {
            if (TAG_PREVIEW_IMAGE.equals(tag)) {
                return new ActivityPreviewImageBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_preview_image is invalid. Received: " + tag);
        }
        if (TAG_PREVIEW_IMAGE_LEFT.equals(tag)) {
            return new ActivityPreviewImageLeftBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_preview_image_left is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Neither layout has a merge root, so there is never more than one root view to bind.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (TAG_PREVIEW_IMAGE.equals(tag)) {
            return R.layout.activity_preview_image;
        }
        if (TAG_PREVIEW_IMAGE_LEFT.equals(tag)) {
            return R.layout.activity_preview_image_left;
        }
        // Returns 0 for any other tag, including null, because equals on a constant accepts a null
        // argument.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Example: 1 gives "settings", while -1 or 2 fall outside the table and give null instead
        // of throwing.
        if (id < 0 || id >= BR_KEYS.length) {
            return null;
        }
        return BR_KEYS[id];
    }
}
