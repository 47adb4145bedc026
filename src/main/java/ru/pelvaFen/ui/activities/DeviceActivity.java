/*
 * Shows the device model and its detected screen size, and lets the user accept that or pick
 * another resolution before continuing to MainActivity. Tapping the resolution text opens a dialog
 * that loads a resolution list from the server, sorts it and shows it through ResolutionAdapter
 * and ResolutionHolder. The current choice lives in mTvSize as a WIDTHxHEIGHT string: setup writes
 * the detected size there, the adapter reads it to highlight the matching row, and a row tap
 * replaces it and saves width and height to SettingsPref. Skip and Next both swap the buttons for
 * a progress bar and finish this activity after starting MainActivity.
 */
package ru.pelvaFen.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.SectionRes;

public class DeviceActivity extends BaseActivity {
    /**
     * Intent extra key that Skip fills with a message string for MainActivity.
     */
    public static final String EXTRA_SNACKBAR = "extra_snackbar";
    
    TextView mTvDevice;
    
    TextView mTvResolution;
    
    Button btnSkip;
    
    Button btnNext;
    
    TextView mTvSize;
    
    RelativeLayout mRoot;
    
    ProgressBar progress;
    
    ViewGroup viewGroup;

    /**
     * Measures the full display, using getRealSize from KitKat on so system bars are included,
     * then orders the sides so height is never shorter than width regardless of rotation: a phone
     * held sideways reporting 2340x1080 still yields width 1080 and height 2340. setup passes "w"
     * for the width and "h" for the height.
     */
    private int sizeInfoText(String tipSizeScreen) {
        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            display.getRealSize(size);
        else
            display.getSize(size);
        int width = 0;
        int height = 0;

        if (size.y > size.x) {
            height = size.y;
            width = size.x;
        } else {
            height = size.x;
            width = size.y;
        }

        return tipSizeScreen == "h" ? height : tipSizeScreen == "w" ? width : 0;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup lands in the catch, which skips this screen and opens
        // MainActivity directly.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_device);
            mRoot = findViewById(R.id.root);
            mTvDevice = findViewById(R.id.tvDevice);
            mTvSize = findViewById(R.id.tvSize);
            mTvResolution = findViewById(R.id.tvResolution);
            btnSkip = findViewById(R.id.btnSkip);
            btnNext = findViewById(R.id.btnNext);
            progress = findViewById(R.id.progress);
            // Content is laid out under the status bar while the system bars stay shown.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Phones only; of the three orientation requests, the last one, UNSPECIFIED, is the
            // one left in effect.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            viewGroup = ((ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
            setup();

            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swapping both buttons for the progress bar leaves nothing to tap twice while
                    // MainActivity starts.
                    btnSkip.setVisibility(View.GONE);
                    btnNext.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(DeviceActivity.this, MainActivity.class);
                    intent.putExtra(EXTRA_SNACKBAR, getString(R.string.displays_all_sizes_of_wallpaper));
                    startActivity(intent);
                    finish();
                }
            });
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnSkip.setVisibility(View.GONE);
                    btnNext.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    // Next only moves on; the detected size is not saved here, and only a pick in
                    // the resolution dialog writes to SettingsPref.
                    startActivity();

                }
            });
        } catch (Exception e) {
            startActivity();
        }
    }

    /**
     * Finds the row whose text equals the size shown in mTvSize, ignoring case, so the dialog can
     * highlight the current choice. With no match it returns 0 and the first row is highlighted.
     * Example: shown "1080x2340" in ["720x1280", "1080x2340"] gives 1.
     */
    private int getActivePosition(List<String> resolutions) {
        int currentPos = 0;
        String activeResolution = mTvSize.getText().toString();
        for (int i = 0; i < resolutions.size(); ++i) {
            if (activeResolution.equalsIgnoreCase(resolutions.get(i))) {
                currentPos = i;
                break;
            }
        }
        return currentPos;
    }

    /**
     * Uses the system display density and truncates, e.g. 250 dp at density 2.75 gives 687 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void openDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        final View root = inflater.inflate(R.layout.dialog_device_resolution_layout, mRoot, false);
        dialogBuilder.setView(root);
        // The dialog is shown at once with its progress bar; the list replaces the bar when the
        // request answers.
        final AlertDialog dialog = dialogBuilder.show();
        dialog.getWindow().setLayout(dpToPx(250), dpToPx(400));
        dialog.setCanceledOnTouchOutside(true);

        getDevicesResolution(new DeviceResolutionLoaderCallback() {
            @Override
            public void onLoad(List<String> resolutions) {
                ProgressBar progressBar = root.findViewById(R.id.pb_dialog_device_resolution);
                progressBar.setVisibility(View.GONE);
                RecyclerView recyclerView = root.findViewById(R.id.rv_dialog_device_resolution);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(DeviceActivity.this));
                // A null list means the request failed or the response held no list; the dialog
                // then closes with a toast.
                if (resolutions != null) {
                    ResolutionAdapter adapter = new ResolutionAdapter(resolutions, dialog);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    dialog.dismiss();
                    Toast.makeText(DeviceActivity.this, "No available resolutions", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void getDevicesResolution(final DeviceResolutionLoaderCallback callback) {
        // Request parameters are built from the current app language and FonApplication.mLangDef.
        Map<String, String> params = RequestHelper.getSectionData(FonApplication.Lang, FonApplication.mLangDef);
        // When the request fails, onLoad gets null, which closes the dialog with a toast.
        HttpHelper.getInstance().getHttpService().getSections(params, new retrofit.Callback<SectionRes>() {
            @Override
            public void success(SectionRes sectionRes, Response response) {
                // The list is sorted in place before being handed on; a null list skips sorting
                // and reaches onLoad as null.
                List<String> list = sectionRes.getRes();
                if (list != null) {
                    // Shorter resolution strings first, then alphabetical
                    Collections.sort(list, new Comparator<String>() {
                        @Override
                        public int compare(String s1, String s2) {
                            if (s1.length() == s2.length()) {
                                return s1.compareTo(s2);
                            }
                            // Different lengths sort by length alone: "720x1280" has 8 characters
                            // and comes before the 9-character "1080x1920".
                            return s1.length() - s2.length();
                        }
                    });
                }
                callback.onLoad(list);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onLoad(null);
            }
        });
    }

    /**
     * No-argument overload used by Next and by the onCreate fallback: it opens MainActivity
     * without extras and finishes this screen.
     */
    private void startActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void setup() {
        String name = Build.MODEL;
        String manufacturer = Build.BRAND;
        // Removes every "Lenovo " from the model name, e.g. "Lenovo K10" becomes "K10"; the brand
        // printed in front comes from Build.BRAND.
        if (name.contains("Lenovo")) {
            name = name.replace("Lenovo ", "");
        }
        mTvDevice.setText(manufacturer + " " + name);
        // Written as WIDTHxHEIGHT, e.g. "1080x2340", the format getActivePosition compares against
        // and row taps write back.
        mTvSize.setText(sizeInfoText("w") + "x" + sizeInfoText("h"));
        mTvResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });
    }

    /**
     * Receives the sorted resolution list, or null when loading failed.
     */
    static interface DeviceResolutionLoaderCallback {
        void onLoad(List<String> resolutions);
    }

    /**
     * Rows of the resolution dialog. The highlighted position is computed once from mTvSize when
     * the adapter is built, and a row tap closes the dialog it was given.
     */
    class ResolutionAdapter extends RecyclerView.Adapter<ResolutionHolder> {
        List<String> resolutions;
        int currentResolutionPos = 0;
        AlertDialog mAlertDialog;

        public ResolutionAdapter(List<String> resolutions, AlertDialog alertDialog) {
            this.resolutions = resolutions;
            mAlertDialog = alertDialog;
            currentResolutionPos = getActivePosition(resolutions);
        }

        @Override
        public ResolutionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section2, parent, false);
            return new ResolutionHolder(view);
        }

        @Override
        public void onBindViewHolder(final ResolutionHolder holder, final int position) {
            holder.setText(resolutions.get(position));
            holder.setSelectListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String resolution = holder.getText();
                    // Each entry must be WIDTHxHEIGHT with integer parts: "1080x1920" splits into
                    // "1080" and "1920", which become the saved width and height.
                    String[] parts = resolution.split("x");
                    // Updating mTvSize makes the next opened dialog highlight this choice.
                    mTvSize.setText(resolution);
                    SettingsPref.setScreenWidth(DeviceActivity.this, Integer.valueOf(parts[0]));
                    SettingsPref.setScreenHeight(DeviceActivity.this, Integer.valueOf(parts[1]));
                    mAlertDialog.dismiss();
                }
            });
            // Rows are recycled, so every bind sets the state explicitly; both states recolor the
            // row and switch its divider.
            if (position == currentResolutionPos) {
                holder.setPressedState();
            } else {
                holder.setIdleState();
            }
            // Must run after the state calls above, because setIdleState shows the divider again;
            // this keeps the last row without one.
            if (position == resolutions.size() - 1) {
                holder.hideDivider();
            }
        }

        @Override
        public int getItemCount() {
            return resolutions.size();
        }
    }

    class ResolutionHolder extends RecyclerView.ViewHolder {

        TextView mTextView;
        View root;
        View divider;

        public ResolutionHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.title);
            mTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.bg_pane_dark));
            root = itemView;
            divider = itemView.findViewById(R.id.divider);
        }

        private void setText(String text) {
            mTextView.setText(text);
        }

        private String getText() {
            return mTextView.getText().toString();
        }

        private void hideDivider() {
            divider.setVisibility(View.GONE);
        }

        private void showDivider() {
            divider.setVisibility(View.VISIBLE);
        }

        private void setPressedState() {
            root.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.bg_menu_dark_pressed));
            hideDivider();
        }

        private void setIdleState() {
            root.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.bg_pane_dark));
            showDivider();
        }

        public void setSelectListener(View.OnClickListener listener) {
            // A null listener leaves any earlier click listener in place.
            if (listener != null) {
                root.setOnClickListener(listener);
            }
        }
    }

}
