/*
 * Plays an attachment's video in a VideoView with standard media controls, and starts playback as
 * soon as the activity is created. The stream address is built from the API base and the
 * attachment hash. The request carries the client header plus either the session token or, when
 * there is no session, basic authorization. Playback pauses in onPause, and analytics and
 * multitasking tracking follow onStart and onStop.
 */
package com.fendevo.android.core.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a video attachment, streamed from the API with the request headers of the session.
 */
public class VideoActivity extends AppCompatActivity
{
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoView = new VideoView(this);
		setContentView(mVideoView);

		// The attachment extra is needed; it is used without a null check, so the intent must
		// carry it.
		final Attachment attachment = (Attachment) getIntent().getSerializableExtra(IntentBuilder.EXTRA_ATTACHMENT);
		final LibraryGlobals globals = LibraryApp.getGlobals();
		// The attachment cache holds only the video's thumbnail, so the video itself is streamed.
		final Uri uri = Uri.parse(globals.API_URL + "attachment/" + attachment.getHash() + "/binary");

		final Map<String, String> headers = new HashMap<>();
		headers.put("X-ICP-Client", globals.buildHeaderXICPClient());
		final Session session = LibraryApp.getCurrent().getCurrentSession();
		// A current session authenticates with its token. Without one, the app-level basic
		// credentials are sent instead.
		if (null != session) {
			headers.put("Session-Token", session.getSessionToken());
		} else {
			headers.put("Authorization", globals.buildBasicAuthHeaderValue());
		}

		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoURI(uri, headers);
		mVideoView.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsController.getInstance().activityStarted(this);
		MultitaskingTracker.getInstance().activityStarted(this);
	}

	@Override
	protected void onStop() {
		AnalyticsController.getInstance().activityStopped(this);
		MultitaskingTracker.getInstance().activityStopped(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		mVideoView.pause();
		super.onPause();
	}
}
