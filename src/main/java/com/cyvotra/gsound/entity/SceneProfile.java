package com.cyvotra.gsound.entity;

/**
 * <pre>
 * <p>Title:SceneProfile</p>
 * <p>Description:场景配置信息</p>
 *
 */
public class SceneProfile {

    private int sceneId;
    private String sceneName;

    /**
     * These defaults match Profile, with main volume -5. The fields are bytes, so callers must
     * cast, and int values outside -128 to 127 wrap.
     */
    private byte source = 5;
    private byte mainVolume = -5;
    private byte subVolume = 0;
    private byte mainVolumeMute = 0;
    private boolean isMainVolumeFocus = true;

    /**
     * 传入场景ID和场景名称
     *
     * @param sceneId   场景的ID
     * @param sceneName 场景名称
     */
    public SceneProfile(int sceneId, String sceneName) {
        this.sceneId = sceneId;
        this.sceneName = sceneName;
    }

    /**
     * 重置场景名称和场景配置
     */
    public void reset() {
        // The name becomes null but sceneId is kept. getSceneName returns null until
        // updateSceneName is called.
        sceneName = null;

        // These must match the field initialisers, so a reset scene equals a newly created one.
        source = 5;
        mainVolume = -5;
        subVolume = 0;
        mainVolumeMute = 0;
        isMainVolumeFocus = true;
    }

    public int getSceneId() {
        return sceneId;
    }

    /**
     * <pre>
     * <p>Title:getSceneName</p>
     * <p>Description:获取场景名称</p>
     *
     * @return 返回字符串
     */
    public String getSceneName() {
        return sceneName;
    }

    /**
     * <pre>
     * <p>Title:updateSceneName</p>
     * <p>Description:更新场景名称</p>
     *
     * @param sceneName 场景名称字符串
     */
    public void updateSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * <pre>
     * <p>Title:getSource</p>
     * <p>Description:获取源</p>
     *
     * @return 源
     */
    public byte getSource() {
        return source;
    }

    /**
     * <pre>
     * <p>Title:setSource</p>
     * <p>Description:设置源</p>
     *
     * @param source 源
     */
    public void setSource(byte source) {
        this.source = source;
    }

    /**
     * <pre>
     * <p>Title:getMainVolume</p>
     * <p>Description:获取主音量</p>
     *
     * @return 音量的值
     */
    public byte getMainVolume() {
        return mainVolume;
    }

    /**
     * <pre>
     * <p>Title:setMainVolume</p>
     * <p>Description:设置主音量的值</p>
     *
     * @param mainVolume 音量的值
     */
    public void setMainVolume(byte mainVolume) {
        // The value is stored unchecked. Profile's range of VOLUME_MIN to MAIN_VOLUME_MAX is not
        // enforced here.
        this.mainVolume = mainVolume;
    }

    /**
     * <pre>
     * <p>Title:getSubVolume</p>
     * <p>Description:获取次音量</p>
     *
     * @return 音量的值
     */
    public byte getSubVolume() {
        return subVolume;
    }

    /**
     * <pre>
     * <p>Title:setSubVolume</p>
     * <p>Description:设置次音量的值</p>
     *
     * @param subVolume 音量的值
     */
    public void setSubVolume(byte subVolume) {
        // The value is stored unchecked. Profile's SUB_VOLUME_MAX of 0 is not enforced here.
        this.subVolume = subVolume;
    }

    /**
     * <pre>
     * <p>Title:getMainVolumeMute</p>
     * <p>Description:获取主音量静音状态</p>
     *
     * @return 是否静音
     */
    public byte getMainVolumeMute() {
        return mainVolumeMute;
    }

    /**
     * <pre>
     * <p>Title:setMainVolumeMute</p>
     * <p>Description:设置主音量静音状态</p>
     *
     * @param mainVolumeMute 静音状态
     */
    public void setMainVolumeMute(byte mainVolumeMute) {
        this.mainVolumeMute = mainVolumeMute;
    }

    /**
     * <pre>
     * <p>Title:isMainVolumeFocus</p>
     * <p>Description:获取主音量焦点位置</p>
     *
     * @return 焦点是否在主音量
     */
    public boolean isMainVolumeFocus() {
        return isMainVolumeFocus;
    }

    /**
     * <pre>
     * <p>Title:setMainVolumeFocus</p>
     * <p>Description:设置主音量焦点位置</p>
     *
     * @param isMainVolumeFocus 焦点位置
     */
    public void setMainVolumeFocus(boolean isMainVolumeFocus) {
        this.isMainVolumeFocus = isMainVolumeFocus;
    }


}
