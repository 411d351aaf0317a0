/*
 * Shows a splash screen, then after three seconds compares the installed version code with the one
 * stored in preferences. On the first run or after an upgrade, it stores the new code and signs
 * out of Firebase, which makes the user sign in again, because SignInActivity sends an already
 * signed-in user straight to the dashboard. In every case it goes on to SignInActivity and
 * finishes.
 */
package com.solmerio.sclfamily.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.firebase.auth.FirebaseAuth;
import com.solmerio.sclfamily.R;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The Handler posts to the main thread, so the check and the navigation run on the UI
        // thread after 3000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                VersionChecker versionChecker = new VersionChecker();
                versionChecker.checkVersion();
            }
        }, 3000);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public class VersionChecker {

        public void checkVersion() {

            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionCode = packageInfo.versionCode;
                int versionCodePreferance = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).getInt("VersionCode", 0);
                // 0 is the default for a missing key, so it marks a first launch.
                if (versionCodePreferance == 0) {

                    getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit().putInt("VersionCode", versionCode).commit();
                    FirebaseAuth.getInstance().signOut();
                    startActivity(new Intent(SplashScreen.this, SignInActivity.class));
                    finish();
                } else if (versionCode > versionCodePreferance) {
                    getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit().putInt("VersionCode", versionCode).commit();
                    FirebaseAuth.getInstance().signOut();
                    startActivity(new Intent(SplashScreen.this, SignInActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashScreen.this, SignInActivity.class));
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }
}
