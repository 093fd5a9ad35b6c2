/*
 * Stand-in for the game's receipt server, which is not rebuilt. It listens on the loopback
 * address only and speaks NetworkResponse's framing: a command byte, then little-endian ints and
 * int-length strings; it answers with the command byte and an int code. CMD_REQ_NOOP is answered
 * ready (0); every CMD_REQ_CHARGE receipt is refused (1). Run alone: main [port].
 */
package velnerel.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import velnerel.lib.Network;

public class GameServerStandIn implements Runnable {
	private static final int MAX_FIELD = 64 * 1024;

	private final ServerSocket socket;

	/** Listens on 127.0.0.1; port 0 takes any free port. */
	public GameServerStandIn(int port) throws IOException {
		socket = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Serves on a daemon thread, for use inside a run or a test. */
	public GameServerStandIn start() {
		Thread thread = new Thread(this, "game-server-stand-in");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	/** Serves one connection at a time. */
	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				client.setSoTimeout(10000);
				answer(client);
			} catch (IOException e) {
			}
		}
	}

	private static void answer(Socket client) throws IOException {
		DataInputStream in = new DataInputStream(client.getInputStream());
		byte[] res = new byte[5];
		res[0] = in.readByte();
		if (res[0] == Network.CMD_REQ_NOOP) {
			res[0] = Network.CMD_NOOP; // code 0: ready
		} else if (res[0] == Network.CMD_REQ_CHARGE) {
			in.readInt(); // game type
			in.readInt(); // price
			for (int i = 0; i < 2; i++) { // signed data, signature
				int len = Integer.reverseBytes(in.readInt());
				if (len < 0 || len > MAX_FIELD)
					return;
				in.readFully(new byte[len]);
			}
			res[1] = 1; // the receipt is refused
		} else {
			return;
		}
		client.getOutputStream().write(res);
		client.getOutputStream().flush();
	}

	public static void main(String[] args) throws IOException {
		GameServerStandIn server = new GameServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("game server stand-in on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
