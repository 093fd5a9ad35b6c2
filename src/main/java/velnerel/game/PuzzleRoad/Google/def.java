/*
 * Global build settings for the game: the platform and store the build targets, feature switches
 * for Chartboost, the test server and ARM authentication, and ad network IDs. The constant groups
 * are numeric codes, and COMM_TYPE and TargetMarket pick one code from each.
 */
package velnerel.game.PuzzleRoad.Google;

public class def {
	// Platformtype
	final public static int CT_TSTORE = 0 ;
	final public static int CT_OZ = 1 ;
	final public static int CT_OLLE = 2 ;
	final public static int CT_iStore = 3;
	final public static int CT_Google = 4 ;
	
	/**
	 * Not final, so it can be changed at run time; it starts as the Google platform code.
	 */
	public static int COMM_TYPE = def.CT_Google;
	// 0 : TStore, 1: Oz_Store, 2: Olle, 3: ios, 4 : google
	
	// Store types
	final public static int BT_TStore = 1 ;
	final public static int BT_OZStore = 2 ;
	final public static int BT_OlleMarket = 3;
	final public static int BT_GooglePlay = 4 ;
	final public static int BT_LGSmart = 5;
	final public static int BT_LGSmartN = 6;
	final public static int BT_SamSungApps = 7;
	final public static int BT_Apple = 8;
	final public static int BT_NaverApp = 9;
	
	/**
	 * Selects the store from the BT_ codes and is also assignable; unlike COMM_TYPE, these codes
	 * start at 1.
	 */
	public static int TargetMarket = BT_GooglePlay;
	//google == 4 , oz == 2
	
	public static int nIndonesiaVersion = 0;
	
	public static final boolean bIncludeChartboost = false;
	
	public static final boolean bTestServer = false;

	public static final boolean bDoArmAuthentication = true;
	
	public static String AdMob_BannerUnitID = "YOUR_ADMOB_BANNER_UNIT_ID";
	public static String AdMob_UnitID = "YOUR_ADMOB_UNIT_ID";
	public static String Chartboost_AppID = "YOUR_CHARTBOOST_APP_ID";
	public static String Chartboost_Signature = "YOUR_CHARTBOOST_SIGNATURE";
	public static String UnityAdsID = "YOUR_UNITY_ADS_ID";
	public static String UnityZoneID = "rewardedVideoZone";
	
}
