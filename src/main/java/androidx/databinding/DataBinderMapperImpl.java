/*
 * Registers the app package's mapper in the constructor, so the merged lookup also covers the
 * app's preview layouts.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: it merges the app's own mapper, as the Android Gradle plugin
 * would generate it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    public DataBinderMapperImpl() {
        addMapper(new ru.pelvaFen.DataBinderMapperImpl());
    }
}
