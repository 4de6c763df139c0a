/*
 * Resolves ids by name at runtime, so SDK code can find resources in the host app's package;
 * unknown names give 0.
 */
package com.u2.sdk.util;

import android.content.Context;

/** Looks up a resource id by type and name in the app's package; 0 when there is none. */
public class MResource {
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
