package com.torratix.im.chat.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.blankj.utilcode.util.Utils;
import com.torratix.stub.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import unnamed.AppSession;

/** The in-process stand-in server and shared steps of the file and translate screen tests. */
abstract class Screens {
    StubServer server;

    @Before
    public void setUpServer() throws Exception {
        server = startServer();
    }

    /** Starts the stand-in server on free ports and points the app (settings, utilcode, store) at it. */
    static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0, 0);
        System.setProperty("im.http.port", "" + server.httpPort());
        System.setProperty("im.tcp.port", "" + server.tcpPort());
        Utils.init(ApplicationProvider.getApplicationContext());
        AppSession.getInstance().init(ApplicationProvider.getApplicationContext());
        return server;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The list row showing text, waiting until it is there. */
    static View row(RecyclerView rv, String text) throws InterruptedException {
        View[] found = new View[1];
        await(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (shows(rv.getChildAt(i), text)) found[0] = rv.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().equals(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
