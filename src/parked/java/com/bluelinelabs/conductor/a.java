/*
 * Routes controller host duties through a LifecycleHandler, which it binds to together with a
 * container view. Saved view state is written to and read from a ViewStateStore, each time after
 * the parent class has done its own save or restore. Attaching replaces the handler and container
 * as a pair, moves the change-listener registration to the new container, then calls b0(). When
 * the activity goes away, the handler is dropped, so g() then returns null and the options-menu
 * refresh does nothing.
 */
package com.bluelinelabs.conductor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bluelinelabs.conductor.internal.LifecycleHandler;
import com.safedk.android.utils.Logger;

import java.util.List;

import unnamed.ViewStateStore;

public class a extends e {

    public final ViewStateStore i = new ViewStateStore();
    public LifecycleHandler h;

    /**
     * Skips the refresh when there is no handler or when the handler's fragment manager is null.
     */
    @Override
    public final void t() {
        if (h != null && h.getFragmentManager() != null) {
            h.getFragmentManager().invalidateOptionsMenu();
        }
    }

    @Override
    @NonNull
    public e m() {
        return this;
    }

    @Override
    public void A() {
        super.A();
    }

    @Override
    public void S(@NonNull Bundle savedViewState) {
        super.S(savedViewState);
        // Runs after the parent has restored, so the store reads from the same bundle.
        i.b(savedViewState);
    }

    @Override
    public void T(@NonNull Bundle outState) {
        super.T(outState);
        i.c(outState);
    }

    // Attaches to the given lifecycle handler and container, moving the change listener to the new container.
    public final void c0(@NonNull LifecycleHandler lifecycleHandler, @NonNull ViewGroup container) {
        // A repeat call with the same handler and container returns early, so b0() does not run
        // again.
        if (this.h == lifecycleHandler && this.g == container) {
            return;
        }

        // The old container goes to R only when it is a c.e, which mirrors the b call for the new
        // container below.
        if (this.g != null && this.g instanceof c.e) {
            R((c.e) this.g);
        }

        if (container instanceof c.e) {
            b((c.e) container);
        }

        // Both fields are set before b0() runs, so b0() sees the new pair already in place.
        this.h = lifecycleHandler;
        this.g = container;

        b0();
    }

    @Override
    @NonNull
    public List<e> n() {
        return h.f();
    }

    @Override
    @Nullable
    public ViewStateStore o() {
        return i;
    }

    @Override
    public void u(@NonNull Activity activity) {
        super.u(activity);
        // Cleared after the parent has handled the activity. From then on, g() returns null.
        h = null;
    }

    @Override
    public void X(@NonNull Intent intent) {
        // The handler is passed where a Fragment is expected, so the activity is started from the
        // handler's fragment.
        safedk_Fragment_startActivity_8f6fc823412b34e0e98859b54c6fab97(h, intent);
    }

    @Override
    public void a0(@NonNull String permission) {
        h.k(permission);
    }

    @Nullable
    @Override
    public Activity g() {
        return h != null ? h.c() : null;
    }

    public static void safedk_Fragment_startActivity_8f6fc823412b34e0e98859b54c6fab97(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        // A null intent is logged and then dropped without starting anything.
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
