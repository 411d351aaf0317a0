package com.solmerio.sclfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.solmerio.sclfamily.activities.TokenRefresher;
import com.solmerio.sclfamily.session.JwtDecoder;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TokenRefresherTest {

    static final String EXPIRED = "e30." + Base64.encodeToString("{\"exp\":1}".getBytes(),
            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".x";
    private final Context context = RuntimeEnvironment.getApplication();
    private String result;

    @BeforeClass
    public static void startService() throws Exception {
        HrService.start();
    }

    @AfterClass
    public static void stopService() throws Exception {
        HrService.stop();
    }

    @Test
    public void expiredTokenIsRefreshedAndStored() throws Exception {
        String refreshToken = signIn("1002", "staff2").getString("refreshToken");
        prefs().edit().putString(context.getString(R.string.token), EXPIRED)
                .putString(context.getString(R.string.refresh_token), refreshToken).commit();

        refresh();

        assertEquals("success", result);
        String token = prefs().getString(context.getString(R.string.token), "");
        long exp = new JSONObject(JwtDecoder.decodeJwtPayload(token)).getLong("exp");
        assertTrue(exp > System.currentTimeMillis() / 1000);
        assertNotEquals(refreshToken, prefs().getString(context.getString(R.string.refresh_token), ""));
    }

    @Test
    public void anEmptyStoredTokenIsRefreshed() throws Exception {
        String refreshToken = signIn("1002", "staff2").getString("refreshToken");
        prefs().edit().putString(context.getString(R.string.token), "")
                .putString(context.getString(R.string.refresh_token), refreshToken).commit();

        refresh();

        assertEquals("success", result);
        assertNotEquals("", prefs().getString(context.getString(R.string.token), ""));
    }

    @Test
    public void unknownRefreshTokenReportsError() throws Exception {
        prefs().edit().putString(context.getString(R.string.token), EXPIRED)
                .putString(context.getString(R.string.refresh_token), "not-a-refresh-token").commit();

        refresh();

        assertEquals("error", result);
        assertEquals(EXPIRED, prefs().getString(context.getString(R.string.token), ""));
    }

    private void refresh() throws InterruptedException {
        new TokenRefresher(context).refreshIfExpired(new TokenRefresher.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                result = "success";
            }

            @Override
            public void onError(String message) {
                result = "error";
            }
        });
        Loop.until(() -> result != null);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    static JSONObject signIn(String empCode, String password) throws Exception {
        String encoded = Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        URL url = new URL("https://127.0.0.1:" + HrService.PORT + "/eSCLatorServices/AdminService.svc/Authenticate/"
                + empCode + "/" + encoded);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
