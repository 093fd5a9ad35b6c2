package velnerel.lib;

// SKELETON (to be replaced): compile-level placeholder only.
public class NetworkResponse {
	public enum GameType { DragTheCrazy }
	public NetworkResponse() { }
	public NetworkResponse(GameType type, int price, String signedData, String signature) { }
	public void onReady(int nError) { }
	public void onVerified(int nError) { }
}
