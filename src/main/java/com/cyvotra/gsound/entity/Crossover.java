/*
 * Represents a crossover as a high-pass and a low-pass HpLp, each with a frequency, filter type,
 * slope and bypass flag. Defaults come from the no-argument constructor (20 and 20000) or, per
 * output type, from getCrossoverByOutput, which reads DSPConstants tables and picks an alternate
 * set when ProfileManager reports device model 8. Setters clamp frequencies and types, the slope
 * setters set bypass to 1 exactly when the slope is 0, and the bypass getters recompute that flag
 * from the slope on every read.
 */
package com.cyvotra.gsound.entity;

import com.alibaba.fastjson.JSONObject;
import com.cyvotra.gsound.manager.ProfileManager;
import com.cyvotra.gsound.utils.DSPConstants;

/**
 * 分频器信息，包含高通和低通
 */
public class Crossover {

    /**
     * hp对应的类
     */
    public HpLp hp;
    /**
     * lp对应的类
     */
    public HpLp lp;

    public Crossover() {
        // Type 1 and slope 0 on both sides, so the HpLp constructor marks each filter bypassed.
        hp = new HpLp(20, 1, 0);
        lp = new HpLp(20000, 1, 0);
    }

    public Crossover(Crossover cor) {
        // Builds fresh HpLp objects so the copy can be edited without touching cor; bypass is not
        // copied but recomputed from each slope.
        hp = new HpLp(cor.hp.fs, cor.hp.type, cor.hp.slope);
        lp = new HpLp(cor.lp.fs, cor.lp.type, cor.lp.slope);
    }

    /**
     * @param hpFs
     * @param hpType
     * @param hpSlope
     * @param lpFs
     * @param lpType
     * @param lpSlope
     */
    public Crossover(int hpFs, int hpType, int hpSlope, int lpFs, int lpType, int lpSlope) {
        this.hp = new HpLp(hpFs, hpType, hpSlope);
        this.lp = new HpLp(lpFs, lpType, lpSlope);
    }

    /**
     * 将高通和低通的类型、频率、斜率更新为参考源的值
     *
     * @param cor 参数参考源
     */
    public void updateTo(Crossover cor) {

        // Only type, frequency and slope are copied; bypass keeps its old value until a slope
        // setter or a bypass getter recomputes it.
        this.hp.type = cor.hp.type;
        this.hp.fs = cor.hp.fs;
        this.hp.slope = cor.hp.slope;

        this.lp.type = cor.lp.type;
        this.lp.fs = cor.lp.fs;
        this.lp.slope = cor.lp.slope;

    }

    /**
     * 根据输出类型获取默认的分频器信息，超出范围时按0处理
     *
     * @param outputType
     * @return
     */
    public static Crossover getCrossoverByOutput(int outputType) {
        // Indexes outside 0..24 fall back to entry 0, e.g. outputType 30 or -1 reads the first
        // table entry.
        if (outputType < 0 || outputType > 24) {
            outputType = 0;
        }

        // 根据设备类型选择不同支持频率的设备
        Crossover cor;
        // Both branches use the same hplpType entry for high-pass and low-pass; when
        // ProfileManager.getInstance() returns null the default tables are used.
        if (ProfileManager.getInstance() != null && ProfileManager.getInstance().getDeviceModel() == 8) {
            cor = new Crossover(DSPConstants.hpFrequency20[outputType], DSPConstants.hplpType[outputType], DSPConstants.hpSlopes0[outputType],
                    DSPConstants.lpFrequency2K[outputType], DSPConstants.hplpType[outputType], DSPConstants.lpSlopes0[outputType]);
        } else {
            cor = new Crossover(DSPConstants.hpFrequency[outputType], DSPConstants.hplpType[outputType], DSPConstants.hpSlopes[outputType],
                    DSPConstants.lpFrequency[outputType], DSPConstants.hplpType[outputType], DSPConstants.lpSlopes[outputType]);
        }

        return cor;
    }

    public HpLp getHp() {
        return hp;
    }

    public HpLp getLp() {
        return lp;
    }

    /**
     * @return the hp_type
     */
    public int getHPType() {
        return hp.type;
    }

    /**
     * @return the lp_type
     */
    public int getLPType() {
        return lp.type;
    }

    public int getHPFs() {
        return hp.fs;
    }


    public void setHPFs(int hpFs) {
        // An out-of-range high-pass frequency becomes 20; setLPFs takes the nearer end instead.
        if (hpFs < 20 || hpFs > 20000) {
            hpFs = 20;
        }

        this.hp.fs = hpFs;
    }

    public int getLPFs() {
        return lp.fs;
    }

    public void setLPFs(int lpFs) {

        if (lpFs < 20 || lpFs > 20000) {
            // Values below the range pin to 20 and values above it to 20000, e.g. 15 gives 20 and
            // 25000 gives 20000.
            lpFs = lpFs < 20 ? 20 : 20000;
        }

        this.lp.fs = lpFs;
    }

    /**
     * 设置高通斜率，斜率为0时启用bypass
     *
     * @param hSlope
     */
    public void setHPSlope(int hSlope) {

        this.hp.slope = hSlope;
        // Slope 0 means no filtering, so bypass becomes 1; any non-zero slope, including a
        // negative one, clears it.
        this.hp.bypass = (hSlope == 0 ? 1 : 0);
    }

    public int getHPSlope() {
        return hp.slope;
    }

    /**
     * 设置低通斜率，斜率为0时启用bypass
     *
     * @param lSlope
     */
    public void setLPSlope(int lSlope) {

        this.lp.slope = lSlope;
        this.lp.bypass = (lSlope == 0 ? 1 : 0);
    }

    public int getLPSlope() {
        return lp.slope;
    }

    /**
     * 设置高通类型，超出1~3时按1处理
     *
     * @param hType
     */
    public void setHpType(int hType) {

        // Accepts only 1 to 3, the three values defined in FilterType; e.g. 0 or 4 becomes 1.
        if (hType < 1 || hType > 3) {
            hType = 1;
        }
        this.hp.type = hType;
    }

    /**
     * 设置低通类型，超出1~3时按1处理
     *
     * @param lType
     */
    public void setLpType(int lType) {

        if (lType < 1 || lType > 3) {
            lType = 1;
        }

        this.lp.type = lType;
    }

    /*
     * @return the hp bypass
     */
    public int getHPBypass() {
        // Rewrites hp.bypass from the slope before returning it, so a value stored by setHpBypass
        // that disagrees with the slope is overwritten here.
        if (getHPSlope() == 0) {
            hp.bypass = 1;
        } else {
            hp.bypass = 0;
        }

        return hp.bypass;
    }

    /*
     * @return the lp bypass
     */
    public int getLPBypass() {

        if (getLPSlope() == 0) {
            lp.bypass = 1;
        } else {
            lp.bypass = 0;
        }

        return lp.bypass;
    }

    /**
     * <pre>
     * <p>Title:setHpBypass</p>
     * <p>Description:设置高通优化</p>
     *
     * @param hp_bypass 高通优化，1-优化，0-不优化
     */
    public void setHpBypass(int hp_bypass) {
        // Writes the flag without checking the slope; getHPBypass later replaces it with the value
        // derived from the slope.
        this.hp.bypass = hp_bypass;
    }

    /**
     * <pre>
     * <p>Title:setLpBypass</p>
     * <p>Description:设置低通优化</p>
     *
     * @param lp_bypass 低通优化，1-优化，0-不优化
     */
    public void setLpBypass(int lp_bypass) {
        this.lp.bypass = lp_bypass;
    }

    /**
     * 高通/低通的频率、类型、斜率和bypass信息
     */
    public class HpLp {
        /**
         * 分频器斜率
         */
        public int slope;
        /**
         * 分频器类型
         */
        public int type = 1;
        /**
         * 分频器频率
         */
        public int fs;
        /**
         * 分频器bypass信息
         */
        public int bypass = 0;

        /**
         * 分频器信息构造函数
         */
        public HpLp() {

        }

        /**
         * @param fs    - frequency  "频率"
         * @param type  - Cutoff type
         * @param slope - Cutoff slope
         */
        public HpLp(int fs, int type, int slope) {
            this.fs = fs;
            this.slope = slope;
            this.type = type;
            // A zero slope marks the filter bypassed, the same rule setHPSlope and setLPSlope
            // apply.
            this.bypass = (slope != 0 ? 0 : 1);
        }

        @Override
        public String toString() {
            return "HpLp{" + "fs=" + fs + ", type=" + type + ", slope=" + slope + ", bypass=" + bypass + '}';
        }

        public JSONObject toJSONObject() {
            JSONObject object = new JSONObject();

            object.put("fs", fs);
            object.put("type", type);
            object.put("slope", slope);
            object.put("bypass", bypass);

            return object;
        }
    }

    @Override
    public String toString() {
        return "Crossover{" + "hp=" + hp + ", lp=" + lp + '}';
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        // bpType is always written as 0, with the high-pass and low-pass filters nested under
        // their own keys.
        object.put("bpType", 0);
        object.put("hp", hp.toJSONObject());
        object.put("lp", lp.toJSONObject());

        return object;
    }


}
