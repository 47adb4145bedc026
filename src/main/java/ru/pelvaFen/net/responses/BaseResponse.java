/*
 * Gson fills mMass from the answer's mass key, and subclasses add their own keys on top.
 */
package ru.pelvaFen.net.responses;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("mass")
    private String mMass;

    public String getMass() {
        return mMass;
    }
}
