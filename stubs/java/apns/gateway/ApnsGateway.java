package apns.gateway;

import com.relayrides.pushy.apns.util.TokenUtil;

import io.milemex.apnscenter.api.ApnsConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for Apple's APNs gateway, not a rebuild of it: a TLS server on 127.0.0.1:2195 with the
 * stand-in certificate's key, reading the binary interface (command 1 and command 2 frames). A
 * token that isn't 32 bytes gets status 5, a token it doesn't know status 8, a payload over 256
 * bytes status 7: the error response is
 * 8, status and the notification's identifier, and then the connection is closed. The tokens it
 * knows are its start arguments.
 */
public class ApnsGateway implements Closeable {

    public static final int PORT = 2195;

    private static final int TOKEN_LENGTH = 32;

    private static final int MAX_PAYLOAD_LENGTH = 256;

    private static final long RESPONSE_DELAY_MILLIS = 100;

    /** "token payload" of each notification accepted, and "status token" of each rejected. */
    public final List<String> accepted = new CopyOnWriteArrayList<>();
    public final List<String> rejected = new CopyOnWriteArrayList<>();

    private final Set<String> tokens;

    private final ServerSocket server;

    public ApnsGateway(Collection<String> knownTokens) throws Exception {
        tokens = knownTokens.stream().map(String::toLowerCase).collect(Collectors.toSet());
        ApnsConfig config = new ApnsConfig("/apns.properties");
        char[] password = config.certPassword().toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream stream = ApnsGateway.class.getResourceAsStream(config.certPath())) {
            keyStore.load(stream, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(PORT, 50,
                InetAddress.getLoopbackAddress());
        // TLS 1.2, as the binary gateway spoke: the Netty 4.0 that pushy 0.4 uses fails on TLS 1.3 records
        socket.setEnabledProtocols(new String[] {"TLSv1.2"});
        server = socket;
        new Thread(this::acceptConnections, "apns-gateway").start();
        System.out.println("APNs gateway stand-in on 127.0.0.1:" + PORT + ", known tokens " + tokens);
    }

    private void acceptConnections() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket), "apns-gateway-connection").start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        System.out.println("connection from " + socket.getRemoteSocketAddress());
        try (Socket connection = socket;
                DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()))) {
            int command;
            while ((command = in.read()) >= 0) {
                byte[] token = new byte[0];
                byte[] payload = new byte[0];
                int identifier = 0;
                if (command == 1) {
                    identifier = in.readInt();
                    in.readInt(); // expiry
                    token = read(in, in.readUnsignedShort());
                    payload = read(in, in.readUnsignedShort());
                } else if (command == 2) {
                    DataInputStream frame = new DataInputStream(new ByteArrayInputStream(read(in, in.readInt())));
                    while (frame.available() > 0) {
                        int item = frame.read();
                        byte[] data = read(frame, frame.readUnsignedShort());
                        if (item == 1) {
                            token = data;
                        } else if (item == 2) {
                            payload = data;
                        } else if (item == 3) {
                            identifier = ByteBuffer.wrap(data).getInt();
                        }
                    }
                } else {
                    throw new IOException("unknown command " + command);
                }
                String hexToken = TokenUtil.tokenBytesToString(token);
                int status = token.length != TOKEN_LENGTH ? 5
                        : !tokens.contains(hexToken) ? 8 : payload.length > MAX_PAYLOAD_LENGTH ? 7 : 0;
                if (status == 0) {
                    String notification = hexToken + " " + new String(payload, StandardCharsets.UTF_8);
                    accepted.add(notification);
                    System.out.println("accepted " + notification);
                    continue;
                }
                rejected.add(status + " " + hexToken);
                System.out.println("rejected with status " + status + ": " + hexToken);
                // the answer comes a moment later, as over a network: on loopback it can reach notnoop before
                // its send has finished, and then notnoop closes the socket under that send and sends it again
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(RESPONSE_DELAY_MILLIS));
                connection.getOutputStream()
                        .write(ByteBuffer.allocate(6).put((byte) 8).put((byte) status).putInt(identifier).array());
                connection.getOutputStream().flush();
                return;
            }
        } catch (IOException e) {
            System.out.println("connection ended: " + e);
        }
    }

    private static byte[] read(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        new ApnsGateway(Arrays.asList(args));
    }
}
