/*
 * Builds one connect task per active endpoint and runs them all on a pool of the same size, taking
 * the address of the first that connects through invokeAny. Each failing task records its address
 * and exception in a shared synchronized list before rethrowing. That list is appended to the
 * ConnectErrorEntity's TCP failures when the race ends. An empty address string in the result
 * means no server was reachable.
 */
package unnamed;

import com.dradario.network.entity.ConnectErrorEntity;
import com.dradario.network.entity.IMServerListEntity;
import com.dradario.network.entity.RaceTcpResultEntity;
import com.dradario.network.race.base.RaceFailure;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects to every active IM server at once; the first connection made wins. The failures seen
 * until then go to the error entity.
 */
public class TcpRacer {
    private final String appId;
    private final IMServerListEntity imServerList;
    private final ConnectErrorEntity connectError;

    public TcpRacer(String appId, IMServerListEntity imServerList, ConnectErrorEntity connectError) {
        this.appId = appId;
        this.imServerList = imServerList;
        this.connectError = connectError;
    }

    public RaceTcpResultEntity race() throws InterruptedException {
        List<RaceFailure> failures = Collections.synchronizedList(new ArrayList<>());
        List<Callable<String>> connects = new ArrayList<>();
        for (IMServerListEntity.IMServerEndpoint server : imServerList.getImServers()) {
            // Null entries and inactive servers are skipped.
            if (server == null || !server.isActive()) {
                continue;
            }
            String url = server.getIp() + ":" + server.getPort();
            connects.add(() -> {
                try (Socket socket = new Socket()) {
                    // Each attempt times out after 3000 ms. The socket is closed on return, since
                    // the race only needs to learn that the address is reachable.
                    socket.connect(new InetSocketAddress(server.getIp(), server.getPort()), 3000);
                    return url;
                } catch (IOException e) {
                    failures.add(new RaceFailure(url, e));
                    // Rethrowing makes invokeAny count this task as failed and wait for another.
                    throw e;
                }
            });
        }
        if (connects.isEmpty()) {
            // Having no active server is an error, unlike every server failing, which returns an
            // empty result.
            throw new IllegalStateException("no active IM server, appId=" + appId);
        }
        ExecutorService executor = Executors.newFixedThreadPool(connects.size());
        try {
            return new RaceTcpResultEntity(executor.invokeAny(connects));
        } catch (ExecutionException e) {
            Logger.warn("NetWork->TcpRacer", "race failed, no server reachable, appId=" + appId);
            return new RaceTcpResultEntity("");
        } finally {
            // shutdownNow interrupts any connects still running once a winner is found.
            executor.shutdownNow();
            connectError.getTcpFailure().addAll(failures);
        }
    }
}
