/*
 * Builds the page list once in onCreate, from the database for favourites or from the shared
 * sImages list, and finishes at once when that list is empty. Each ViewPager page is a plain
 * ImageView loaded with the full image through the shared Picasso. The like buttons read and write
 * the stored database row of the current page and broadcast the change to the menu badge and the
 * grids. Download and wallpaper both go through fetch, which copies the image to a file on a
 * background task and then either marks it downloaded or opens SetWallActivity.
 */
package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.databinding.ActivityPreviewImageBinding;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.ui.fragments.AbstractGridFragment;
import ru.pelvaFen.ui.fragments.MenuFragment;

/**
 * Pages through full images: type 1 the favourites in the favourites grid's order, type 0 the
 * images the section grid put in sImages. The current image can be liked or unliked, downloaded
 * or set as wallpaper; the result is RESULT_OK once something changed.
 */
public class PreviewImageActivity extends BaseActivity {

    /**
     * The type extra selects the list source (1 for favourites, anything else for sImages), and
     * the position extra selects the first page shown.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_MAX = "max";

    /**
     * It must be set before a type 0 launch; mImages then refers to this same list object, not a
     * copy.
     */
    public static List<ImgObj> sImages;

    private ActivityPreviewImageBinding mBinding;
    private List<ImgObj> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityPreviewImageBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        setupToolbar(mBinding.toolbar);
        // These layout views are hidden for every image.
        View[] unused = {mBinding.qrcod, mBinding.originalDownload, mBinding.fabInstruction, mBinding.fab,
                mBinding.boxBtnInfo, mBinding.adsContainer, mBinding.fakeStatusBar, mBinding.progressBar};
        for (View view : unused) {
            view.setVisibility(View.GONE);
        }

        if (getIntent().getIntExtra(EXTRA_TYPE, 0) == 1) {
            // The query sorts by updated_date ascending and is then reversed, so the most recently
            // liked image comes first and EXTRA_POSITION points at the same image as in the
            // favourites grid.
            mImages = new Select().from(ImgObj.class).where("is_liked = 1").orderBy("updated_date").execute();
            Collections.reverse(mImages);
        } else {
            mImages = sImages != null ? sImages : new ArrayList<ImgObj>();
        }
        // Finishing before the adapter is set keeps current() from indexing an empty list.
        if (mImages.isEmpty()) {
            finish();
            return;
        }

        mBinding.pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The list is fixed for the life of the screen, so unliking an image does not
                // remove its page.
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key is the ImageView itself, so the view and the key object are
                // identical.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = new ImageView(PreviewImageActivity.this);
                // The page loads the full image URL from getImg, not the preview URL the grids
                // use.
                PicassoHelper.getInstance().getPicasso().load(mImages.get(position).getImg()).into(view);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mBinding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateFavoriteButtons();
            }
        });
        mBinding.pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        // This direct call is needed when the start position is 0, because selecting the page
        // already shown fires no onPageSelected.
        updateFavoriteButtons();

        mBinding.addFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(true);
            }
        });
        mBinding.deleteFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(false);
            }
        });
        mBinding.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImgObj image = current();
                // The file name, sid plus .jpg in the downloads folder, is the same name
                // DownloadedAdapter reads back.
                fetch(image, new File(PathUtils.getDownloadedPath(), image.getSid() + ".jpg"), true);
            }
        });
        mBinding.icSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImgObj image = current();
                // Wallpaper copies go to the app cache and are never marked as downloaded.
                fetch(image, new File(getCacheDir(), image.getSid() + ".jpg"), false);
            }
        });
    }

    private ImgObj current() {
        return mImages.get(mBinding.pager.getCurrentItem());
    }

    /**
     * The stored row of the image, or the image itself when it has none yet.
     */
    private static ImgObj stored(ImgObj image) {
        // The list may hold parsed objects that differ from the database row, so the like state is
        // taken from the row whenever one exists.
        ImgObj row = ImgObj.findBySid(image.getSid());
        return row != null ? row : image;
    }

    private void updateFavoriteButtons() {
        boolean liked = stored(current()).isLiked();
        mBinding.addFavorite.setVisibility(liked ? View.GONE : View.VISIBLE);
        mBinding.deleteFavorite.setVisibility(liked ? View.VISIBLE : View.GONE);
    }

    private void setLiked(boolean liked) {
        // When no row exists, saving the image itself creates the row.
        ImgObj image = stored(current());
        image.setLiked(liked);
        // This time sets the order of the favourites list built in onCreate.
        image.setUpdatedDate(System.currentTimeMillis());
        image.save();
        // RESULT_OK tells the caller that something changed, and the broadcasts refresh the menu
        // badge and the grid items straight away.
        setResult(RESULT_OK);
        sendBroadcast(new Intent(MenuFragment.ACTION_UPDATED_FAVORITE_BADGE));
        sendBroadcast(new Intent(AbstractGridFragment.ACTION_UPDATED_ITEM));
        updateFavoriteButtons();
    }

    private void setDownloaded(ImgObj image) {
        ImgObj row = stored(image);
        User user = FonApplication.getInstance().getCurrentUser();
        row.setDownloaded(true);
        // With nobody signed in, the row is tagged with the app's identificator instead of an
        // email.
        row.setUser(user != null ? user.getEmail() : FonApplication.getInstance().getIdentificator());
        row.save();
        setResult(RESULT_OK);
        sendBroadcast(new Intent(MenuFragment.ACTION_UPDATED_DOWNLOADING_BADGE));
        Toast.makeText(this, R.string.preview_downloaded, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the full image into file in the background, then marks it downloaded or opens it for
     * setting as wallpaper.
     */
    private void fetch(final ImgObj image, final File file, final boolean download) {
        mBinding.progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Runs on the background thread; any IOException from connecting, reading or
                    // writing lands in the catch.
                    HttpURLConnection connection = (HttpURLConnection) new URL(image.getImg()).openConnection();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at the end of the stream, which ends the loop; each pass
                    // moves up to 8192 bytes.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    return true;
                } catch (IOException e) {
                    // Removes a partly written file, so a failed copy leaves no file under that
                    // name.
                    file.delete();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // onPostExecute runs on the main thread, so views and toasts can be touched here.
                mBinding.progressBar.setVisibility(View.GONE);
                if (!success) {
                    Toast.makeText(PreviewImageActivity.this, R.string.general_error, Toast.LENGTH_SHORT).show();
                } else if (download) {
                    setDownloaded(image);
                } else {
                    SetWallActivity.open(PreviewImageActivity.this, Uri.fromFile(file), 0, false);
                }
            }
        }.execute();
    }
}
