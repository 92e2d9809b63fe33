// Stand-in for the service's backend servers: HTTPS on 4145, 8090, 39788 and 443, HTTP on 9001 and 80 (all on 127.0.0.1,
// the run's hosts file points the code's host names here), and an MQTT client on the local broker (mosquitto, started
// here when nothing listens). Backend does the work; this class carries the traffic and offers the test controls.
package io.selrerix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class StandInServer {
    public static final int[] HTTPS_PORTS = {4145, 8090, 39788, 443};
    public static final int[] HTTP_PORTS = {9001, 80};
    private static final String[] TOPICS = {",ybl/#", ",ybls", ",yble"};
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static StandInServer instance;

    private final String brokerUri = System.getProperty("selrerix.broker", "tcp://127.0.0.1:1883");
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-http");
        t.setDaemon(true);
        return t;
    });
    private final Backend backend;
    private final Set<String> plainPaths = ConcurrentHashMap.newKeySet();
    private MqttAsyncClient mqtt;
    private Process broker;

    private StandInServer() throws IOException {
        backend = new Backend(this::publish);
    }

    /** Starts the broker (if none listens), the MQTT client and the ports once per JVM; later calls return it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            StandInServer server = null;
            try {
                server = new StandInServer();
                server.startBroker();
                server.connectMqtt();
                server.openPorts();
            } catch (Exception e) {
                if (server != null) {
                    server.stop();
                }
                throw new IllegalStateException("stand-in server did not start: " + e.getMessage(), e);
            }
            instance = server;
        }
        return instance;
    }

    /** The last captcha sent to that phone (the SMS stand-in's message), or null. */
    public String lastSms(String phone) {
        return backend.lastSms(phone);
    }

    /** The account of that phone (null before its first login or registration). */
    public Account account(String phone) {
        return backend.account(phone);
    }

    /** The log uploads of that account, oldest first: account, action, appkey, source, path, size, content. */
    public List<java.util.Map<String, Object>> uploadedLogs(String account) {
        return backend.uploadedLogs(account);
    }

    /** The paths asked for over plain HTTP (not TLS). */
    public Set<String> plainPaths() {
        return plainPaths;
    }

    /** The id of the last deposit or recharge order of that phone, or null. */
    public String lastOrderId(String phone) {
        return backend.lastOrderId(phone);
    }

    /**
     * Marks an unpaid order paid, as the billing side would once the money arrived: a deposit order sets the deposit
     * (and the first time gives the register lucky money), a recharge adds to the balance. Only for a test's own
     * call: no path, topic or command of the server reaches it.
     */
    public boolean markPaid(String orderId) {
        try {
            return backend.markPaid(Integer.parseInt(orderId));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The lock stand-in: closes the lock of that bike, which ends its open ride. False when no ride is open on it. */
    public boolean closeLock(String bikeNumber) {
        return backend.closeLock(bikeNumber);
    }

    /** The operator's setting whether the advert of that title shows when the app opens. False when there is none. */
    public boolean showWhenOpen(String title, boolean show) {
        return backend.showWhenOpen(title, show);
    }

    public synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        try {
            if (mqtt != null) {
                if (mqtt.isConnected()) {
                    mqtt.disconnect().waitForCompletion(2000);
                }
                mqtt.close();
            }
        } catch (MqttException e) {
            // closing anyway
        }
        mqtt = null;
        if (broker != null) {
            broker.destroy();
            broker = null;
        }
        synchronized (StandInServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    // ---------------------------------------------------------------- HTTP(S)

    private void openPorts() throws Exception {
        SSLContext tls = tls();
        for (int port : HTTPS_PORTS) {
            HttpsServer s = HttpsServer.create();
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            serve(s, port);
        }
        for (int port : HTTP_PORTS) {
            serve(HttpServer.create(), port);
        }
    }

    private void serve(HttpServer s, int port) throws IOException {
        try {
            s.bind(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IOException("port " + port + " is not free (" + e.getMessage() + ")", e);
        }
        s.createContext("/", this::exchange);
        s.setExecutor(executor);
        s.start();
        servers.add(s);
    }

    /**
     * Inside a Robolectric JVM Conscrypt becomes the first provider (once the first application is set up), and a
     * server on the JDK's own TLS fails there; the server's TLS comes from Conscrypt, installed or not yet.
     */
    private static SSLContext tls() throws Exception {
        String path = System.getProperty("standin.keystore");
        if (path == null) {
            throw new IllegalStateException("-Dstandin.keystore=<server PKCS12 key store> is not set");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") != null
                ? Security.getProvider("Conscrypt") : org.conscrypt.Conscrypt.newProvider());
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            URI uri = ex.getRequestURI();
            if (!(ex instanceof HttpsExchange)) {
                plainPaths.add(uri.getPath());
            }
            Backend.Reply reply = backend.handle(ex.getRequestMethod(), uri.getPath(), uri.getRawQuery(),
                    ex.getRequestHeaders().getFirst("X-AUTH-TOKEN"), ex.getRequestHeaders().getFirst("Content-Type"),
                    body);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.data.length == 0 ? -1 : reply.data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.data);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- MQTT

    /** Starts Debian's mosquitto on the broker's port when the broker is local and nothing answers there. */
    private void startBroker() throws IOException, InterruptedException {
        URI uri = URI.create(brokerUri);
        String host = uri.getHost();
        int port = uri.getPort() > 0 ? uri.getPort() : 1883;
        if (answers(host, port) || !("127.0.0.1".equals(host) || "localhost".equals(host))) {
            return;
        }
        String command = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        File log = File.createTempFile("standin-mosquitto", ".log");
        log.deleteOnExit();
        broker = new ProcessBuilder(command, "-p", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(log).start();
        Process child = broker;
        Runtime.getRuntime().addShutdownHook(new Thread(child::destroy));
        for (int i = 0; i < 50 && !answers(host, port); i++) {
            if (!child.isAlive()) {
                break;
            }
            Thread.sleep(100);
        }
        if (!answers(host, port)) {
            throw new IOException("mosquitto did not start on port " + port + ": "
                    + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).trim());
        }
    }

    private static boolean answers(String host, int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void connectMqtt() throws MqttException {
        mqtt = new MqttAsyncClient(brokerUri, "standin-server-" + UUID.randomUUID().toString().substring(0, 8),
                new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        options.setMaxInflight(1000);
        final MqttAsyncClient client = mqtt;
        mqtt.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                if (reconnect) {
                    try {
                        client.subscribe(TOPICS, new int[]{1, 1, 1});
                    } catch (MqttException e) {
                        System.err.println("stand-in server: subscribe failed: " + e);
                    }
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                System.err.println("stand-in server: MQTT connection lost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                try {
                    backend.onMessage(topic, message.getPayload());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        mqtt.connect(options).waitForCompletion(10000);
        mqtt.subscribe(TOPICS, new int[]{1, 1, 1}).waitForCompletion(10000);
    }

    private void publish(String topic, byte[] payload) {
        try {
            mqtt.publish(topic, payload, 1, false);
        } catch (MqttException | RuntimeException e) {
            System.err.println("stand-in server: publish on " + topic + " failed: " + e);
        }
    }

    // ---------------------------------------------------------------- command line

    /** Runs the server until "quit"; commands on standard input: lock <bike number>, sms, bikes, quit. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start();
        System.out.println("stand-in server: HTTPS 127.0.0.1:4145,8090,39788,443  HTTP 127.0.0.1:9001,80  MQTT "
                + server.brokerUri);
        System.out.println("commands: lock <bike number> | sms | bikes | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "lock":
                    System.out.println(w.length > 1 && server.closeLock(w[1]) ? "lock closed" : "no open ride on that bike");
                    break;
                case "sms":
                    server.backend.smsLog().forEach(s -> System.out.println("SMS to " + s.replace(" ", ": ")));
                    break;
                case "bikes":
                    server.backend.describeBikes().forEach(System.out::println);
                    break;
                case "quit":
                    server.stop();
                    System.exit(0);
                    break;
                case "":
                    break;
                default:
                    System.out.println("commands: lock <bike number> | sms | bikes | quit");
            }
        }
        // standard input closed (started in the background): serve until the process is ended
        Thread.currentThread().join();
    }
}
