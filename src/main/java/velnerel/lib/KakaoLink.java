/*
 * Instances come only from getLink; isAvailableIntent checks for a handler, and openKakaoAppLink
 * encodes every parameter into the link's query string before starting it.
 */
package velnerel.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a message through KakaoTalk's app link: an ACTION_VIEW intent of a kakaolink:// URI that
 * the messenger app handles.
 */
public class KakaoLink {
	private static final String LINK_URI = "kakaolink://sendurl";

	private Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * True when an installed app handles the link intent.
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_URI));
		// An empty match list means no installed app claims the link.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer, String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		try {
			JSONArray metaInfo = new JSONArray();
			// Each map becomes one JSON object of its pairs, kept in list order; a null list
			// throws NullPointerException.
			for (Map<String, String> info : metaInfoArray)
				metaInfo.put(new JSONObject(info));

			// Every value is URL-encoded with the caller's encoding, and the meta objects are
			// wrapped as {"metainfo":[...]} first, so metainfo carries one JSON string.
			String strLink = LINK_URI
					+ "?msg=" + URLEncoder.encode(message, encoding)
					+ "&url=" + URLEncoder.encode(url, encoding)
					+ "&appid=" + URLEncoder.encode(appId, encoding)
					+ "&appver=" + URLEncoder.encode(appVer, encoding)
					+ "&appname=" + URLEncoder.encode(appName, encoding)
					+ "&metainfo=" + URLEncoder.encode(new JSONObject().put("metainfo", metaInfo).toString(), encoding);
			// Check isAvailableIntent first: with no handler, startActivity throws
			// ActivityNotFoundException.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strLink)));
		} catch (UnsupportedEncodingException e) {
			// An encoding name the platform does not know is reported as an illegal argument.
			throw new IllegalArgumentException(e);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
