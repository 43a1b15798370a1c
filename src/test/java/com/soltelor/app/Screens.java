package com.soltelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the job tests share: opening screens, finding rows and texts, waiting for the server's answers. */
final class Screens {

    private Screens() {
    }

    /** Runs tap, checks it started an activity of that class, and opens that activity. */
    static <T extends Activity> T open(Class<T> type, Runnable tap) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap.run();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The row of list that shows text, scrolled to; null if none does. */
    static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View t = findText(list, text);
            if (t != null) {
                return row(t);
            }
            list.setSelection(i);
            idle();
        }
        return null;
    }

    static View row(View v) {
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A shown TextView under root with exactly that text, or null. */
    static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets background requests with nothing to wait for on the screen finish. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            idle();
            sleep();
        }
    }

    /** Runs the main looper while the background requests finish, for at most 30 s. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            sleep();
        }
        idle();
    }

    static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
