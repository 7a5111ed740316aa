package com.brivirio.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.brivirio.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteStartActivityTest {

    @Test
    public void launcherIntentReachesLogoActivity() throws Exception {
        Application app = TestSupport.start();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(RemoteStartActivity.class.getName(), launch.getComponent().getClassName());

        TestSupport.launch(RemoteStartActivity.class, launch);

        assertEquals(LogoActivity.class.getName(), TestSupport.next().getComponent().getClassName());
    }
}
