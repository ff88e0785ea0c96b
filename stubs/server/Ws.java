package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 替身服务器的 WebSocket：/f/interface/websocket/userApp?userId=..，回答用户端的查询，向用户推送护工的消息。
 */
class Ws extends WebSocketServer {
    private static final String PATH = "/f/interface/websocket/userApp";
    private final StubServer s;
    /** 连接 -> userId */
    private final Map<WebSocket, String> users = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception failure;

    Ws(StubServer s, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.s = s;
        setReuseAddr(true);
    }

    /** 启动并等到端口可用 */
    void begin() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
            throw new IllegalStateException("WebSocket server did not start", failure);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** 握手回复发出之前就记下用户：客户端一连上，推送就能到 */
    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                                                                       ClientHandshake request) throws InvalidDataException {
        String d = request.getResourceDescriptor();
        int q = d.indexOf("?userId=");
        if (d.startsWith(PATH) && q >= 0) {
            users.put(conn, URLDecoder.decode(d.substring(q + 8).replaceAll("&.*", ""), StandardCharsets.UTF_8));
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!users.containsKey(conn)) {
            conn.close(1008, "unknown path " + handshake.getResourceDescriptor());
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JSONObject m = JSON.parseObject(message), data;
        synchronized (s) {
            data = s.care.query(users.get(conn), m.getString("method"), m.getJSONObject("data"));
        }
        if (data != null) {
            conn.send(StubServer.o("method", m.getString("method"), "data", data).toJSONString());
        }
    }

    /** 推送给该用户的所有连接 */
    void push(String userId, String method, JSONObject data) {
        String text = StubServer.o("method", method, "data", data).toJSONString();
        users.forEach((conn, id) -> {
            if (id.equals(userId) && conn.isOpen()) {
                conn.send(text);
            }
        });
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        users.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }
}
