/*
 * Password-reset form that takes an email and a numeric captcha, which CaptchaHelper loads as a
 * bitmap and an expected value. onAttach requires the host to implement IForgotPasswordListener.
 * The button calls restorePassword, which attaches live validators, validates the email and then
 * the captcha, and sends forgotPassword through HttpHelper. A successful reply notifies the host
 * listener. A refused or failed request shows a toast only while the fragment is still attached.
 * Tapping the captcha image loads a new one.
 */
package ru.pelvaFen.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.net.CaptchaHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.responses.LoginRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.interfaces.IForgotPasswordListener;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.utils.Validator;

public class ForgotPasswordFragment extends BaseFragment {

    EditText mEtEmail;
    TextInputLayout mTLEmail;
    ImageView mIvCaptcha;
    EditText mEtCaptcha;
    TextInputLayout mTLCaptcha;
    Button mBtnForgot;
    /**
     * Expected answer from the last successful captcha load; typed text is compared against its
     * decimal string.
     */
    private int mCaptchaValue;
    CaptchaHelper mCaptchaHelper;
    View mRootView;
    private IForgotPasswordListener mIForgotPasswordListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails here at attach time, not later on success.
            mIForgotPasswordListener = (IForgotPasswordListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Object should be implement IRegisterListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_forgot_pass, container, false);
        mEtEmail = v.findViewById(R.id.et_email);
        mTLEmail = v.findViewById(R.id.et_email_input_layout);
        mIvCaptcha = v.findViewById(R.id.im_captcha);
        mEtCaptcha = v.findViewById(R.id.et_captcha);
        mTLCaptcha = v.findViewById(R.id.et_captcha_input_layout);
        mRootView = v.findViewById(R.id.root);
        mBtnForgot = v.findViewById(R.id.btn_forgot_password);
        // Each created view gets its own CaptchaHelper.
        mCaptchaHelper = new CaptchaHelper();
        setup();
        return v;
    }

    private void setup() {
        // The listener makes the root clickable, so taps on empty parts of the form are consumed
        // here.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mCaptchaHelper.setListener(mCaptchaListener);
        // The first captcha is requested as soon as the view is set up.
        mCaptchaHelper.loadCaptcha();


        mBtnForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restorePassword();
            }
        });
        mIvCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadCaptcha();
            }
        });

    }

    CaptchaHelper.CaptchaListener mCaptchaListener = new CaptchaHelper.CaptchaListener() {
        @Override
        public void success(Bitmap bitmap, int value) {
            mIvCaptcha.setImageBitmap(bitmap);
            // The image and the value are replaced together; fail changes neither, so the previous
            // captcha stays in force.
            mCaptchaValue = value;
        }

        @Override
        public void fail() {

        }
    };

    private void reloadCaptcha() {
        mCaptchaHelper.setListener(mCaptchaListener);
        mCaptchaHelper.loadCaptcha();
        // Loads a new captcha; until it arrives, mCaptchaValue still holds the previous answer.
        mEtCaptcha.addTextChangedListener(new TextWatcherEditText(mEtCaptcha));
    }

    private boolean validateCaptcha() {
        boolean valid = false;
        mTLCaptcha.setErrorEnabled(false);
        String value = mEtCaptcha.getEditableText().toString();
        if (TextUtils.isEmpty(value)) {
            showError(mTLCaptcha, getString(R.string.error_empty_captcha));
        } else if (!value.equals(String.valueOf(mCaptchaValue))) {
            showError(mTLCaptcha, getString(R.string.error_wrong_captcha));
        } else {
            valid = true;
            hideError(mTLCaptcha);
        }
        return valid;
    }

    private boolean validateEmail() {
        boolean valid = false;
        // The error is reset first, so each call shows only the message for the current text.
        mTLEmail.setErrorEnabled(false);
        String email = mEtEmail.getEditableText().toString();
        if (TextUtils.isEmpty(email)) {
            showError(mTLEmail, getString(R.string.error_empty_email));
        } else if (!Validator.isEmailValid(email)) {
            showError(mTLEmail, getString(R.string.error_invalid_email));
        } else {
            valid = true;
            hideError(mTLEmail);
        }
        return valid;
    }

    private void showError(TextInputLayout textInputLayout, String text) {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(text);
    }

    private void hideError(TextInputLayout textInputLayout) {
        textInputLayout.setErrorEnabled(false);
        textInputLayout.setError("");
    }

    private boolean validate() {
        // The captcha is checked only after the email passes, so a bad email leaves the captcha
        // untouched.
        if (!validateEmail())
            return false;

        if (!validateCaptcha()) {
            // A wrong or empty captcha brings a new image, so the user must enter a fresh answer.
            reloadCaptcha();
            return false;
        }
        return true;
    }

    public void restorePassword() {
        // Watchers are attached on a press, so after the first attempt each edit re-runs that
        // field's check.
        mEtEmail.addTextChangedListener(new TextWatcherEditText(mEtEmail));
        mEtCaptcha.addTextChangedListener(new TextWatcherEditText(mEtCaptcha));

        // Having no connection only warns; validation and the request still go ahead.
        if (!NetworkUtils.isInternetConnection(getActivity())) {
            showToast(getString(R.string.no_internet));
        }

        if (!validate())
            return;


        if (getActivity() != null && getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).hideKeyboard();

        String email = mEtEmail.getEditableText().toString();
        // parseInt cannot fail here, because validate() passed only if this text equals
        // String.valueOf of an int.
        int captcha = Integer.parseInt(mEtCaptcha.getEditableText().toString());

        HttpHelper.getInstance().getHttpService().forgotPassword(HttpHelper.PASS, email, captcha, FonApplication.getInstance().getIdentificator(), FonApplication.Lang, new Callback<LoginRes>() {
            @Override
            public void success(LoginRes loginRes, Response response) {

                // On success only the host listener is told; otherwise the server's message is
                // shown, or a general error when it is empty.
                if (loginRes.isSuccess()) {
                    if (mIForgotPasswordListener != null) {
                        mIForgotPasswordListener.onForgotPasswordSuccess();
                    }
                } else if (isAdded()) {
                    if (!TextUtils.isEmpty(loginRes.getMass()))
                        showToast(loginRes.getMass());
                    else
                        showToast(getString(R.string.general_error));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The user may have left the screen before the answer came.
                if (isAdded())
                    showToast(getString(R.string.general_error));
            }
        });
    }

    public void showToast(String msg) {
        // The toast is shown only when the host is MainActivity; otherwise the message is dropped.
        if (getActivity() != null && getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showToast(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Re-runs the check for whichever field it watches, chosen by the view id on each text change.
     */
    private class TextWatcherEditText implements TextWatcher {

        private final EditText editText;

        public TextWatcherEditText(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            int id = editText.getId();
            // The email field gets validateEmail and the captcha field gets validateCaptcha; any
            // other id is ignored.
            if (id == R.id.et_email) {
                validateEmail();
            } else if (id == R.id.et_captcha) {
                validateCaptcha();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
