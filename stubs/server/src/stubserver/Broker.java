package stubserver;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.InterceptHandler;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The MQTT broker the app's chat (IMService2) connects to: an embedded Moquette, started and
 * stopped with the stand-in server at its address on a port of its own, in memory only. ChatRoutes
 * gives it the login check and the handler of what clients publish.
 */
public class Broker {

  public static final int PORT = 1883;

  private Server server;
  private String host;
  private int port;
  IAuthenticator authenticator = (clientId, username, password) -> true;
  InterceptHandler handler;
  /** Each user's MQTT secret key, new at every server start. */
  final Map<String, String> secrets = new HashMap<>();

  void start(InetAddress address, int port) throws IOException {
    host = address.getHostAddress();
    this.port = port;
    Properties props = new Properties();
    props.setProperty("host", host);
    props.setProperty("port", String.valueOf(port));
    props.setProperty("websocket_port", "disabled");
    props.setProperty("persistence_enabled", "false");
    props.setProperty("telemetry_enabled", "false");
    props.setProperty("allow_anonymous", "false");
    server = new Server();
    server.startServer(new MemoryConfig(props),
        handler == null ? Collections.emptyList() : Collections.singletonList(handler), null, authenticator, null);
  }

  void stop() {
    if (server != null) {
      server.stopServer();
      server = null;
    }
  }

  /** The address clients connect to (the server's, as the hosts file gives it). */
  public String host() {
    return host;
  }

  public int port() {
    return port;
  }

  /** Whether a client with this id is connected now. */
  public boolean isConnected(String clientId) {
    return server != null && server.listConnectedClients().stream().anyMatch(c -> clientId.equals(c.getClientID()));
  }

  /** Publishes text on a topic as the server (QoS 0, not retained). */
  void publish(String topic, String text) {
    server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
        .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(text, StandardCharsets.UTF_8)).build(), "stubserver");
  }
}
