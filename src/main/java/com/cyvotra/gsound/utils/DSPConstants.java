package com.cyvotra.gsound.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Byte keys for the UART protocol, plus device tables. The same value repeats across groups. For
 * example, 0x01 is CMD_DSP, DSP_CMD_SOURCE_SWITCH, SOURCE_COAX, MCU_CMD_UPG_ENTER and
 * FLASH_CMD_SECTOR_ERASE, so a value only has meaning together with the group it is read in.
 */
public class DSPConstants {

    //------------------------Programming tips---------------------//
    /**
     * 1.Constants begin with "CMD_" are all used for implement function within app.
     * such as CMD_DSP define the source data type in the three types of source data as for function of any operation for UART of DSP.
     * <p>
     * 2.Constants begin with "DSP_" are all used for implement function between app and dsp by command assigned byte key.
     * such as DSP_CMD_SOURCE_SWITCH is a communication command since app switch source that sent to dsp;
     * another example DSP_REMOTE_CH_VOLUME is a communication command that APP set dsp volume parameter to relative channel.
     *
     * <p>
     * 3. Constants begin with MCU_CMD are all used for implement function between app and mcu by command assigned byte key.
     * such as MCU_CMD_UPG_ENTER for mcu command byte key for entering mcu bootloader mode to prepare for mcu fw upgrade;
     */

    //=========================Global Commands========================//
    //Assigned byte key command for UART communication  between APP and DSP
    public static final byte CMD_DSP = 0x01;
    public static final byte CMD_FLASH = 0x02;
    public static final byte CMD_MCU = 0x03;
    public static final byte CMD_DSP_DWRITE = 0x04;
    /**
     * Keep CMD_MAX one past the last global command. A new command goes below it and CMD_MAX moves
     * up.
     */
    public static final byte CMD_MAX = 0x05;

    //=====================Universal DSP Audio Cmd Info=====================//
    //===================Basic source control=====================//

    //switch source info
    public static final byte DSP_CMD_SOURCE_SWITCH = 0x01;
    /**
     * Source ids run from 0x00 to 0x06 without gaps, so they can serve as indexes below
     * SOURCE_MAX.
     */
    public static final byte SOURCE_OPT = 0x00;
    public static final byte SOURCE_COAX = 0x01;
    public static final byte SOURCE_BT = 0x02;
    public static final byte SOURCE_AUX = 0x03;
    public static final byte SOURCE_CH_L = 0x04;
    public static final byte SOURCE_CH_H = 0x05;
    public static final byte SOURCE_DMP = 0x06;

    /**
     * Count of sources, one past SOURCE_DMP. Raise it with any new SOURCE_ value.
     */
    public static final int SOURCE_MAX = 0x07;

    //ui source order id
    public static final byte SOURCE_ORDER_OPT = 0x51;
    /**
     * From OPT to DMP, each order id is the source id plus 0x51, e.g. SOURCE_BT 0x02 gives 0x53.
     * UDISK and PC have no SOURCE_ value of their own.
     */
    public static final byte SOURCE_ORDER_COAX = 0x52;
    public static final byte SOURCE_ORDER_BT = 0x53;
    public static final byte SOURCE_ORDER_AUX = 0x54;
    public static final byte SOURCE_ORDER_CH_L = 0x55;
    public static final byte SOURCE_ORDER_CH_H = 0x56;
    public static final byte SOURCE_ORDER_DMP = 0x57;
    public static final byte SOURCE_ORDER_UDISK = 0x58;
    public static final byte SOURCE_ORDER_PC = 0x59;

    //=====================Volume setting=====================//
    //main volume info
    public static final byte DSP_CMD_MAIN_VOLUME = 0x02;
    /**
     * Both ends are inclusive, giving 67 steps from -60 to 6.
     */
    public static final int MAIN_VOLUME_MIN = -60;//mute
    public static final int MAIN_VOLUME_MAX = 6;

    //subwoofer volume info
    public static final byte DSP_CMD_SUBWOOFER_VOLUME = 0x03;

    //mute flag
    public static final byte DSP_CMD_MUTE = 0x04;

    //mix percentage value
    public static final int MIX_GAIN_MIN = 0;//mute
    /**
     * A percentage, 0 to 100 inclusive.
     */
    public static final int MIX_GAIN_MAX = 100;

    //For eq freq display in frame chart
    public static final int[] EQ_FREQS = new int[]{
            20, 25, 31, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500, 630, 800, 1000,
            1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000
    };

    /**
     * Independent of the 31 entries of EQ_FREQS; changing one does not resize the other.
     */
    public static final int EQ_POINTER_COUNT = 512;

    /**
     * Keep these equal to the first and last entries of EQ_FREQS, 20 and 20000.
     */
    public static final int EQ_FREQ_MIN = 20;
    public static final int EQ_FREQ_MAX = 20000;
    /**
     * Gain limits are float and asymmetric: 18 down and 12 up, a span of 30.
     */
    public static final float EQ_GAIN_MIN = -18;
    public static final float EQ_GAIN_MAX = 12;
    public static final float EQ_FACTOR_MIN = 0.5f;
    public static final float EQ_FACTOR_MAX = 9f;

    //-----------Channel--------------//
    //private(channel)
    public static final byte DSP_CMD_FILTER_SET = 0x05;
    public static final byte DSP_CMD_EQ_CH = 0x06;

    public static final byte DSP_CMD_TRIM_CH = 0x08;

    //delay information
    public static final byte DSP_CMD_DELAY_CH = 0x07;

    //mix information
    public static final byte DSP_CMD_MIX_CH = 0x0B;

    //mute information
    public static final byte DSP_CMD_MUTE_CH = 0x09;

    //phase information
    public static final byte DSP_CMD_PHASE_CH = 0x0A;

    //remap information
    public static final byte DSP_CMD_REMAP = 0x0C;

    //output channel configuration: from stereo to 2.1 or 4.1, etc
    public static final byte DSP_CMD_CH_TYPE = 0x0D;
    public static final byte DSP_CMD_CH_LINK = 0x0E;//Link channel of HPF LPF
    public static final byte DSP_CMD_CH_LOCK = 0x0F;//Lock EQ for all channels

    public static final byte DSP_CMD_EQ_RESET = 0x11;//Reset current channel EQ
    public static final byte DSP_CMD_EQ_BYPASS = 0x12;//Bypass current channel EQ

    /**
     * This value sits among the 0x30 to 0x44 commands, not with the channel group it is declared
     * next to.
     */
    public static final byte DSP_FACTORY_PRESET = 0x39;//Set to factory page





    //=====================Room EQ Info=========================//
    public static final byte DSP_IRC_CTRL = 0x13;
    //-----------------------For IRC function--------------------//
    public static final byte DSP_IRC_EQ = 0x16;
    public static final byte DSP_IRC_SPECTRUM = 0x1A;

    //IRC Push sub-page index
    public static final int IRC_RET_START_TEST = 0x00;//Finish to mic test and report information outside
    public static final int IRC_RET_SPK_STATUS_TEST = 0x01;//Finish to speaker connect status test and report information outside
    public static final int IRC_RET_LEVEL_TEST = 0x02;//Finish to level test and report information outside
    public static final int IRC_RET_DELAY_TEST = 0x03;//Finish to delay test and report information outside
    public static final int IRC_RET_TRIM_TEST = 0x04;//Finish to trim test and report information outside
    public static final int IRC_RET_EQ_TEST = 0x05;
    public static final int IRC_RET_SPEAKER_RTA_TEST = 0x06;
    public static final int IRC_RET_SPEAKER_RTA_UPDATE = 0x07;
    public static final int IRC_RET_EQ_DATA_UPDATE = 0x08;
    public static final int IRC_RET_TEST_DATA_UPDATE = 0x09;
    public static final int IRC_RET_TEST_DONE = 0x0A;
    public static final int IRC_RET_TEST_FAIL = 0x0B;
    public static final int IRC_RET_TEST_EXIT = 0x0C;
    public static final int IRC_RET_PROGRESS = 0x0D;
    public static final int IRC_RET_DELAY_TEST_DATA_UPDATE = 0x0E;



    //Speaker fail type 
    public static final int IRC_FAIL_NO_VAR = 0x00;
    /**
     * Fail types are 0 to 5. The same numbers are IRC_RET_ indexes, so never compare values across
     * the two groups.
     */
    public static final int IRC_FAIL_NO_MIC = 0x01;
    public static final int IRC_FAIL_NO_SPEAKER = 0x02;
    public static final int IRC_FAIL_DELAY = 0x03;
    public static final int IRC_FAIL_TRIM = 0x04;
    public static final int IRC_FAIL_EQ = 0x05;

    public static final int IRC_CTRL_STATUS_STOP = 0x00;
    public static final int IRC_CTRL_STATUS_START = 0x01;
    public static final int IRC_CTRL_STATUS_APPLY = 0x02;
    public static final int IRC_CTRL_STATUS_EXIT = 0x03;

    //=====================Universal DSP Audio Info=====================//

    //speaker info
    public static final byte DSP_SPK_CH_CONFIG = 0x35;//for setting channels configure with link or not
    public static final byte DSP_REMOTE_CH_VOLUME = 0x33; //for setting channel main volume from master to slave
    public static final byte DSP_SEL_REMOTE_CH = 0x32; //select remote channel
    public static final byte DSP_CH_SOLO = 0x34; //set channel solo disable or enable

    //mix channel
    public static final byte DSP_INPUT_MIX_CH_TRIM = 0x24; //input and mix channel trim
    public static final byte DSP_INPUT_MIX_CH_PHASE = 0x25; //input and mix phase
    public static final byte DSP_INPUT_THRESHOLD = 0x26;
    public static final byte DSP_INPUT_NOISE = 0x27;
    public static final byte DSP_INPUT_MIX_CH_TRIM2 = 0x28; //trim2 for target level
    public static final byte DSP_CH_DELAY_LINK = 0x31;
    public static final byte DSP_CH_TRIM_LINK = 0x30;

    public static final byte DSP_SETUP_MODE = 0x3A;//enable or disable setup mode

    /**
     * The byte cast is needed only from 0x80 up; 0x3E to 0x43 fit in a byte without it.
     */
    public static final byte DSP_COMPRESSOR_SETTING = (byte) 0x3E;//enable or disable compressor setting mode

    public static final byte DSP_AMP_MUTE = (byte) 0x3F;//enable or disable amp mute

    public static final byte DSP_INPUT_CH_DISTORT = (byte) 0x40;//For picking distortion result of input channels
    public static final byte DSP_OUTPUT_CH_DISTORT = (byte) 0x41;//For picking distortion result of output channels
    
    public static final byte DSP_MEM_DATA = 0x42;//For audio feature memory test
    
    public static final byte DSP_SPK_DIST = 0x43;//Used for setting speakers distance
    public static final byte DSP_MIX_SOURCE_SWITCH = 0x44;//Used for mix source switch setting

    public static final byte DSP_CS_AUTO_SETTING = 0x3D;//auto control register status when select cs mode and bc mode

    public static final byte DSP_AUTO_EFFECTION_ON_OFF_CONTROL = 0x3B;//auto effection on/off control
    
    public static final byte DSP_IRC_ACTIVE_BYPASS_CONTROL = 0x3C;//control active or bypass of IRC

    public static final byte DSP_HPF_Q_FACT_MODE = 0x37;//control q factor mode of filter
    public static final byte DSP_LPF_Q_FACT_MODE = 0x38;//control q factor mode of filter

    public static final byte DSP_MIX_TYPE = 0x36;//For setting mix type for master to slave
    /**
     * Stored as -125. Comparing it with an unmasked int 0x83 gives false, so mask received bytes
     * with 0xFF or compare byte to byte.
     */
    public static final byte DSP_MIX_TYPE2 = (byte)0x83;//For setting mix type and its parameter for master to slave

    //Internal command between APP and DSP
    public static final byte OP_GET = 0x66;
    /**
     * These are stored negative: OP_SET is -69, OP_UPDATE -35 and OP_ACK -18. OP_GET, 0x66, is
     * also the second header byte that DataSplitUtil.splitData checks.
     */
    public static final byte OP_SET = (byte) 0xBB;
    public static final byte OP_UPDATE = (byte) 0xDD;
    public static final byte OP_ACK = (byte) 0xEE;

    /**
     * 0x3C is 60.
     */
    public static final int CHANNEL_GAIN_MAX = 0x3C;

    /**
     * Index 0 is the main volume, so channel n is index n for n from 1 to 8.
     */
    public static final int VOLUME_MAIN = 0;
    public static final int VOLUME_CH_1 = 1;
    public static final int VOLUME_CH_2 = 2;
    public static final int VOLUME_CH_3 = 3;
    public static final int VOLUME_CH_4 = 4;
    public static final int VOLUME_CH_5 = 5;
    public static final int VOLUME_CH_6 = 6;
    public static final int VOLUME_CH_7 = 7;
    public static final int VOLUME_CH_8 = 8;


    /**
     * MS2Inch equals MS2CM times CM2Inch: 34.6 × 0.39306358 ≈ 13.6. CM2Inch is 13.6 / 34.6, not 1
     * / 2.54, so keep all three in step.
     */
    public static final float MS2Inch = 13.599999f;
    public static final float CM2Inch = 0.39306358f;
    public static final float MS2CM = 34.6f;
    /**
     * The other maxima follow from this one: 15 ms × 34.6 = 519 cm and 15 ms × 13.6 = 204 inch.
     * Change all three together.
     */
    public static final float DELAY_MS_MAX = 15.0f;

    public static final float DELAY_CM_MAX = 519.0f;
    public static final float DELAY_INCH_MAX = 204.0f;
    /**
     * One step is 0.021 ms, about 0.73 cm, so 15 ms holds about 714 steps.
     */
    public static final float DELAY_MS_STEP = 0.021f;

    public static final int BAND_MIN = 0;
    /**
     * Both ends are inclusive, giving nine bands, 0 to 8.
     */
    public static final int BAND_MAX = 8;



    //=====================MCU Commands========================//

    public static final byte MCU_CMD_INIT = 0x60;
    //enter upgrade mode
    public static final byte MCU_CMD_UPG_ENTER = 0x01;

    //upgrade step
    //1.start
    public static final byte MCU_CMD_UPG_START = 0x02;
    //2.data
    public static final byte MCU_CMD_UPG_DATA = 0x03;
    //3.finish
    public static final byte MCU_CMD_UPG_FINISH = 0x04;


    //gpio command
    //1,read
    public static final byte MCU_CMD_GPIO_READ = 0x06;
    //2,write
    public static final byte MCU_CMD_GPIO_WRITE = 0x05;

    //handshake
    public static final byte MCU_CMD_HANDSHAKE = 0x08;
    public static final byte MCU_CMD_PC_CONNECT_STATUS = 0x1F;

    //get sw version
    public static final byte MCU_CMD_GET_SW_VER = 0x0A;
    //get dsp flash version
    public static final byte MCU_CMD_GET_DSPFLASH_VER = 0x0B;
    //get bootloader version
    public static final byte MCU_CMD_GET_BOOTLOADER_VER = 0x0C;

    //mcu bootloader mode check
    public static final byte MCU_MODE_IS_APPLICATION_MODE = (byte) 0xF1;
    /**
     * Stored negative: 0xF1 is -15 and 0xF0 is -16. Mask received bytes before comparing them with
     * int literals.
     */
    public static final byte MCU_MODE_IS_BOOTLOADER_MODE = (byte) 0xF0;

    //mcu uart test
    public static final byte MCU_CMD_UART_TEST = 0x07;

    //mcu play check
    public static final byte MCU_CMD_PLAY = 0x20;

    //mcu reboot
    public static final byte MCU_CMD_REBOOT = (byte) 0x8F;

    //mcu factory reset
    public static final byte MCU_CMD_FACTORY_RESET = (byte) 0x90;



    //=====================Flash Commands======================//

    //Erase sector
    public static final byte FLASH_CMD_SECTOR_ERASE = 0x01;
    //Erase chip
    public static final byte FLASH_CMD_CHIP_ERASE = 0x02;

    //Program start in programming mode
    public static final byte FLASH_CMD_PROGRAM_START = 0x03;
    //Program data
    public static final byte FLASH_CMD_PROGRAM = 0x04;
    //Program finish in programming mode
    public static final byte FLASH_CMD_PROGRAM_FINISH = 0x05;

    //=====For coeff upgrade========//
    //Program coeff start : enter bin file flow
    public static final byte FLASH_CMD_PROGRAM_DSPCOEFF_START = 0x06;
    //Program finish in programming mode
    public static final byte FLASH_CMD_PROGRAM_DSPCOEFF_FINISH = 0x07;


    //read coeff
    public static final byte FLASH_CMD_COEFF_READ = (byte) 0xFD;
    /**
     * As bytes, 0xFD is -3 and 0xFB is -5, so the same masking rule applies.
     */
    public static final byte FLASH_CMD_COEFF_READ_N = (byte) 0xFB;

    //coefficient file crc checking for confirm the data is right in flash before reboot with new sw
    public static final byte FLASH_CMD_COEFF_CHECK = (byte) 0xFC;


    //=====================Flash Scene Commands======================//
    public static final byte FLASH_CMD_SCENE_READ = 0x09;
    /**
     * Scene keys are declared out of value order. In value order: save 0x08, read 0x09, delete
     * 0x0A, name 0x0B, profile 0x0C, profile size 0x0D, read index 0x0E.
     */
    public static final byte FLASH_CMD_SCENE_SAVE = 0x08;
    public static final byte FLASH_CMD_SCENE_DELETE = 0x0A;
    public static final byte FLASH_CMD_SCENE_NAME = 0x0B;
    public static final byte FLASH_CMD_SCENE_PROFILE = 0x0C; // 12
    public static final byte FLASH_CMD_SCENE_READ_INDEX = 0x0E; // 14
    public static final byte FLASH_CMD_SCENE_PROFILE_SIZE = 0x0D; // 13

    //checking saved procedure completed or not
    public static final byte FLASH_CMD_CHECK_SAVED = (byte) 0xFE;
    /**
     * The saved check has two separate keys: 0xFE (-2 as a byte) and 0x22.
     */
    public static final byte FLASH_CMD_CHECK_SAVED_S = 0x22;


    //================Device Model No==================//

    public static final int DEVICE_NO_GS6822 = 0x01;
    /**
     * Device numbers skip 0x06. They share values with DEVICE_MODEL_: DEVICE_NO_GS6822 and
     * DEVICE_MODEL_GS1748 are both 1, so keep each number in its own field.
     */
    public static final int DEVICE_NO_GS4822 = 0x02;
    public static final int DEVICE_NO_GS4800 = 0x03;
    public static final int DEVICE_NO_GS4600 = 0x04;
    public static final int DEVICE_NO_GS4801 = 0x05;
    public static final int DEVICE_NO_GS1868 = 0x07;

    /**
     * Model ids are unique but not contiguous. This class assigns no 0x1b and leaves gaps above
     * 0x42, and some ids are declared out of order, so check the full list before adding one.
     */
    public static final int DEVICE_MODEL_GS1748 = 0x01;
    public static final int DEVICE_MODEL_GS1822 = 0x02;
    public static final int DEVICE_MODEL_GS1216 = 0x03;
    public static final int DEVICE_MODEL_M3 = 0x04;
    public static final int DEVICE_MODEL_JUNHONG_RUS488 = 0x05;
    public static final int DEVICE_MODEL_GS1846A = 0x06;
    public static final int DEVICE_MODEL_GS1868 = 0x07;
    public static final int DEVICE_MODEL_GS1848BTF = 0x08;
    public static final int DEVICE_MODEL_GS1746B = 0x09;
    public static final int DEVICE_MODEL_SAGA_M8 = 0x0a;
    public static final int DEVICE_MODEL_GS18410 = 0x0b;
    public static final int DEVICE_MODEL_GS6212 = 0x0c;
    public static final int DEVICE_MODEL_GS260A = 0x0d;
    public static final int DEVICE_MODEL_GS1868A = 0x0e;
    public static final int DEVICE_MODEL_GS2204 = 0x0f;
    public static final int DEVICE_MODEL_GS1748A = 0x10;
    public static final int DEVICE_MODEL_GS1748B = 0x11;
    public static final int DEVICE_MODEL_GS174A = 0x12;
    public static final int DEVICE_MODEL_SAGA_GS1846 = 0x13;
    public static final int DEVICE_MODEL_GS260B = 0x14;
    public static final int DEVICE_MODEL_GS460A = 0x15;
    public static final int DEVICE_MODEL_KX680 = 0x16;
    public static final int DEVICE_MODEL_MP48A = 0x17;
    public static final int DEVICE_MODEL_TRONSTAR_BT = 0x18;
    public static final int DEVICE_MODEL_AQ_4_6DSP = 0x19;
    public static final int DEVICE_MODEL_VPR_2_5MKII = 0x1a;
    public static final int DEVICE_MODEL_Caska_M7 = 0x1c;
    public static final int DEVICE_MODEL_SGA460 = 0x1d;//29
    public static final int DEVICE_MODEL_SAGA_MBQUART = 0x1e;
    public static final int DEVICE_MODEL_SAGA_Z8IVII = 0x1f;
    public static final int DEVICE_MODEL_CASKA_M8 = 0x20;
    public static final int DEVICE_MODEL_MODEL_MEMPHIS = 0x21;
    public static final int DEVICE_MODEL_SAGA_RA_AUDIO = 0x22;
    public static final int DEVICE_MODEL_SAGA_AUDIO_SYSTEM = 0x23;
    public static final int DEVICE_MODEL_SAGA_FEELART_DSP8_680 = 0x24;
    public static final int DEVICE_MODEL_SAGA_FEELART_DSP_F1 = 0x25;//37

    public static final int DEVICE_MODEL_LOW_COST_MODEL = 0x26; // 38
    public static final int DEVICE_MODEL_GS610D = 0x27; // 39
    public static final int DEVICE_MODEL_GS1012 = 0x28; // 40
    public static final int DEVICE_MODEL_RF812 = 0x29; // 41
    public static final int DEVICE_MODEL_GS480D = 0x2a; // 42
    public static final int DEVICE_MODEL_SAGA_MPD_MAP_1 = 0x2b; // 43
    public static final int DEVICE_MODEL_SAGA_VPR_4_8 = 0x2c;//44
    public static final int DEVICE_MODEL_SAGA_VPR_3_6 = 0x2d;//45
    public static final int DEVICE_MODEL_SAGA_VPR_4_6 = 0x2e;//46
    public static final int DEVICE_MODEL_GS_EQ812 = 0x2f;//47
    public static final int DEVICE_MODEL_HUIWEI_SUB = 0x30;//48
    public static final int DEVICE_MODEL_SAGA_VPR_SUB8DSP = 0x31;//49
    public static final int DEVICE_MODEL_SAGA_BR460 = 0x32;//50
    
    public static final int DEVICE_MODEL_JUNHONG_DSP5 = 0x33; // 51
	public static final int MODEL_GROUND_ZERO = 0x34; // 52
    public static final int MODEL_BLAM_LSP68 = 0x35; // 53
    public static final int MODEL_MP4660 = 0x36; // 54
    public static final int MODEL_RUSSIAN_MAP = 0x37; // 55
    public static final int MODEL_GS460K = 0x38; // 56
    public static final int MODEL_GS3820  = 0x39; // 57
    public static final int MODEL_BLAUPUNKT_CDT68 = 0x3a; // 58
    public static final int MODEL_GS482BH = 0x3b; // 59
    public static final int MODEL_BLAUPUNKT_DSP48 = 0x3c; // 60
    public static final int MODEL_D8 = 0x3d; // 61
    public static final int MODEL_GS6880 = 0x3e; // 62
    public static final int MODEL_GS_AUTO51 = 0x3f; // 63
    public static final int MODEL_GS46K = 0x40; // 64
    public static final int MODEL_DSP64BT = 0x41; // 65
    public static final int MODEL_GTO609C = 0x42; // 66
    public static final int MODEL_DSP46AT = 0x48; // 72
    public static final int MODEL_HAM1280DSP = 0x4e;//78
    /**
     * 0x4d is declared after 0x4e; both values are in use.
     */
    public static final int MODEL_DSP46 = 0x4d;//77
    public static final int MODEL_DSP68AT = 0x4f;//79
    public static final int MODEL_GS4638 = 0x52;//82
    public static final int MODEL_GS68_150 = 0x53;//83
    public static final int MODEL_HAM880DSP = 0x56;//86
    public static final int MODEL_HAM680DSP = 0x57;//87
    /**
     * In decimal, 0x5C is 92, 0x59 is 89 and 0x60 is 96.
     */
    public static final int MODEL_GS48U = 0x5C;
    public static final int MODEL_GS68U = 0x59;
    public static final int MODEL_GS882 = 0x5e;//94
    public static final int MODEL_GS812U = 0x60;

    /**
     * Ten entries. 0x01, 0x02, 0x04 and 0x08 are single bits, and 0b00000011 sets the two lowest
     * bits. The contents equal inputEqualTo2Default. The field is static and not final, so a write
     * through it changes the default for every reader.
     */
    public static int[] inputLargeThan2Default = new int[]{0x01, 0x02, 0x04, 0x08, 0b00000011, 0b00000011, 0x01, 0x02, 0b00000001, 0b00000010};

    public static int[] inputEqualTo2Default = new int[]{0x01, 0x02, 0x04, 0x08, 0b00000011, 0b00000011, 0x01, 0x02, 0b00000001, 0b00000010};


    /**
     * Output numbers 1 to 24 fall into groups: front left 1 to 6, front right 7 to 12, rear left
     * 13 to 15, rear right 16 to 18, center 19 to 21, sub 22 to 24. 0 is the only entry of
     * emptyOutputs.
     */
    public static int[] emptyOutputs = new int[]{0};
    public static int[] frontLeftOutputs = new int[]{1, 2, 3, 4, 5, 6};

    public static int[] frontRightOutputs = new int[]{7, 8, 9, 10, 11, 12};
    public static int[] rearLeftOutputs = new int[]{13, 14, 15};
    public static int[] rearRightOutputs = new int[]{16, 17, 18};
    public static int[] centerOutputs = new int[]{19, 20, 21};
    public static int[] subOutputs = new int[]{22, 23, 24};
    
    public static int[] outputempty = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Entries are output numbers from the groups above: 0x06 is 6 (front left), 0x0c is 12, 0x0F
     * is 15, 0x12 is 18, and 0x16, 0x17 are 22, 23 (sub). The two trailing zeros keep the length
     * at 8.
     */
    public static int[] output6Channel = new int[]{0x06, 0x0c, 0x0F, 0x12, 0x16, 0x17, 0, 0};
    public static int[] output8Channel = new int[]{0x06, 0x0c, 0x0F, 0x12, 0x13, 0x14, 0x16, 0x17};
    /**
     * Ten entries, unlike the eight in the 6 and 8 channel arrays. Here 0x0d, 0x0e are 13, 14 and
     * 0x10, 0x11 are 16, 17.
     */
    public static int[] output10Channel = new int[]{0x06, 0x0c, 0x10, 0x11, 0x0d, 0x0e, 0x13, 0x14, 0x16, 0x17};
    /**
     * 25 entries, one per output number 0 to 24.
     */
    public static int[] mutualOutputGroup = new int[]{0, 4, 2, 1, 6, 3, 7, 4, 2, 1, 6, 3, 7, 4, 1, 7, 4, 1, 7, 4, 1, 7, 4, 2, 7};

    /**
     * hpFrequency, lpFrequency, hpSlopes, lpSlopes and hplpType each have 25 entries indexed by
     * output number 0 to 24, and must stay the same length. Output 2 gets HP 600 and LP 1900.
     * Output 22, the first sub, gets HP 30, LP 50, slopes 4 and 2, and type 1.
     */
    public static int[] hpFrequency = new int[]{20, 3400, 600, 70, 600, 70, 20, 3400, 600, 70, 600, 70, 20, 3400, 70, 20, 3400, 70, 20, 3400, 70, 20, 30, 30, 30};
    public static int[] lpFrequency = new int[]{20000, 20000, 1900, 320, 20000, 1900, 20000, 20000, 1900, 320, 20000, 1900, 20000, 20000, 320, 20000, 20000, 320, 20000, 20000, 320, 20000, 50, 50, 50};
    
    /**
     * HP 20 and LP 20000 on every output, matching EQ_FREQ_MIN and EQ_FREQ_MAX. hpSlopes0 and
     * lpSlopes0 are all 0.
     */
    public static int[] hpFrequency20 = new int[]{20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
    public static int[] lpFrequency2K = new int[]{20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000};
    
    public static int[] hpSlopes = new int[]{0, 2, 2, 3, 2, 2, 0, 2, 2, 3, 2, 2, 0, 2, 3, 0, 2, 3, 0, 2, 3, 0, 4, 4, 4};
    
    public static int[] lpSlopes = new int[]{0, 0, 2, 2, 0, 2, 0, 0, 2, 2, 0, 2, 0, 0, 2, 0, 0, 2, 0, 0, 2, 0, 2, 2, 2};
    
    public static int[] hpSlopes0 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    public static int[] lpSlopes0 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    /**
     * Type 3 for outputs 0 to 21, type 1 for sub outputs 22 to 24.
     */
    public static int[] hplpType = new int[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 1};
    
    /**
     * Filled once in the static block. Keys are not contiguous: InputMapObject4822 has no key 3,
     * and InputMapObject4800 has only 4 and 5. HashMap.get returns null for a missing key, so
     * callers check before use.
     */
    public static Map<Integer, int[]> InputMapObject6822 = new HashMap<Integer, int[]>();
    public static Map<Integer, int[]> InputMapObject4822 = new HashMap<Integer, int[]>();
    public static Map<Integer, int[]> InputMapObject4800 = new HashMap<Integer, int[]>();
    public static Map<Integer, int[]> InputMapObject4600 = new HashMap<Integer, int[]>();
    public static Map<Integer, int[]> InputMapObject4801 = new HashMap<Integer, int[]>();


    static {
        // Input map for 6822
        InputMapObject6822.clear();
        // Every entry gets its own new array, so editing one model's entry leaves the other maps
        // unchanged.
        InputMapObject6822.put(0, new int[]{0, 1, 2, 3});
        InputMapObject6822.put(1, new int[]{0, 1, 2, 3});
        InputMapObject6822.put(2, new int[]{0, 1});
        InputMapObject6822.put(3, new int[]{0, 1, 2, 3});
        InputMapObject6822.put(4, new int[]{0, 1, 2, 3, 4, 5});

        // Input map for 4822
        InputMapObject4822.clear();
        InputMapObject4822.put(0, new int[]{0, 1, 2, 3});
        InputMapObject4822.put(1, new int[]{0, 1, 2, 3});
        InputMapObject4822.put(2, new int[]{0, 1});
        InputMapObject4822.put(4, new int[]{0, 1, 2, 3, 4, 5});
        InputMapObject4822.put(5, new int[]{0, 1, 2, 3, 4, 5});

        // Input map for 4800
        InputMapObject4800.clear();
        InputMapObject4800.put(4, new int[]{0, 1, 2, 3, 4, 5});
        InputMapObject4800.put(5, new int[]{0, 1, 2, 3, 4, 5});

        // Input map for 4600
        InputMapObject4600.clear();
        InputMapObject4600.put(2, new int[]{0, 1});
        InputMapObject4600.put(4, new int[]{0, 1, 2, 3});
        InputMapObject4600.put(5, new int[]{0, 1, 2, 3});

        // Input map for 4801
        InputMapObject4801.clear();
        InputMapObject4801.put(2, new int[]{0, 1});
        InputMapObject4801.put(4, new int[]{0, 1, 2, 3});
        InputMapObject4801.put(5, new int[]{0, 1, 2, 3});
    }
}
