package velnerel.lib;

import java.nio.charset.Charset;

import velnerel.game.PuzzleRoad.Google.MainActivity;

/**
 * One request to the game server, run on a worker thread; the answer comes back on that thread
 * through onReady (the no-argument constructor) or onVerified (the receipt).
 * A request is a command byte followed by little-endian ints (makeInt) and strings sent as an int
 * length and their euc-kr bytes (makeString); the server answers with the same command byte
 * (CMD_NOOP for CMD_REQ_NOOP) and an int code: 0 success, 1 the purchase is not confirmed. A server
 * that cannot be reached or answers otherwise gives code 2.
 * The address comes from the system properties velnerel.server.host and velnerel.server.port;
 * without them Network's fixed address stays.
 */
public class NetworkResponse extends Network {
	public enum GameType { DragTheCrazy }

	public NetworkResponse() {
		super(MainActivity.mContext);
		request(new byte[] { CMD_REQ_NOOP }, CMD_NOOP);
	}

	public NetworkResponse(GameType type, int price, String signedData, String signature) {
		super(MainActivity.mContext);
		int nData = signedData.getBytes(Charset.forName("euc-kr")).length;
		int nSign = signature.getBytes(Charset.forName("euc-kr")).length;
		byte[] buf = new byte[17 + nData + nSign];
		buf[0] = CMD_REQ_CHARGE;
		makeInt(buf, 1, type.ordinal());
		makeInt(buf, 5, price);
		makeInt(buf, 9, nData);
		makeString(buf, 13, nData, signedData);
		makeInt(buf, 13 + nData, nSign);
		makeString(buf, 17 + nData, nSign, signature);
		request(buf, CMD_REQ_CHARGE);
	}

	public void onReady(int nError) {
	}

	public void onVerified(int nError) {
	}

	private void request(final byte[] buf, final byte cmdAnswer) {
		initComm(System.getProperty("velnerel.server.host"), Integer.getInteger("velnerel.server.port", GameServerPort));
		new Thread(new Runnable() {
			public void run() {
				int nError = 2;
				try {
					connect();
					write(buf);
					byte[] res = new byte[5];
					read(res);
					if (res[0] == cmdAnswer)
						nError = getInt(res, 1);
				} catch (Exception e) {
				}
				disconnect();
				if (cmdAnswer == CMD_NOOP)
					onReady(nError);
				else
					onVerified(nError);
			}
		}).start();
	}
}
