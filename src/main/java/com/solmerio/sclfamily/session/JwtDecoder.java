/*
 * Splits a JWT on literal dots and base64url-decodes the middle part to UTF-8 text; a string with
 * no dot throws ArrayIndexOutOfBoundsException.
 */
package com.solmerio.sclfamily.session;

import android.util.Base64;

/**
 * Reads the payload of the HR service's JWT: the JSON text of its second, base64url-encoded part.
 */
public class JwtDecoder {

    public static String decodeJwtPayload(String jwt) throws Exception {
        String[] parts = jwt.split("\\.");
        byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE);
        return new String(payload, "UTF-8");
    }
}
