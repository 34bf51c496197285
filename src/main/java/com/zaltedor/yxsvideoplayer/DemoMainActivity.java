/*
 * Demo version of MainActivity that adds ads and a demo start notice. When FileManager.checkCpu()
 * passes and the activity is not finishing, onCreate creates an AdManager and a DemoClient. On a
 * fresh start it also shows a non-cancelable start dialog unless DemoService reports it is already
 * running. getExtraView gives the video tab a banner ad view, and pause, resume and destroy reach
 * the ad manager only when it was created.
 */
package com.zaltedor.yxsvideoplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.zaltedor.yxsvideoplayerdemo.R;

public class DemoMainActivity extends MainActivity implements MainActivity.VideoTabFragment.ExtraViewProvider {
	/**
	 * Stays null when the CPU check fails or the activity is finishing; getExtraView uses it
	 * without a check, so it needs the successful setup path.
	 */
	private AdManager adManager = null;
	private DemoClient activityHelper = null;

	@Override
	public final View getExtraView() {
		return adManager.createBannerView(this, AdSize.BANNER,
				getResources().getString(R.string.ad_unit_id_home));
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (FileManager.checkCpu()) {
			if (!isFinishing()) {
				adManager = new AdManager(this,
						getResources().getString(R.string.ad_app_id));
				activityHelper = new DemoClient(this);

				// A restored activity skips this because the fragment manager restores an already
				// shown dialog itself.
				if (savedInstanceState == null) {
					if (!DemoService.isRunning()) {
						final DialogFragment dialogFragment = new StartDialogFragment();
						dialogFragment.setCancelable(false);
						dialogFragment.show(getSupportFragmentManager(), "dialogdemostart");
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Ads are torn down before super.onDestroy(). Both stay null when the CPU check failed.
		if (adManager != null) {
			adManager.destroy();
			activityHelper.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adManager != null) adManager.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adManager != null) adManager.resume();
	}

	public static final class StartDialogFragment extends DialogFragment {
		@Override
		public final Dialog onCreateDialog(final Bundle savedInstanceState) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.demo_start_title)
					.setMessage(R.string.demo_start_msg)
					.setCancelable(false)
					.setPositiveButton(R.string.ok_msg,
							new DialogInterface.OnClickListener() {
								// The empty listener still gives an OK button; the AlertDialog
								// dismisses itself on any button click.
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int id) {
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(final DialogInterface dialog,
								final int keyCode, final KeyEvent event) {
							// Consumes the search key; other keys keep their normal handling.
							return (keyCode == KeyEvent.KEYCODE_SEARCH);
						}
					});
			return builder.create();
		}
	}
}
