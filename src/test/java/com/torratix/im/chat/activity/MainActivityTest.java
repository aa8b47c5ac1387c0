/*
 * Starts the whole app the way the launcher would, then checks the home conversation list and the
 * chat it opens. Unlike the Screens subclasses, one StubServer serves the whole class: it starts
 * before any test and stops after all of them, with the client disconnected first. launchHome
 * resolves the launcher intent, checks that it points at MainActivity, and waits until the three
 * seeded conversations are listed; both tests start from there.
 */
package com.torratix.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.torratix.im.ImApplication;
import com.torratix.im.MainActivity;
import com.torratix.im.chat.R;
import com.torratix.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ImClientManager;

/** The start: the app as the launcher starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImApplication.class)
public class MainActivityTest {
    private static StubServer server;

    // before the application is created, so it finds the server
    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0, 0);
        System.setProperty("im.http.port", "" + server.httpPort());
    }

    @AfterClass
    public static void stopServer() {
        // The client connection is dropped before the server it talks to stops.
        ImClientManager.getInstance().disconnect();
        server.stop();
    }

    /** The launcher's activity, once the seeded conversations are listed. */
    static MainActivity launchHome() throws InterruptedException {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails at once if the launcher entry in the manifest is not MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        RecyclerView list = home.findViewById(R.id.conversation_rv);
        // Waits, for at most about 10 seconds, until the adapter holds exactly three items.
        Screens.await(() -> list.getAdapter().getItemCount() == 3);
        return home;
    }

    @Test
    public void homeListsTheSeededConversationsAndOpensTheFileHelperChat() throws Exception {
        MainActivity home = launchHome();
        RecyclerView list = home.findViewById(R.id.conversation_rv);
        Screens.row(list, "Project team");
        // Rows match on any text they show, so a group name and a last message text can each find
        // a row.
        Screens.row(list, "Hello team");
        Screens.row(list, "Book club");

        Screens.row(list, "File Helper").performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FileHelperChatActivity.class.getName(), started.getComponent().getClassName());
        // The File Helper conversation opens its chat with chatId 100002.
        assertEquals("100002", started.getStringExtra("chatId"));
    }

    @Test
    public void aSentMessageMovesItsConversationToTheTopWithItsText() throws Exception {
        MainActivity home = launchHome();
        RecyclerView list = home.findViewById(R.id.conversation_rv);
        Screens.row(list, "File Helper").performClick();
        FileHelperChatActivity chat = Robolectric.buildActivity(FileHelperChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Text is typed only once the chat's connected flag is set.
        Screens.await(() -> chat.connected);
        chat.mBinding.chatBottomBar.getInput().setText("Report sent");
        chat.findViewById(R.id.bt_send).performClick();
        // The home list, still alive, now has the conversation showing the sent text at position
        // 0.
        assertEquals(0, list.getChildAdapterPosition(Screens.row(list, "Report sent")));
    }
}
