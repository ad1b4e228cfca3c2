/*
 * Runs the start flow end to end under Robolectric. It starts a local CardServer, points Config's
 * server and recognition URLs at it, logs in, and builds each next activity from the Intent the
 * previous one started, printing every screen's visible texts. It stops at the first screen that
 * starts nothing and prints the warning dialog's message instead. The server is stopped in every
 * case.
 */
package net.ixleto.polaris_iexhibition.Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.standin.CardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here, Robolectric, against the stand-in server: the login screen, a
 * login (-Daccount, -Dpassword), the reference update and the main screen, printing each screen's
 * texts. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0, used when the port property is unset, lets the system pick a free port; baseUrl
        // and bcrUrl then carry whichever port was chosen.
        CardServer server = CardServer.start(Integer.getInteger("standin.port", 0));
        try {
            // Both URLs are set before LoginActivity is built, so its first request already goes
            // to this server.
            Config.getInstance(RuntimeEnvironment.getApplication()).setServer(server.baseUrl());
            Config.getInstance(RuntimeEnvironment.getApplication()).setBcrUrl(server.bcrUrl());
            LoginActivity login = LoginActivityTest.login(System.getProperty("account", "amy"), System.getProperty("password", "amy123"));
            print(login);
            Intent next = LoginActivityTest.waitForStart(login);
            // No started activity within the wait means the login did not succeed; the latest
            // warning dialog then holds the reason.
            if (next == null) {
                System.out.println("Login: " + LoginActivityTest.waitForDialog());
                return;
            }
            // setup drives the activity through create, start and resume, so its onCreate sees the
            // Intent that the login screen started.
            UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
            print(update);
            next = LoginActivityTest.waitForStart(update);
            if (next == null) {
                System.out.println("Update: " + LoginActivityTest.waitForDialog());
                return;
            }
            // The main screen is the last one: it is printed without waiting for any further
            // start.
            print(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        } finally {
            // Stopped in finally, so a failure in any step still frees the port.
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text print. Buttons and edit fields are TextViews too, so labels and
        // typed values both appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, in child order, so texts print in layout order from the window's decor
            // view down.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
