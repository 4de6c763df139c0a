/*
 * The base of code-built screens: a subclass inflates content_view and handles its own clicks, and
 * U2PayActivity shows what topUpView's getContentView returns.
 */
package com.u2.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

/** A screen built from a layout: content_view is what an activity shows. */
public abstract class BaseView implements View.OnClickListener {
    protected LayoutInflater inflater;
    protected View content_view;

    public abstract View getContentView();
}
