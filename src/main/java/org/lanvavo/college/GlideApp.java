/*
 * Static shortcuts that hand every call straight to Glide. The with overloads cast the request
 * manager Glide returns to GlideRequests, so each one throws ClassCastException if Glide returns
 * any other kind.
 */
package org.lanvavo.college;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;

public final class GlideApp
{
    /**
     * Only static methods; no instances.
     */
    private GlideApp() {}

    /**
     * May return null, as the annotation states.
     */
    @Nullable
    public static File getPhotoCacheDir(Context context)
    {
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getPhotoCacheDir(Context context, String cacheName)
    {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    public static Glide get(Context context)
    {
        return Glide.get(context);
    }

    /**
     * init and tearDown replace or release the global Glide instance and are meant for tests.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(Glide glide)
    {
        Glide.init(glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown()
    {
        Glide.tearDown();
    }

    /**
     * The overloads differ only in the lifecycle owner passed to Glide, which decides how long the
     * returned requests live.
     */
    public static GlideRequests with(Context context)
    {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(Activity activity)
    {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(FragmentActivity activity)
    {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(Fragment fragment)
    {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(android.support.v4.app.Fragment fragment)
    {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(View view)
    {
        return (GlideRequests) Glide.with(view);
    }
}
