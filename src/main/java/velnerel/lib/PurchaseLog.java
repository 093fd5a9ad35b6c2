package velnerel.lib;

import android.util.Log;

import velnerel.game.PuzzleRoad.Google.MainActivity;
import velnerel.game.PuzzleRoad.Google.def;

/**
 * Logs a completed purchase with the item's id and price.
 */
public class PurchaseLog {
	private static final String TAG = "PurchaseLog";

	public void link(int nItemType) {
		String strPID = def.nIndonesiaVersion > 0 ? MainActivity.strItemID_Asiadigi[nItemType] : MainActivity.strItemID[nItemType];
		Log.i(TAG, "Purchase completed: " + strPID + ", price " + MainActivity.nItemPrice[nItemType]);
	}
}
