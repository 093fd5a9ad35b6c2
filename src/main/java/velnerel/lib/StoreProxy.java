/*
 * Reports the end of a store purchase to MainActivity by hiding its progress bar and setting its
 * shared nPurchaseState: 1 for success and 2 for failure.
 */
package velnerel.lib;

import velnerel.game.PuzzleRoad.Google.MainActivity;

public class StoreProxy {
    // Item parameters
    public String strPID;
    public String strItemName = "";
    public int nType;
    public int nPrice;
    public boolean bSuccess = false;
	
	
	public void onItemPurchaseComplete()
	{
		MainActivity.mInstance.hideProgressbar();
		velnerel.game.PuzzleRoad.Google.MainActivity.nPurchaseState = 1; // success

		if(velnerel.game.PuzzleRoad.Google.MainActivity.nPurchaseItemType == 4)	// 광고 제거일 때
		{
			MainActivity.mInstance.showAdMobBanner(false);
			MainActivity.mInstance.disableAd();
		}
		
		// Logging errors are swallowed, so they cannot undo a purchase already marked successful.
		try {
			PurchaseLog log = new PurchaseLog();
			log.link(velnerel.game.PuzzleRoad.Google.MainActivity.nPurchaseItemType);
		}catch(Exception ex){
		}
	}
	
	//to notify outside of libary.
	public void onClose(boolean bSuccess)
	{
		MainActivity.mInstance.hideProgressbar();
		// Only the state changes here; unlike onItemPurchaseComplete, no ad change or purchase log
		// happens.
		velnerel.game.PuzzleRoad.Google.MainActivity.nPurchaseState = bSuccess ? 1 : 2;
	}
}
