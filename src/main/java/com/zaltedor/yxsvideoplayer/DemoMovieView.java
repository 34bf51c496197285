/*
 * Video activity for the demo build. It inserts a banner ad at the top of the video_view_root
 * layout and sets up an interstitial ad only when the device reports enough free memory. For
 * intents whose action is not the package's own ".action.VIEW" it also connects a DemoClient. Back
 * finishes the activity when AdManager.showInterstitial() returns true and otherwise falls back to
 * normal back handling. onResume additionally lets the inherited player controller resume
 * playback.
 */
package com.zaltedor.yxsvideoplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.zaltedor.yxsvideoplayerdemo.R;

public class DemoMovieView extends BaseVideoActivity {
	private AdManager adManager = null;
	private DemoClient activityHelper = null;

	@Override
	public void onBackPressed() {
		// A true result ends the activity directly instead of running the default back behaviour.
		if (adManager.showInterstitial()) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adManager = new AdManager(this,
				getResources().getString(R.string.ad_app_id));

		final View adView = adManager.createBannerView(this, AdSize.SMART_BANNER,
				getResources().getString(R.string.ad_unit_id_video));

		final LinearLayout videoViewParent = (LinearLayout) findViewById(R.id.video_view_root);
		// Index 0 makes the banner the first child, placed before the video content in the linear
		// layout.
		videoViewParent.addView(adView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		// The interstitial ad is set up only when memory is not low and
		// more than 64,000,000 bytes are available; it is requested if
		// no request is pending yet
		new StringBuilder()
				.append("memoryInfo.availMem  = ").append(memoryInfo.availMem);
		new StringBuilder()
				.append("memoryInfo.lowMemory = ").append(memoryInfo.lowMemory);
		new StringBuilder()
				.append("memoryInfo.threshold = ").append(memoryInfo.threshold);
		if (!memoryInfo.lowMemory && memoryInfo.availMem > 64000000L) {
			final AdManager manager = adManager;
			final String adUnitId = getResources().getString(R.string.ad_unit_id_interstitial);
			manager.interstitial = new InterstitialAd(getApplicationContext());
			manager.interstitial.setAdUnitId(adUnitId);
			// The listener receives both the manager and this activity.
			manager.interstitial.setAdListener(new InterstitialAdListener(manager, this));
			if (manager.pendingRequest == null) {
				manager.loadInterstitial();
			}
		}

		activityHelper = null;
		// With the package's own view action, activityHelper stays null, and onDestroy then skips
		// the disconnect.
		if (!getIntent().getAction().equals(getPackageName() + ".action.VIEW")) {
			activityHelper = new DemoClient(this);
		}
	}

	@Override
	public void onDestroy() {
		// onCreate always creates adManager, so no null check is needed here.
		adManager.destroy();
		if (activityHelper != null) {
			activityHelper.disconnect();
			activityHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		adManager.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adManager.resume();
		if (playerController != null) {
			final PlayerController controller = playerController;
			// The flag is set before canResume is evaluated, so that check sees the activity as
			// resumed.
			controller.activityResumed = true;
			if (controller.canResume()) {
				controller.resumePlayback();
			}
		}
	}
}
