/*
 * Runs the main control screen for an audio device reached over Bluetooth SPP. It picks a layout
 * and device model from the customer value, wires the volume dial, seek bars, text fields, source
 * pop-up, scene buttons and five settings pages, and manages the connection through
 * BluetoothSppService. User edits go into the ProfileManager singleton first and are then sent
 * with SendManager, with volume sends debounced through a static Handler. A connection moves
 * through scan, device choice, connect, handshake and a full settings sync, with EventBus events
 * from the device layer driving each step and ending in refreshUI and a rebuild of every page.
 * onCreate must call initView, initEvent and initValue in that order, since each step uses views
 * or objects the earlier ones create.
 */
package com.cyvotra.gsound.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.GsoundApplication;
import com.cyvotra.gsound.bluetooth.BluetoothSppService;
import com.cyvotra.gsound.entity.Profile;
import com.cyvotra.gsound.event.BluetoothExceptionEvent;
import com.cyvotra.gsound.event.DeviceSettingsEvent;
import com.cyvotra.gsound.event.EqualizerUpdateEvent;
import com.cyvotra.gsound.event.HandShakeEvent;
import com.cyvotra.gsound.event.MainVolReadEvent;
import com.cyvotra.gsound.event.SceneReadEvent;
import com.cyvotra.gsound.event.SourceUpdateEvent;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.manager.SendManager;
import com.cyvotra.gsound.storage.DspPreferenceUtil;
import com.cyvotra.gsound.ui.adapter.DevicesAdapter;
import com.cyvotra.gsound.ui.adapter.ViewPagerAdapter;
import com.cyvotra.gsound.ui.diglog.ShowDevicesDialog;
import com.cyvotra.gsound.ui.fragment.BaseFragment;
import com.cyvotra.gsound.ui.fragment.ChannelFragment;
import com.cyvotra.gsound.ui.fragment.CrossoverFragment;
import com.cyvotra.gsound.ui.fragment.DelayFragment;
import com.cyvotra.gsound.ui.fragment.EqualizerFragment;
import com.cyvotra.gsound.ui.fragment.MixFragment;
import com.cyvotra.gsound.ui.view.DutyCircleView;
import com.cyvotra.gsound.ui.view.NoScrollPageView;
import com.cyvotra.gsound.ui.view.SelectAllRunnable;
import com.cyvotra.gsound.utils.AppUtils;
import com.cyvotra.gsound.utils.Common;
import com.cyvotra.gsound.utils.LogUtil;
import com.cyvotra.gsound.utils.ToastUtil;
import com.cyvotra.gsound.utils.UiUtils;
import com.cyvotra.gsound.view.NormalSpinnerAdapter;
import com.cyvotra.gsound.view.SpinnerPopAdapter;
import com.cyvotra.gsound.view.SpinnerPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Message codes for mHandler. Each volume change removes any queued message with the same code
     * and queues it again 300 ms later, so a burst of changes sends only the last value.
     */
    private static final int MSG_UPDATE_MAIN_VOLUME = 1;
    private static final int MSG_UPDATE_SUB_VOLUME = 2;
    private String TAG = MainActivity.class.getSimpleName();

    /**
     * Sound source box
     */
    private TextView soundSourceText;
    private TextView connectStateText;
    private RelativeLayout connectBt;
    private RelativeLayout ampStatusBtn;
    private RelativeLayout mPlayPrevious;
    private RelativeLayout mPlayPause;
    private RelativeLayout mPlayNext;
    private LinearLayout mPlayControlLayout;
    private TextView ampStatusText;
    private TextView btNameText;
    private TextView ircText;
    private TextView advancedBtn;
    /**
     * True while the source pop-up is showing. A tap on the source text uses it to choose between
     * dismissing and showing the pop-up, and the pop-up's dismiss listener resets it.
     */
    private boolean isSourceDropOpen = false;
    /**
     * Set when the user cancels the device dialog or the 60-second connect guard fires. While it
     * is set, onStart does not start a scan on its own.
     */
    private boolean cancelConnect = false;

    /**
     * devices
     */
    private ShowDevicesDialog showDevicesDialog;
    /**
     * Singleton SPP service. setupService and the connection listener are attached in initValue,
     * so every click handler that uses it depends on initValue having run.
     */
    private BluetoothSppService bluetoothSppService;
    private ProgressDialog progressDialog;
    /**
     * Last device picked in the device dialog. BluetoothExceptionEvent reconnects to it unless the
     * link was dropped on purpose.
     */
    private BluetoothDevice connectedDevices;

    /**
     * Main volume
     */
    private ImageView sourceVoiceImage;
    private DutyCircleView mDutyCircleView = null;
    private ImageView mainVolumeDown;
    private ImageView mainVolumeUp;
    private SeekBar mainSeekBar;
    private TextView mainVolumeEdit;
    /**
     * Set when a source switch on device model 77 requests a main-volume read. The next
     * MainVolReadEvent refreshes the UI only while this flag is set, then clears it.
     */
    private boolean syncMainVol = false;

    /**
     * Scene buttons
     */
    private List<RadioButton> sceneButtonList = new ArrayList<>();

    /**
     * Back button and layouts
     */
    private static ImageView mBackButton;
    private RelativeLayout mLayoutMain;
    /**
     * The advanced-settings overlay. Its visibility alone records whether advanced mode is open:
     * the advanced button and the password dialogs show it, and the back button and back key hide
     * it.
     */
    private RelativeLayout mLayoutAdvance;
    private ImageView logoImageView;
    private TextView appVersionText;

    /**
     * Pull-down: Select signal source
     */
    private SpinnerPopWindow mSpinnerPopWindow;
    /**
     * Display names of the sources. Index i here matches soundSourceCodeArray[i], the code sent to
     * the device, so both arrays must keep the same length and order because setSelectSource reads
     * both with one index.
     */
    private String[] soundSourceArray;
    private int[] soundSourceCodeArray;

    /**
     * Sub volume
     */
    private SeekBar subSeekBar;
    private TextView subVolumeEdit;
    /**
     * True when the link was dropped on purpose, either by the disconnect button or after a
     * not-in-app-mode handshake reply. BluetoothExceptionEvent then skips its automatic reconnect,
     * and a later connect click sets it back to false.
     */
    boolean isUserDisconnect = false;

    /**
     * Holds the most recently posted delayed task: either the 60-second connect guard or the
     * delayed main-volume read after a source switch. HandShakeEvent removes whichever task it
     * holds, and assigning a new task drops the handle to the older one.
     */
    private Runnable mRunnable = null;
    /**
     * Runs the debounced sends on the main thread. Each send reads the latest volume from
     * ProfileManager when it runs, not a value captured when the message was queued. Returning
     * false also lets the Handler's own handleMessage run.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_MAIN_VOLUME:
                    SendManager.getInstance().setMainVolume(ProfileManager.getInstance().getMainVolume());
                    break;

                case MSG_UPDATE_SUB_VOLUME:
                    // The sub slider also copied the sub volume into the gain of some channels, so
                    // the channel page is rebuilt after the send.
                    SendManager.getInstance().setSubVolume(ProfileManager.getInstance().getSubVolume());
                    ((ChannelFragment)channelFragment).initChannel();
                    break;
            }
            return false;
        }

    };
    /**
     * Static so the static refresh methods can post to it. It is created in initValue, so those
     * methods must not run before this activity's onCreate.
     */
    private static Handler mHandler;

    /**
     * Viewpage related
     */
    private NoScrollPageView mViewPager;
    private static RadioGroup tapRadioGroup;

    /**
     * Static so the static refresh methods can reach the pages without an instance. initView
     * replaces each field with a new fragment every time it runs.
     */
    private static BaseFragment delayFragment;
    private static BaseFragment crossoverFragment;
    private static BaseFragment channelFragment;
    private static BaseFragment equalizerFragment;
    private static BaseFragment mixFragment;
    /**
     * List order defines the pager indexes: 0 delay, 1 crossover, 2 channel, 3 equalizer, 4 mix.
     * These match tabRadioButton[0] to tabRadioButton[4] and the tab ids in the tab listener.
     */
    private List<Fragment> mListFragment;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * When true, the next connect click or onStart clears it instead of starting a scan.
     */
    private boolean isNoPermissionTip = false;
    /**
     * Keeps toOpenBluetooth from stacking dialogs: while one prompt is open, further calls return
     * at once. Each button of that dialog clears the flag.
     */
    private boolean isBtDialogOpen = false;
    /**
     * Set when the user refuses the enable-Bluetooth request. The next onStart clears it and
     * returns early, so the refusal does not lead straight into another prompt or scan.
     */
    private boolean isRejectOpenBT = false;
    /**
     * Becomes true after a correct password in either password-dialog button. From then on the
     * advanced button opens the overlay without asking again, for the life of this activity
     * instance.
     */
    private boolean isAuthorised = false;
    /**
     * True until the first global layout pass, which records firstHeight as the keyboard-free
     * baseline.
     */
    private boolean mHasInit = true;
    /**
     * Visible window height from that first layout pass. It is public and static, so other classes
     * can read it.
     */
    public static int firstHeight;
    /**
     * Last keyboard state seen. It makes onKeyboardStateChanged fire once per opening or closing
     * instead of on every layout pass.
     */
    private boolean mHasKeyboard = false;
    /**
     * Tab buttons by pager index. onPageSelected checks the one matching the new page.
     */
    private RadioButton[] tabRadioButton = new RadioButton[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the customer value for app-wide use. The same value picks the layout: one
        // customer value gets activity_dynamics and every other value gets activity_main. This is
        // why several views below are null-checked.
        GsoundApplication.mCustomer = AppUtils.getCustomer(mContext);
        if(AppUtils.getCustomer(mContext).equals("audiodynamics")){
            setContentView(R.layout.activity_dynamics);
        }else{
            setContentView(R.layout.activity_main);
        }
        // Registered before the init calls, so the @Subscribe handlers already receive events
        // raised during setup. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Order matters. initView finds the views and builds the pages, initEvent attaches
        // listeners to those views, initValue creates mHandler and the Bluetooth service that the
        // listeners call, and initKeyboard watches the finished layout.
        initView();
        initEvent();
        initValue();
        initKeyboard();
    }

    private void initView() {
        // Main layout
        mLayoutMain = (RelativeLayout) findViewById(R.id.main_layout);
        mLayoutAdvance = (RelativeLayout) findViewById(R.id.advanced_Layout);
        logoImageView = (ImageView) findViewById(R.id.appLogoImage);
        mBackButton = (ImageView) findViewById(R.id.backBtn);
        appVersionText = (TextView) findViewById(R.id.appVersionText);
        // di biao ban -- setting main volume // source on off mute
        mDutyCircleView = (DutyCircleView) findViewById(R.id.duty_view);
        // Only some layouts contain the dial, so it is null-checked. The dial position is volume +
        // 60, so a main volume of -20 shows as 40.
        if(mDutyCircleView != null){
            mDutyCircleView.setRotateDrawableResource(R.mipmap.ic_circle_volume);
            mDutyCircleView.setDuty(ProfileManager.getInstance().getMainVolume()+60);
        }
        // Each known customer value sets a device model number in ProfileManager, and this happens
        // before the SUPPORT_* flags are read at the end of this method. The first four values
        // also show the logo and hide the version text. An unknown value leaves the model as it
        // was.
        if (AppUtils.getCustomer(mContext).equals("actiway")) {
            ProfileManager.getInstance().setModel(8);
            logoImageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams LogoImageRule = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            LogoImageRule.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            logoImageView.setPadding(20, 0, 0, 0);
            appVersionText.setVisibility(View.INVISIBLE);
        }else if(AppUtils.getCustomer(mContext).equals("blam")){
            ProfileManager.getInstance().setModel(53);
            logoImageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams LogoImageRule = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            LogoImageRule.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            logoImageView.setPadding(20, 0, 0, 0);
            appVersionText.setVisibility(View.INVISIBLE);
        }else if(AppUtils.getCustomer(mContext).equals("audiodynamics")){
            ProfileManager.getInstance().setModel(8);
            logoImageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams LogoImageRule = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            LogoImageRule.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            logoImageView.setPadding(20, 0, 0, 0);
            appVersionText.setVisibility(View.INVISIBLE);
        } else if (AppUtils.getCustomer(mContext).equals("memphis")) {
            ProfileManager.getInstance().setModel(33);
            logoImageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams LogoImageRule = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            LogoImageRule.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            logoImageView.setPadding(20, 0, 0, 0);
            appVersionText.setVisibility(View.INVISIBLE);
        } else if (AppUtils.getCustomer(mContext).equals("blaupunkt")) {
            ProfileManager.getInstance().setModel(23);
        } else if (AppUtils.getCustomer(mContext).equals("adams")) {
            ProfileManager.getInstance().setModel(5);
        } else if (AppUtils.getCustomer(mContext).equals("momentum")) {
            ProfileManager.getInstance().setModel(51);
        }else if(AppUtils.getCustomer(mContext).equals("dr")){
            ProfileManager.getInstance().setModel(22);
        }

        soundSourceText = (TextView) findViewById(R.id.soundSourceText);

        connectStateText = (TextView) findViewById(R.id.connectStateText);
        connectBt = (RelativeLayout) findViewById(R.id.connectBt);
        // The amp button, the play buttons and the play-control row are found here, but
        // findViewById returns null when the inflated layout lacks an id, so later code checks
        // them before use.
        ampStatusBtn = (RelativeLayout) findViewById(R.id.btn_amp_status);
        mPlayPrevious = (RelativeLayout) findViewById(R.id.btn_play_previous);
        mPlayPause = (RelativeLayout) findViewById(R.id.btn_play_pause);
        mPlayNext = (RelativeLayout) findViewById(R.id.btn_play_next);
        mPlayControlLayout = (LinearLayout) findViewById(R.id.play_control);
        ampStatusText = (TextView) findViewById(R.id.text_amp_status);
        ircText = (TextView) findViewById(R.id.buttonIRC);
        advancedBtn = (TextView) findViewById(R.id.advancedSetupBtn);
        btNameText = (TextView) findViewById(R.id.btNameText);

        sourceVoiceImage = (ImageView) findViewById(R.id.sourceVoiceImage);
        mainVolumeDown = (ImageView) findViewById(R.id.btn_volume_down);
        mainVolumeUp = (ImageView) findViewById(R.id.btn_volume_up);
        mainVolumeEdit = (TextView) findViewById(R.id.mainVolumeEdit);
        subVolumeEdit = (TextView) findViewById(R.id.subVolumeEdit);
        /**
         *Seek bar
         */
        mainSeekBar = (SeekBar) findViewById(R.id.mainSeekBar);
        subSeekBar = (SeekBar) findViewById(R.id.subSeekBar);

        /**
         *Scene buttons
         */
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

        // The source pop-up is created here but filled by initSoundSourceList, which runs later
        // from initValue.
        mSpinnerPopWindow = new SpinnerPopWindow(this);
        NormalSpinnerAdapter normalSpinnerAdapter = new NormalSpinnerAdapter(this);
        mSpinnerPopWindow.setAdapter(normalSpinnerAdapter);

        /**
         *FragmentManager
         */
        tapRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        mViewPager = (NoScrollPageView) findViewById(R.id.vp);
        tabRadioButton[0] = (RadioButton) findViewById(R.id.tabFirst);
        tabRadioButton[1] = (RadioButton) findViewById(R.id.tabSecond);
        tabRadioButton[2] = (RadioButton) findViewById(R.id.tabThird);
        tabRadioButton[3] = (RadioButton) findViewById(R.id.tabFourth);
        tabRadioButton[4] = (RadioButton) findViewById(R.id.tabFive);

        // New fragments are stored in the static fields, so the static refresh methods always
        // reach the pages built by the latest onCreate.
        delayFragment = new DelayFragment();
        crossoverFragment = new CrossoverFragment();
        channelFragment = new ChannelFragment();
        equalizerFragment = new EqualizerFragment();
        mixFragment = new MixFragment();

        mListFragment = new ArrayList<>();
        mListFragment.add(delayFragment);
        mListFragment.add(crossoverFragment);
        mListFragment.add(channelFragment);
        mListFragment.add(equalizerFragment);
        mListFragment.add(mixFragment);

        // Keep all pages alive in the pager
        mViewPager.setOffscreenPageLimit(5);
        FragmentManager fm = getSupportFragmentManager();
        mViewPagerAdapter = new ViewPagerAdapter(fm, mListFragment);
        mViewPager.setAdapter(mViewPagerAdapter);

        // The screen starts on the channel page, index 2. DeviceSettingsEvent also returns to this
        // page after a sync.
        tabRadioButton[2].setChecked(true);
        mViewPager.setCurrentItem(2, false);

        // First pass at feature visibility, using the model set above. HandShakeEvent repeats the
        // same three checks after a successful handshake.
        if (ProfileManager.getInstance().SUPPORT_IRC) {
            ircText.setVisibility(View.VISIBLE);
        } else {
            ircText.setVisibility(View.INVISIBLE);
        }
        if (ProfileManager.getInstance().SUPPORT_ADVANCE) {
            advancedBtn.setVisibility(View.VISIBLE);
        } else {
            advancedBtn.setVisibility(View.INVISIBLE);
        }
        // The mixer tab uses GONE so the other tabs close the gap. The IRC and advanced buttons
        // use INVISIBLE and keep their space.
        if (ProfileManager.getInstance().SUPPORT_MIXER) {
            findViewById(R.id.tabFive).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tabFive).setVisibility(View.GONE);
        }
    }
    /**
     * Reset select sound source
     *
     * @param pos
     */
    private void setSelectSource(int pos, boolean needSync) {
        // Both array lookups assume pos is a valid index; initSoundSourceList skips the call when
        // the list is empty. With needSync false only the label and ProfileManager change, which
        // lets refreshUI reapply the source without sending it.
        isSourceDropOpen = false;// Drop-down closed
        setSoundSourceArrow(false);
        soundSourceText.setText(soundSourceArray[pos]);
        LogUtil.e("ivo_source","pos :"+pos+" code :"
                +""+soundSourceCodeArray[pos]+", source :"+soundSourceCodeArray[pos]);
        // The code is cast to byte, so a code above 127 is stored as a negative byte with the same
        // low eight bits.
        ProfileManager.getInstance().setCurrentSource((byte) soundSourceCodeArray[pos]);
        if (needSync) {
            SendManager.getInstance().setSource(ProfileManager.getInstance().getCurrentSource());
            // FROM_MAIN makes this activity's own SourceUpdateEvent handler refresh the mix and
            // channel pages 500 ms later.
            SourceUpdateEvent event = new SourceUpdateEvent();
            event.put(SourceUpdateEvent.PARAM_FROM, SourceUpdateEvent.FROM_MAIN);
            EventBus.getDefault().post(event);
            // On device model 77, a main-volume read is requested one second after the switch.
            // syncMainVol marks the next MainVolReadEvent as the reply that should refresh the UI.
            if (77 == ProfileManager.getInstance().getDeviceModel()){
                syncMainVol = true;
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "switch source and need to get main volume");
                        SendManager.getInstance().syncMainVol();
                    }
                };
                // The task is kept in mRunnable, so a HandShakeEvent arriving within that second
                // removes it before it runs.
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainVolReadEvent event){
        LogUtil.e(TAG, "MainVolReadEvent");
        // Main-volume reads that a source switch did not request are ignored here.
        if (syncMainVol){
            refreshUI();
            syncMainVol = false;
        }
    }

    private void initEvent() {
        // Circle di biao ban
        if (mDutyCircleView != null) {
            // Moving the dial stores progress - 60 as the main volume, so progress 70 gives 10. It
            // then updates the text and restarts the 300 ms send timer.
            mDutyCircleView.setOnDutyChangedListener(new DutyCircleView.OnDutyChangedListener() {
                @Override
                public void onDutyProgressChanged(int progress) {
                    LogUtil.e("DutyCircleView","DutyCircleView return value "+progress);
                    ProfileManager.getInstance().setMainVolume((byte) (progress - 60));
                    mainVolumeEdit.setText(String.valueOf(ProfileManager.getInstance().getMainVolume()));
                    // Removing the queued message first keeps at most one send pending. Without
                    // it, every step of a drag would queue its own send.
                    if (mHandler.hasMessages(MSG_UPDATE_MAIN_VOLUME)) {
                        mHandler.removeMessages(MSG_UPDATE_MAIN_VOLUME);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_MAIN_VOLUME, 300);
                }
            });
        }

        /**
         *Scene_Click_EVENT
         */
        for (RadioButton r : sceneButtonList) {
            // All scene buttons share posOnClickListener, which reads the scene number from the
            // clicked button's tag.
            r.setOnClickListener(posOnClickListener);
        }

        /**
         *Back_To_Main_Layout
         */
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the advanced overlay refreshes the main screen, so values changed inside
                // the overlay show up here.
                if (mLayoutAdvance.getVisibility() == View.VISIBLE) {
                    mLayoutAdvance.setVisibility(View.INVISIBLE);
                    refreshUI();
                }
            }
        });

        /**
         * Dropdown box monitoring
         */
        soundSourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSourceDropOpen) {
                    mSpinnerPopWindow.dismiss();
                } else {
                    showSpinWindow();
                }
            }
        });

        connectBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both connects and disconnects. When not connected, it clears the
                // user-disconnect flag and starts a fast scan. When connected, it marks the drop
                // as intentional so BluetoothExceptionEvent does not reconnect, then stops the
                // service.
                if (!bluetoothSppService.isDeviceConnected()) {
                    isUserDisconnect = false;
                    if (!isNoPermissionTip) {
                        findDevices(true);
                    } else {
                        isNoPermissionTip = false;
                    }
                } else {
                    isUserDisconnect = true;
                    bluetoothSppService.stopService();
                }
            }
        });

        if (ampStatusBtn != null) {
            ampStatusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While connected, a click flips the amp mute flag in ProfileManager, updates
                    // the label and sends the new flag. While disconnected, it only sets the label
                    // to on and leaves the stored flag unchanged.
                    if (bluetoothSppService.isDeviceConnected()) {
                        if (ProfileManager.getInstance().getAmpMute()) {
                            ProfileManager.getInstance().setAmpMute(false);
                            ampStatusText.setText(R.string.amp_status_on);
                        } else {
                            ProfileManager.getInstance().setAmpMute(true);
                            ampStatusText.setText(R.string.amp_status_off);
                        }
                        SendManager.getInstance().setAmpMute(ProfileManager.getInstance().getAmpMute());
                    } else {
                        ampStatusText.setText(R.string.amp_status_on);
                    }
                }
            });
        }

        // usb play control
        if (mPlayPause != null) {
            // The previous and next buttons are set up inside the same null check, so a layout is
            // expected to have all three play buttons or none.
            mPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bluetoothSppService.isDeviceConnected()) {
                        // Play commands are sent only while connected: 2 for play/pause here, 0
                        // for previous and 1 for next below.
                        SendManager.getInstance().setAmpPlay((byte) 2);
                    }
                }
            });

            mPlayPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bluetoothSppService.isDeviceConnected()) {
                        SendManager.getInstance().setAmpPlay((byte) 0);
                    }
                }
            });

            mPlayNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bluetoothSppService.isDeviceConnected()) {
                        SendManager.getInstance().setAmpPlay((byte) 1);
                    }
                }
            });
        }

        /**
         *Main/Sub_VOL_EditText_On_TextChanged
         */
        mainVolumeEdit.setOnTouchListener(editTouchListener);
        subVolumeEdit.setOnTouchListener(editTouchListener);
        // The watcher calls handleMainTextChanged(false), which only parses and logs; the value is
        // applied when the keyboard closes. This also stops the setText inside the commit from
        // looping, because the nested call does not write again.
        mainVolumeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handleMainTextChanged(false);
            }
        });
        // As with the main field, edits are parsed on each change but applied to the sub volume
        // only when the keyboard closes.
        subVolumeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handleSubTextChanged(false);
            }
        });

        /**
         *Set Signal Source/SpinWindow_Click_Event
         */
        mSpinnerPopWindow.setItemListener(new SpinnerPopAdapter.OnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                // Picking a source applies and sends it at once, because needSync is true.
                setSelectSource(pos, true);
            }
        });

        // Clears the open flag on every dismissal, including a tap outside the pop-up. Otherwise
        // the next tap on the source text would try to dismiss a pop-up that is already closed.
        mSpinnerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isSourceDropOpen = false;
                setSoundSourceArrow(false);
            }
        });

        /**
         *Set_Main_VOL_By_Seek_Bar
         */
        mainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled. refreshUI's setProgress calls arrive with fromUser
                // false, so they do not send the device's own value back to it.
                if (fromUser) {
                    ProfileManager.getInstance().setMainVolume((byte) (progress - 60));
                    mainVolumeEdit.setText(String.valueOf(ProfileManager.getInstance().getMainVolume()));
                    if (mHandler.hasMessages(MSG_UPDATE_MAIN_VOLUME)) {
                        mHandler.removeMessages(MSG_UPDATE_MAIN_VOLUME);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_MAIN_VOLUME, 300);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        /**
         *Set_Sub_VOL_By_Seek_Bar
         */
        subSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The sub volume uses the same +60 offset: progress 50 gives -10.
                    ProfileManager.getInstance().setSubVolume((byte) (progress - 60));

                    // Every output channel whose status is 22 or 23 takes the sub volume as its
                    // gain, keeping those channels in step with the sub slider. The channel page
                    // is rebuilt when the debounced send runs.
                    for (int i = 0; i < ProfileManager.getInstance().OUT_CHANNEL_NUMBER; i++) {
                        if (ProfileManager.getInstance().getChannelOutputStatus(i) == 22 ||
                                ProfileManager.getInstance().getChannelOutputStatus(i) == 23) {
                            ProfileManager.getInstance().getChannel(i).gain = ProfileManager.getInstance().getSubVolume();
                        }
                    }

                    subVolumeEdit.setText(String.valueOf(ProfileManager.getInstance().getSubVolume()));

                    if (mHandler.hasMessages(MSG_UPDATE_SUB_VOLUME)) {
                        mHandler.removeMessages(MSG_UPDATE_SUB_VOLUME);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SUB_VOLUME, 300);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        /**
         *Set_Mute_By_Clicking_Head
         */
        sourceVoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image's tag holds the mute state, with null meaning unmuted. A click flips
                // the tag, the image and the stored flag, then sends the flag as read back from
                // ProfileManager. refreshUI sets the tag from the stored flag, so the two stay in
                // agreement.
                if (sourceVoiceImage.getTag() == null) {
                    LogUtil.d(TAG , "ivo sourceVoicetag null");
                    sourceVoiceImage.setTag("mute");
                    sourceVoiceImage.setImageResource(R.mipmap.source_off);
                    ProfileManager.getInstance().setMainVolumeMute((byte)1);
                } else {
                    LogUtil.d(TAG , "ivo sourceVoicetag noy null");
                    sourceVoiceImage.setTag(null);
                    sourceVoiceImage.setImageResource(R.mipmap.source_on);
                    ProfileManager.getInstance().setMainVolumeMute((byte)0);
                }
                boolean isMute = ProfileManager.getInstance().isMainVolumeMute();
                SendManager.getInstance().setMainVolumeMute(isMute);
            }
        });

        /**
         *Main_Volume_Down_And_Up_Buttons
         */
        if (mainVolumeDown != null) {
            mainVolumeDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps one unit down. The byte result is used only if it stays within
                    // VOLUME_MIN to MAIN_VOLUME_MAX, so at the lower limit the click does nothing.
                    // The dial, the text and the debounced send are updated together.
                    byte vol = (byte) (ProfileManager.getInstance().getMainVolume() - 1);
                    if (vol <= Profile.MAIN_VOLUME_MAX && vol >= Profile.VOLUME_MIN) {
                        ProfileManager.getInstance().setMainVolume(vol);
                        if (mDutyCircleView != null) {
                            mDutyCircleView.setDuty(vol + 60);
                        }
                        mainVolumeEdit.setText(String.valueOf(vol));
                        if (mHandler.hasMessages(MSG_UPDATE_MAIN_VOLUME)) {
                            mHandler.removeMessages(MSG_UPDATE_MAIN_VOLUME);
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_MAIN_VOLUME, 300);
                    }
                }
            });
        }
        if (mainVolumeUp != null) {
            mainVolumeUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the down button but one unit up; the click does nothing once
                    // MAIN_VOLUME_MAX would be passed.
                    byte vol = (byte) (ProfileManager.getInstance().getMainVolume() + 1);
                    if (vol <= Profile.MAIN_VOLUME_MAX && vol >= Profile.VOLUME_MIN) {
                        ProfileManager.getInstance().setMainVolume(vol);
                        if (mDutyCircleView != null) {
                            mDutyCircleView.setDuty(vol + 60);
                        }
                        mainVolumeEdit.setText(String.valueOf(vol));
                        if (mHandler.hasMessages(MSG_UPDATE_MAIN_VOLUME)) {
                            mHandler.removeMessages(MSG_UPDATE_MAIN_VOLUME);
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_MAIN_VOLUME, 300);
                    }
                }
            });
        }

        findViewById(R.id.advancedSetupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is asked for only until one correct entry. After that the overlay
                // opens straight away.
                if (isAuthorised) {
                    LogUtil.d("ivo_life", "start AdvanceSetupActivity set isAdvancedSetupStarted = true");
                    mLayoutAdvance.setVisibility(View.VISIBLE);
                } else {
                    showPasswordDialog();
                }
            }
        });

        findViewById(R.id.buttonIRC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, IRCActivity.class));
            }
        });

        // Pager and tab group are synced both ways: a page change checks its tab, and a tab check
        // selects its page. Checking a tab that is already checked, or selecting the page already
        // shown, does not report again, so the loop stops after one round.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
                tabRadioButton[i].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        tapRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                // Tab ids map to pager indexes 0 to 4 with no animation. Any other id is ignored.
                switch (id) {
                    case R.id.tabFirst:
                        mViewPager.setCurrentItem(0, false);
                        break;
                    case R.id.tabSecond:
                        mViewPager.setCurrentItem(1, false);
                        break;
                    case R.id.tabThird:
                        mViewPager.setCurrentItem(2, false);
                        break;
                    case R.id.tabFourth:
                        mViewPager.setCurrentItem(3, false);
                        break;
                    case R.id.tabFive:
                        mViewPager.setCurrentItem(4, false);
                        break;
                }
            }
        });
    }

    private void initKeyboard() {
        // Detects the soft keyboard by comparing the visible window height on each layout pass
        // with the first height seen.
        globalView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        globalView.getWindowVisibleDisplayFrame(r);
                        if (mHasInit) {
                            mHasInit = false;
                            firstHeight = r.height();
                            return;
                        }
                        // current visible height; the difference to the first height is the keyboard height
                        int screenHeight = r.height();
                        int heightDifference = firstHeight - screenHeight;

                        // A negative difference means the window is taller than the baseline, and
                        // such a pass is ignored.
                        if (heightDifference < 0) {
                            return;
                        }
                        // Example: with a baseline of 1800 px and a visible height of 1000 px the
                        // difference is 800, and if that exceeds mJudgeKeyboardHeight the keyboard
                        // counts as open. Dropping back below the threshold counts as closed.
                        // mHasKeyboard makes each change report only once.
                        if (!mHasKeyboard
                                && (firstHeight - screenHeight) > mJudgeKeyboardHeight) {
                            mHasKeyboard = true; // Turn on the virtual keyboard
                            onKeyboardStateChanged(-3);
                        } else if (mHasKeyboard
                                && (firstHeight - screenHeight) < mJudgeKeyboardHeight) {
                            mHasKeyboard = false; // close keyboard
                            onKeyboardStateChanged(-2);
                        }
                    }
                });
    }

    private void onKeyboardStateChanged(int state) {
        // Acts only while the main screen is marked current, which the edit fields' touch listener
        // sets. When the keyboard closes, both fields lose focus first and are then committed by
        // calling their handlers with true.
        if (GsoundApplication.get().getCurrActivityType() == Common.CURR_ACTIVITY_MAIN) {
            switch (state) {
                case -2: {
                    LogUtil.d(TAG, "\u6536\u8d77\u952e\u76d8");
                    mainVolumeEdit.clearFocus();
                    subVolumeEdit.clearFocus();
                    handleMainTextChanged(true);
                    handleSubTextChanged(true);
                    // Moves focus to the root view, so neither volume field keeps the cursor.
                    globalView.requestFocus();
                }
                break;
                case -3: {
                    LogUtil.d(TAG, "\u6253\u5f00\u952e\u76d8");
                }
                break;
                default:
                    break;
            }
        }
    }

    private void handleMainTextChanged(boolean setExternalText) {
        // Parses and clamps the main field. Empty text or a lone minus sign gives VOLUME_MIN. Text
        // that does not parse, such as "1-", also falls back to VOLUME_MIN. A large entry such as
        // 999 is clamped to MAIN_VOLUME_MAX.
        String temp = mainVolumeEdit.getText().toString();
        int volume = Profile.VOLUME_MIN;
        if(!TextUtils.isEmpty(temp) && !"-".equals(temp)){
            try{
                volume = Integer.valueOf(temp);
            }catch (Exception ignore){}

            if (volume < Profile.VOLUME_MIN) {
                volume = Profile.VOLUME_MIN;
            }
            if (volume > Profile.MAIN_VOLUME_MAX) {
                volume = Profile.MAIN_VOLUME_MAX;
            }
        }
        LogUtil.d(TAG, "temp=" + temp + ",volume=" + volume + ",mainSoundVolume=" + ProfileManager.getInstance().getMainVolume());
        // Only the commit path writes. It puts the clamped value back into the field, and if that
        // value differs from the stored byte it moves the slider to volume + 60, stores the value
        // and sends it at once, without the debounce.
        if (setExternalText) {
            mainVolumeEdit.setText(String.valueOf(volume));
            if (ProfileManager.getInstance().getMainVolume() != (byte)volume) {
                mainSeekBar.setProgress(volume + 60);
                ProfileManager.getInstance().setMainVolume((byte)volume);
                SendManager.getInstance().setMainVolume((byte)volume);
            }
        }
    }

    private void handleSubTextChanged(boolean setExternalText) {
        // Same parsing as the main field, but clamped to SUB_VOLUME_MAX.
        String temp = subVolumeEdit.getText().toString();
        int volume = Profile.VOLUME_MIN;
        if(!TextUtils.isEmpty(temp) && !"-".equals(temp)){
            try{
                volume = Integer.valueOf(temp);
            }catch (Exception ignore){}

            if (volume < Profile.VOLUME_MIN) {
                volume = Profile.VOLUME_MIN;
            }
            if (volume > Profile.SUB_VOLUME_MAX) {
                volume = Profile.SUB_VOLUME_MAX;
            }
        }

        // On commit, the clamped text is written back, and the value is stored and sent only if it
        // changed.
        if (setExternalText) {
            subVolumeEdit.setText(String.valueOf(volume));
            if (ProfileManager.getInstance().getSubVolume() != (byte)volume) {
                subSeekBar.setProgress(volume + 60);
                ProfileManager.getInstance().setSubVolume((byte)volume);
                SendManager.getInstance().setSubVolume((byte)volume);
            }
        }
    }

    /**
     *Initialize
     */
    private void initValue() {
        // The scan list is shared with the device dialog, which is redrawn through updateData
        // after each change.
        matchDevices = new ArrayList<>();

        showDevicesDialog = new ShowDevicesDialog(this);
        showDevicesDialog.setOnDeviceListener(onDeviceListener);
        showDevicesDialog.updateData(matchDevices);

        // mHandler is created on the main thread here. Every debounced send, delayed refresh and
        // timeout in this class depends on it.
        mHandler = new Handler(callback);

        bluetoothSppService = BluetoothSppService.getInstance();
        // setupService gets this activity before the connection listener is attached below.
        bluetoothSppService.setupService(this);

        progressDialog = new ProgressDialog(this);
        // The user cannot dismiss the progress dialog; the connection callbacks and the Bluetooth
        // error handler close it.
        progressDialog.setCancelable(false);

        bluetoothSppService.setBluetoothConnectionListener(bluetoothConnectionListener);

        // Needs mSpinnerPopWindow, which initView created.
        initSoundSourceList();

        appVersionText.setText(getString(R.string.app_version_text,AppUtils.getVersionName(this),AppUtils.getVersionCode(this)));
    }

    /**
     * Callbacks from BluetoothSppService that move the screen through scanning, connecting and
     * losing the link.
     */
    private BluetoothSppService.BluetoothConnectionListener bluetoothConnectionListener = new BluetoothSppService.BluetoothConnectionListener() {
        @Override
        public void startSearch() {
            // Any exception from showing the device dialog is printed and goes no further.
            try {
                showDevicesDialog.setProgressBarVisible(true);
                showDevicesDialog.show();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void startConnect() {
            showDevicesDialog.dismiss();
        }

        @Override
        public void searchedDevice(BluetoothDevice device) {
            // Each device is added once; a repeat report is ignored.
            if (!matchDevices.contains(device)) {
                matchDevices.add(device);
                showDevicesDialog.updateData(matchDevices);
            }
        }

        @Override
        public void onConnected() {
            // On connect, discovery stops, the screen refreshes, and the handshake is sent 200 ms
            // later. A sync progress then stays up until a handshake or settings event closes it.
            bluetoothSppService.cancelDiscovery();
            LogUtil.d(TAG, "\u8fde\u63a5\u6210\u529f deviceName=" + bluetoothSppService.getDeviceName());
            dismissProcess();
            refreshUI();

            mHandler.postDelayed(()-> SendManager.getInstance().sendHandshake(),200);
            ToastUtil.ToastLong(MainActivity.this, R.string.device_connected_tip);
            showProcess(getString(R.string.dialog_progress_device_start_synced), false);
        }

        @Override
        public void onDisconnected() {
            ToastUtil.ToastLong(mContext, R.string.receive_exception_tip);

            refreshUI();
            dismissProcess();
            progressDialog.dismiss();
        }

        @Override
        public void onConnectTimeOut() {
            dismissProcess();
            progressDialog.dismiss();
            LogUtil.e(TAG, "60s \u8fde\u63a5\u65f6\u95f4\u5230");

            ToastUtil.ToastLong(mContext, R.string.connect_exception_tip);
        }

        @Override
        public void onSearchTimeOut() {
            LogUtil.e(TAG, "60s \u641c\u7d22\u65f6\u95f4\u5230");
            showDevicesDialog.setProgressBarVisible(false);
        }
    };

    /**
     * Set signal source arrow
     *
     * @param status
     */
    private void setSoundSourceArrow(boolean status) {
        // The arrow points up while the pop-up is open and down when it is closed; the drawable
        // sits to the right of the text.
        if (status) {
            soundSourceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_up, 0);
        } else {
            soundSourceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down, 0);
        }
    }

    /**
     * Search device
     */
    private List<BluetoothDevice> matchDevices;

    private DevicesAdapter.OnDeviceListener onDeviceListener = new DevicesAdapter.OnDeviceListener() {
        @Override
        public void onSelected(BluetoothDevice device) {
            // Picking a device closes the dialog, starts the connection and remembers the device
            // for later reconnects.
            showDevicesDialog.dismiss();
            showProcess(R.string.device_connecting);
            bluetoothSppService.connectDevice(device);
            connectedDevices = device;
            /**
             * Add connection time-out constraint conditions
             * */
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    ToastUtil.ToastLong(MainActivity.this, getString(R.string.open_scene_failed));
                    cancelConnect = true;
                    connectStateText.setText(getString(R.string.connection_state_disconnect));
                    LogUtil.d(TAG, "connect time out!");
                    dismissProcess();
                }
            };
            mHandler.postDelayed(mRunnable, 60000);
        }

        @Override
        public void onCancel() {
            // Cancelling the dialog stops discovery and blocks the automatic rescan in onStart.
            cancelConnect = true;
            showDevicesDialog.dismiss();
            bluetoothSppService.cancelDiscovery();
        }

        @Override
        public void onReFind() {
            // A re-scan clears the list first, then runs a full scan rather than a fast one.
            matchDevices.clear();
            showDevicesDialog.updateData(matchDevices);
            bluetoothSppService.scanDevice(false);
        }
    };

    private void findDevices(boolean fastScan) {
        // A null adapter means the phone has no Bluetooth, and a disabled adapter leads to the
        // enable prompt. Only with both checks passed does a scan start, using the given speed
        // flag.
        if (bluetoothSppService.getBluetoothAdapter() == null) {
            ToastUtil.ToastLong(this, R.string.not_support_bluetooth);
            // Bluetooth function is not supported on the current device.
        } else if (!bluetoothSppService.getBluetoothAdapter().isEnabled()) {
            toOpenBluetooth();
        } else {
            bluetoothSppService.scanDevice(fastScan);
        }
    }

    private void toOpenBluetooth() {
        if (isBtDialogOpen)
            return;
        isBtDialogOpen = true;
        // The dialog cannot be cancelled, so the user must choose enable or settings. Both choices
        // return through onActivityResult, under REQUEST_ENABLE_BLUETOOTH or
        // REQUEST_CODE_SETTINGS.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(R.string.open_bluetooth_message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Open Bluetooth
                        Intent enableBtIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, Common.REQUEST_ENABLE_BLUETOOTH);
                        isBtDialogOpen = false;
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent(
                                Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivityForResult(settingsIntent, Common.REQUEST_CODE_SETTINGS);
                        dialog.dismiss();
                        isBtDialogOpen = false;
                    }
                });
        builder.show();
    }

    /**
     * Initialize source list
     */
    private void initSoundSourceList() {
        // Both arrays are fetched from ProfileManager for the current model on every call, so a
        // model set by the handshake shows up the next time this runs.
        soundSourceArray = ProfileManager.getInstance().getSourceArray(mContext);

        soundSourceCodeArray = ProfileManager.getInstance().getSourceCode(mContext);
        // A model the app doesn't know (or a device in its bootloader) has no sources.
        if (soundSourceArray.length > 0) {
            setSelectSource(ProfileManager.getInstance().getSourceIndex(mContext), false);
        }
        // The pop-up is refreshed with the current list even when that list is empty.
        mSpinnerPopWindow.refreshData(soundSourceArray, ProfileManager.getInstance().getSourceIndex(mContext));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "requestCode=" + requestCode);
        // Back from the system Bluetooth settings, the prompt reopens if Bluetooth is still off.
        // Back from the enable request, a full scan starts on success; on refusal, isRejectOpenBT
        // makes the next onStart skip its checks.
        if (requestCode == Common.REQUEST_CODE_SETTINGS) {
            LogUtil.d(TAG, "\u8bbe\u7f6e\u84dd\u7259\u8fd4\u56de:" + bluetoothSppService.isDeviceConnected());
            if (!bluetoothSppService.getBluetoothAdapter().isEnabled()) {
                toOpenBluetooth();
            }
        } else if (requestCode == Common.REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                bluetoothSppService.scanDevice(false);
            } else {
                LogUtil.d(TAG, "\u62d2\u7edd\u84dd\u7259\u6253\u5f00");
                isRejectOpenBT = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Displays a drop-down box
     */
    private void showSpinWindow() {
        // The pop-up width is matched to the source text before showing, and the open flag and up
        // arrow are set after showAsDropDown.
        mSpinnerPopWindow.setWidth(soundSourceText.getWidth());
        mSpinnerPopWindow.showAsDropDown(soundSourceText);
        isSourceDropOpen = true;// Mark pull-down box open
        setSoundSourceArrow(true);
    }

    @SuppressLint("RestrictedApi")
    private void showPasswordDialog() {
        LogUtil.d(TAG, "show password dialog.");
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // The same layout serves the modify dialog; only the hint and the title differ.
        View view = getLayoutInflater().inflate(R.layout.dialog_password, null);
        int padding = UiUtils.dip2px(this, 16);
        builder.setView(view, padding, 0, padding, 0);

        AppCompatEditText passwordEdit = (AppCompatEditText) view.findViewById(R.id.password_edit);
        passwordEdit.setHint(R.string.dialog_password_hint);
        // Debug builds fill the field with the same default value the check below falls back to.
        if (AppUtils.isApkInDebug(mContext)) {
            passwordEdit.setText("88888888");
        }

        builder.setTitle(R.string.dialog_password_title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_password_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String passwordStr = passwordEdit.getText().toString();
                // The typed text is compared with the stored preference, which falls back to a
                // built-in default until a new password is saved. A match opens the overlay and a
                // mismatch shows an error toast. The dialog closes either way.
                if (DspPreferenceUtil.getString(MainActivity.this, "password", "88888888").equals(passwordStr)) {
                    isAuthorised = true;
                    LogUtil.d("ivo_life", "set isAdvancedSetupStarted to true in dialog confirm.");
                    mLayoutAdvance.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(MainActivity.this, R.string.dialog_password_error, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_password_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(R.string.dialog_password_modify, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The modify button checks the current password first. Only a match opens the
                // second dialog, and it also marks the session as authorised.
                String passwordStr = passwordEdit.getText().toString();
                if (DspPreferenceUtil.getString(MainActivity.this,
                        "password", "88888888").equals(passwordStr)) {
                    isAuthorised = true;
                    showPasswordModifyDialog();
                } else {
                    Toast.makeText(MainActivity.this, R.string.dialog_password_error, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        // If the soft keyboard is still up when the dialog closes, toggling soft input hides it.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (UiUtils.isKeyboardShown(getWindow().getDecorView().getRootView())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog buttons exist only after show, so their text case can be changed only at this
        // point.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
    }

    private void showPasswordModifyDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_password, null);
        int padding = UiUtils.dip2px(this, 16);
        builder.setView(view, padding, 0, padding, 0);
        final AppCompatEditText passwordEdit = (AppCompatEditText) view.findViewById(R.id.password_edit);
        passwordEdit.setHint(R.string.dialog_modify_password_hint);

        builder.setTitle(R.string.dialog_modify_password_title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_password_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new password must be exactly 8 characters; any other length shows the hint as
                // a toast and keeps the dialog. A valid entry is saved for later checks and opens
                // the advanced overlay.
                int passwordLength = passwordEdit.getText().toString().length();
                if (passwordLength != 8) {
                    Toast.makeText(MainActivity.this, R.string.dialog_modify_password_hint, Toast.LENGTH_SHORT).show();
                } else {
                    DspPreferenceUtil.setString(MainActivity.this, "password", passwordEdit.getText().toString());
                    mLayoutAdvance.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_password_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (UiUtils.isKeyboardShown(getWindow().getDecorView().getRootView())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back moves the app to the background instead of finishing this activity, and stops any
        // running discovery.
        AppUtils.hideFromForeground(this);
        bluetoothSppService.cancelDiscovery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Discovery stops whenever the screen is hidden, but the connection is left open.
        bluetoothSppService.cancelDiscovery();
        dismissProcess();
        LogUtil.d(TAG, "onStop()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is rebuilt from ProfileManager each time it returns to the front, so changes
        // made in other activities show up.
        refreshUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips all the checks below once, right after a refused enable request.
        if (isRejectOpenBT) {
            isRejectOpenBT = false;
            return;
        }
        // Marks advanced setup as not running each time this screen starts.
        GsoundApplication.get().setAdvancedSetupRunning(false);
        // When not connected, a scan starts unless a cancel or timeout has set cancelConnect. When
        // connected, the handshake is resent if it has not yet succeeded; otherwise, if
        // SendManager asks for it, all settings are resynced behind a progress dialog.
        if (!bluetoothSppService.isDeviceConnected()) {
            if (!isNoPermissionTip && !cancelConnect)
                findDevices(true);
            else {
                isNoPermissionTip = false;
            }
        } else {
            // if handshake is false
            if (!SendManager.getInstance().handShake) {
                SendManager.getInstance().sendHandshake();
            } else {
                if (SendManager.getInstance().mainPageOnResumeNeedSync) {
                    showProcess(getString(R.string.open_scene_progress), false);
                    SendManager.getInstance().syncAllSettings();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("ivo_life", "MainActivity pause, isAdvancedSetupStarted :"
                + GsoundApplication.get().isAdvancedSetupRunning());
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the advanced overlay if it is open.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mLayoutAdvance.getVisibility() == View.VISIBLE) {
            mLayoutAdvance.setVisibility(View.INVISIBLE);
            return true;
        }

        // Outside the overlay, a back press more than two seconds after the last hint shows the
        // exit hint and is consumed. A press within two seconds goes to the default handling,
        // which leads to onBackPressed. For example, presses at t and t+1500 ms pass the second
        // one on, while t+2500 ms shows the hint again. Since exitTime starts at 0, the first
        // press always shows the hint.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mLayoutAdvance.getVisibility() == View.VISIBLE) {
            mLayoutAdvance.setVisibility(View.INVISIBLE);
            return true;
        } else if ((System.currentTimeMillis() - exitTime) > 2000
                && keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(),
                    getText(R.string.exit_check_tips), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this instance. stopService ends the connection
        // together with the screen.
        EventBus.getDefault().unregister(this);
        dismissProcess();
        bluetoothSppService.stopService();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothExceptionEvent event) {
        LogUtil.e(TAG, "getInstance an bluetooth error :" + event.getThrowable());
        // A link error ends any scene read in progress, so the scene buttons accept clicks again.
        if (ProfileManager.getInstance().isSceneReading()) {
            ProfileManager.getInstance().setSceneReading(false);
        }
        // The toast appears only if the service still reports a connection. The service is then
        // stopped, both progress indicators close and the state text shows disconnected.
        if (bluetoothSppService.isDeviceConnected()) {
            ToastUtil.ToastLong(this, R.string.receive_exception_tip);
        }

        bluetoothSppService.stopService();
        dismissProcess();
        progressDialog.dismiss();
        connectStateText.setText(getString(R.string.connection_state_disconnect));

        // Unless the user dropped the link, the activity reconnects to the last picked device.
        if (!isUserDisconnect) {
            bluetoothSppService.connectDevice(connectedDevices);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SceneReadEvent event) {
        if (!ProfileManager.getInstance().isValidModel()) {
            LogUtil.d(TAG, "not support model, cannot  read scene");
            return;
        }
        // Clears the reading flag set by the scene button. On success a full settings sync
        // follows, which ends with DeviceSettingsEvent.
        ProfileManager.getInstance().setSceneReading(false);
        if (event.isSceneReadSuccess()) {
            LogUtil.d(TAG, "scene read success, start to sync profile. set scene id to :" + event.getCurrentSceneId());
            SendManager.getInstance().syncAllSettings();
        } else {
            LogUtil.d(TAG, "failed to read scene");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HandShakeEvent event) {
        // Any handshake reply cancels the task held in mRunnable, which after a device pick is the
        // 60-second connect guard.
        mHandler.removeCallbacks(mRunnable);
        // Status 0 means no usable reply. While SendManager still allows more attempts, the
        // handshake is retried after one second; otherwise the progress closes and the failure is
        // reported.
        if (event.getHandshakeStatus() == 0) {
            if (!SendManager.getInstance().isHandshakeCountNotLimited()) {
                dismissProcess();
                ToastUtil.ToastLong(this, R.string.handshake_fail_tip);
            } else {
                mHandler.postDelayed(() -> {
                    LogUtil.d(TAG, "remote device not response, send handshake command again.");
                    SendManager.getInstance().sendHandshake();
                }, 1000);
            }
        } else if (event.getHandshakeStatus() == -1) {
            // Status -1 means the device replied but is not in app mode. The link is closed on
            // purpose, and the user sees a toast and a dialog whose OK button only closes it.
            dismissProcess();
            // Not a lost link: no reconnect to the same reply.
            isUserDisconnect = true;
            bluetoothSppService.stopService();
            ToastUtil.ToastLong(this, R.string.handshake_not_in_app_mode);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialog2);
            builder.setIcon(R.mipmap.icon_logo);
            builder.setMessage(R.string.handshake_not_in_app_mode);
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else {
            // Any other status counts as success. Feature visibility is redone for the model now
            // known. A valid model then gets its source list rebuilt and a full sync started,
            // while an unknown model gets a toast and no sync.
            dismissProcess();
            if (ProfileManager.getInstance().SUPPORT_IRC) {
                ircText.setVisibility(View.VISIBLE);
            } else {
                ircText.setVisibility(View.INVISIBLE);
            }

            if (ProfileManager.getInstance().SUPPORT_ADVANCE) {
                advancedBtn.setVisibility(View.VISIBLE);
            } else {
                advancedBtn.setVisibility(View.INVISIBLE);
            }
            if (ProfileManager.getInstance().SUPPORT_MIXER) {
                findViewById(R.id.tabFive).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tabFive).setVisibility(View.GONE);
            }

            if (ProfileManager.getInstance().isValidModel()) {
                showProcess(getString(R.string.open_scene_progress), false);
                initSoundSourceList();
                SendManager.getInstance().syncAllSettings();
            } else {
                ToastUtil.ToastLong(this, R.string.not_support_model);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceSettingsEvent event) {
        LogUtil.e(TAG, "DeviceSettingsEvent \u540c\u6b65\u5b8c\u6210");
        // End of a full sync: the progress closes, the main screen refreshes and the pager returns
        // to the channel page. After 500 ms all five pages are rebuilt from ProfileManager.
        dismissProcess();
        ToastUtil.ToastLong(this, getString(R.string.open_scene_finished));
        refreshUI();
        mViewPager.setCurrentItem(2, false);
        mHandler.postDelayed(() -> {
            ((DelayFragment) delayFragment).initDelay();
            ((CrossoverFragment) crossoverFragment).initCrossoverView();
            ((ChannelFragment) channelFragment).refreshUI();
            ((EqualizerFragment) equalizerFragment).refreshUI();
            ((MixFragment) mixFragment).refreshUI();
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SourceUpdateEvent event) {
        LogUtil.e(TAG, "SourceUpdateEvent");
        // After 500 ms, a change from the mix page rebuilds the source list and the channel page,
        // and a change from the main screen refreshes the mix and channel pages.
        mHandler.postDelayed(() -> {
            if (event.getUpdateFrom() == SourceUpdateEvent.FROM_MIX) {
                initSoundSourceList();
                ((ChannelFragment) channelFragment).initChannel();
            } else if (event.getUpdateFrom() == SourceUpdateEvent.FROM_MAIN) {
                ((MixFragment) mixFragment).refreshUI();
                ((ChannelFragment) channelFragment).initChannel();
            } else if (event.getUpdateFrom() == SourceUpdateEvent.FROM_MAIN) {
                initSoundSourceList();
                ((MixFragment) mixFragment).refreshUI();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EqualizerUpdateEvent event) {
        LogUtil.e(TAG, "EqualizerUpdateEvent");
        refreshEqualizer();
    }

    /**
     * These static entry points let other classes refresh one page 100 ms later through mHandler.
     * They need onCreate to have run, since mHandler and the fragment fields are set there.
     */
    public static void refreshEqualizer() {
        mHandler.postDelayed(() -> {
            ((EqualizerFragment) equalizerFragment).refreshUI();
        }, 100);
    }

    public static void refreshDelay() {
        mHandler.postDelayed(() -> {
            ((DelayFragment) delayFragment).initDelay();
        }, 100);
    }

    public static void refreshChannel() {
        mHandler.postDelayed(() -> {
            ((ChannelFragment) channelFragment).refreshUI();
        }, 100);
    }

    public static void refreshCrossover() {
        mHandler.postDelayed(() -> {
            ((CrossoverFragment) crossoverFragment).initCrossoverView();
        }, 100);
    }

    private void refreshUI() {
        // Rebuilds the main screen from ProfileManager and the connection state. The device name
        // is added to the state text only after the handshake has succeeded.
        if (bluetoothSppService.isDeviceConnected()) {
            if (SendManager.getInstance().handShake) {
                connectStateText.setText(ProfileManager.getInstance().getDeviceName() +" "+ getResources().getString(R.string.connection_state_connected));
            } else {
                connectStateText.setText(getResources().getString(R.string.connection_state_connected));
            }
            btNameText.setText(ProfileManager.getInstance().getConnectedBluetoothName());
        } else {
            connectStateText.setText(getString(R.string.connection_state_disconnect));
            btNameText.setText("");
        }

        // Slider and dial both use volume + 60, so a main volume of 0 sets progress 60.
        mainSeekBar.setProgress(ProfileManager.getInstance().getMainVolume() + 60);
        if(mDutyCircleView!= null){
            mDutyCircleView.setDuty(ProfileManager.getInstance().getMainVolume() + 60);
        }

        mainVolumeEdit.setText(String.valueOf(ProfileManager.getInstance().getMainVolume()));
        // The mute tag is reset from the stored flag, so the next click on the image toggles from
        // the right state.
        if (ProfileManager.getInstance().isMainVolumeMute()) {
            sourceVoiceImage.setImageResource(R.mipmap.source_off);
            sourceVoiceImage.setTag("mute");
        } else {
            sourceVoiceImage.setImageResource(R.mipmap.source_on);
            sourceVoiceImage.setTag(null);
        }


        // highlight the current scene
        if (ProfileManager.getInstance().curScenceIndex > 0 && bluetoothSppService.isDeviceConnected()) {
            for (RadioButton r : sceneButtonList) {
                r.setBackgroundResource(R.drawable.selector_pos_select_bg);
            }
            sceneButtonList.get(ProfileManager.getInstance().curScenceIndex - 1)
                    .setBackgroundResource(R.drawable.shape_pos_select_selected);
        } else {
            for (RadioButton r : sceneButtonList) {
                r.setBackgroundResource(R.drawable.selector_pos_select_bg);
            }
        }

        if (ampStatusBtn != null) {
            if (ProfileManager.getInstance().SUPPORT_AMP_ON) {
                ampStatusBtn.setVisibility(View.VISIBLE);
                if (ProfileManager.getInstance().getAmpMute()) {
                    ampStatusText.setText(R.string.amp_status_off);
                } else {
                    ampStatusText.setText(R.string.amp_status_on);
                }
            } else {
                ampStatusBtn.setVisibility(View.GONE);
            }
        }

        if (mPlayControlLayout != null) {
            // The row's layout height is captured once, with -1 meaning not yet read. The row is
            // then given that height when the model has UDISK input channels and height 0
            // otherwise, which hides it.
            if (playCtrolHeight == -1) {
                playCtrolHeight = mPlayControlLayout.getLayoutParams().height;
            }
            if (ProfileManager.getInstance().UDISK_INPUT_CHANNEL_NUMBER > 0) {
                mPlayControlLayout.getLayoutParams().height = playCtrolHeight;
            } else {
                mPlayControlLayout.getLayoutParams().height = 0;
            }
            mPlayControlLayout.requestLayout();
        }

        subSeekBar.setProgress(ProfileManager.getInstance().getSubVolume() + 60);
        subVolumeEdit.setText(String.valueOf(ProfileManager.getInstance().getSubVolume()));

        // Also reapplies the current source to the label, without sending it.
        initSoundSourceList();
        ProfileManager.getInstance().updateSceneName(this,sceneButtonList);
    }

    /**
     * Stays -1 until refreshUI first reads the play-control row height.
     */
    int playCtrolHeight = -1;

    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On touch down, marks the main screen current for keyboard handling and posts a
            // SelectAllRunnable for the touched field after Common.ON_TOUCH_SELECT_ALL_DELAY.
            // Returning false lets the field handle the touch as usual.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                GsoundApplication.get().setCurrActivityType(Common.CURR_ACTIVITY_MAIN);
                mHandler.postDelayed(new SelectAllRunnable((EditText) v), Common.ON_TOUCH_SELECT_ALL_DELAY);
            }
            return false;
        }
    };

    private View.OnClickListener posOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The scene number comes from the button's tag string, so a tag that is not a number
            // throws here.
            int pos = Integer.valueOf((String) v.getTag());
            LogUtil.d(TAG, "read to read scene to " + pos);
            if (!ProfileManager.getInstance().isValidModel()) {
                LogUtil.d(TAG, "not support model, cannot read scene");
                return;
            }
            // Only one scene read runs at a time. The flag set here is cleared by SceneReadEvent
            // or by a Bluetooth error.
            if (ProfileManager.getInstance().isSceneReading()) {
                LogUtil.d(TAG, "already reading a scene.");
                return;
            } else {
                ProfileManager.getInstance().setSceneReading(true);
            }
            showProcess(getString(R.string.open_scene_progress), false);
            SendManager.getInstance().readScene((byte) pos);
        }
    };
}
