/*
 * Static test helpers that act on the main looper. idle and idleUntil run posted work, launch and
 * next build the activities the app starts, and press, waitFor, openLogin and page act on the game
 * and its login WebView. launch keeps the game's controller in a static field, so resumeGame and
 * waitFor rely on an earlier launch, and each launch replaces the stored controller.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvolor.android.R;
import com.welvolor.android.data.BRMessage;

import com.welvolor.android.platform.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdk.zhaosy.activity.SDKActivity;

/**
 * Drives the app under Robolectric as Android and a player would: started activities are built,
 * the main looper is idled, and the login page's JavaScript calls are made.
 */
public final class Drive {
    private Drive() {
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving its clock; delayed tasks
        // need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, as answers arrive from other threads.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 500 rounds of a 10 ms sleep, about five seconds of real time, so other
        // threads get time to post their results. The looper's clock is never advanced here. The
        // condition is checked once more after the loop, so a result that arrives on the last
        // round still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Builds the activity that was last started.
     */
    public static <T extends Activity> T next(Class<T> type) {
        // Takes the next started intent off the queue, so successive calls consume starts in
        // order.
        return Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * Controller of the most recently launched game, used by waitFor and resumeGame.
     */
    private static ActivityController<GameActivity> game;

    /**
     * Launch, privacy dialog accepted, the game opened.
     */
    public static GameActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Relies on a first start, so that the privacy dialog is the latest dialog; but_ok then
        // starts the game.
        ShadowDialog.getLatestDialog().findViewById(splash.getResources().getIdentifier("but_ok", "id", splash.getPackageName())).performClick();
        game = Robolectric.buildActivity(GameActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        return game.get();
    }

    /**
     * Taps the game's button and idles until the game's log shows the expected result.
     */
    public static void press(Button button, String expect) throws InterruptedException {
        button.performClick();
        waitFor(expect);
    }

    public static void waitFor(String expect) throws InterruptedException {
        // Searches the whole log, so an identical earlier line also satisfies the wait.
        idleUntil(() -> game.get().log.getText().toString().contains(expect));
    }

    /**
     * The game comes back to the front, as when an SDK screen closes.
     */
    public static void resumeGame() {
        game.pause().resume();
        idle();
    }

    /**
     * Taps login: the login screen and its Loading screen open, geturl answers, and the page is
     * loaded in the login WebView, which is returned.
     */
    public static WebView openLogin(GameActivity game) throws Exception {
        game.login.performClick();
        SDKActivity login = next(SDKActivity.class);
        // Login starts two SDKActivity screens. The second is built only to take it off the start
        // queue, and the first holds the WebView.
        next(SDKActivity.class);
        WebView web = (WebView) login.findViewByName("webView2");
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    /**
     * The contents of the messages that a chat lists.
     */
    public static List<String> messages(Dialog chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.brMessages)).getAdapter();
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item is read as a BRMessage and only its content is kept.
            contents.add(((BRMessage) adapter.getItem(i)).content);
        }
        return contents;
    }

    /**
     * Calls a method of the object that the page sees as window.Android.
     */
    public static void page(WebView web, String method, Object... args) throws Exception {
        Object android = shadowOf(web).getJavascriptInterface("Android");
        // Every declared method with that name is invoked with the same arguments, so each
        // overload must accept them or invoke throws.
        for (Method m : android.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(android, args);
            }
        }
        idle();
    }
}
