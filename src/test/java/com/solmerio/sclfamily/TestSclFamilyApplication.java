package com.solmerio.sclfamily;

import com.facebook.soloader.SoLoader;

/** Robolectric takes this in place of the manifest's application: SoLoader can't load native code here. */
public class TestSclFamilyApplication extends SclFamilyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
