package com.evlebex.dlw.mystore_buiness;

import com.facebook.soloader.SoLoader;

// Robolectric leaves nativeLibraryDir null, which SoLoader.init (inside Fresco.initialize) can't take:
// test mode first, then the app's own set-up.
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
