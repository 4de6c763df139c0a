/*
 * Asserts nothing but waits wherever the plug-in works in the background. The role is printed only
 * once the server holds it, and the channels only once the pay screen has loaded them, so the
 * output shows the server's state and not a race.
 */
package com.privevia.sdk;

import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.R;
import com.u2.sdk.ui.U2PayActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The start: the host's part and no more. The U2 server stand-in runs on 127.0.0.1, DOMAINS[0]
 * points at it, the host config is {appid, game_id, channel_sdk_version}; then init, login,
 * uploadRole and pay, printing each host callback and what the pay screen shows.
 * Run: mvn -B test -Dtest=PluginExample
 */
public class PluginExample extends U2Harness {
    @Test
    public void run() throws Exception {
        initAndLogin();
        System.out.println("getLoginData: " + plugin.getLoginData());
        System.out.println("getLoginExt: " + plugin.getLoginExt());
        Map<String, Object> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("role_name", "剑客");
        role.put("level", 12);
        role.put("server_id", "s1");
        role.put("server_name", "一区");
        plugin.uploadRole(role);
        String uid = plugin.getLoginData().getString("uid");
        // Waits until the server has stored r1 under the logged-in uid before reading it back.
        waitFor(() -> server.users.get(uid).roles.containsKey("r1"));
        System.out.println("server holds role: " + server.users.get(uid).roles.get("r1"));

        U2PayActivity screen = pay("30");
        System.out.println("pay screen: " + text(screen, R.id.PropName) + ", price " + text(screen, R.id.price)
                + ", to pay " + text(screen, R.id.values) + " " + text(screen, R.id.discount)
                + ", " + text(screen, R.id.reduce_fuli) + ", subsidy " + text(screen, R.id.discount_bill));
        ListView channels = screen.findViewById(R.id.lv_pay);
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each channel, which is
            // read only for its method and balance text.
            android.view.View row = channels.getAdapter().getView(i, null, channels);
            System.out.println("  channel: " + ((TextView) row.findViewById(R.id.tv_paymethod)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_balance)).getText());
        }
    }
}
