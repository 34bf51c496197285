/*
 * Hosts a tabbed video and camera browser and an SD-card error page in the same container, showing
 * one or the other as storage and permission state change. onCreate stops early with a
 * non-cancellable dialog on an unsupported CPU, or when FileManager.checkNativeNumber fails.
 * Otherwise it adds both fragments hidden, starts a FileManager scan on first creation and
 * registers a receiver for media mount events. onResume and the receiver both go through
 * showFragment, which tracks the visible page in currentFragment. onDestroy unregisters the
 * receiver and, when the activity is finishing, clears the callbacks of a running scan under the
 * FileManager lock.
 */
package com.zaltedor.yxsvideoplayer;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.zaltedor.base.R;
import com.zaltedor.util.StorageUtils;

public class MainActivity extends FragmentActivity
{
    static final String TAG = "h";

    /**
     * Builds a FragmentTabHost with a video tab and a camera tab. If the host activity returns an
     * extra view, that view is stacked under the tabs.
     */
    public static final class VideoTabFragment extends Fragment
    {
    	/**
    	 * Optionally implemented by the host activity; returning null keeps the plain tab host.
    	 */
    	public interface ExtraViewProvider
    	{
    		View getExtraView();
    	}

        private FragmentTabHost tabHost;
        /**
         * Set in onAttach, and null when the activity does not implement ExtraViewProvider.
         */
        private ExtraViewProvider listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            tabHost = new FragmentTabHost(getActivity());
            tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

            tabHost.addTab(tabHost.newTabSpec("tab1").
                            setIndicator(getResources().getString(R.string.video_tab_indicator)),
                            BaseVideoFragment.class, null);
            tabHost.addTab(tabHost.newTabSpec("tab2").
                    setIndicator(getResources().getString(R.string.camera_tab_indicator)),
                    CameraActivity.CameraFragment.class, null);

            FragmentActivity activity = getActivity();
            View extraView = null;
            if (listener != null)
            {
                // The extra view is requested on every onCreateView, so the provider must hand out
                // a view with no parent each time.
                extraView = listener.getExtraView();
            }
            View newTabHost = tabHost;
            if (extraView != null)
            {
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);

                // A height of 0 with weight 1 lets the tab host take all the height the wrapped
                // extra view leaves over.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                		LinearLayout.LayoutParams.MATCH_PARENT, 0);
                params.weight = 1;
                layout.addView(tabHost, params);

                layout.addView(extraView,
                		new LinearLayout.LayoutParams(
                				LinearLayout.LayoutParams.MATCH_PARENT,
                				LinearLayout.LayoutParams.WRAP_CONTENT));

                newTabHost = layout;
            }

            return newTabHost;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDestroyView()
        {
            super.onDestroyView();
            // A new tab host is built on the next onCreateView.
            tabHost = null;
        }

        @Override
        public void onPause()
        {
            super.onPause();
        }

        @Override
        public void onAttach(Context context)
        {
            super.onAttach(context);
            try
            {
                // An activity that does not implement the interface throws ClassCastException
                // here, which is caught to leave listener null.
                listener = (ExtraViewProvider) context;
            } catch (ClassCastException e)
            {
                listener = null;
            }
        }

    }

    /**
     * Shows the sd_error layout and keeps no state.
     */
    public static final class SdErrorFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.sd_error, container, false);

            return view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDestroyView()
        {
            super.onDestroyView();
        }

        @Override
        public void onPause()
        {
            super.onPause();
        }
    }

    /**
     * Registered once in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver storageReceiver = null;

    /**
     * Dropped in onDestroy, so nothing may use it after that.
     */
    FileManager fileManager = FileManager.getInstance();
    /**
     * Fresh instances on every creation; onCreate removes any restored fragments under the same
     * tags before adding these.
     */
    private VideoTabFragment videoFragment = new VideoTabFragment();
    private SdErrorFragment sdErrorFragment = new SdErrorFragment();

    // 0: none
    // 1: showing sd error page
    // 2: showing video content page
    private int currentFragment;
    /**
     * Carries id 1280 in its arguments, the only id onCreateDialog accepts.
     */
    public static final class ErrorDialogFragment extends DialogFragment
    {
        public static ErrorDialogFragment newInstance()
        {
            ErrorDialogFragment frag = new ErrorDialogFragment();

            Bundle args = new Bundle();
            args.putInt("dialogidkey", 1280);
            frag.setArguments(args);

            return frag;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder;
            // Any id other than 1280 throws; 1280 is mapped to the unsupported-CPU message.
            int id = getArguments().getInt("dialogidkey");
            if (id != 1280)
            {
                throw new IllegalArgumentException("Invalid ID");
            }
            else
            {
                id = R.string.cpu_not_supported_msg;
            }
            builder = new android.app.AlertDialog.Builder(getActivity());
            // API 11 and above take the alert icon from the theme attribute, and older versions
            // use the fixed drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                builder = builder.setIconAttribute(android.R.attr.alertDialogIcon);
            }
            else
            {
                builder = builder.setIcon(android.R.drawable.ic_dialog_alert);
            }
            return builder.setTitle(R.string.error_dialog_title).
                                setMessage(id).
                                setPositiveButton(R.string.force_close_msg, new android.content.DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                // The only button finishes the activity. With setCancelable(false)
                                // in onCreate, it is the way out of the dialog.
                                getActivity().finish();
                            }
                        }

                        ).setOnKeyListener(new android.content.DialogInterface.OnKeyListener()
                    {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            // Returning true consumes the search key so the dialog handles it no
                            // further; all other keys are left to the default handling.
                            if (keyCode == KeyEvent.KEYCODE_SEARCH)
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                    }
                ).create();
        }
    }

    /**
     * Asking for the page already shown does nothing, so repeated onResume calls commit no extra
     * transactions. Values other than 1 or 2 commit an empty transaction but are still recorded.
     */
    void showFragment(int showMyFragments)
    {
        if (currentFragment != showMyFragments)
        {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            switch(showMyFragments)
            {
                case 2:
                    fragmentTransaction.hide(sdErrorFragment);
                    fragmentTransaction.show(videoFragment);
                    break;
                case 1:
                    fragmentTransaction.hide(videoFragment);
                    fragmentTransaction.show(sdErrorFragment);
                    break;
                default:
                    break;
            }
            fragmentTransaction.commit();
            // Recorded right after commit, which runs the transaction later, so currentFragment
            // can be ahead of what is on screen for a moment.
            currentFragment = showMyFragments;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        currentFragment = 0;

        if (! FileManager.checkCpu())
        {
            /*
             * Unsupported CPU: show an error dialog that cannot be cancelled.
             */
            DialogFragment dialogFragment = ErrorDialogFragment.newInstance();
            dialogFragment.setCancelable(false);
            dialogFragment.show(getSupportFragmentManager(), "alertdialogtag");
            // Returns with no fragments and no receiver. onResume makes the same CPU check, so it
            // never calls showFragment in this case.
            return;
        }

        if (! FileManager.checkNativeNumber(this))
        {
            // Returns without adding fragments, starting a scan or registering the receiver.
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // On recreation, the fragments restored under both tags are removed before new
        // instances are added under the same tags.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null)
        {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("sderrortag");
            fragmentTransaction.remove(fragment);

            fragment = getSupportFragmentManager().findFragmentByTag("videobrowsertag");
            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.add(android.R.id.content, sdErrorFragment, "sderrortag");
        fragmentTransaction.add(android.R.id.content, videoFragment, "videobrowsertag");
        // Both start hidden, and onResume shows one of them.
        fragmentTransaction.hide(sdErrorFragment);
        fragmentTransaction.hide(videoFragment);

        fragmentTransaction.commit();

        // A scan is started only on fresh creation, not when the activity is rebuilt from saved
        // state.
        if (savedInstanceState == null)
        {
            /*
             * Start a scan with the file manager.
             */
            fileManager.startScan(this);
        }

        if (storageReceiver == null)
        {
            storageReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    final String action = intent.getAction();
                    if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action))
                    {
                        // On unmount, a storage state of 0 triggers a rescan; any other state
                        // shows the error page, but only while the window has focus.
                        if (FileManager.getStorageState() == 0)
                        {
                            fileManager.startScan(MainActivity.this);
                        }
                        else if (hasWindowFocus())
                        {
                            showFragment(1);
                        }
                    }
                    else if (Intent.ACTION_MEDIA_MOUNTED.equals(action))
                    {
                        // On mount, the video page is shown only with focus, but a scan is started
                        // in any case.
                        if (hasWindowFocus())
                        {
                            showFragment(2);
                        }
                        fileManager.startScan(MainActivity.this);
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Media mount broadcasts carry a file: data URI, so the filter needs this scheme to
            // match them.
            filter.addDataScheme("file");
            registerReceiver(storageReceiver, filter);
        }
    }

    @Override
    public void onDestroy()
    {
        BroadcastReceiver receiver = storageReceiver;
        if (receiver != null)
        {
            unregisterReceiver(receiver);
            storageReceiver = null;
        }

        // Runs only when the activity is really finishing, not when it is rebuilt; the callbacks
        // are cleared with the FileManager lock held while scanTask is checked.
        if (isFinishing())
        {
            FileManager manager = fileManager;
            synchronized (manager)
            {
                if (manager.scanTask != null)
                {
                    // Drop the callbacks of the running scan
                    manager.callbacks.clear();
                }
            }
        }

        // Clearing these fields lets a running scan outlive the activity without holding its
        // fragments.
        fileManager = null;
        videoFragment = null;
        sdErrorFragment = null;
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults)
    {
        // Any result other than PERMISSION_GRANTED finishes the activity. All granted, or an
        // empty array, starts a scan.
        for (int j = 0;; j++)
        {
            // For example, {GRANTED, DENIED} finishes at j = 1, while {GRANTED} reaches j = 1,
            // equal to the length, and starts a scan.
            if (j >= grantResults.length)
            {
                fileManager.startScan(this);
                return;
            }
            if (grantResults[j] != PackageManager.PERMISSION_GRANTED)
            {
                finish();
                return;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A page is picked only when the CPU check passes and StorageUtils.ensurePermission
        // returns true.
        if(FileManager.checkCpu() && StorageUtils.ensurePermission(this, true))
        {
            // Storage state 0 shows the video page, and any other value shows the error page.
            if(FileManager.getStorageState() != 0)
            {
                showFragment(1);
            }
            else
            {
                showFragment(2);
            }
        }
    }
}
