/*
 * Event carrying a success flag and a one-byte scene id.
 */
package com.cyvotra.gsound.event;

public class SceneReadEvent extends BaseEvent {
    public static final String PARAM_IS_SUCCESS = "param_is_success";
    public static final String PARAM_CURRENT_SCENE_ID = "param_current_scene_id";

    public boolean isSceneReadSuccess() {
        return (boolean) params.get(PARAM_IS_SUCCESS);
    }

    /**
     * Unboxes without a null check; the id must be put as a Byte, since an Integer fails this
     * cast.
     */
    public byte getCurrentSceneId() {
        return (byte) params.get(PARAM_CURRENT_SCENE_ID);
    }
}
