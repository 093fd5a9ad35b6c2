/*
 * Adds Google sign-in, achievements and leaderboards to the Facebook activity through one
 * GoogleApiClient built in onCreate. Sign-in starts either from GooglePlusInit, when a saved flag
 * says the user was logged in, or from GooglePlusLogin. A failed connect is resolved through a
 * sign-in screen whose result returns in onActivityResult, which connects again. onConnected saves
 * the flag and reports the player id to Unity; logout clears the flag. MainActivity.bKeepConn is
 * set true before connects and screen launches, and set false when results, failures or the
 * profile step come back.
 */
package velnerel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import velnerel.game.PuzzleRoad.Google.MainActivity;

public class GooglePlusActivity extends FacebookActivity implements 
                                                             GoogleApiClient.ConnectionCallbacks,
                                                             GoogleApiClient.OnConnectionFailedListener{
	
	/**
	 * Request code for the sign-in resolution screen; onActivityResult acts only on this code.
	 */
	private static final int RC_SIGN_IN = 9001;
    private static final int REQUEST_ACHIEVEMENTS = 9002;
    private static final int REQUEST_LEADERBOARD  = 9003;
    
    private static final String TAG = "GooglePlusActivity";
    
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen is open, so further connection failures are ignored until its
     * result arrives.
     */
    private boolean mResolvingConnectionFailure = false;
    private boolean mSignInClicked = false;
    /**
     * Starts true so the first connection failure, such as one from an automatic connect in
     * GooglePlusInit, may open a sign-in screen once. After that, only an explicit GooglePlusLogin
     * can open one.
     */
    private boolean mAutoStartSignInFlow = true;
    
    /**
     * Only element 0 is used, by Call_GGP_LeaderBoard_SubmitScore.
     */
    final String[]  strLeaderBoard_ID = {
    		"CgkItPPB4d4IEAIQAA"};
    
    /**
     * Maps game achievement keys "0" to "29" onto Games achievement ids. GooglePlusInit fills it;
     * Call_GGP_Achievement_Completed reads it.
     */
    public HashMap<String,String> mapAchievement;
    
    //----------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Facebook session setup runs first, then the client is built with the Plus and Games
		// APIs and scopes. It is not connected here.
		super.onCreate(savedInstanceState);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Plus.API)
        .addScope(Plus.SCOPE_PLUS_LOGIN)
        .addApi(Games.API)
        .addScope(Games.SCOPE_GAMES)
        .build();
	}
	//----------------------------------------------------------------------------------------
	public void GooglePlusInit(){
		if (mGoogleApiClient != null) {
			// Connects automatically only if saveLoginInfo last stored true, so a user who logged
			// out is not signed in again at startup.
			if(readLoginInfo())	{
				MainActivity.bKeepConn = true;
				mGoogleApiClient.connect();
			}
	    }
		
		// Filled on every call; repeated calls overwrite the same keys with the same values.
		if(mapAchievement == null) {
            mapAchievement = new HashMap<>();			
		}
		mapAchievement.put(String.valueOf(0),"CgkItPPB4d4IEAIQAQ");
		mapAchievement.put(String.valueOf(1),"CgkItPPB4d4IEAIQAg");
		mapAchievement.put(String.valueOf(2),"CgkItPPB4d4IEAIQAw");
		mapAchievement.put(String.valueOf(3),"CgkItPPB4d4IEAIQBA");
		mapAchievement.put(String.valueOf(4),"CgkItPPB4d4IEAIQBQ");
		mapAchievement.put(String.valueOf(5),"CgkItPPB4d4IEAIQBg");
		mapAchievement.put(String.valueOf(6),"CgkItPPB4d4IEAIQBw");
		mapAchievement.put(String.valueOf(7),"CgkItPPB4d4IEAIQCA");
		mapAchievement.put(String.valueOf(8),"CgkItPPB4d4IEAIQCQ");
		mapAchievement.put(String.valueOf(9),"CgkItPPB4d4IEAIQCg");
		mapAchievement.put(String.valueOf(10),"CgkItPPB4d4IEAIQCw");
		mapAchievement.put(String.valueOf(11),"CgkItPPB4d4IEAIQDA");
		mapAchievement.put(String.valueOf(12),"CgkItPPB4d4IEAIQDQ");
		mapAchievement.put(String.valueOf(13),"CgkItPPB4d4IEAIQDg");
		mapAchievement.put(String.valueOf(14),"CgkItPPB4d4IEAIQDw");
		mapAchievement.put(String.valueOf(15),"CgkItPPB4d4IEAIQEA");
		mapAchievement.put(String.valueOf(16),"CgkItPPB4d4IEAIQEQ");
		mapAchievement.put(String.valueOf(17),"CgkItPPB4d4IEAIQEg");
		mapAchievement.put(String.valueOf(18),"CgkItPPB4d4IEAIQEw");
		mapAchievement.put(String.valueOf(19),"CgkItPPB4d4IEAIQFA");
		mapAchievement.put(String.valueOf(20),"CgkItPPB4d4IEAIQFQ");
		mapAchievement.put(String.valueOf(21),"CgkItPPB4d4IEAIQFg");
		mapAchievement.put(String.valueOf(22),"CgkItPPB4d4IEAIQFw");
		mapAchievement.put(String.valueOf(23),"CgkItPPB4d4IEAIQGA");
		mapAchievement.put(String.valueOf(24),"CgkItPPB4d4IEAIQGQ");
		mapAchievement.put(String.valueOf(25),"CgkItPPB4d4IEAIQGg");
		mapAchievement.put(String.valueOf(26),"CgkItPPB4d4IEAIQGw");
		mapAchievement.put(String.valueOf(27),"CgkItPPB4d4IEAIQHA");
		mapAchievement.put(String.valueOf(28),"CgkItPPB4d4IEAIQHQ");
		mapAchievement.put(String.valueOf(29),"CgkItPPB4d4IEAIQHg");
	}
	//----------------------------------------------------------------------------------------
	public boolean GooglePlusIsLoggedin() {
		// Throws if onCreate has not built the client yet.
		return mGoogleApiClient.isConnected();
	}
	//----------------------------------------------------------------------------------------
	public void  GooglePlusLogin()  {
		MainActivity.bKeepConn = true;
		// Ends the flow with a long toast and clears bKeepConn when Google Play services reports
		// anything other than SUCCESS.
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if(errorCode != ConnectionResult.SUCCESS) {
	    	Toast.makeText(this, "Google+를 지원하지 않습니다.", Toast.LENGTH_LONG).show();
	    	MainActivity.bKeepConn = false;
	    	return;
	    }
	    
	    // Lets onConnectionFailed open the sign-in screen for this attempt even after the
	    // automatic attempt was used.
	    mSignInClicked = true;
	    mGoogleApiClient.connect();
	}
	//----------------------------------------------------------------------------------------
	public void GooglePlusLogout() {
		// Does nothing when not connected, so the saved flag stays as it was.
		if (mGoogleApiClient.isConnected()) {
			MainActivity.bKeepConn = true;
			mSignInClicked = false;
			// Signs out of Games and clears the Plus default account before disconnecting.
			Games.signOut(mGoogleApiClient);
	        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
	        mGoogleApiClient.disconnect();
	        onDisconnected();
	        // Stores false so GooglePlusInit will not connect automatically on the next start.
	        saveLoginInfo(false);
	    }
	}
	//----------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Cleared for every result, not only the sign-in one, before the Facebook session sees the
		// result.
		MainActivity.bKeepConn = false;
        super.onActivityResult(requestCode, responseCode, intent);
        
        // Both flags are cleared, so a later failure can open the sign-in screen again only
        // through an explicit login.
        if (requestCode == RC_SIGN_IN) {
            Log.d(TAG, "onActivityResult with requestCode == RC_SIGN_IN, responseCode="
                            + responseCode + ", intent=" + intent);
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            
            if (responseCode == RESULT_OK) {
                // Retries the connect after the user resolved the problem; onConnected then
                // reports the player to Unity.
                mGoogleApiClient.connect();
                saveLoginInfo(true);
            } else {
            	// Unity gets CB_GGLoginCompleted with an empty string on a failed sign-in, unlike
            	// the GGP_ id sent on success.
            	UnityPlayer.UnitySendMessage("_SceneManager", "CB_GGLoginCompleted","");
                showActivityResultError(this,requestCode,responseCode,0,0);
            }
        }
	}
	//----------------------------------------------------------------------------------------
	public void Call_GGP_Achievement(){
		// The screen needs a connected client, as the other calls do; without one nothing opens.
		if (mGoogleApiClient.isConnected()) {
			// Set before the achievements screen opens; onActivityResult clears it when the screen
			// returns.
			MainActivity.bKeepConn =true;
			startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
		}
	}
	//----------------------------------------------------------------------------------------
	public void Call_GGP_Leaderboeard() {
		if (mGoogleApiClient.isConnected()) {
			MainActivity.bKeepConn =true;
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_LEADERBOARD);
		}
	}
	//----------------------------------------------------------------------------------------
	public void Call_GGP_Achievement_Completed(String id) {
		if (mGoogleApiClient.isConnected()) {
            // The key is the game's index as a string, for example "3". An unknown key or a
            // disconnected client unlocks nothing.
            String achievementId = mapAchievement.get(id);
            if(achievementId != null) {
			 Games.Achievements.unlock(mGoogleApiClient, achievementId);	
            }
		}
	}
	//----------------------------------------------------------------------------------------
	public void Call_GGP_Achievement_AlreadyCompleted(String id) {
		// Goes through the same unlock as a newly completed achievement.
		Call_GGP_Achievement_Completed(id);
   }
	//----------------------------------------------------------------------------------------
	public void Call_GGP_LeaderBoard_SubmitScore(long nScore) {
		if (mGoogleApiClient.isConnected()) {
			// Submits to the first leaderboard id; nothing is sent while disconnected.
			Games.Leaderboards.submitScore(mGoogleApiClient, strLeaderBoard_ID[0], nScore);
		}
	}
	//----------------------------------------------------------------------------------------
	public void saveLoginInfo(boolean bLogin) {
		// The preference file name is the package name plus ".ggpLoginInfo". readLoginInfo uses
		// the same name, and it holds one boolean under isLogin.
		SharedPreferences.Editor logInfoEditor = getSharedPreferences(getPackageName() + ".ggpLoginInfo", Context.MODE_PRIVATE).edit();
		logInfoEditor.putBoolean("isLogin", bLogin);
		// commit writes synchronously, so readLoginInfo sees the value at once.
		logInfoEditor.commit();
	}
	//----------------------------------------------------------------------------------------
    public boolean readLoginInfo() {
    	// Defaults to false, so a fresh install never connects automatically.
    	SharedPreferences pref = getSharedPreferences(getPackageName() + ".ggpLoginInfo", Context.MODE_PRIVATE );
    	return pref.getBoolean("isLogin", false);
    }
	//----------------------------------------------------------------------------------------
	@Override
	public void onConnected(Bundle connectionHint) {
		// Also saved when no resolution screen was needed, so the next start connects again.
		saveLoginInfo(true);
		// Runs on every connect, including reconnects after a suspension, so Unity may get the
		// login message more than once.
		getProfileInformation();
	}
	//----------------------------------------------------------------------------------------
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A failure reported while a resolution screen is open must not start a second screen.
		if (mResolvingConnectionFailure) {
            Log.d(TAG, "onConnectionFailed() ignoring connection failure; already resolving.");
            return;
        }
		
		if (mSignInClicked || mAutoStartSignInFlow) {
	        mAutoStartSignInFlow = false;
	        mSignInClicked = false;
	        // Stays true only if a resolution screen was actually started. If a dialog was shown
	        // or a reconnect was tried instead, the flag stays false.
	        mResolvingConnectionFailure = resolveConnectionFailure(this,mGoogleApiClient,connectionResult,RC_SIGN_IN,"ERROR:signin_other_error");
	    } else {
	    	// A failure with no sign-in request pending only clears the flag; no screen is shown.
	    	MainActivity.bKeepConn = false;
	    }
	}
	//----------------------------------------------------------------------------------------
	public void onDisconnected() {
		// Called by GooglePlusLogout after disconnect.
		MainActivity.bKeepConn = false;
		Log.d(TAG, "disconnected");
    }
	//----------------------------------------------------------------------------------------
	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended() called. Trying to reconnect.");
		MainActivity.bKeepConn = true;
        // Reconnects immediately; success comes back through onConnected again.
        mGoogleApiClient.connect();
	}
	//----------------------------------------------------------------------------------------
	private void getProfileInformation() {
        try {
            // The current person may be null, for example when profile data is not available. That
            // shows a toast instead of sending a message to Unity.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

                // Unity receives the Plus person id with a GGP_ prefix; id 123 arrives as GGP_123.
                UnityPlayer.UnitySendMessage("_SceneManager", "CB_GGLoginCompleted","GGP_" + currentPerson.getId());
            } else {
                Toast.makeText(getApplicationContext(), "Person information is null", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block in every case, including when an exception was caught and
        // printed.
        MainActivity.bKeepConn = false;
    }
	//----------------------------------------------------------------------------------------
	public static void showAlert(Activity activity, String message) {
        (new AlertDialog.Builder(activity)).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }
	//----------------------------------------------------------------------------------------
    public static Dialog makeSimpleDialog(Activity activity, String text) {
        // Returns the dialog without showing it, so the caller decides when to show it.
        return (new AlertDialog.Builder(activity)).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }
	//----------------------------------------------------------------------------------------
    public static boolean resolveConnectionFailure(Activity activity,GoogleApiClient client,ConnectionResult result,
                                                   int requestCode, String fallbackErrorMessage) {

        // Returns true only when a resolution activity was started with requestCode. Its result
        // then comes back through onActivityResult.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, it connects again and returns false.
                client.connect();
            }
        } else {
            // With no resolution, it shows the Play services error dialog for the code, or the
            // fallback alert when the library gives no dialog.
            int errorCode = result.getErrorCode();
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
            if (dialog != null) {
                dialog.show();
            } else {
                showAlert(activity, fallbackErrorMessage);
            }
        }
        return false;
    }
	//----------------------------------------------------------------------------------------
	public static void showActivityResultError(Activity activity,int requestCode,
		                                       int actResp, int errorCode, int errorDescription) {
        // A null activity only logs, since no dialog can be shown.
        if (activity == null) {
            Log.e(TAG, "*** No Activity. Can't show failure dialog!");
            return;
        }
        Dialog errorDialog = null;

        // The three Games result codes get fixed text dialogs. Any other response code falls to
        // the Play services dialog for errorCode, which onActivityResult passes as 0.
        switch (actResp) {
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                errorDialog = makeSimpleDialog(activity,"ERROR : RESULT_APP_MISCONFIGURED");
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                errorDialog = makeSimpleDialog(activity,"ERROR : RESULT_LICENSE_FAILED");
                break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                errorDialog = makeSimpleDialog(activity,"ERROR : RESULT_SIGN_IN_FAILED");
                break;
            default:
                errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode, null);
                if (errorDialog == null) {
                    Log.e(TAG, "No standard error dialog available. Making fallback dialog.");
                    errorDialog = makeSimpleDialog(activity,"ERROR:No standard error dialog available. Making fallback dialog.");
                }
        }
        // errorDialog is set by every branch, either by a case or by the fallback, so show always
        // has a dialog here.
        errorDialog.show();
    }
}
