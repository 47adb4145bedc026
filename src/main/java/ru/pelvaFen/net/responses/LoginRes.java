/*
 * Adds the success flag to the base answer; when the key is missing, Gson leaves it false.
 */
package ru.pelvaFen.net.responses;

import com.google.gson.annotations.SerializedName;

public class LoginRes extends BaseResponse {

    @SerializedName("success")
    private boolean mSuccess;

    public boolean isSuccess() {
        return mSuccess;
    }
}
