/*
 * Feedback form with name, email and message fields, a toolbar whose back arrow closes the screen,
 * and a send button. onCreate binds the views, wires listeners, tints the fields and pre-fills
 * name and email from the current user. On send, sendFeedback checks connectivity and a non-empty
 * message, then collects the form plus app, device and account data into a flat parameter map. It
 * posts that map through a dedicated Retrofit adapter, and the screen closes only when the server
 * answers "ok".
 */
package ru.pelvaFen.ui.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;
import com.test.a7fon.BuildConfig;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.net.responses.BaseResponse;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.utils.ResourceUtils;
import ru.pelvaFen.utils.DeviceInfo;

public class FeedbackActivity extends BaseActivity {

    Toolbar mToolbar;
    Button mBtnSend;
    EditText mEtMsg;
    EditText mEtName;
    EditText mEtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mToolbar = findViewById(R.id.toolbar);
        mBtnSend = findViewById(R.id.btn_send);
        mEtMsg = findViewById(R.id.et_msg);
        mEtName = findViewById(R.id.et_name);
        mEtEmail = findViewById(R.id.et_email);

        // From BaseActivity: the navigation arrow calls finish.
        setupToolbar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.feedback));
        }

        setup();
        setupUI();
        fillFields();

    }

    private void setupUI() {
        mEtMsg.setBackgroundColor(ResourceUtils.getColorById(this, R.color.bg_et_feedback));
        mEtName.setBackgroundColor(ResourceUtils.getColorById(this, R.color.bg_et_feedback));
        mEtEmail.setBackgroundColor(ResourceUtils.getColorById(this, R.color.bg_et_feedback));
    }

    /**
     * Fills fields only when both the application instance and its current user exist, and skips
     * empty values so the hints stay visible.
     */
    private void fillFields() {
        if (FonApplication.getInstance() != null && FonApplication.getInstance().getCurrentUser() != null) {
            User user = FonApplication.getInstance().getCurrentUser();
            if (!TextUtils.isEmpty(user.getEmail())) {
                mEtEmail.setText(user.getEmail());
            }
            if (!TextUtils.isEmpty(user.getName())) {
                mEtName.setText(user.getName());
            }
        }
    }

    private void setup() {
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });

        // Each field hides its hint while focused and restores it from resources when focus
        // leaves.
        mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mEtName.setHint("");
                } else {
                    mEtName.setHint(getString(R.string.hint_name));
                }
            }
        });

        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mEtEmail.setHint("");
                } else {
                    mEtEmail.setHint(getString(R.string.hint_email));
                }
            }
        });

        mEtMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mEtMsg.setHint("");
                } else {
                    mEtMsg.setHint(getString(R.string.input_msg));
                }
            }
        });
    }

    private void sendFeedback() {
        // Checked first, so no other validation or request runs while offline.
        if (!NetworkUtils.isInternetConnection(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        Editable msg = mEtMsg.getEditableText();
        String userMsg = msg.toString();
        // The message is the only required field; name and email may be blank.
        if (TextUtils.isEmpty(userMsg)) {
            Toast.makeText(this, getString(R.string.error_input_message), Toast.LENGTH_SHORT).show();
            return;
        }
        String name = mEtName.getEditableText().toString();
        String email = mEtEmail.getEditableText().toString();
        PackageInfo packageInfo = null;
        try {
            // Version name and code of this installed app, sent as vers and vr.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo.versionName;

        Map<String, String> params = new HashMap<>();
        // Optional values are added only when non-empty, so blank fields send no key at all rather
        // than an empty one.
        if (!TextUtils.isEmpty(email)) {
            params.put("from", email);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(userMsg)) {
            params.put("text", userMsg);
        }
        if (!TextUtils.isEmpty(versionName)) {
            params.put("vers", versionName);
        }
        // These keys are always sent: OS release, device name, version code, screen resolution and
        // the app value from ConfigHelper.
        params.put("os", String.valueOf(Build.VERSION.RELEASE));
        params.put("md", String.valueOf(DeviceInfo.getDeviceName()));
        params.put("vr", String.valueOf(packageInfo.versionCode));
        params.put("res", DisplayUtils.getResolutionOfScreen(this));
        params.put("app", ConfigHelper.getAppRequest());
        // pro is added only when the subscription status equals 1; otherwise the key is left out.
        if (FonApplication.SUBSCRIBED_STATUS == 1) {
            params.put("pro", "1");
        }
        // Called after the form entries are in place; it receives the same map the request sends.
        RequestHelper.putAuthData(params);

        // Separate adapter for this request on HttpHelper.BASE_URL. Its Gson converter skips
        // final, transient and static fields and writes nulls, and it logs full requests only in
        // debug builds.
        RestAdapter.Builder builder = new RestAdapter.Builder();
        GsonBuilder gsonBuilder = new GsonBuilder();
        builder.setConverter(new GsonConverter(gsonBuilder
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .serializeNulls()
                .create()));
        builder.setEndpoint(HttpHelper.BASE_URL);
        builder.setLogLevel(BuildConfig.DEBUG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);
        RestAdapter adapter = builder.build();
        // Only the key names are logged, not the values.
        Log.d("FeedBack", ""+params.keySet());

        HttpService.FeedbackService feedbackService = adapter.create(HttpService.FeedbackService.class);
        feedbackService.sendFeedback(params, new retrofit.Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse status, Response response) {
                // Success needs a body whose getMass() value equals "ok" ignoring case; any other
                // body, or none, shows the generic error and keeps the form open.
                if (status != null && status.getMass() != null && status.getMass().equalsIgnoreCase("ok")) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
                    mEtMsg.setText("");
                    finish();
                } else {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or HTTP failures show the same generic error and leave the typed text in
                // place.
                Toast.makeText(FeedbackActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
