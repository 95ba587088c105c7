package com.galtatro;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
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
}
