/*
 * Activity that ends a demo session with a non-cancelable dialog chosen from the "reason" int
 * extra. A missing extra or APPERROR_NONE shows the demo-ended dialog, APPERROR_NETWORK_ERROR
 * shows the network-error dialog, and any other value finishes the activity at once. showEndDialog
 * passes the chosen id to EndDialogFragment in its arguments bundle, and the fragment builds the
 * matching AlertDialog. Every button of both dialogs, and a cancel, finishes the host activity.
 */
package com.zaltedor.yxsvideoplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zaltedor.yxsvideoplayerdemo.R;

public class DemoEnd extends FragmentActivity {
	/**
	 * Arguments bundle key; fragment arguments are restored with the fragment, so a recreated
	 * dialog keeps its id.
	 */
	private static final String DIALOGID_KEY = "dialogidkey";
	/**
	 * These ids only have to match the case labels in EndDialogFragment.onCreateDialog.
	 */
	private static final int DEMO_ENDED = 257;
	private static final int DEMO_NETERROR = 258;
	private static final int APPERROR_NONE = 0;
	/**
	 * Values compared against the "reason" extra; APPERROR_NONE is also the value used when the
	 * extra is absent.
	 */
	private static final int APPERROR_NETWORK_ERROR = 900;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// With a null intent, no dialog is shown and the activity stays open. A recreated activity
		// gets its dialog back from the saved state.
		if (intent != null && savedInstanceState == null) {
			final int reason = intent.getIntExtra("reason", APPERROR_NONE);
			if (reason == APPERROR_NONE) {
				showEndDialog(DEMO_ENDED);
			} else if (reason == APPERROR_NETWORK_ERROR) {
				showEndDialog(DEMO_NETERROR);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void showEndDialog(final int dialogId) {
		final DialogFragment dialogFragment = new EndDialogFragment();
		final Bundle args = new Bundle();
		args.putInt(DIALOGID_KEY, dialogId);
		dialogFragment.setArguments(args);
		// Back and touches outside do not dismiss the dialog; only its buttons close it.
		dialogFragment.setCancelable(false);
		dialogFragment.show(getSupportFragmentManager(), "dialogdemoend");
	}

	public static final class EndDialogFragment extends DialogFragment {
		@Override
		public final Dialog onCreateDialog(final Bundle savedInstanceState) {
			AlertDialog.Builder builder;
			final Bundle args = getArguments();
			// showEndDialog always sets the arguments, and an id other than the two known ones
			// throws IllegalArgumentException.
			switch (args.getInt(DIALOGID_KEY)) {
			case DEMO_ENDED: {
				builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.demo_ended_title)
						.setMessage(R.string.demo_ended_msg)
						.setPositiveButton(R.string.buy_msg,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										final String url = "http://market.android.com/details?id=com.zaltedor.yxsvideoplayer";
										// Hands the URL to whatever activity handles ACTION_VIEW,
										// then finishes this activity as well.
										final Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(url));
										startActivity(intent);
										getActivity().finish();
									}
								})
						.setNegativeButton(R.string.close_msg,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										getActivity().finish();
									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(
									final DialogInterface dialog,
									final int keyCode, final KeyEvent event) {
								// Returning true consumes the search key so it does not reach the
								// dialog's default key handling; every other key returns false and
								// is handled normally.
								return (keyCode == KeyEvent.KEYCODE_SEARCH);
							}
						});
				break;
			}
			case DEMO_NETERROR: {
				builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.network_error_title)
						.setMessage(R.string.network_error_msg)
						.setPositiveButton(R.string.close_msg,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										getActivity().finish();
									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(
									final DialogInterface dialog,
									final int keyCode, final KeyEvent event) {
								return (keyCode == KeyEvent.KEYCODE_SEARCH);
							}
						});
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid ID");
			}
			}
			return builder.create();
		}

		@Override
		public final void onCancel(final DialogInterface dialog) {
			// If the dialog is ever cancelled, the activity finishes with it instead of staying
			// open without a dialog.
			getActivity().finish();
		}
	}
}
