package server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for the ME push server: the served MQTT broker io.moquette:moquette-broker, listening on
 * 127.0.0.1 at a given port, in memory, without telemetry. It only routes what clients publish.
 */
public final class MEBroker {

	private final Server mServer = new Server();

	private MEBroker() {
	}

	public static MEBroker start(int port) throws IOException {
		Properties properties = new Properties();
		properties.setProperty("host", "127.0.0.1");
		properties.setProperty("port", String.valueOf(port));
		properties.setProperty("websocket_port", "disabled");
		properties.setProperty("persistence_enabled", "false");
		properties.setProperty("allow_anonymous", "true");
		properties.setProperty("telemetry_enabled", "false");
		MEBroker broker = new MEBroker();
		broker.mServer.startServer(new MemoryConfig(properties));
		return broker;
	}

	public void stop() {
		mServer.stopServer();
	}
}
