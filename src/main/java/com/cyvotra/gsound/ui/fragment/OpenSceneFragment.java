/*
 * Shows the scene slots held by ProfileManager and, on a tap, sends a scene read request for that
 * slot through SendManager while a non-cancelable progress dialog is shown. openScene sends only
 * when ProfileManager reports a supported model and no scene read is already in progress. It sets
 * the reading flag, and the SceneReadEvent subscriber clears it. The dialog is closed by a
 * DeviceSettingsEvent, which also shows a finished toast, or by the ACTION_PROFILE_UPDATE or
 * ACTION_OPEN_SCENE_EXCEPTION broadcasts, the latter with a failure toast. EventBus registration
 * spans onCreateView to onDestroyView, while the broadcast receiver spans onCreateView to
 * onDestroy.
 */
package com.cyvotra.gsound.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.ListViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.bluetooth.BluetoothSppService;
import com.cyvotra.gsound.entity.SceneProfile;
import com.cyvotra.gsound.event.DeviceSettingsEvent;
import com.cyvotra.gsound.event.SceneReadEvent;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.utils.Common;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenSceneFragment extends BaseFragment {
    private final String TAG = OpenSceneFragment.class.getSimpleName();

    private ListViewCompat profileList;
    private SceneListAdapter adapter;
    private ProgressDialog progressDialog;

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            LogUtil.d("quinn_scene", "read scene id :" + i);
            // The click position indexes ProfileManager's list directly. This is the same list the
            // adapter took its reference from, so rows and positions line up. Scene ids count
            // from 0 and the device's scenes from 1.
            SceneProfile profile = ProfileManager.getInstance().getSceneProfileList().get(i);
            // Example: a profile whose getSceneId() is 2 leads to openScene(3).
            openScene(profile.getSceneId() + 1);
        }
    };

    /**
     * Reacts only to the two actions added to its filter in initValue. A profile update closes the
     * progress dialog, and an open-scene exception closes it and shows the failure toast.
     */
    private BroadcastReceiver receiveDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Common.ACTION_PROFILE_UPDATE)) {
                progressDialog.dismiss();
            }else if (action.equals(Common.ACTION_OPEN_SCENE_EXCEPTION)) {
                progressDialog.dismiss();
                ToastUtil.ToastLong(getActivity(), R.string.open_scene_failed);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_open_scene, container, false);
        profileList = (ListViewCompat) rootView.findViewById(R.id.profile_burn_list);
        // The adapter holds ProfileManager's list by reference, so row positions match the indices
        // the click listener reads.
        adapter = new SceneListAdapter();
        profileList.setAdapter(adapter);
        profileList.setOnItemClickListener(listener);
        initValue();
        initEvent();
        // Runs after initValue, so progressDialog already exists when a DeviceSettingsEvent
        // subscriber dismisses it.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView. EventBus throws if an already registered
        // subscriber is registered again, so a recreated view needs this unregister first.
        EventBus.getDefault().unregister(this);
    }

    private void initValue() {
        // Not cancelable, so only the events and broadcasts handled in this class close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.open_scene_progress));

        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction(Common.ACTION_PROFILE_UPDATE);
        itFilter.addAction(Common.ACTION_OPEN_SCENE_EXCEPTION);
        // Registered on the activity, not the fragment, and unregistered in onDestroy.
        getActivity().registerReceiver(receiveDataReceiver, itFilter);
    }

    private void initEvent() {
        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * The reading flag is set before the request goes out, so a second tap while the first read is
     * pending hits the isSceneReading check and is dropped. The (byte) cast keeps the low 8 bits,
     * and a slot number like 3 passes through unchanged.
     */
    private void openScene(int sceneId) {
        LogUtil.d(TAG, "openScene id=" + sceneId);
        if (!ProfileManager.getInstance().isValidModel()) {
            LogUtil.d(TAG, "not support model, cannot read scene");
            return;
        }
        if (ProfileManager.getInstance().isSceneReading()) {
            LogUtil.d(TAG, "already reading a scene.");
            return;
        }
        LogUtil.d(TAG, "is service connect ;" + BluetoothSppService.getInstance().isDeviceConnected());
        ProfileManager.getInstance().setSceneReading(true);
        progressDialog.show();
        SendManager.getInstance().readScene((byte) sceneId);
    }

    /**
     * Delivered on the main thread. For an unsupported model it returns without touching the
     * reading flag. Otherwise it clears the flag and, on success or failure, only logs. It does
     * not close the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SceneReadEvent sceneRead) {
        if (!ProfileManager.getInstance().isValidModel()) {
            LogUtil.d(TAG, "not support model, cannot  read scene");
            return;
        }
        ProfileManager.getInstance().setSceneReading(false);
        if (sceneRead.isSceneReadSuccess()) {
            LogUtil.d(TAG, "scene read success, start to sync profile. set scene id to :" + sceneRead.getCurrentSceneId());

        } else {
            LogUtil.d(TAG, "failed to read scene");
        }
    }

    /**
     * Any DeviceSettingsEvent closes the dialog and shows the finished toast, whether or not this
     * screen started a read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceSettingsEvent deviceSettingsEvent) {
        progressDialog.dismiss();
        ToastUtil.ToastLong(getActivity(), getString(R.string.open_scene_finished));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiveDataReceiver);
    }

    private class ProfileBurnViewHolder {
        TextView profileTitle;
        TextView profileStatus;
    }

    /**
     * Backed by ProfileManager's scene list by reference. getCount is the list's current size, and
     * a row's id is its position.
     */
    private class SceneListAdapter extends BaseAdapter {
        List<SceneProfile> sceneProfileList;

        public SceneListAdapter() {
            this.sceneProfileList = ProfileManager.getInstance().getSceneProfileList();
        }

        @Override
        public int getCount() {
            return sceneProfileList.size();
        }

        @Override
        public Object getItem(int i) {
            return sceneProfileList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The title is first set to the scene name, then replaced by the formatted default name
         * when that name is empty. Example: scene id 0 with no name gets the default string
         * formatted with 1. The status text is always the saved string.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ProfileBurnViewHolder viewHolder;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_profile_burn, viewGroup, false);
                viewHolder = new ProfileBurnViewHolder();
            } else {
                viewHolder = (ProfileBurnViewHolder) view.getTag();
            }
            viewHolder.profileTitle = (TextView) view.findViewById(R.id.profile_title);
            viewHolder.profileStatus = (TextView) view.findViewById(R.id.profile_status);
            SceneProfile sceneProfile = sceneProfileList.get(i);
            viewHolder.profileTitle.setText(sceneProfile.getSceneName());
            viewHolder.profileTitle.setText(TextUtils.isEmpty(sceneProfile.getSceneName()) ?
                    getResources().getString(R.string.scene_profile_default_name, sceneProfile.getSceneId() + 1) :
                    sceneProfile.getSceneName());
            viewHolder.profileStatus.setText(R.string.profile_burn_status_saved);
            view.setTag(viewHolder);

            return view;
        }
    }
}
