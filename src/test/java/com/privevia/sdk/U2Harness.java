/*
 * Gives every test a fresh local U2 server, a known host config, a started game activity and a new
 * plug-in. It also resets the SDK's static state so that no test sees another's. Tests then call
 * init, initAndLogin and pay in that order as needed. waitFor is how each step waits for the
 * plug-in's background work: it runs the main looper until a condition holds.
 */
package com.privevia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;
import com.u2.sdk.core.U2HostTool;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.U2PayActivity;
import com.u2.sdk.view.topUpView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import u2server.U2Server;

/** The host's side for the example and the tests: the server stand-in, the host config, a game activity and the plug-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class U2Harness {
    protected final PriveViaPlugin plugin = new PriveViaPlugin();
    /**
     * The host singleton's list outlives each test, so startHost clears it.
     */
    protected final List<String> host = ChannelSdkManager.getInstance().calls;
    protected U2Server server;
    protected Activity game;

    @Before
    public void startHost() throws Exception {
        server = U2Server.start();
        // DOMAINS[0] points at this test's server, whose port changes on every run. The statics
        // below are reset because an earlier test may have set them.
        U2HostTool.DOMAINS[0] = server.url();
        U2Constants.URL_BASE = null;
        U2HttpApi.getInstance(null).uid = null;
        U2SDKService.PayResult = 0;
        host.clear();
        ChannelListenerContainer.getInstance().calls.clear();
        Configurationer.setChannelConf(new JSONObject().put("appid", "2001").put("game_id", "1001").put("channel_sdk_version", "3.2.1"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.initApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the callbacks the plug-in's threads have posted, so the condition
            // sees their effect. The 20 ms pause lets those threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            SystemClock.sleep(20);
        }
    }

    protected void init() {
        plugin.initActivity(game);
        // Returns once the first host callback, the init result, has been recorded.
        waitFor(() -> !host.isEmpty());
    }

    protected void initAndLogin() {
        init();
        plugin.login(game);
        // Expects exactly init and login in the host list, so host must be empty beforehand.
        waitFor(() -> host.size() == 2);
    }

    protected static JSONObject order(String amount) throws Exception {
        return new JSONObject().put("role_id", "r1").put("amount", amount).put("server_id", "s1")
                .put("product_name", "60钻石").put("extend", "ext-1");
    }

    /** plugin.pay, then the pay screen that it starts, once its channels are in. */
    protected U2PayActivity pay(String amount) throws Exception {
        // Cleared first so that the wait below sees this screen's channel list and not the
        // previous one's.
        topUpView.charge_channels = null;
        plugin.pay(order(amount));
        // Robolectric does not launch the activity the plug-in starts on game, so the screen is
        // built from that intent.
        U2PayActivity screen = Robolectric.buildActivity(U2PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        waitFor(() -> topUpView.charge_channels != null);
        return screen;
    }

    /** A person's tap: touch down and up, then the click that it posts. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down then up makes the view post its click as a real touch would. The idle runs that
        // post, so the click has happened by the time tap returns.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
