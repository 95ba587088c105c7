package com.galtatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: starts activities from the intents the app itself sends, and
 * answers for Google sign-in, a service of a device that this machine lacks.
 */
public class App {

    /** The account the sign-in service hands back: a name and an email. */
    static GoogleSignInAccount account(String name, String email) throws Exception {
        return GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"" + email + "\",\"displayName\":\"" + name
                + "\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"obfuscatedIdentifier\":\"1\",\"grantedScopes\":[\"email\",\"profile\"]}");
    }

    /** The sign-in service's answer to the sign-in request, and the account it keeps signed in. */
    static Intent signInResult(Context context, String name, String email) throws Exception {
        forgetSignIn();
        GoogleSignInAccount account = account(name, email);
        Storage.getInstance(context).saveDefaultGoogleSignInAccount(account,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
        return new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /**
     * The sign-in library keeps its storage, the signed-in account and its API manager in
     * singletons, which outlive one test's application: drop them, so that each test starts as a
     * new install.
     */
    static void forgetSignIn() throws Exception {
        Class<?>[] singletons = {Storage.class, Class.forName("com.google.android.gms.auth.api.signin.internal.zzp"),
                Class.forName("com.google.android.gms.common.api.internal.GoogleApiManager")};
        for (Class<?> type : singletons) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Starts the app at its launcher, SplashScreen, on a new install. */
    static SplashScreen splash() throws Exception {
        forgetSignIn();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle();
        return splash;
    }

    /**
     * Starts the app from SplashScreen with a Google account already signed in, as after an
     * earlier sign-in, and returns the main screen it lands on.
     */
    static ListTabActivity mainScreen() throws Exception {
        signInResult(RuntimeEnvironment.getApplication(), "Asha Rao", "asha@example.com");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle();
        return (ListTabActivity) next(splash);
    }

    /** Lets the posted work and the splash delay run. */
    static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The next intent that the app started an activity with, for a result or not. */
    static Intent nextIntent(Activity from) {
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Starts the activity of the next intent that the app started. */
    static Activity next(Activity from) {
        return start(nextIntent(from));
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a user sees on the activity's screen, in layout order. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " " + texts(activity));
    }
}
