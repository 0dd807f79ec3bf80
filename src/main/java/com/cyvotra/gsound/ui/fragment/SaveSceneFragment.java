/*
 * Lists the same ProfileManager scene slots and, after a yes/no AppDialog, sends a save request
 * for the tapped slot through SendManager. A confirmed save also sets
 * SendManager.mainPageOnResumeNeedSync and shows a success toast at once, without waiting for any
 * reply from the device. The window's keep-screen-on flag is added in onCreateView and cleared in
 * onDestroy.
 */
package com.cyvotra.gsound.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.ListViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.entity.SceneProfile;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.ui.diglog.AppDialog;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.ToastUtil;

import java.util.List;

public class SaveSceneFragment extends BaseFragment {
    private final String TAG = SaveSceneFragment.class.getSimpleName();

    private ListViewCompat profileList;
    private ProfileBurnAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * The confirm dialog is not cancelable, so only its yes or no button closes it. The tapped
     * position is captured as final for use in the confirm callback.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
            LogUtil.d("quinn_scene", "save to scene :" + position);
            final AppDialog confirmDialog = new AppDialog(getActivity());
            confirmDialog.setCancelable(false);
            confirmDialog.setText(
                    getString(R.string.save_scene_tip_message),
                    null);

            confirmDialog.setConfirmText(getString(R.string.dialog_yes));
            confirmDialog.setCancelText(getString(R.string.dialog_no));
            confirmDialog.setOnDialogClickListener(new AppDialog.OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    confirmDialog.dismiss();
                    // The list position is used as the slot number, not the row's getSceneId();
                    // it counts from 0 and the device's scenes from 1.
                    writeSceneToDevice(position + 1);

                }

                @Override
                public void onCancel() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_save_scene, container, false);
        profileList = (ListViewCompat) rootView.findViewById(R.id.profile_burn_list);
        adapter = new ProfileBurnAdapter();
        profileList.setAdapter(adapter);
        profileList.setOnItemClickListener(listener);
        initValue();
        initEvent();
        //保持屏幕常亮
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return rootView;
    }

    private void initValue() {
        this.progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.save_scene_progress));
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
     * Example: confirming on the first row passes 1, sent as (byte) 1. The flag is set and the
     * toast shown right after the send call returns, whatever the device later does with the
     * request.
     */
    private void writeSceneToDevice(int sceneId) {
        LogUtil.d(TAG, "writeSceneToDevice scene Id =" + sceneId);
        SendManager.getInstance().saveScene((byte) sceneId);
        SendManager.getInstance().mainPageOnResumeNeedSync=true;
        ToastUtil.ToastShort(getActivity(), R.string.save_scene_success_toast);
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
    public void onDestroy() {
        super.onDestroy();
        // Cleared in onDestroy, not onDestroyView, so the screen stays on for as long as the
        // fragment instance lives.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Holds ProfileManager's scene list by reference, the same list OpenSceneFragment shows, and
     * uses the row position as the id.
     */
    private class ProfileBurnAdapter extends BaseAdapter {
        List<SceneProfile> profileList;

        public ProfileBurnAdapter() {
            this.profileList = ProfileManager.getInstance().getSceneProfileList();
        }

        @Override
        public int getCount() {
            return profileList.size();
        }

        @Override
        public Object getItem(int i) {
            return profileList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Binds rows the same way as the open-scene list. A recycled holder comes from the tag,
         * its views are looked up again, and an empty name falls back to the default name
         * formatted with getSceneId() + 1.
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
            SceneProfile sceneProfile = profileList.get(i);
            viewHolder.profileTitle.setText(sceneProfile.getSceneName());
            viewHolder.profileTitle.setText(TextUtils.isEmpty(sceneProfile.getSceneName()) ?
                    getResources().getString(R.string.scene_profile_default_name, sceneProfile.getSceneId() + 1) :
                    sceneProfile.getSceneName());
            viewHolder.profileStatus.setText(R.string.profile_burn_status_saved);
            view.setTag(viewHolder);

            return view;
        }
    }

    /**
     * Holds the title and status views of one row. It is reused through the row view's tag.
     */
    private class ProfileBurnViewHolder {
        TextView profileTitle;
        TextView profileStatus;
    }
}
