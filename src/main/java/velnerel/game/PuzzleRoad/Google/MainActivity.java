/*
 * Hosts the Unity game view and connects it to Android services. Lifecycle, focus, configuration,
 * key and touch events are forwarded to one static UnityPlayer. Public methods called by the game
 * either post a what code to the Handler or wrap their work in runOnUiThread, so dialogs, toasts
 * and ad views are built on the UI thread. onCreate picks store ids from def.TargetMarket and sets
 * the static mContext. Purchases, store links, market search and KakaoLink install URLs branch on
 * that same market value, and helpers that read mContext assume onCreate has already run.
 */
package velnerel.game.PuzzleRoad.Google;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.player.UnityPlayer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import velnerel.game.closing.QuitDialogWithIcons;
import velnerel.lib.BillingActivity;
import velnerel.lib.KakaoLink;
import velnerel.lib.StoreProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BillingActivity, which supplies runBillService, the method the SHOW_PURCHASEDIALOG
 * message hands its StoreProxy to.
 */
public class MainActivity extends BillingActivity {
	/**
	 * These values serve as Message.what codes for the handler. onCreateDialog also treats 0 and 1
	 * as dialog ids, while FT_DIALOG and QDIALOG map to the separate dialog ids 900 and 998.
	 */
	public static final int SHOW_SIMPLEDIALOG = 0;
	public static final int SHOW_PURCHASEDIALOG = 1;
	public static final int GO_DOWNLOAD = 2;
	public static final int GO_SEARCH = 3;
	public static final int SHOW_TAPJOY = 4;
	public static final int SHOW_METAPS = 5;
	public static final int SHOW_DIRECTTAP = 6;
	public static final int SHOW_PROGRESS = 20;
	public static final int HIDE_PROGRESS = 21;
	public static final int CALL = 100;
	public static final int QDIALOG = 101;
	public static final int FT_DIALOG = 102;
	public static final int EXIT = 103;
	public static final int KAKAO_LINK = 31;
	public static final int SHOW_KEYBOARD = 30;
	public static final int OPEN_GALLERY = 150;
	public static final int TAKE_PICTURE = 151;
	public static final int ADD_WIDGET = 200;
	public static final int REMOVE_WIDGET = 201;
	public static final int DESTROY_GAME = 999;
	public static final int GO_URL = 300;
	
	/**
	 * Created in onCreate. Every lifecycle and input override below dereferences it, so none of
	 * them may run before onCreate.
	 */
	public static UnityPlayer mUnityPlayer;
	
	/**
	 * Read only when dialog id 0 or 1 is built, so it must be assigned before showDialog is called
	 * with that id.
	 */
	public static String resMsg;
    /**
     * Filled per market in onCreate. Markets with no branch there keep the empty strings. PID is
     * later placed into KakaoLink install URLs.
     */
    public static String AID = "";
    public static String CID = "";
    public static String PID = "";
    /**
     * Holds the most recently created activity. It is set again on every onCreate.
     */
    public static MainActivity mInstance = null;
    public static boolean bKeepConn = false;
    AlertDialog.Builder alertDialogbuilder;
    AlertDialog.Builder exitDialog;
    ProgressDialog mProgress;
    
    
    /**
     * Parallel to strItemID and indexed by purchase type. For example, nType 2 pairs the price
     * 5500 with the id ending in _014. doPurchase indexes without a range check, so nType must be
     * 0 to 4.
     */
    public static int nItemPrice[] = {
		        0,
		        1100,
		        5500,
		        33000,
		        1100
		        };
    
	
	public static String strItemID[] = {
        "",
        "puzzleroad_2013_013",
        "puzzleroad_2013_014",
        "puzzleroad_2013_015",
        "puzzleroad_adsfree"
	    };
	
	/**
	 * Used in place of strItemID when def.nIndonesiaVersion is above zero, with the same index
	 * layout.
	 */
	public static String strItemID_Asiadigi[] = {
        "",
        "puzzleroad_asiadigi_001",
        "puzzleroad_asiadigi_002",
        "puzzleroad_asiadigi_003",
        "puzzleroad_asiadigi_adsfree"
	    };
	
	/**
	 * The purchase type of the most recent doPurchase call that was not blocked by the root check.
	 */
	public static int nPurchaseItemType = 0;
	public static int nPurchaseState = 0; //0:구매중, 1:구매완료, 2:구매취소
	public static boolean bShowKeyboard = false;
    public static Context mContext = null;

    /**
     * Tracks whether the current reward video finished unskipped. It is reset on show and on hide.
     */
    boolean bReward = false;

    /**
     * Order is title, message, cancel label, OK label. setQuitTexts overwrites these entries, and
     * dialogs 998/999 and exitGameDialog read them.
     */
    String strQuit[] = {"Quit",
    		"Do you want to quit?",
    		"Cancel",
    		"OK"};

    /**
     * Message texts that the handler stores just before it shows dialogs 900 and 998.
     */
    String FtMsg = "";
    String QMsg = "";

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the activity. Messages posted from game threads therefore run there.
     */
    public Handler handler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
          switch (msg.what) {
             case SHOW_SIMPLEDIALOG:
   	   		 	// msg.obj is cast to String, so a CharSequence passed to showSimpleDialog must
   	   		 	// actually be a String.
   	   		 	Toast toast = Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT);
   		 		toast.setGravity(Gravity.BOTTOM, 0, 0);
   		 		toast.show();
                break;
             case SHOW_PURCHASEDIALOG:
            	runBillService(msg.obj);
   			    break;
             case SHOW_PROGRESS:
            	// The progress dialog is created on first use and then reused, so SHOW_PROGRESS
            	// followed by HIDE_PROGRESS shows and dismisses the same instance.
            	if (mProgress == null)
            		mProgress = new ProgressDialog(MainActivity.this);
            	mProgress.show();
            	break;
             case HIDE_PROGRESS:
            	if (mProgress != null)
            		mProgress.dismiss();
            	break;
             case GO_DOWNLOAD:
            	linkApps((String) msg.obj);
            	break;
             case GO_SEARCH:
            	searchMarket();
            	break;
             case KAKAO_LINK:
            	kakaoLink((String) msg.obj);
            	break;
             case CALL:
            	  // ACTION_CALL dials the number in msg.obj directly and needs the CALL_PHONE
            	  // permission.
            	  Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + msg.obj));
                  callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(callIntent);
            	break;
             case QDIALOG:
            	// The text is stored before showDialog because onCreateDialog reads QMsg and FtMsg
            	// at build time.
            	QMsg = (String) msg.obj;
          		MainActivity.this.showDialog(998);
            	break;
             case FT_DIALOG:
            	FtMsg = (String) msg.obj;
            	MainActivity.this.showDialog(900);
            	break;
             case EXIT:
          		// EXIT does not finish directly. It opens the quit dialog that onBackPressed
          		// shows.
          		onBackPressed();
            	break;
             case DESTROY_GAME:
            	 // Calls onDestroy directly, which quits the UnityPlayer before the base teardown.
            	 onDestroy();
            	 break;
             case GO_URL:
            	 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) msg
                .obj)));
            	 break;
          }
       }
    };

 
    /**
     * Title, message, and two button labels for createAdsReleasePopup, with the defaults in
     * Korean. SetAdsReleaseTexts replaces them.
     */
    String strRelease[] = {"info",
    	"현재 동영상 광고 수신을 차단 중입니다.\n차단 옵션을 해제하고 바로 광고를 시청하시겠습니까?",
    	"아니오",
    	"예"};

	/**
	 * Guards initRewardVideo so UnityAds.init runs at most once per activity instance.
	 */
	boolean bInitRewardVideo = false;

    private InterstitialAd interstitial;

   	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set first because isRooted, getCountry and isInstalledPackage all go through mContext.
    	mContext = this;
		mInstance = this;
    	getWindow().addFlags(
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// Exactly one branch runs, by def.TargetMarket. Each branch fills only some of AID, CID
    	// and PID.
    	if(def.TargetMarket==def.BT_TStore){
			AID = "OA00397378";
			PID = "0000397378";
		}
		else if(def.TargetMarket==def.BT_OZStore){
			CID = "0004FA7D";
			PID = "Q02010642403";
		}
		else if(def.TargetMarket==def.BT_OlleMarket){
			AID = "51200015735168";
			CID = "81015B5B";
			PID = "51200015735168";
		}
		else if(def.TargetMarket==def.BT_GooglePlay){
			PID = getPackageName();
		}
		else if(def.TargetMarket==def.BT_SamSungApps){
			PID = "100000032878";
		}
		else if(def.TargetMarket==def.BT_NaverApp){
			AID = "OPFL231011371617904545";
		}
    	// The market ids are assigned before the base onCreate runs.
    	super.onCreate(savedInstanceState);
    	
		getWindow().takeSurface(null);
    	
		// The UnityPlayer becomes the whole content view. Requesting focus lets it receive key
		// input. Ad views are later overlaid on it with addContentView.
		mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Network state is sampled only here, and isConNet returns this snapshot for the rest of
        // the activity's life.
        bIsConNet=getNetState();
       
    }
    
    boolean bIsConNet=false;
    
    /**
     * Returns true only for a connected Wi-Fi or mobile network. For example, an Ethernet
     * connection or no active network yields false.
     */
    boolean getNetState(){
    	 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);    	    
    	    boolean isWifiAvailable = false;
    	    boolean isMobileAvailable = false;
    	    
    	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    	    if (networkInfo != null && networkInfo.isConnected()) {
    	        // Only Wi-Fi or mobile data counts as connected
    	        isWifiAvailable = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    	        isMobileAvailable = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    	        
    	    }
    	    
    	    if(isWifiAvailable || isMobileAvailable){
    	    	return true;
    	    }
    	    return false;
    	}
    
    //현재 마켓 버전 얻어오기
    public int getMarket(){
        return def.TargetMarket;
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	mUnityPlayer.configurationChanged(newConfig);
    }

    @Override 
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events go straight to Unity. Other events take the normal dispatch,
        // which ends in onKeyDown/onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Key-up events, including the back key's, are all handed to Unity.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch(keyCode)
    	{
    		// The back key's key-down opens the quit dialog and is not passed to Unity.
    		case KeyEvent.KEYCODE_BACK:
    			onBackPressed();
    	    	return true;
    		default:
    			return mUnityPlayer.injectEvent(event);
    	}
    }
    @SuppressLint("NewApi") @Override public boolean onTouchEvent(MotionEvent event)
    {
    	// On API 12 and above, the event source is forced to touchscreen before Unity receives the
    	// event.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)  {
    	    event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
    	}

    	return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public void onDestroy ()
    {
    	// The Unity player is shut down before the base class tears the activity down.
    	mUnityPlayer.quit();
		super.onDestroy();
    }

    // onPause()/onResume() must be sent to UnityPlayer to enable pause and resource recreation on resume.
    @Override public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override public void onResume()
    {
        super.onResume();

        // Unity resumes after the base onResume, and pauses after the base onPause below.
        mUnityPlayer.resume();
    }

    @Override public void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }
    
    @Override
    public void onBackPressed() {
       // Posted to the UI thread so the game can trigger it from any thread. Each call builds a
       // new QuitDialogWithIcons.
       runOnUiThread(new Runnable() {
    	    public void run() {
               QuitDialogWithIcons dlg = new QuitDialogWithIcons(MainActivity.this);
               dlg.show();
    	    }
        });
	}
    
    public void showChartboost()
    {
    }
    
    public int getPurchaseState(){
		return nPurchaseState;
    }
    
    /**
     * On a rooted device, a toast is shown and state 2 is set without any purchase. Otherwise
     * state becomes 0 and a StoreProxy with the item id and price is posted to runBillService. For
     * example, nType 3 sends price 33000.
     */
    public void doPurchase(int nType){
    	
		// isRooted runs a process and waits for it, so doPurchase blocks its calling thread until
		// that returns.
		if(isRooted()){
			showSimpleDialog(mContext.getString(R.string.strRooting));
			nPurchaseState = 2;
		}else{
			nPurchaseState = 0;
			nPurchaseItemType = nType;
			StoreProxy obj = new StoreProxy();
			// Regional variant selection: the price comes from nItemPrice in either case, and only
			// the item id array differs.
			if(def.nIndonesiaVersion > 0){
				obj.strPID = strItemID_Asiadigi[nPurchaseItemType]; //전송할 상품의 PID
			}else{
				obj.strPID = strItemID[nPurchaseItemType]; //전송할 상품의 PID
			}
			obj.strItemName = ""; //상품명
			obj.nPrice = nItemPrice[nPurchaseItemType]; //가격
			showPurchaseDialog(obj); 
		}
	
    }
	
	/**
	 * Returns "not Found" when package info cannot be read, otherwise the manifest versionName.
	 */
	public String getVersionName(){
		String version = "not Found";
		PackageInfo i = null;
		try {
			i = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return version;
		}
		version = i.versionName;
		return version;
	}
	
	/**
	 * Like getVersionName, but returns the integer versionCode as a decimal string.
	 */
	public String getVersionCode(){
		String version = "not Found";
		PackageInfo i = null;
		try {
			i = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return version;
		}
		version = Integer.toString(i.versionCode);
		return version;
	}

	public String getLanguage(){
		return Locale.getDefault().getLanguage();
	}
	
	public boolean isKoreaLanguage(){
		// compareTo equals 0 only for the exact language code "ko".
		if(getLanguage().compareTo("ko") == 0){
			return true;
		}else{
			return false;
		}
	}
	
	public String getCountry(){
		// SIM country comes first, with the network country as fallback when it is null or empty.
		// The result can still be empty.
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	String strSimCountry = tm.getSimCountryIso();
    	if (strSimCountry == null || strSimCountry.length() == 0){
    		strSimCountry = tm.getNetworkCountryIso(); 
    	}
		return strSimCountry;
	}
 
	// Treats the device as rooted if "su" succeeds or a known cracking tool is running
	public boolean isRooted(){
		boolean bRooted = false;
		try {
			 // If "su" cannot be started, the IOException is swallowed and the result so far stays
			 // false.
			 Process p = Runtime.getRuntime().exec("su");
		     DataOutputStream os = new DataOutputStream(p.getOutputStream());
		     os.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\n");
		     os.writeBytes("exit\n");
		     os.flush();
		     try {
		         p.waitFor();
		         // Only exit status 255 counts as not rooted. Any other status, including 0, marks
		         // the device rooted.
		         if (p.exitValue() != 255) {
		       	 bRooted = true;
		         }
		         else {
		       	 bRooted = false;
		         }
		     } catch (InterruptedException e) {
		     	
		     }
		}
		catch (IOException e) {
			
		}
		
		// The process scan runs even when the su check failed, so it alone can return true.
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
	    for(ActivityManager.RunningAppProcessInfo pid : pids){
	    	String strTemp = pid.processName;
	    	// A process name that starts with "cc.cz." or ends with ".freedom" marks the device
	    	// rooted and stops the scan.
	    	if(strTemp.startsWith("cc.cz.") || strTemp.endsWith(".freedom")){
				bRooted = true;
				break;
			}
		}
		return bRooted;
	}
	
	/**
	 * This and the posting methods below only enqueue a what code plus payload. The handler
	 * performs the actual UI work on its thread.
	 */
	public void showSimpleDialog(CharSequence szMsg){
		handler.sendMessage(Message.obtain(handler, SHOW_SIMPLEDIALOG, szMsg));
	}
	
	public void showPurchaseDialog(StoreProxy obj){
		handler.sendMessage(Message.obtain(handler, SHOW_PURCHASEDIALOG, obj));
	}
	
	public void showProgressbar(){
		handler.sendMessage(Message.obtain(handler, SHOW_PROGRESS, null));
	}

	public void hideProgressbar(){
		handler.sendMessage(Message.obtain(handler, HIDE_PROGRESS, null));
	}
	
	public void ShowOffer(){
		handler.sendMessage(Message.obtain(handler, SHOW_METAPS, null));
	}


	public void showDirectTap(){
		handler.sendMessage(Message.obtain(handler, SHOW_DIRECTTAP, null));
	}
	
    /**
     * The JSON needs the keys title, text, cancel and ok. getString throws on the first missing
     * key, so earlier entries stay replaced and later ones keep their old values.
     */
    public void setQuitTexts(String json) {
    	try {
    		JSONObject jsonObj = new JSONObject(json);
        	strQuit[0] = jsonObj.getString("title");
        	strQuit[1] = jsonObj.getString("text");
        	strQuit[2] = jsonObj.getString("cancel");
        	strQuit[3] = jsonObj.getString("ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {

       // showDialog caches the dialog it gets from here under its id. This method therefore runs
       // again for an id only after removeDialog(id).
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       switch (id) {
             case SHOW_SIMPLEDIALOG:
                
            	 // Dialog id 0 blocks the game, and its only button ends the process with exit
            	 // status 1.
            	 builder.setTitle("알 림")
                .setMessage(resMsg)
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) { System.exit(1); }
                });
            	 
                return builder.create();
    			
    			
             case SHOW_PURCHASEDIALOG:
             case 900: // FT_DIALOG: the same message dialog, with the game's text
            	// Ids 1 and 900 share this layout and differ only in which stored text becomes the
            	// message.
            	builder.setTitle(android.R.string.dialog_alert_title)
                .setMessage(id == 900 ? FtMsg : resMsg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog,
                          int whichButton) {
                	  // Removing the dialog drops the copy that showDialog() cached under this id.
                	  // The next showDialog(id) is then rebuilt with the current resMsg (FtMsg)
                	  // instead of reusing the old text.
                	  removeDialog(id);

                  }

                });
                return builder.create();
    			
    			
             case 998: // QDIALOG: the same quit question, in the game's own words
             case 999: //종료
            	 // Ids 998 and 999 share the quit layout. Dialog 999 is never removed here, so
            	 // text set later with setQuitTexts does not reach it once it has been built.
            	 builder.setTitle(strQuit[0])
	               .setMessage(id == 998 ? QMsg : strQuit[1])
	               .setCancelable(false)
	               .setPositiveButton(strQuit[3],
	                new DialogInterface.OnClickListener() {
	                 // OK calls onDestroy, which quits the Unity player rather than finishing the
	                 // activity.
	                 public void onClick(DialogInterface dialog, int whichButton) { onDestroy(); }
	               })
	               
	               .setNegativeButton(strQuit[2],
	                new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int whichButton) {
	                	 dialog.cancel();
	                	 // QDIALOG's is rebuilt on the next request, so its text is shown.
	                	 if (id == 998) removeDialog(998);
	                 }
	               });
	               return builder.create();
             // Any other id gets a dialog with no title, message or buttons.
             default: {}
       }
       return builder.create();
    }
    
    /**
     * Same partial-update behaviour on a missing key as setQuitTexts, applied to strRelease.
     */
    public void SetAdsReleaseTexts(String json) {
    	try {
    		JSONObject jsonObj = new JSONObject(json);
        	strRelease[0] = jsonObj.getString("title");
        	strRelease[1] = jsonObj.getString("text");
        	strRelease[2] = jsonObj.getString("cancel");
        	strRelease[3] = jsonObj.getString("ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
    
	//광고제거하기 오픈
    public void createAdsReleasePopup(){
    	// The builder is created on the calling thread but configured and shown on the UI thread.
    	alertDialogbuilder = new AlertDialog.Builder(this);
    	runOnUiThread(new Runnable() {
		    public void run() {
		    	alertDialogbuilder
					.setTitle(strRelease[0])
					.setMessage(strRelease[1])
					.setCancelable(false)
					.setPositiveButton(strRelease[2],new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					  })
					.setNegativeButton(strRelease[3],new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// Sends the ReleaseAds message, with an empty argument, to the game
							// object named _SceneManager.
							UnityPlayer.UnitySendMessage("_SceneManager", "ReleaseAds", "");
						}
					});
				AlertDialog alertDialog = alertDialogbuilder.create();
				alertDialog.show();
		    }
	    });
    }
    
 // 다운로드 앱 연결하기
    private void linkApps(String strParam) {
    	// Each market branch targets that store's app with strParam as the product and shows a
    	// toast if startActivity throws. A market with no case here does nothing.
    	Intent intent = new Intent();	
    	switch (def.TargetMarket) {
    		case def.BT_TStore: { // T store
    			try {
    				// The store receives the bytes of "PRODUCT_VIEW/" plus the parameter plus
    				// "/0". For example, "X" becomes "PRODUCT_VIEW/X/0".
    				String strDownload = strParam + "/0";
    				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    				intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
    				intent.setAction("COLLAB_ACTION");
    				intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + strDownload).getBytes());
    				intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
    				startActivity(intent);
    			}
    			catch(Exception e) {
    				Toast.makeText(getApplicationContext(), "TStore\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u01b4\u0574\u03f4\ufffd.", Toast.LENGTH_LONG).show();
    			}
    			break;
    		}
    		case def.BT_OZStore:
    		case def.BT_LGSmart:
    		case def.BT_LGSmartN: { // LG U+ store
	  			try {
	                // The first store package is used when installed, otherwise the second one, so
	                // the intent always names one class.
	                if(isInstalledPackage("android.lgt.appstore")){
	                    intent.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
	                }else{
	                    intent.setClassName("com.lguplus.appstore", "com.lguplus.appstore.Store");
	                }
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	                // The product is passed as a "PID=" payload extra rather than as intent data.
	                intent.putExtra("payload", "PID=" + strParam);
	    			startActivity(intent);
	
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "OZ Store\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u01b4\u0574\u03f4\ufffd.", Toast.LENGTH_LONG).show();
				}	  			
	            break;
    		}
	  		case def.BT_OlleMarket: { // olleh store
	  			try {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
					intent.putExtra("CONTENT_TYPE", "APPLICATION");
					intent.putExtra("P_TYPE", "c");
					intent.putExtra("P_ID", strParam);
					intent.putExtra("N_ID", "A001006");
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Olle Store\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u01b4\u0574\u03f4\ufffd.", Toast.LENGTH_LONG).show();
				}	  			
	            break;
	  		}
	  		case def.BT_GooglePlay: { // Google Play
  				try {
  					intent.setAction(Intent.ACTION_VIEW);
  					// Opens the market details page for the package named by strParam.
  					intent.setData(Uri.parse("market://details?id=" + strParam));
  					startActivity(intent);
  				} catch (Exception e) {
  					Toast.makeText(getApplicationContext(), "Reinstall Google market,please.", Toast.LENGTH_LONG).show();
  				}
	  			break;  			
	  		}
	  		case def.BT_SamSungApps: { //samsungapps://ProductDetail/{PackageName 또는 ProductID}
        	  	try {
        	  		intent.setData(Uri.parse("samsungapps://ProductDetail/"+strParam));
        	  		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        	  		startActivity(intent);
        	  	} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Reinstall Samsung Apps,please.", Toast.LENGTH_LONG).show();
				}
	  			break;  			
	  		}
    	}
    }
    
    
    // 검색창 오픈
    private void searchMarket() {
    	// Follows the same per-market pattern as linkApps but opens a search. Google Play and both
    	// LG Smart ids share the publisher search URI.
    	Intent intent = new Intent();
    	switch (def.TargetMarket) {
    		case def.BT_TStore:{ // T store
    			try {
    				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    				intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
    				intent.setAction("COLLAB_ACTION");
    				intent.putExtra("com.skt.skaf.COL.URI", ("SEARCH_ACTION/0/\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").getBytes());
    				intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
    				startActivity(intent);
    			}
    			catch(Exception e) {
    				Toast.makeText(getApplicationContext(), "TStore\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u01b4\u0574\u03f4\ufffd.", Toast.LENGTH_LONG).show();
    			}
    			break;
    		}
    		case def.BT_OZStore: { // LG U+ store
    			try{
    				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                if(isInstalledPackage("android.lgt.appstore"))
	                    intent.setClassName("android.lgt.appstore", "android.lgt.appstore.SearchResultList");
	                else
	                    intent.setClassName("com.lguplus.appstore", "com.lguplus.appstore.SearchResultList");
	                intent.putExtra("Recognition",true);
	                intent.putExtra("SearchWord","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
	    			startActivity(intent);
	    			}catch (Exception e) {
						Toast.makeText(getApplicationContext(), "OZ Store\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u01b4\u0574\u03f4\ufffd.", Toast.LENGTH_LONG).show();
					}	
    			break;
    		}
    		case def.BT_OlleMarket: { // olleh store
    			try{
    				intent.setAction(Intent.ACTION_VIEW);
		  			intent.setType("vnd.kt.olleh.storefront/search.kt.olleh.storefront");
		  			intent.putExtra("N_ID", "A");
		  			intent.putExtra("KEYWORD", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		  			startActivity(intent);
    			}catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Olle Store\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u01b4\u0574\u03f4\ufffd.", Toast.LENGTH_LONG).show();
				}	  			
	  			break;
    		}
	  		case def.BT_GooglePlay:
	  		case def.BT_LGSmart:
	  		case def.BT_LGSmartN: { // Google Play
		   			try{
		   				intent.setAction(Intent.ACTION_VIEW);
		   				intent.setData(Uri.parse("market://search?q=pub:VELNEREL"));
		   				startActivity(intent);
		   			}catch (Exception e) {
		   				Toast.makeText(getApplicationContext(), "Reinstall Google market,please.", Toast.LENGTH_LONG).show();
		   			}
		   			break;
	  			
	  		}
	  		case def.BT_SamSungApps: { //samsungapps://MainPage/
				try{
					intent.setData(Uri.parse("samsungapps://MainPage/"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Reinstall Samsung Apps,please.", Toast.LENGTH_LONG).show();
				}
				break;
	  		}
    	}
    	
    }
    
    /**
     * Static, so it relies on mContext from onCreate. It returns true exactly when getPackageInfo
     * does not throw NameNotFoundException.
     */
    public static boolean isInstalledPackage(String strPackageName) {
        boolean bResult=false;
	    try {
	    	mContext.getPackageManager().getPackageInfo(strPackageName, 0);
	    	bResult=true;
	    } catch (PackageManager.NameNotFoundException e){
	    }
	    return bResult;
    }
    
    public static String getUUID(Context context) {
    	final TelephonyManager mgr = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidID;
        // Prefixing "" turns a null id into the text "null", so hashCode below never meets a null.
        tmDevice = "" + mgr.getDeviceId();
        tmSerial = "" + mgr.getSimSerialNumber();
        androidID = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The most significant half mixes a fixed constant with the ANDROID_ID hash. The least
        // significant half puts the device id hash in the upper 32 bits and ORs in the SIM serial
        // hash. The hashes ORed in are taken unsigned, so a negative one does not fill the upper
        // bits. The same device and SIM give the same string on every call.
        UUID deviceUuid = new UUID(0x871096342000000L | (androidID.hashCode() & 0xffffffffL), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        return deviceUuid.toString();
      }
    
    // 카카오톡 전송
    public void kakaoLink(String strMessage) {
    	// Android and iOS execute URLs both carry this device's UUID. getUUID is deterministic, so
    	// the two calls give the same value.
    	String strExecute = "VELNEREL://" + getPackageName() + "?uuid=" + getUUID(this);
    	String strExecuteIOS = "VelnerelAppNewCPZ://uuid=" + getUUID(this);
    	ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
		Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		switch (def.TargetMarket) {
			case def.BT_TStore: metaInfoAndroid.put("installurl", "http://tsto.re/" + PID); break; //T STORE
			case def.BT_OlleMarket: metaInfoAndroid.put("installurl", "cstore://detail?CONTENT_TYPE=APPLICATION&P_TYPE=c&N_ID=A001006&P_ID=" + PID + "&IS_ADULT=&CAT_TYPE=GAME"); break; //Olle Store
			case def.BT_SamSungApps: metaInfoAndroid.put("installurl", "samsungapps://ProductDetail/" + getPackageName()); break;
			default: metaInfoAndroid.put("installurl", "market://details?id=" + PID); break; //구글 마켓
		}
		metaInfoAndroid.put("executeurl", strExecute);
		metaInfoArray.add(metaInfoAndroid);
		Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
		metaInfoIOS.put("os", "ios");
		metaInfoIOS.put("devicetype", "phone"); 
		metaInfoIOS.put("installurl","https://itunes.apple.com/us/app/id606104710?l=ko&ls=1&mt=8");
		metaInfoIOS.put("executeurl", strExecuteIOS);
		metaInfoArray.add(metaInfoIOS);

		KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
		// The message goes through dialog id 1. That dialog removes itself on OK, so a repeated
		// failure rebuilds it with the current resMsg.
		if (!kakaoLink.isAvailableIntent()) {
			resMsg = "카카오톡이 설치되지 않았습니다.";
			showDialog(SHOW_PURCHASEDIALOG);
		} else {
			try {
				// The package's own versionName is sent along. A NameNotFoundException silently
				// skips the link.
				kakaoLink.openKakaoAppLink(this, strExecute, strMessage,
						getPackageName(), getPackageManager()
								.getPackageInfo(getPackageName(), 0).versionName, "퍼즐로드", "UTF-8", metaInfoArray);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
    }
    
// 종료 요청시 팝업창 띄우기
    public void exitGameDialog() {

    	// OK finishes the activity. Cancel calls onResume directly, which resumes the Unity
    	// player. The neutral button opens the more-games URL and then finishes.
    	exitDialog = new AlertDialog.Builder(this);

    	runOnUiThread(new Runnable() {
		    public void run() {

		    	exitDialog
    					.setMessage(strQuit[1]).setPositiveButton(strQuit[3], 
		    							new DialogInterface.OnClickListener() {

		    						public void onClick(
		    								DialogInterface dialog,

		    								int whichButton) {							
		    							MainActivity.this.finish();
		    						}
		    					})

		    					.setTitle(R.string.app_name)
		    					.setIcon(R.drawable.icon)
		    					.setCancelable(false)
		    					.setNegativeButton(strQuit[2], new DialogInterface.OnClickListener() {
		    								public void onClick(DialogInterface dialog, int which) {
		    									MainActivity.this.onResume();
		    								}
		    				})
		    				.setNeutralButton(R.string.more_games, new DialogInterface.OnClickListener() {									
		    					public void onClick(DialogInterface dialog, int which) {
		    						MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.this.getString(R.string.more_games_url))));
		    						MainActivity.this.finish();
		    					}
		    			});
		    				AlertDialog alert = exitDialog.create();
		    				alert.show();
		    			}
		    		 });
    	}
    
 // 퍼블리셔 AD 초기화
    public void AD_Init() {
    	// Ad setup here amounts to preloading the first interstitial.
    	nextInterstitial();
  	}

    // 광고 비활성화 호출
    public void disableAd() {
  		// Ad state lives in a private preferences file named after the package plus
  		// ".PuzzleRoad_AD". commit writes it before returning.
  		SharedPreferences.Editor e = getSharedPreferences(getPackageName() + ".PuzzleRoad_AD", Context.MODE_PRIVATE).edit();
  		
  		e.putBoolean("enable", false);
  		e.commit();
  	}
    
    // 광고 활성화 유무  호출
  	public boolean isEnabledAd() {
  		SharedPreferences prefs = getSharedPreferences(getPackageName() + ".PuzzleRoad_AD", Context.MODE_PRIVATE);

  		// With no stored value, ads count as enabled. The flag gates the interstitial and the
  		// AdMob banner, but not the local image banner or reward videos.
  		return prefs.getBoolean("enable", true);
  	}

	//공유하기 기능(텍스트와 이미지)
    public void share(String strText, String path) {
    	
			// Shares one image file plus text through a chooser, using the app name as subject.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/*");
			
			Uri uri = Uri.fromFile(new File(path));
			
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, strText);
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
    	
    }
    
    public void initRewardVideo() {
    	
    	// The flag is set before init, so a second call skips init even while the first is still
    	// in progress.
    	if(bInitRewardVideo==false){
    		bInitRewardVideo = true;
				UnityAds.init(this, def.UnityAdsID, new IUnityAdsListener() {
					@Override
					public void onFetchCompleted() {
					}
		
					@Override
					public void onFetchFailed() {
					}
		
					@Override
					public void onShow() {
						// Each new showing starts unrewarded.
						bReward = false;
					}
		
					@Override
					public void onVideoStarted() {
					}
		
					@Override
					public void onVideoCompleted(String itemKey, boolean skipped) {
						// Only an unskipped completion earns the reward.
						bReward = (skipped == false);
					}
		
					@Override
					public void onHide() {
						// The game is told once, on hide, and only after an unskipped video.
						// Skipped or aborted videos send nothing.
						if (bReward) UnityPlayer.UnitySendMessage("_SceneManager", "UnityAdsCompleted", "NO"); 

						bReward = false;
					}
			    });
    		}
    	
    }
    
    public boolean isRewardVideo() {
    	return UnityAds.canShow();
    }
    
    // 보상광고 호출
    public void showRewardVideo() {
    	
    	// When no video can be shown, the player gets a toast. Otherwise the zone is set and the
    	// video shown.
    	if (isRewardVideo() == false) {
    		showSimpleDialog("더 이상 시청할 수 있는 동영상 광고가 없습니다.");
    	} else {
    				if (UnityAds.canShow()) {
    			                // The zone must be set before show, because show plays whatever
    			                // zone is current.
    			                UnityAds.setZone(def.UnityZoneID);
    			                UnityAds.show();
    				}
    	}
    	 
    }
    
    
    public void unityAdsCompleted(boolean bSkip) {
    }
    
    //전면배너 재생
    public void displayInterstitial() {
    	 // If the interstitial is loaded, display it.
    	runOnUiThread(new Runnable() {
   		 // interstitial is created only by nextInterstitial, so AD_Init or nextInterstitial must
   		 // have run with ads enabled before this is called.
   		 public void run() {
    		 if (isEnabledAd()) {
	    	       
    			 // An ad that has not finished loading is skipped rather than waited for.
    			 if (interstitial.isLoaded()) {
    			        
    				 interstitial.show();
    			 }
    		 }
      	 }
      });
 	}
    
  //전면광고 준비
  	public void nextInterstitial() {
  		
  		runOnUiThread(new Runnable() {
    		 public void run() {
  	  		 if (isEnabledAd()) {
	  	        
	  	       // The InterstitialAd is created once and reused.
	  	       if (interstitial == null) {

		   		 	interstitial = new InterstitialAd(MainActivity.this);

		   		 	interstitial.setAdUnitId(def.AdMob_UnitID);

	  	       }
	  	        
	  	       // A new request is made only when no ad is loaded, so calling this after each
	  	       // display prepares the next one.
	  	       if (!interstitial.isLoaded()) {

		   		 	AdRequest adRequest = new AdRequest.Builder().build();

		   		 	interstitial.loadAd(adRequest);

	  	       }
  	  		 }
  		 }
	    });
  	}
  	
  	//하단 배너 재생
  	public void showAdMobBanner(final boolean bShow) {
 		
 		// The start-time network snapshot picks the banner. Without a connection, a local image
 		// banner that opens another app through linkApps is shown. With one, the AdMob banner is
 		// shown when ads are enabled.
 		if(!isConNet()){
 			runOnUiThread(new Runnable() {
 		    	public void run() {
 					if (bShow) {
 						// Both banners are built only on the first show. Later calls just toggle
 						// visibility.
 						if (mMyAdView == null) {
 			                 // Determine screen dimensions
 			                 DisplayMetrics metrics = new DisplayMetrics ();
 			                 WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
 			                 windowManager.getDefaultDisplay().getMetrics(metrics);

 			                 // Load BannerAd Image
 			                 Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ad2);
 			                 // Setup ImageView
 			                 float scale = metrics.heightPixels/1024f;
 			                 // The image height is scaled against a 1024-pixel-high reference
 			                 // screen. On a 2048-pixel-high display the scale is 2.0, so a
 			                 // 120-pixel bitmap gets a 240-pixel slot.
 			                 int ih = (int) (bmp.getHeight()*scale);
 			                 // The view height comes from the bitmap scaled to the screen. The
 			                 // banner is added full width at the bottom, over the Unity view.
 			                 mMyAdView = new ImageView(MainActivity.this);
 			                 mMyAdView.setBackgroundColor(Color.TRANSPARENT);
 			                 mMyAdView.setImageBitmap(bmp);
 			                 mMyAdView.setOnClickListener(new View.OnClickListener() {
 			                         public void onClick(View v) {
 			                        	 linkApps("velnerel.game.rs.Google");
 				                     }
 			                 });

 			                 // Anchor to the bottom of the screen
 			                 FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, ih );
 			                 adParams.gravity = Gravity.BOTTOM;
 			                 addContentView(mMyAdView, adParams );
 						}
 						mMyAdView.setVisibility(View.VISIBLE);
 					}else{
 						if (mMyAdView != null) {
 	  						mMyAdView.setVisibility(View.GONE);
 	  					}
 	  				}
 		   		}
 			    });
 		}else{
 			if (isEnabledAd())  // Ad Enabled?
 			{
 				runOnUiThread(new Runnable() {
 		    	public void run() {
 					if (bShow) {
 						// The AdView is created, loaded and added only once. Hiding it later keeps
 						// it in the layout with GONE.
 						if (mAdView == null) {
 							mAdView = new AdView(MainActivity.this);
 							mAdView.setBackgroundColor(Color.TRANSPARENT);
 							
 							mAdView.setAdUnitId(def.AdMob_BannerUnitID);
 							// A smart banner takes its size from the screen width.
 							mAdView.setAdSize(AdSize.SMART_BANNER);
 							AdRequest.Builder AdRequestBuilder = new AdRequest.Builder();
 							// The builder registers one test device id, and that device receives
 							// test ads.
 							AdRequestBuilder.addTestDevice("88548425FE4BDB6FF0E6A28EDA8B26A9");
 							
 							AdRequest adRequest = AdRequestBuilder.build();
 							mAdView.loadAd(adRequest);
 							
 							FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
 							adParams.gravity = Gravity.BOTTOM ;
 							addContentView(mAdView, adParams);
 						}
 						mAdView.setVisibility(View.VISIBLE);
 						// The AdView is resumed whenever it is shown and paused whenever it is
 						// hidden.
 						mAdView.resume();
 					}else{
 						if (mAdView != null) {
 	  						mAdView.setVisibility(View.GONE);
 	  						mAdView.pause();
 	  				    }
 					}
 		   		}
 			    });
 			} // if isEnabled
 		}
 	}
  	
  	// 이미지뷰
  	public ImageView mMyAdView = null;
  	/**
  	 * Both banner views start null and are created lazily by showAdMobBanner.
  	 */
  	public AdView mAdView = null;
  	/**
  	 * Returns the snapshot from onCreate, not the current network state.
  	 */
  	public boolean isConNet(){
  		return bIsConNet;
  	}

}
