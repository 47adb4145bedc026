/*
 * Holds a server warning deserialized by Gson, with message text per language under en, ru and ua
 * and optional background and font colours given as strings. updateUI renders it into a layout:
 * colours fall back to app resources, the text is picked by FonApplication.Lang with English as
 * fallback, and the box is hidden when no text remains.
 */
package ru.pelvaFen.net.entities;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;

public class Warning {

    @SerializedName("en")
    public String en;

    @SerializedName("ru")
    public String ru;

    @SerializedName("ua")
    public String ua;

    /**
     * Colour strings go to Color.parseColor, so they must be in a form it accepts, such as #RRGGBB
     * or a named colour; anything else falls back to the resource colours.
     */
    @SerializedName("bg-color")
    public String bgColor;

    @SerializedName("font-color")
    public String fontColor;

    public String getRu() {
        return ru;
    }

    public void setRu(String ru) {
        this.ru = ru;
    }

    public String getUa() {
        return ua;
    }

    public String getEn() {
        return en;
    }

    /**
     * Does nothing if either argument is null. warningBox must contain R.id.error_text, and
     * FonApplication.Lang must be non-null.
     */
    public void updateUI(FragmentActivity fragmentActivity, LinearLayout warningBox) {
        if (fragmentActivity != null && warningBox !=null) {
            int backgroundColor = ContextCompat.getColor(fragmentActivity, R.color.bg_error_red);
            // Color.parseColor throws on null or unknown strings, so a missing or bad bgColor
            // keeps the red resource colour instead of failing.
            try {
                backgroundColor = Color.parseColor(this.bgColor);
            } catch (Exception ignore) {
            }
            warningBox.setBackgroundColor(backgroundColor);
            int textColor = ContextCompat.getColor(fragmentActivity, R.color.white);
            try {
                textColor = Color.parseColor(this.fontColor);
            } catch (Exception ignore) {
            }
            TextView tvMessage = warningBox.findViewById(R.id.error_text);
            tvMessage.setTextColor(textColor);
            String text = null;
            // Language code uk reads the ua field; any language other than en, uk and ru leaves
            // text null and falls through to English below.
            if (FonApplication.Lang.equalsIgnoreCase("en"))
                text = getEn();
            else if (FonApplication.Lang.equalsIgnoreCase("uk"))
                text = getUa();
            else if (FonApplication.Lang.equalsIgnoreCase("ru"))
                text = getRu();

            // Example: Lang is ru, ru is empty and en is set, so the English text is shown.
            if (TextUtils.isEmpty(text))
                text = getEn();

            // With no usable text in either language the whole box is hidden rather than shown
            // empty, so an earlier message does not stay visible.
            if (TextUtils.isEmpty(text))
                warningBox.setVisibility(View.GONE);
            else {
                tvMessage.setText(text);
                warningBox.setVisibility(View.VISIBLE);
            }
        }
    }
}
