/*
 * Builds control packets as byte arrays and forwards frequency-curve calculations to the native
 * singleton. Each packet method fills a fresh 40-byte scratch buffer with its fields in a fixed
 * order, counts the bytes written, and hands both to GenCtrlCmd. GenCtrlCmd frames them with the
 * start bytes, a length byte, three command bytes and a checksum. Only the counted bytes are
 * copied, so a buffer's unused tail never reaches the packet. No state is kept between calls apart
 * from the two start bytes and the native instance.
 */
package com.cyvotra.gsound.dsp2;

import com.cyvotra.gsound.utils.DSPConstants;

public class DspCommandManager {
    /**
     * Frame markers written first in every packet; GenCtrlCmd leaves them out of the checksum,
     * which starts at the length byte.
     */
    byte START_OF_PACKET1 = (byte) 0xAA;
    byte START_OF_PACKET2 = (byte) 0x66;

    /**
     * Shared native singleton; the three curve methods below only delegate to it and do not check
     * n against the array lengths.
     */
    private DSPJni dspJni = DSPJni.getInstance();

    /**
     * Builds a packet: two start bytes, length, main command, sub command,
     * parameter set (-69 writes a value, 102 reads it), payload and a checksum
     * that makes the bytes from the length field onwards sum to zero.
     */
    byte[] GenCtrlCmd(byte mainCmd, byte subCmd, byte paramSet,
                      byte[]  divyPart, int length){

        int i = 0;
        // Seven bytes of framing surround the payload: two start bytes, the length byte, three
        // command bytes and the checksum. A 2-byte payload gives a 9-byte packet.
        byte[] allPart = new byte[length + 6 + 1];
        allPart[i++] = START_OF_PACKET1;
        allPart[i++] = START_OF_PACKET2;
        // The length byte counts the three command bytes plus the payload, not the start bytes or
        // the checksum, so a 2-byte payload sends 5. The byte cast wraps once length exceeds 252.
        allPart[i++] = (byte) (length + 3);

        // Accumulated as an int over signed byte values; only its low eight bits matter for the
        // final byte.
        int checkSum = 0;

        // The length byte is the first value summed, so the zero total set up at the end includes
        // it.
        checkSum += allPart[i - 1];
        allPart[i++] = mainCmd;
        checkSum += allPart[i - 1];
        allPart[i++] = subCmd;
        checkSum += allPart[i - 1];
        allPart[i++] = paramSet;
        checkSum += allPart[i - 1];

        // Copies only the first length bytes, so callers may pass an oversized scratch buffer.
        // divyPart must hold at least length entries or the copy throws.
        for (int j = 0; j < length; j++) {
            allPart[i++] = divyPart[j];
            checkSum += allPart[i - 1];
        }
        // Negating the sum makes all bytes from the length byte onwards total zero modulo 256. For
        // example, with an empty payload, main 1, sub 2 and set 102, the sum is 3+1+2+102 = 108;
        // (byte) -108 is 0x94, which is 148, and 108 + 148 = 256.
        allPart[i++] = (byte) (0 - checkSum);
        return allPart;
    }

    /**
     * Passes its arguments unchanged to the native method; no array is allocated or sized here.
     */
    public void getFreqDots(double fs, int n, double[] xAxis) {
        dspJni.getFreqDots(fs, n, xAxis);
    }

    public void getPeqDots(double fs, double f0, double gainDb, double q, double[] xAxis, double[] yAxis, int n) {
        dspJni.getPeqDots(fs, f0, gainDb, q, xAxis, yAxis, n);
    }

    public void genFilter(int kind, double fs, double fc, int slope, int type, int n, double[] xAxis, double[] yAxis) {
        dspJni.genFilter(kind, fs, fc, slope, type, n, xAxis, yAxis);
    }

    /**
     * The payload is just two bytes, the scene index and a single name byte, sent with CMD_FLASH,
     * FLASH_CMD_SCENE_SAVE and OP_SET.
     */
    public byte[] genSaveSceneCommand(byte sceneIndex, byte sceneName){

        int i = 0;
        byte[] divyPart = new byte[40];
        divyPart[i++] = sceneIndex;
        divyPart[i++] = sceneName;

        return GenCtrlCmd(DSPConstants.CMD_FLASH, DSPConstants.FLASH_CMD_SCENE_SAVE,
                DSPConstants.OP_SET, divyPart, i);
    }

    /**
     * The payload is channel, PEQ number and the count rest_len, then rest_len bytes from payload.
     * For example, rest_len 3 yields 6 payload bytes and a 13-byte packet. The 40-byte buffer
     * limits rest_len to 37, and a negative rest_len copies nothing.
     */
    public byte[] genSetPeqRestCommand(byte channel, byte peqNo, byte rest_len, byte[] payload) {

        byte[] buf = new byte[40];
        // A byte index is enough because the 40-byte buffer throws before the index could pass
        // 127.
        byte i = 0;

        buf[i++] = channel;
        buf[i++] = peqNo;
        buf[i++] = rest_len;
        for (int j = 0; j < rest_len; j++) {
            buf[i++] = payload[j];
        }

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_EQ_RESET, DSPConstants.OP_SET, buf, i);
    }

    /**
     * Both indices are inclusive, so end_index - start_index + 1 values are copied from the front
     * of peqBypasses. For example, start 2 and end 5 copy 4 values, giving an 8-byte payload. If
     * end is below start nothing is copied, and more than 36 values overflow the buffer.
     */
    public byte[] genSetPeqBypassCommand(byte channel, byte cmdType, byte start_index, byte end_index, byte[] peqBypasses) {

        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = channel;
        buf[i++] = cmdType;
        buf[i++] = start_index;
        buf[i++] = end_index;

        for (int j = 0; j <= (end_index - start_index); j++) {
            buf[i++] = peqBypasses[j];
        }

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_EQ_BYPASS, DSPConstants.OP_SET, buf, i);
    }

    /**
     * Two-byte payload of chLockState and chLockY under DSP_CMD_CH_LOCK; genGetCHLockCommand below
     * sends only the first byte, with OP_GET.
     */
    public byte[] genSetCHLockCommand(byte chLockState, byte chLockY) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        divyPart[divyPartIndex++] = chLockState;
        divyPart[divyPartIndex++] = chLockY;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_CH_LOCK, DSPConstants.OP_SET, divyPart,
                divyPartIndex);
    }

    public byte[] genGetCHLockCommand(byte chLockState) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        divyPart[divyPartIndex++] = chLockState;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_CH_LOCK, DSPConstants.OP_GET, divyPart,
                divyPartIndex);
    }

    /**
     * Read counterpart of genSetPeqBypassCommand: the same command and four header bytes, but
     * OP_GET and no values.
     */
    public byte[] genGetPEQBypassCommand(byte channel, byte band, byte start, byte end) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = channel;
        buf[i++] = band;
        buf[i++] = start;
        buf[i++] = end;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_EQ_BYPASS, DSPConstants.OP_GET,
                buf, i);
    }

    /**
     * The header order is group, channel, start, end; genSetMixCHCommand repeats it and appends
     * end - start + 1 values.
     */
    public byte[] genGetMixCHCommand(byte group, byte channel, byte start, byte end) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = group;
        buf[i++] = channel;
        buf[i++] = start;
        buf[i++] = end;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_MIX_CH, DSPConstants.OP_GET, buf, i);
    }

    public byte[] genSetMixCHCommand(byte group, byte channel, byte start, byte end, byte[] mixs) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = group;
        buf[i++] = channel;
        buf[i++] = start;
        buf[i++] = end;

        for (int j = 0; j <= end - start; j++) {
            buf[i++] = mixs[j];
        }

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_MIX_CH, DSPConstants.OP_SET, buf, i);
    }

    /**
     * The five bytes go out in argument order, with ch_gain last.
     */
    public byte[] genGetMixGainCommand(byte group, byte channel, byte ch_low, byte ch_high, byte ch_gain) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = group;
        buf[i++] = channel;
        buf[i++] = ch_low;
        buf[i++] = ch_high;
        buf[i++] = ch_gain;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_INPUT_MIX_CH_TRIM, DSPConstants.OP_GET, buf, i);
    }

    /**
     * Unlike genGetMixGainCommand, ch_gain is placed third, before ch_low and ch_high, and then
     * ch_high - ch_low + 1 gain bytes follow. For example, low 0 and high 3 give a 9-byte payload.
     */
    public byte[] genSetMixGainCommand(byte group, byte channel, byte ch_low, byte ch_high, byte ch_gain, byte[] mix_gain) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = group;
        buf[i++] = channel;
        buf[i++] = ch_gain;

        buf[i++] = ch_low;
        buf[i++] = ch_high;
        for (int j = 0; j <= ch_high - ch_low; j++) {
            buf[i++] = mix_gain[j];
        }

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_INPUT_MIX_CH_TRIM, DSPConstants.OP_SET, buf, i);
    }

    /**
     * The phase, mute and trim read and write methods below all share one layout: chNum, group,
     * start, end. Writes then add end - start + 1 values copied from the front of the array.
     */
    public byte[] genGetPhaseCommand(byte chNum, byte group, byte start, byte end) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = chNum;
        buf[i++] = group;
        buf[i++] = start;
        buf[i++] = end;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_PHASE_CH, DSPConstants.OP_GET, buf, i);
    }

    public byte[] genSetPhaseChCmd(byte chNum, byte group, byte start, byte end, byte[] phases) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = chNum;
        buf[i++] = group;
        buf[i++] = start;
        buf[i++] = end;

        for (int j = 0; j <= end - start; j++) {
            buf[i++] = phases[j];
        }

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_PHASE_CH, DSPConstants.OP_SET, buf, i);
    }

    public byte[] genGetMuteCHCommand(byte chNum, byte group, byte start, byte end) {

        byte[] buf = new byte[40];

        byte i = 0;

        buf[i++] = chNum;
        buf[i++] = group;

        buf[i++] = start;
        buf[i++] = end;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_MUTE_CH, DSPConstants.OP_GET, buf, i);
    }

    public byte[] genSetMuteChCmd(byte chNum, byte group, byte start, byte end, byte[] muteCh) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = chNum;
        buf[i++] = group;

        buf[i++] = start;
        buf[i++] = end;

        for (int j = 0; j <= end - start; j++) {
            buf[i++] = muteCh[j];
        }
        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_MUTE_CH, DSPConstants.OP_SET, buf, i);
    }

    public byte[] genGetTrimCommand(byte chNum, byte group, byte start, byte end) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = chNum;
        buf[i++] = group;

        buf[i++] = start;
        buf[i++] = end;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_TRIM_CH, DSPConstants.OP_GET, buf, i);
    }

    public byte[] genSetTrimCmd(byte chNum, byte group, byte start, byte end, byte[] trimCh) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = chNum;
        buf[i++] = group;

        buf[i++] = start;
        buf[i++] = end;
        for (int j = 0; j <= end - start; j++) {
            buf[i++] = trimCh[j];
        }


        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_TRIM_CH, DSPConstants.OP_SET, buf, i);
    }

    /**
     * Four-byte read request; the matching write, genSetDelayCmd, uses three bytes per channel
     * instead.
     */
    public byte[] genGetDelayCommand(byte channel, byte group, byte band, byte len) {

        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        divyPart[divyPartIndex++] = channel;
        divyPart[divyPartIndex++] = group;
        divyPart[divyPartIndex++] = band;
        divyPart[divyPartIndex++] = len;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_DELAY_CH, DSPConstants.OP_GET, divyPart,
                divyPartIndex);
    }

    /**
     * Five-byte read request, with thirdBand sent after the start and count bytes.
     */
    public byte[] genGetEQCommand(byte chNum, byte group, byte start, byte count,
                                  byte thirdBand) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        divyPart[divyPartIndex++] = chNum;
        divyPart[divyPartIndex++] = group;
        divyPart[divyPartIndex++] = start;
        divyPart[divyPartIndex++] = count;
        divyPart[divyPartIndex++] = thirdBand;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_EQ_CH, DSPConstants.OP_GET, divyPart,
                divyPartIndex);
    }

    /**
     * The payload is ten bytes: channel, group, band and filter type, then the frequency, then Q
     * and gain, each as a whole part and one digit.
     */
    public byte[] genSetEqCommand(byte chNum, byte group, byte banad, byte filterType, int freq, float qNum, float dgain) {

        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        divyPart[divyPartIndex++] = chNum;
        divyPart[divyPartIndex++] = group;
        divyPart[divyPartIndex++] = banad;
        divyPart[divyPartIndex++] = filterType;

        // The frequency goes high byte first, so only its low 16 bits are kept; for example, 1000
        // becomes 0x03, 0xE8.
        divyPart[divyPartIndex++] = (byte) ((freq >> 8) & 0xFF);
        divyPart[divyPartIndex++] = (byte) (freq & 0xFF);

        // whole part and first decimal digit of each value
        divyPart[divyPartIndex++] = (byte) qNum;
        // The Q digit is truncated: qNum 2.57 gives 25.7 % 10 = 5.7, cast to 5, so 2.57 goes out
        // as 2 and 5.
        divyPart[divyPartIndex++] = (byte) (qNum * 10.0F % 10.0F);
        // Gain is offset by 18, so -18 maps to 0. For example, dgain -3.5 gives 14.5, sent as 14
        // and Math.round(145.0) % 10 = 5. Unlike the Q digit, this digit is rounded.
        float gain = dgain + 18.0F;
        divyPart[divyPartIndex++] = (byte) gain;
        divyPart[divyPartIndex++] = (byte) (Math.round(gain * 10.0F) % 10);

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_EQ_CH, DSPConstants.OP_SET, divyPart, divyPartIndex);
    }

    /**
     * Four-byte read request; the write below carries one filter's settings rather than a range.
     */
    public byte[] genGetFilterCommand(byte chNum, byte group, byte start, byte num) {
        byte[] buf = new byte[40];
        byte i = 0;
        buf[i++] = chNum;
        buf[i++] = group;
        buf[i++] = start;
        buf[i++] = num;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_FILTER_SET, DSPConstants.OP_GET, buf, i);
    }

    /**
     * Seven-byte payload in which slope is sent before the frequency, even though it is the last
     * argument. Each int is cut to its low byte, except the frequency, which keeps its low 16 bits
     * in high-then-low order; Q has no decimal digit.
     */
    public byte[] genSetFilterCommand(byte chNum, byte group, int freqType, int filterType, int
            filterFreq, int Qvalue, int filterSlope) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = chNum;
        buf[i++] = group;

        buf[i++] = (byte) freqType;
        buf[i++] = (byte) filterType;
        buf[i++] = (byte) filterSlope;
        buf[i++] = (byte) (filterFreq >> 8);
        buf[i++] = (byte) filterFreq;
        buf[i++] = (byte) Qvalue;
        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_FILTER_SET, DSPConstants.OP_SET, buf, i);
    }

    /**
     * One-byte read request carrying chTypeZ.
     */
    public byte[] genGetCHLinkCommand(byte chTypeZ) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        divyPart[divyPartIndex++] = chTypeZ;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_CH_LINK, DSPConstants.OP_GET, divyPart,
                divyPartIndex);
    }

    /**
     * Writes chTypeZ, chLinkEn and chLinkNum, then the first two entries of each of chLinkNum
     * rows; for example, 2 rows give a 7-byte payload. Each row needs at least two entries, and
     * more than 18 rows overflow the 40-byte buffer.
     */
    public byte[] genSetCHLinkCommand(byte chTypeZ, byte chLinkEn, byte chLinkNum,
                                      byte[][] chLinkArray) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        divyPart[divyPartIndex++] = chTypeZ;
        divyPart[divyPartIndex++] = chLinkEn;
        divyPart[divyPartIndex++] = chLinkNum;

        for (int i = 0; i < chLinkNum; i++) {
            divyPart[divyPartIndex++] = chLinkArray[i][0];
            divyPart[divyPartIndex++] = chLinkArray[i][1];
        }

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_CH_LINK, DSPConstants.OP_SET, divyPart,
                divyPartIndex);
    }

    /**
     * Group is written before ch here, and genSetChTypeCmd keeps that order even though its
     * parameters list chType first.
     */
    public byte[] getCHTypeCommand(byte group, byte ch, byte start, byte end) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = group;
        buf[i++] = ch;
        buf[i++] = start;
        buf[i++] = end;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_CH_TYPE, DSPConstants.OP_GET, buf, i);
    }

    public byte[] genSetChTypeCmd(byte chType, byte group, byte start, byte end, byte[] chTypes) {
        byte[] buf = new byte[40];
        byte i = 0;

        buf[i++] = group;
        buf[i++] = chType;
        buf[i++] = start;
        buf[i++] = end;
        for (int j = 0; j <= end - start; j++) {
            buf[i++] = chTypes[j];
        }

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_CH_TYPE, DSPConstants.OP_SET, buf, i);
    }

    /**
     * Sent with OP_SET, carrying the two scene bytes low then high.
     */
    public byte[] getGenReadSceneCmd(byte sceneLow, byte sceneHigh) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        divyPart[divyPartIndex++] = sceneLow;
        divyPart[divyPartIndex++] = sceneHigh;

        return GenCtrlCmd(DSPConstants.CMD_FLASH, DSPConstants.FLASH_CMD_SCENE_READ, DSPConstants.OP_SET, divyPart,
                divyPartIndex);
    }

    public byte[] getShakeHandCommand() {
        byte divyPartIndex = 0;

        byte[] divyPart = new byte[40];
        divyPart[divyPartIndex] = 0x00;

        // divyPartIndex stays 0, so the handshake goes out with an empty payload: a 7-byte packet
        // whose length byte is 3.
        return GenCtrlCmd(DSPConstants.CMD_MCU, DSPConstants.MCU_CMD_HANDSHAKE,
                DSPConstants.OP_SET, divyPart, divyPartIndex);
    }

    /**
     * Read requests without parameters, like this one, send an empty payload: 7 bytes with a
     * length byte of 3.
     */
    public byte[] genGetMainVolumeCommand() {
        byte divyPartIndex = 0;
        byte[] divyPart = new byte[40];
        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_MAIN_VOLUME,
                DSPConstants.OP_GET, divyPart, divyPartIndex);
    }

    public byte[] genSetMainVolumeCmd(int volume) {
        byte divyPartIndex = 0;
        byte[] divyPart = new byte[40];
        // Sends 6 minus the volume: volume 0 sends 6, volume 6 sends 0, and volume 10 sends -4,
        // which is 0xFC.
        divyPart[divyPartIndex++] = (byte) (6 - volume);
        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_MAIN_VOLUME,
                DSPConstants.OP_SET, divyPart, divyPartIndex);
    }

    public byte[] genGetMainVolumeMuteCommand() {
        byte divyPartIndex = 0;

        byte[] divyPart = new byte[40];

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_MUTE,
                DSPConstants.OP_GET, divyPart, divyPartIndex);
    }

    public byte[] genSetMuteCmd(boolean isMute) {
        byte divyPartIndex = 0;

        byte[] divyPart = new byte[40];
        // The mute state goes out as a single byte, 1 for true and 0 for false.
        if (isMute) {
            divyPart[divyPartIndex++] = 1;
        } else {
            divyPart[divyPartIndex++] = 0;
        }

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_MUTE,
                DSPConstants.OP_SET, divyPart, divyPartIndex);
    }

    public byte[] genGetSubVolumeCommand() {
        byte divyPartIndex = 0;

        byte[] divyPart = new byte[40];
        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_SUBWOOFER_VOLUME,
                DSPConstants.OP_GET, divyPart, divyPartIndex);
    }

    public byte[] genSetSubwooferVolumeCmd(int volume) {
        byte divyPartIndex = 0;
        byte[] divyPart = new byte[40];
        // Sends the negated volume, so 5 becomes -5, which is 0xFB; only the low byte of the
        // result is kept.
        divyPart[divyPartIndex++] = (byte) (0 - volume);

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_SUBWOOFER_VOLUME,
                DSPConstants.OP_SET, divyPart, divyPartIndex);
    }

    public byte[] genGetSceneIndexCommand() {

        byte divyPartIndex = 0;
        byte[] divyPart = new byte[40];

        return GenCtrlCmd(DSPConstants.CMD_FLASH, DSPConstants.FLASH_CMD_SCENE_READ_INDEX,
                DSPConstants.OP_GET, divyPart, divyPartIndex);
    }

    public byte[] genGetSceneNameCommand(int position) {

        byte divyPartIndex = 0;
        byte[] divyPart = new byte[40];

        // Only the low byte of position is sent, so 256 goes out as 0.
        divyPart[divyPartIndex++] = (byte) position;

        return GenCtrlCmd(DSPConstants.CMD_FLASH, DSPConstants.FLASH_CMD_SCENE_NAME,
                DSPConstants.OP_GET, divyPart, divyPartIndex);
    }

    public byte[] genGetSourceCommand() {

        byte divyPartIndex = 0;
        byte[] divyPart = new byte[40];

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_SOURCE_SWITCH,
                DSPConstants.OP_GET, divyPart, divyPartIndex);
    }

    public byte[] genSetSourceSwitchCmd(byte source) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        // One-byte payload; an int source code must be cast to byte by the caller.
        divyPart[divyPartIndex++] = source;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_SOURCE_SWITCH, DSPConstants.OP_SET, divyPart, divyPartIndex);
    }

    /**
     * delayNum acts as the inclusive end index: delayNum - start + 1 entries are read from the
     * front of delayData. Each entry takes three bytes, the whole part and then the thousandths as
     * a 16-bit high-low pair, so at most 12 entries fit the 40-byte buffer.
     */
    public byte[] genSetDelayCmd(byte chTypeZ, byte group, byte start, byte delayNum, float
            delayData[]) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        int delay_s = 0;
        int delay_l = 0;

        divyPart[divyPartIndex++] = chTypeZ;
        divyPart[divyPartIndex++] = group;
        divyPart[divyPartIndex++] = start;
        divyPart[divyPartIndex++] = delayNum;

        for (int i = 0; i <= (delayNum - start); i++) {
            delay_s = (int) delayData[i];
            // For example, 1.5 gives delay_s 1 and (int) 1500.0 % 1000 = 500, sent as 0x01, 0x01,
            // 0xF4; the whole part keeps only its low byte.
            delay_l = (int) (delayData[i] * 1000) % 1000;

            divyPart[divyPartIndex++] = (byte) delay_s;
            divyPart[divyPartIndex++] = (byte) ((delay_l >> 8) & 0xFF);
            divyPart[divyPartIndex++] = (byte) (delay_l & 0xFF);
        }

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_CMD_DELAY_CH, DSPConstants.OP_SET,
                divyPart, divyPartIndex);
    }

    /**
     * Four-byte payload: cmd, the low 16 bits of codeNo high byte first, then keyId; for example,
     * codeNo 300 becomes 0x01, 0x2C.
     */
    public byte[] genIrcCtrlCmd(byte cmd, int codeNo, byte keyId) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        divyPart[divyPartIndex++] = cmd;
        divyPart[divyPartIndex++] = (byte) (codeNo >> 8);
        divyPart[divyPartIndex++] = (byte) codeNo;
        divyPart[divyPartIndex++] = keyId;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_IRC_CTRL, DSPConstants.OP_SET,
                divyPart, divyPartIndex);
    }

    public byte[] genIrcGetStatusCmd() {
        byte divyPartIndex = 0;

        byte[] divyPart = new byte[40];
        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_IRC_CTRL,
                DSPConstants.OP_GET, divyPart, divyPartIndex);
    }

    /**
     * The IRC EQ and spectrum reads each send three bytes in argument order.
     */
    public byte[] genIrcGetEqCmd(byte eqType, byte offset, byte count) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;
        divyPart[divyPartIndex++] = eqType;
        divyPart[divyPartIndex++] = offset;
        divyPart[divyPartIndex++] = count;

        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_IRC_EQ, DSPConstants.OP_GET,
                divyPart, divyPartIndex);

    }

    public byte[] genIrcGetSpectrumCmd(byte offset, byte count, byte length) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;
        divyPart[divyPartIndex++] = offset;
        divyPart[divyPartIndex++] = count;
        divyPart[divyPartIndex++] = length;
        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_IRC_SPECTRUM,
                DSPConstants.OP_GET, divyPart, divyPartIndex);
    }

    /**
     * The amp mute write sends the state byte as given; the read below sends nothing.
     */
    public byte[] genSetAmpMuteCmd(byte state) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;
        divyPart[divyPartIndex++] = state;
        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_AMP_MUTE, DSPConstants.OP_SET, divyPart,
                divyPartIndex);
    }

    public byte[] genGetAmpMuteCmd() {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;
        return GenCtrlCmd(DSPConstants.CMD_DSP, DSPConstants.DSP_AMP_MUTE, DSPConstants.OP_GET, divyPart,
                divyPartIndex);
    }

    /**
     * The only CMD_MCU packet besides the handshake: a one-byte payload with the scene index under
     * MCU_CMD_PLAY.
     */
    public byte[] genAmpPlayCmd(byte sceneIndex) {
        byte[] divyPart = new byte[40];
        byte divyPartIndex = 0;

        divyPart[divyPartIndex++] = sceneIndex;

        return GenCtrlCmd(DSPConstants.CMD_MCU, DSPConstants.MCU_CMD_PLAY, DSPConstants.OP_SET, divyPart,
                divyPartIndex);
    }

}
