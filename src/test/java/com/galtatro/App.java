package com.galtatro;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import java.util.Arrays;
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

    /**
     * A new process of the app: the statics that live as long as a process (the main screen's
     * interstitial, the list tabs' fragments, the broadcast manager they register on, the sign-in
     * library's singletons) start empty, and the content providers start with the app, as on a
     * device; Robolectric would make them on first use and keep the previous test's databases in
     * their static fields.
     */
    static void newProcess() throws Exception {
        forgetSignIn();
        for (Class<?> type : new Class<?>[]{PolicyListTabAll.class, PolicyListTabUnpaid.class, LocalBroadcastManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field interstitial = ListTabActivity.class.getDeclaredField("mInterstitialAd");
        interstitial.setAccessible(true);
        interstitial.set(null, null);
        for (Class<? extends ContentProvider> provider : Arrays.asList(PolicyDbProvider.class, HolderDbProvider.class,
                CompanyDbProvider.class, AccountDbProvider.class, ReminderDbProvider.class, MasterDbProvider.class)) {
            Robolectric.setupContentProvider(provider);
        }
    }

    /** Starts the app at its launcher, SplashScreen, as a new process. */
    static SplashScreen splash() throws Exception {
        newProcess();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle();
        return splash;
    }

    /**
     * Starts the app from SplashScreen with a Google account already signed in, as after an
     * earlier sign-in, and returns the main screen it lands on.
     */
    static ListTabActivity mainScreen() throws Exception {
        newProcess();
        signInResult(RuntimeEnvironment.getApplication(), "Asha Rao", "asha@example.com");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle();
        return (ListTabActivity) next(splash);
    }

    /** Picks an item of the main screen's drawer and starts the screen it opens. */
    static Activity drawer(ListTabActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nv)).getMenu().performIdentifierAction(item, 0);
        idle();
        return next(main);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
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
