/*
 * Checks each plug-in job as the host would call it, by the exact strings the host recorders hold
 * and by the server's and the SDK's static state afterwards. Every test starts from U2Harness's
 * setup: the local server behind DOMAINS[0] and a config with appid 2001, game_id 1001 and
 * channel_sdk_version 3.2.1.
 */
package com.privevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;
import com.u2.sdk.core.U2HostTool;
import com.u2.sdk.core.U2SDKDelegate;
import com.u2.sdk.net.U2Constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import u2server.U2Server;

/** The plug-in's init, login, logout, role and ext jobs, as the host calls them. */
public class PluginJobsTest extends U2Harness {
    @Test
    public void initChoosesTheHostAndReportsToTheHost() {
        init();
        assertEquals(Collections.singletonList("onChannelInit(true)"), host);
        // Init settled on DOMAINS[0], the local server, as the base for both URLs.
        assertEquals(server.url() + "/sdkapicoupon", U2Constants.URL_BASE);
        assertEquals(server.url() + "/", U2Constants.URL_BASE1);
    }

    @Test
    public void initFailsForAnAppTheServerDoesNotKnow() throws Exception {
        // The server knows no game with appid 9999, so its init answers code 0.
        Configurationer.setChannelConf(new JSONObject().put("appid", "9999").put("game_id", "1001"));
        init();
        assertEquals(Collections.singletonList("onChannelInit(false)"), host);
    }

    @Test
    public void initFailsWhenNoHostPassesTheProbe() {
        // No path under /nohost is one the server handles, so every answer there has code 0 and
        // URL_BASE stays null.
        U2HostTool.DOMAINS[0] = server.url() + "/nohost";
        init();
        assertEquals(Collections.singletonList("onChannelInit(false)"), host);
        assertNull(U2Constants.URL_BASE);
    }

    @Test
    public void loginNeedsInitThenHoldsTheServersSession() throws Exception {
        // Login before init is refused with code 2. The host list is then cleared, so the later
        // check holds only the second attempt's calls.
        plugin.login(game);
        assertEquals(Collections.singletonList("onChannelLogined(2, not init, null)"), host);
        host.clear();
        initAndLogin();
        assertEquals(Arrays.asList("onChannelInit(true)", "onChannelLogined(1, login success, null)"), host);
        JSONObject login = plugin.getLoginData();
        assertEquals(server.users.keySet().iterator().next(), login.getString("uid"));
        // logintime is the server's ts in seconds, so it must lie within 5 of now.
        assertEquals(System.currentTimeMillis() / 1000, login.getLong("logintime"), 5);
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheHost() {
        initAndLogin();
        // Logout reports to the listener container, not to the host list, and empties the login
        // data.
        U2SDKDelegate.get().requestLogout();
        assertEquals(Collections.singletonList("onResult(7, logout, null)"), ChannelListenerContainer.getInstance().calls);
        assertEquals(0, plugin.getLoginData().length());
    }

    @Test
    public void uploadRoleReachesTheServerWithAbsentValuesAsZero() throws Exception {
        initAndLogin();
        Map<String, Object> role = new HashMap<>();
        role.put("role_id", "r7");
        role.put("role_name", "剑客");
        // The server stores the request parameters as they arrive, so the checks below see what
        // the plug-in sent. The null level and the missing server_name both arrive as 0, and so
        // does the absent role_create_time inside extend.
        role.put("level", null);
        role.put("server_id", "s1");
        role.put("power", 900);
        plugin.uploadRole(role);
        U2Server.User user = server.users.get(plugin.getLoginData().getString("uid"));
        waitFor(() -> user.roles.containsKey("r7"));
        Map<String, String> held = user.roles.get("r7");
        assertEquals("剑客 0 s1 0", held.get("rolename") + " " + held.get("level") + " " + held.get("serverid") + " " + held.get("servername"));
        JSONObject extend = new JSONObject(held.get("extend"));
        assertEquals("0 900", extend.getString("role_create_time") + " " + extend.getString("role_power"));
    }

    @Test
    public void extCarriesTheChannelSdkVersionOrNothing() throws Exception {
        assertEquals("{channel_sdk_version=3.2.1}", plugin.getLoginExt() + "");
        assertEquals("{channel_sdk_version=3.2.1}", plugin.getPayExt() + "");
        // A config without channel_sdk_version makes both ext maps empty.
        Configurationer.setChannelConf(new JSONObject().put("appid", "2001"));
        assertEquals(0, plugin.getLoginExt().size() + plugin.getPayExt().size());
    }
}
