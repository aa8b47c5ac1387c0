/*
 * Base for the screen tests. Each test gets a fresh StubServer whose HTTP port is published as the
 * im.http.port property before Utils and AppSession are initialized. Two polling helpers are
 * shared: await runs the main looper until a condition holds, and row uses it to wait for a
 * RecyclerView row with given text.
 */
package com.torratix.im.chat.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.blankj.utilcode.util.Utils;
import com.torratix.stub.server.StubServer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import unnamed.AppSession;

/** The in-process stand-in server and waiting helpers the screen tests share. */
public abstract class Screens {
    protected StubServer server;

    @Before
    public void setUpServer() throws Exception {
        server = startServer();
    }

    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0, 0);
        System.setProperty("im.http.port", "" + server.httpPort());
        Utils.init(ApplicationProvider.getApplicationContext());
        AppSession.getInstance().init(ApplicationProvider.getApplicationContext());
        return server;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep plus a main-looper idle, about 10 seconds in all. A
        // condition true at the start returns without idling.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after the last round fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /** The list row showing text, once there. */
    static View row(RecyclerView rv, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        int exactly = View.MeasureSpec.EXACTLY;
        await(() -> {
            // Measures and lays out at a fixed 1080×1920 every round, so rows are bound within
            // that height. A row further down is not found.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
            rv.layout(0, 0, 1080, 1920);
            // Matches views whose text contains the string, ignoring case. found is never cleared,
            // which does no harm because the first hit ends the wait.
            rv.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // Returns the whole item view holding the first match, so callers can click it or search
        // inside it.
        return rv.findContainingItemView(found.get(0));
    }
}
