/*
 * Gson model of a reply holding a jwt and a refreshToken; it has getters only, as Gson sets the
 * private fields itself.
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Token {

    @Expose
    @SerializedName(value = "jwt")
    private String jwt;
    @Expose
    @SerializedName(value = "refreshToken")
    private String refreshToken;

    public String getJwt() {
        return jwt;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
