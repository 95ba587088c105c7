package com.galtatro;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: SplashScreen, the login screen, and the main screen after sign-in or skip. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signInLandsOnMainScreen() throws Exception {
        Activity splash = App.splash();
        Activity login = App.next(splash);
        App.print(login);
        assertEquals(GoogleLoginScreen.class, login.getClass());

        ((android.view.ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent request = App.nextIntent(login);
        shadowOf(login).receiveResult(request, Activity.RESULT_OK,
                App.signInResult(RuntimeEnvironment.getApplication(), "Asha Rao", "asha@example.com"));
        Activity main = App.next(login);
        App.print(main);
        ((DrawerLayout) main.findViewById(R.id.activity_main)).openDrawer(Gravity.START, false);
        App.print(main);
        assertEquals(ListTabActivity.class, main.getClass());
        assertTrue(App.texts(main).contains("Asha Rao"));
        assertTrue(App.texts(main).contains("asha@example.com"));
    }

    @Test
    public void signedInStartGoesStraightToMainScreen() throws Exception {
        ListTabActivity main = App.mainScreen();
        assertTrue(App.texts(main).contains("Sort"));
    }

    @Test
    public void skipLandsOnMainScreenAsGuest() throws Exception {
        Activity login = App.next(App.splash());
        login.findViewById(R.id.skip_sign_in_button).performClick();
        Activity main = App.next(login);
        ((DrawerLayout) main.findViewById(R.id.activity_main)).openDrawer(Gravity.START, false);
        assertTrue(App.texts(main).contains("Logged in as Guest"));
    }

    @Test
    public void appLockAsksForTheDeviceCredentialFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.getSharedPref(app).edit().putBoolean("pref_applock", true).commit();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        Activity splash = App.splash();
        Intent credential = App.nextIntent(splash);
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, credential.getAction());

        shadowOf(splash).receiveResult(credential, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        shadowOf(splash).receiveResult(credential, Activity.RESULT_OK, null);
        assertEquals(GoogleLoginScreen.class.getName(), App.nextIntent(splash).getComponent().getClassName());
    }
}
