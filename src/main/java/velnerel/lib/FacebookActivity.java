/*
 * Keeps one Facebook SDK session for the game and exposes polled state codes and queued requests
 * to the Unity side. Login, the me-request and logout set nFacebookState; the score-list request
 * sets nScoreListState and fills jsonData. Callers poll these through the FB_Get methods.
 * FB_ReqScoreList, FB_SendHighScore and FB_PostWall do not do the work themselves. They post a
 * message to fbHandler, whose handleMessage then runs the matching underscore method. The session
 * callback is registered only between onStart and onStop, and every activity result is forwarded
 * to the session so login and permission screens can finish.
 */
package velnerel.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import velnerel.game.PuzzleRoad.Google.MainActivity;
import velnerel.game.PuzzleRoad.Google.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends Activity {
	
	public String FACEBOOK_APP_ID;
	
	/**
	 * Permission set passed to requestNewPublishPermissions; performPublish checks the session for
	 * this same name.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	/**
	 * Polled login state. FB_Login sets it to 1, and a failed login sets it to 99. onCreate,
	 * _newMeRequest and FB_Logout set it to 100, so 100 alone does not mean a user was loaded.
	 */
	int nFacebookState = 0;
	boolean bLoginOK = false;
	
	/**
	 * One shared callback instance, so removeCallback in onStop takes away the same object that
	 * onStart and the open requests added.
	 */
	private Session.StatusCallback loginCallback = new SessionStatusCallback();
	/**
	 * Filled only by the me-request in _newMeRequest and cleared by FB_Logout. FB_IsLogin, the
	 * name and id getters, score posting and story posting all read it.
	 */
	public GraphUser user = null;
	
	/**
	 * Restores or builds the active session once per process; if a session is already active, only
	 * the state is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FACEBOOK_APP_ID = getString(R.string.fb_app_id); 
		//----------------------------------------------------------------------------------------
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				// A session saved by onSaveInstanceState is brought back with the shared callback
				// attached.
				session = Session.restoreSession(this, null, loginCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session.Builder(this).setApplicationId(FACEBOOK_APP_ID).build();
			}

			Session.setActiveSession(session);
			
			// A cached token lets the session open without showing the login screen. OPENED then
			// reaches _newMeRequest, which sets the state to 100 later instead of here.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this).setCallback(loginCallback));
			} else {
				// With no cached token there is nothing to wait for, so the state is ready at
				// once.
				nFacebookState = 100;
			}
		} else {
			nFacebookState = 100;
		}
	}
	//----------------------------------------------------------------------------------------
	@Override
	public void onStart() {
		super.onStart();
		// Assumes onCreate already set an active session; callbacks are live only while the
		// activity is started.
		Session.getActiveSession().addCallback(loginCallback);
	}
	//----------------------------------------------------------------------------------------
	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(loginCallback);
	}
	//----------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, including those for other request codes, goes to the session so an open or
		// permission request can complete.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	//----------------------------------------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Session session = Session.getActiveSession();
		// Lets onCreate restore the same session after the activity is recreated.
		Session.saveSession(session, outState);
	}
	//----------------------------------------------------------------------------------------
	public int FB_GetState() {
		// Read by polling; the value means what the setter or the login flow last wrote.
		return nFacebookState;
	}
	//----------------------------------------------------------------------------------------
	public void FB_SetState(int  nState) {
		nFacebookState = nState;
	}
	//----------------------------------------------------------------------------------------
	void _newMeRequest(Session session) {
		// Does nothing unless the session is open. A user that is already loaded skips the network
		// call and marks the state 100 directly.
		if (session.isOpened()) {
			if(user!=null) 
				nFacebookState = 100;
			else {
				Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser g_user, Response response) {
						// Set before the error check, so a failed request leaves user null and
						// FB_IsLogin false, yet the state still becomes 100.
						user = g_user;
						if (response.getError() != null) {
							MainActivity.resMsg = "Facebook login failed.";
							showDialog(MainActivity.SHOW_PURCHASEDIALOG);
						}
						nFacebookState = 100;
					}
				});
				// Runs asynchronously; onCompleted arrives later and is the only place that sets
				// user.
				Request.executeBatchAsync(request);
			}
		}
	}
	//----------------------------------------------------------------------------------------
	String FB_GetFacebookMyName() {
		// Returns an empty string, not null, until a user is loaded.
		String fname = "";

		if (user != null) { fname = user.getName(); }
		return fname;
	}
	//----------------------------------------------------------------------------------------
	public String FB_GetFacebookMyID() {
		String fid = "";

		if (user != null) { fid = user.getId(); }
		return fid;
	}
	//----------------------------------------------------------------------------------------
	public void FB_Login() {
		// State 1 marks a login in progress until the callback or the me-request sets 99 or 100.
		nFacebookState = 1;
		Session session = getActiveSession();
		// A session that is neither opened nor closed, such as a newly built one, is opened as it
		// is. An opened or closed one is replaced by a fresh session with the same app id.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setCallback(loginCallback));
		} else {
			session = new Session.Builder(this).setApplicationId(FACEBOOK_APP_ID).build();
			Session.setActiveSession(session);
			session.openForRead(new Session.OpenRequest(this).setCallback(loginCallback));
		}
	}
	//----------------------------------------------------------------------------------------
	public void FB_Logout() {
		Session session = getActiveSession();
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
		// The state becomes 100 whether or not a session was open. user is cleared, so the next
		// login loads its own user.
		bLoginOK = false;
		user = null;
		nFacebookState = 100;
	}
	//----------------------------------------------------------------------------------------
	Session getActiveSession() {
		return Session.getActiveSession();
	}
	//----------------------------------------------------------------------------------------
	public boolean FB_IsLogin() {
		// True only when the session is open, has a token and the me-request has loaded a user.
		Session session = getActiveSession();
		if (session == null)
			return false;

		if (!session.isOpened() || session.getAccessToken() == null || user == null) {
			return false;
		}
		return true;
	}
	//----------------------------------------------------------------------------------------
	private class SessionStatusCallback implements Session.StatusCallback {
		/**
		 * Reacts only to OPENED, which loads the user, and to CLOSED_LOGIN_FAILED, which sets
		 * state 99. OPENED_TOKEN_UPDATED and every other state leave nothing changed.
		 */
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state == SessionState.OPENED) {
				_newMeRequest(session);
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				nFacebookState = 99;
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			}
		}
	}
	//----------------------------------------------------------------------------------------
	public int nScoreListState = 0;
	
	/**
	 * nScoreListState is set to 0 by FB_ReqScoreList, 1 when jsonData is ready, and -1 on any
	 * failure or when the session is not open.
	 */
	public int FB_GetScoreListState() {
		return nScoreListState;
	}
	//----------------------------------------------------------------------------------------
	public void FB_SetScoreListState(int p_state) {
		nScoreListState = p_state;
	}
	//----------------------------------------------------------------------------------------
	public String jsonData = "";
	
	/**
	 * Runs on the handler's thread. The request goes to the app's scores edge and is executed in a
	 * RequestAsyncTask, so the result arrives in the callback, not on return.
	 */
	public void _FB_ReqScoreList() {
		Session session = Session.getActiveSession();
		if (session.getState().isOpened()) {
			Request request = new Request(session, FACEBOOK_APP_ID + "/scores", null, HttpMethod.GET, new Request.Callback() {
				public void onCompleted(Response response) {
					if (response.getError() != null) {
						MainActivity.resMsg = "Error :" + response.getError().getException();
						showDialog(MainActivity.SHOW_PURCHASEDIALOG);
						nScoreListState = -1;
					} else {
						try {
							GraphObject graphObject = response.getGraphObject();  
                            JSONObject responseData = graphObject.getInnerJSONObject();  
                            JSONArray dataArray = responseData.getJSONArray("data");  
                            
                            int length = dataArray.length();
                            // Rebuilds jsonData keeping only each entry's user id. For example,
                            // two entries with ids a and b give {"data":[{"id":"a"},{"id":"b"}]},
                            // and an empty array gives {"data":[]}.
                            jsonData = "{\"data\":[";
                			for(int i = 0; i<length; i++ ) {
                				JSONObject res = dataArray.getJSONObject(i);  
                				JSONObject user = res.getJSONObject("user");
                				jsonData += "{\"id\":\"" + user.getString("id") + "\"}";
                				// A comma is written after every entry except the last one.
                				if( i < length-1 ) jsonData += ",";
                			} 
                			jsonData += "]}";
                			
                            // Set only after jsonData is complete, so a poller that sees 1 reads
                            // the full string.
                            nScoreListState = 1;
						} catch (JSONException e) {
							MainActivity.resMsg = "JSON Error in response :" + e.getMessage();
							showDialog(MainActivity.SHOW_PURCHASEDIALOG);
							nScoreListState = -1;
						} catch (FacebookError e) {
							MainActivity.resMsg = "Facebook Error :" + e.getMessage();
							showDialog(MainActivity.SHOW_PURCHASEDIALOG);
							nScoreListState = -1;
						}
					}
				}
			});

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		} else {
			nScoreListState = -1;
		}
	}
	//----------------------------------------------------------------------------------------
	public String FB_GetJsonData() {
		// Holds the last successful list, or an empty string before any success.
		return jsonData;
	}
	//----------------------------------------------------------------------------------------
	private boolean hasPublishPermission() {
	    Session session = Session.getActiveSession();
	    // False when there is no active session.
	    return session != null && session.getPermissions().contains("publish_actions");
	}

	/**
	 * Returns true only when publish_actions is already granted. Otherwise it asks an open session
	 * for the permission and returns false, so the first post attempt only shows the permission
	 * screen and the post must be requested again. Without an open session nothing is asked.
	 */
	private boolean performPublish() {
	    Session session = Session.getActiveSession();
	    if (session != null && session.isOpened()) {
	        if (hasPublishPermission()) {
	        	return true;
	        } else {
	            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSIONS));
	        }
	    }
	    return false;
	}
	//----------------------------------------------------------------------------------------
	int nScore = 0;
	
	/**
	 * Message codes for fbHandler; FB_ReqScoreList, FB_SendHighScore and FB_PostWall post them,
	 * and handleMessage dispatches on them.
	 */
	final int FB_REQ_SCORELIST        = 1;
	final int FB_SEND_HIGHSCORE       = 2;
	final int FB_SEND_PUBLISHSTORY    = 3;
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the activity. Queued requests therefore run there, whichever thread called the
	 * public method.
	 */
	public Handler fbHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case FB_REQ_SCORELIST:
				_FB_ReqScoreList();
				break;
            case FB_SEND_HIGHSCORE: 
            	// The int posted by FB_SendHighScore arrives boxed as an Integer and is unboxed
            	// here.
            	_FB_SendHighScore((Integer) msg.obj);
            	break;
            case FB_SEND_PUBLISHSTORY:
            	_FB_PublishStory((fbPost) msg.obj);
            	break;
			}
		}
	};
	
	/**
	 * Returns silently when there is no session, no loaded user or a score of 0 or less. Otherwise
	 * it keeps the score in nScore and posts it as a string to the user's scores edge.
	 */
	public void _FB_SendHighScore(int nScore_) {
		
		Session session = Session.getActiveSession();
		if(session == null) return;
		
		if (session.getState().isOpened()) {
			if(user==null) return;
			if(nScore_ <= 0) return;
	      
			nScore = nScore_;
			
			Bundle postParams = new Bundle();
		    postParams.putString("score", String.valueOf(nScore)) ;
		    
		    Request request = new Request(session, user.getId() + "/scores", postParams, HttpMethod.POST, new Request.Callback() {
				public void onCompleted(Response response) {
					// The response is read but nothing is done with it, so the caller gets no
					// result for a score post.
					response.getError();
				}
			});
		    RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
		
	 }
	 //----------------------------------------------------------------------------------------
	 class fbPost {
		 /**
		  * Feed text carried from FB_PostWall to _FB_PublishStory as the message object.
		  */
		 String appname;
		 String caption;
		 String description;
	 }
	 //----------------------------------------------------------------------------------------
	 void _FB_PublishStory(fbPost postcont){
		 
		 // Without publish permission, performPublish may open the permission screen and the story
		 // is dropped. Without a loaded user, nothing is shown.
		 if(performPublish()==false) { return; }
		 if(user == null) {return;}

		 Bundle params = new Bundle();
		 params.putString("name", postcont.appname);
		 params.putString("caption", postcont.caption);
		 params.putString("description", postcont.description);
		 params.putString("link", "https://play.google.com/store/apps/details?id=velnerel.game.PuzzleRoad.Google");
		 params.putString("picture", "http://studio.example/puzzleroad/fb.png");

		 // The feed dialog posts with the active session and calls the listener once when it
		 // closes.
		 WebDialog feedDialog = (
				 new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params))
				 .setOnCompleteListener(new WebDialog.OnCompleteListener() {

					 @Override
					 public void onComplete(Bundle values, FacebookException error) {
						 if (error == null) {
							 // A posted story comes back with its post id.
							 final String postId = values.getString("post_id");
							 if (postId != null) {
	                             // The reward message goes to the Unity object _SceneManager only
	                             // after a post id proves the story was posted.
	                             UnityPlayer.UnitySendMessage("_SceneManager", "FB_reward", "");
							 }
						 } else if (error instanceof FacebookOperationCanceledException) {
							 // Cancelled by the user
						 } else {
							 // Any error other than a cancel only shows a short toast; nothing is
							 // sent to Unity.
							 Toast.makeText(getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
						 }
					 }
				 }).build();
		 feedDialog.show();
	
	 }
	 //----------------------------------------------------------------------------------------
	
	 public  void FB_ReqScoreList() {
	     // Reset to 0 before queueing, so a poller will not read the previous result as the new
	     // one.
	     nScoreListState = 0;
		 fbHandler.sendMessage(Message.obtain(fbHandler, FB_REQ_SCORELIST, null));
	 }
	 
	 /**
	  * nScore_ is boxed into the message object; _FB_SendHighScore applies its checks when the
	  * message runs.
	  */
	 public void FB_SendHighScore(int nScore_) {
		 fbHandler.sendMessage(Message.obtain(fbHandler, FB_SEND_HIGHSCORE, nScore_));
	 }
	 
	 public void FB_PostWall(String _appname, String _caption, String _description) {
		 // Each call posts its own fbPost, so a pending post keeps its text.
		 fbPost _content = new fbPost();
         
		 _content.appname     = _appname;
		 _content.caption     = _caption;
		 _content.description = _description;
		 
		 fbHandler.sendMessage(Message.obtain(fbHandler, FB_SEND_PUBLISHSTORY, _content));
	 }
	 //----------------------------------------------------------------------------------------
}
