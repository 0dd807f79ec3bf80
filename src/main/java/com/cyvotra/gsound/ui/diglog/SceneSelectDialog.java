/*
 * Lets the user pick one of ten scene slots, either to load that scene from the connected
 * Bluetooth device or to save to it; setOpenScene sets the mode, and load is the default. A slot
 * tap reads the slot number from the button's tag, checks the connection and the shared
 * scene-reading flag, and shows a loading dialog. In load mode the dialog subscribes to EventBus,
 * marks a read as in progress and sends the read request; a later DeviceSettingsEvent closes the
 * loading dialog and this one. In save mode it sends the save command and closes itself after a
 * fixed three-second delay. onStop unregisters from EventBus.
 */
package com.cyvotra.gsound.ui.diglog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.bluetooth.BluetoothSppService;
import com.cyvotra.gsound.event.DeviceSettingsEvent;
import com.cyvotra.gsound.event.SceneReadEvent;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneSelectDialog extends Dialog {
    private String TAG = "SceneSelectDialog";
    private boolean isOpenScene = true;
    private LoadingDialog progressDialog;

    private Context mContext;
    /**
     * Holds this dialog so the anonymous click listener can register it with EventBus.
     */
    SceneSelectDialog mSceneSelectDialog;
    private List<RadioButton> sceneButtonList = new ArrayList<RadioButton>();

    public SceneSelectDialog(Context context) {
        super(context, R.style.AppDialog);
        this.mContext = context;
        mSceneSelectDialog = this;
        initUI();

    }

    private void initUI() {

        setContentView(R.layout.dialog_select_scene);
        // The list runs from pos1 to pos10, but the slot number sent to the device comes from each
        // button's tag, not from its index here.
        sceneButtonList.add((RadioButton) findViewById(R.id.pos1RadioButton));
        sceneButtonList.add((RadioButton) findViewById(R.id.pos2RadioButton));
        sceneButtonList.add((RadioButton) findViewById(R.id.pos3RadioButton));
        sceneButtonList.add((RadioButton) findViewById(R.id.pos4RadioButton));
        sceneButtonList.add((RadioButton) findViewById(R.id.pos5RadioButton));
        sceneButtonList.add((RadioButton) findViewById(R.id.pos6RadioButton));
        sceneButtonList.add((RadioButton) findViewById(R.id.pos7RadioButton));
        sceneButtonList.add((RadioButton) findViewById(R.id.pos8RadioButton));
        sceneButtonList.add((RadioButton) findViewById(R.id.pos9RadioButton));
        sceneButtonList.add((RadioButton) findViewById(R.id.pos10RadioButton));

        for (RadioButton radioButton : sceneButtonList) {
            radioButton.setOnClickListener(posOnClickListener);
        }

        ProfileManager.getInstance().updateSceneName(mContext, sceneButtonList);
        // Not cancelable, so back does not close it; only the cancel button or the tap flows below
        // dismiss it.
        setCancelable(false);
        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    private View.OnClickListener posOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag must be a numeric string such as "3"; anything else throws
            // NumberFormatException here, before any check runs.
            int sceneId = Integer.valueOf((String) v.getTag());
            LogUtil.d(TAG, "read to read scene to " + sceneId);
            if (!BluetoothSppService.getInstance().isDeviceConnected()) {
                LogUtil.d(TAG, "devices not connected!");
                ToastUtil.ToastLong(mContext, R.string.connection_state_disconnect);
                return;
            }
            // A second tap while a read is pending is ignored, so read requests never overlap.
            if (ProfileManager.getInstance().isSceneReading()) {
                LogUtil.d(TAG, "already reading a scene.");
                return;
            }
            if (isOpenScene) {

                progressDialog = new LoadingDialog(mContext, mContext.getResources().getString(R.string.open_scene_progress));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Registration happens only in load mode and before the request is sent, so the
                // reply events cannot arrive before this dialog listens.
                EventBus.getDefault().register(mSceneSelectDialog);

                ProfileManager.getInstance().setSceneReading(true);
                // Casting to byte keeps the low eight bits, so slots 1 to 10 pass through
                // unchanged; for example, tag "10" sends 10.
                byte sendScene = (byte) Integer.parseInt((String) v.getTag());
                SendManager.getInstance().readScene(sendScene);
            } else {

                progressDialog = new LoadingDialog(mContext, mContext.getResources().getString(R.string.open_scene_progress));
                progressDialog.setCancelable(false);
                progressDialog.show();
                byte targetScene = (byte) Integer.parseInt((String) v.getTag());
                writeSceneToDevice(targetScene);
                // Save mode waits for no reply: after 3000 ms the success toast shows and both
                // dialogs close, whatever the device answers.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ToastShort(mContext, R.string.save_scene_success_toast);
                        progressDialog.cancel();
                        dismiss();
                    }
                }, 3000);
            }


        }
    };

    /**
     * Call this before the user taps a slot; it switches both the tap behaviour and the title
     * text.
     */
    public void setOpenScene(boolean openScene) {
        isOpenScene = openScene;
        if (isOpenScene) {
            ((TextView) findViewById(R.id.scene_title)).setText(R.string.button_open_scene);
        } else ((TextView) findViewById(R.id.scene_title)).setText(R.string.button_save_scene);
    }

    /**
     * 写入场景到设备
     *
     * @param sceneId
     */
    private void writeSceneToDevice(int sceneId) {
        LogUtil.d(TAG, "writeSceneToDevice scene Id =" + sceneId);

        SendManager.getInstance().saveScene((byte) sceneId);
        SendManager.getInstance().mainPageOnResumeNeedSync = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SceneReadEvent sceneReadEvent) {

        // When the model check fails, the reading flag is left set.
        if (!ProfileManager.getInstance().isValidModel()) {
            LogUtil.d(TAG, "not support model, cannot  read scene");
            return;
        }

        // Clearing the flag lets posOnClickListener accept the next slot tap; success and failure
        // are only logged here.
        ProfileManager.getInstance().setSceneReading(false);
        if (sceneReadEvent.isSceneReadSuccess()) {
            LogUtil.d(TAG, "scene read success, start to sync profile. set scene id to :" + (int) sceneReadEvent.getCurrentSceneId());

        } else {

            LogUtil.d(TAG, "failed to read scene");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceSettingsEvent deviceSettingsEvent) {
        LogUtil.e(TAG, "progressDialog.dismiss()");
        // progressDialog is non-null here, because this dialog registers only after the load
        // branch has assigned it.
        progressDialog.dismiss();
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering on stop keeps a closed dialog from receiving later scene events.
        EventBus.getDefault().unregister(this);
    }
}
