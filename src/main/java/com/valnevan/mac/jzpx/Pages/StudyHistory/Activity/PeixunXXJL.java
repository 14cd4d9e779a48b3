/*
 * Shows one message's title, date and body in three text views, using the message id passed in the
 * launching intent. onCreate first looks the message up in the app-wide cache under a key built
 * from that id. A hit goes straight to displayMessage. A miss calls fetchMessage, which requests
 * the message over HTTP, checks that the three fields are present, caches the JSON for a day and
 * then hands it to displayMessage. Any failure replaces the progress HUD with an error HUD.
 */
package com.valnevan.mac.jzpx.Pages.StudyHistory.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import app.net.HttpRequester;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;
import com.valnevan.mac.jzpx.Widget.MyApp;

import com.zhy.http.okhttp.request.RequestCall;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PeixunXXJL extends BaseActivity {

	private SharedPreferences userPrefs;
	private String apiBaseUrl;
	private String userName;
	private String msgId;
	private String cacheKey;

	private TextView titleLabel;
	private TextView timeLabel;
	private TextView contentLabel;

	private RequestCall pendingRequest;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.push_right_in, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peixundt_xx);
		setTitleBar(this, "调查问卷");
		userPrefs = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		apiBaseUrl = getString(R.string.API);
		userName = userPrefs.getString("name", "");
		Bundle extras = getIntent().getExtras();
		msgId = extras.get("msg_id").toString();
		titleLabel = (TextView) findViewById(R.id.titlelab);
		timeLabel = (TextView) findViewById(R.id.timelab);
		contentLabel = (TextView) findViewById(R.id.contentlab);
		// The key joins the message id with a fixed suffix, so each message gets its own cache
		// entry; for example, id 42 gives "42diaochawenjuan".
		cacheKey = msgId + "diaochawenjuan";
		contentLabel.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Use the cached message if present, otherwise load it from the server
		if (MyApp.getDatabase().getAsJSONObject(cacheKey) != null) {
			displayMessage(MyApp.getDatabase().getAsJSONObject(cacheKey));
		} else {
			fetchMessage();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pendingRequest != null && !pendingRequest.isCanceled()) {
			pendingRequest.cancel();
		}
	}

	/**
	 * All three fields are read before anything is posted, so a missing field throws here and no
	 * label changes. The UI work goes through runOnUiThread because this method is called both
	 * from onCreate and from the request callback.
	 */
	private void displayMessage(JSONObject data) {
		try {
			final String title = data.get("message_title").toString();
			final String sendDate = data.get("message_date").toString();
			final String message = data.get("message_prm").toString();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideHUD();
					titleLabel.setText(title);
					timeLabel.setText("发布于：" + sendDate);
					// The leading full-width space indents the first line of the body text.
					contentLabel.setText("　　" + message);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void fetchMessage() {
		showHUD();
		// The message id from the intent is the only query parameter.
		String url = apiBaseUrl + "SWEBMB/OppleAPI/xiaoxixiangqing_API.aspx?msg_id=" + msgId;
		HttpRequester.getInstance().requestWithRetry(this, url, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
			@Override
			public void onSuccess(String response, int id) {
				try {
					JSONObject data = new JSONObject(response);
					// A reply without the message fails and is not cached.
					if (!data.has("message_title") || !data.has("message_date") || !data.has("message_prm")) {
						onFailure();
						return;
					}
					// Cache the response for one day
					MyApp.getDatabase().put(cacheKey, data, 86400);
					displayMessage(data);
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure();
				}
			}

			@Override
			public void onFailure() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideHUD();
						showHUD(FAILED, "获取培训动态失败，请稍后再试");
					}
				});
			}
		});
	}
}
