/*
 * Tests the app's HTTP layer against a StubServer that is started fresh for each test. The
 * server's HTTP port is published under im.http.port before any request is made. Each test fires
 * requests and then polls with await until the expected callbacks have run. The three tests check
 * a user refresh and the translate_switch event it raises, that success and failure both arrive on
 * the main looper, and that an owner destroyed before the reply gets no callback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.torratix.base.http.HttpData;
import com.torratix.base.http.api.UserInfoApi;
import com.torratix.stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, 0);
        // The server is started with (0, 0), so its real HTTP port is read back and handed to the
        // code under test through this property.
        System.setProperty("im.http.port", String.valueOf(server.httpPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and then idling the Robolectric main looper each time,
     * which is about 5 s at most. Idling is what lets callbacks posted to the main thread run,
     * because the test thread never gives that looper time otherwise. A condition that is already
     * true returns before any sleep, and the final assert fails the test if it is still false.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void refreshFetchesUserAndFlagsAndAnnouncesChangedFlags() throws Exception {
        // The observer is attached before refresh() so that a translate_switch announcement sent
        // during the refresh is not missed.
        List<Object> translateSwitches = new ArrayList<>();
        EventBus.get().with("translate_switch").observeForever(translateSwitches::add);
        UserManager.getInstance().refresh();
        // Waits for both the nickname and at least one translate_switch event, because the flags
        // and the user info may arrive separately. The values asserted afterwards are the ones the
        // StubServer serves for the current user.
        await(() -> UserManager.getInstance().getUserInfo().getNickname() != null && !translateSwitches.isEmpty());

        assertEquals("Alex", UserManager.getInstance().getUserInfo().getNickname());
        assertEquals(120000L, UserManager.getInstance().getBootInfo().getConfigInfo().getMessageRecallTimeMilli());
        assertEquals("200", UserManager.getInstance().getVideoLimit());
        assertTrue(AppConfig.translateEnabled);
    }

    @Test
    public void successAndFailureReachTheCallbackOnTheMainThread() throws Exception {
        List<Object> results = new ArrayList<>();
        // Posts two requests at once: "10002" is expected to succeed with the nickname "Bella",
        // and "nobody" is expected to fail with a 404 ServerException.
        for (String uid : new String[]{"10002", "nobody"}) {
            HttpRequest.post(null, new UserInfoApi().setUserUid(uid), new HttpCallback<HttpData<UserInfoApi.UserInfo>>(new TypeReference<>()) {
                @Override
                public void onSucceed(HttpData<UserInfoApi.UserInfo> data) {
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    results.add(data.getData().getNickname());
                }

                @Override
                public void onFail(Exception e) {
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    results.add(e);
                }
            });
        }
        await(() -> results.size() == 2);

        assertTrue(results.contains("Bella"));
        // The two replies may complete in either order, so the failure is taken from whichever
        // slot does not hold a String. If results[0] is "Bella", index 1 is used; otherwise index
        // 0 is used.
        HttpRequest.ServerException failure = (HttpRequest.ServerException) results.get(results.get(0) instanceof String ? 1 : 0);
        assertEquals(404, failure.getCode());
    }

    @Test
    public void aDestroyedOwnerGetsNoReply() throws Exception {
        // A hand-made LifecycleOwner whose registry the test moves between states itself.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.RESUMED);
        List<Object> results = new ArrayList<>();
        HttpRequest.post(owner, new UserInfoApi().setUserUid("10001"), new HttpCallback<HttpData<UserInfoApi.UserInfo>>(new TypeReference<>()) {
            @Override
            public void onSucceed(HttpData<UserInfoApi.UserInfo> data) {
                results.add(data);
            }
        });
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.DESTROYED);
        // The owner is destroyed right after posting. The test then waits 300 ms for the stub to
        // reply and idles the main looper so that any posted callback would run. An empty list
        // afterwards shows the reply was dropped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}
