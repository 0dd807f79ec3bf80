/*
 * Shows a list of named scene buttons where at most one scene is marked selected, drawing each row
 * with an on or off icon from its selection flag. Tapping a row reads the Scene stored on that
 * row's view and passes it to clearAndSetSceneSelect, which clears every flag in the list, sets
 * the tapped one and asks the list to redraw. The Scene objects are held in the caller's list
 * itself, so selection changes are visible to whoever owns that list.
 */
package com.cyvotra.gsound.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbemex.gsound.R;

import java.util.List;

public class SceneGroupAdapter extends BaseAdapter {

    /**
     * Backing list shared with the caller; getCount, getItem and the selection pass all read it
     * directly.
     */
    private List<Scene> sceneButtonList;
    private LayoutInflater inflater;

    public static class Scene{
        private String sceneName;
        private boolean isSelected;

        public Scene(String sceneName, boolean isSelected) {
            this.sceneName = sceneName;
            this.isSelected = isSelected;
        }

        public String getSceneName() {
            return sceneName;
        }

        public boolean isSelected() {
            return isSelected;
        }
    }

    /**
     * One listener instance serves every row; it finds its Scene through the view tag instead of a
     * position, so recycled rows still resolve to the scene they currently show.
     */
    private View.OnClickListener sceneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Scene select = (Scene) v.getTag(R.id.scene_select);
            clearAndSetSceneSelect(select);
        }
    };

    public SceneGroupAdapter(Context context, List<Scene> sceneButtonList) {
        this.sceneButtonList = sceneButtonList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * If the given scene is not in the list, every listed scene ends up unselected and only the
     * outside object is flagged.
     */
    public void clearAndSetSceneSelect(Scene scene){
        for (Scene curr : sceneButtonList) {
            if(curr.isSelected()){
                curr.isSelected = false;
            }
        }
        scene.isSelected = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sceneButtonList.size();
    }

    @Override
    public Object getItem(int position) {
        return sceneButtonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views are recycled, so the Scene tag and click listener are reset on every call; only the
     * holder lookup is skipped for reused views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SceneButtonViewHolder holder;
        Scene scene = (Scene) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.customise_scene_button, parent, false);
            holder = new SceneButtonViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            // Two separate tag keys keep the cached holder and the current Scene from overwriting
            // each other on the same view.
            convertView.setTag(R.id.scene_button_view_holder, holder);
        } else {
            holder = (SceneButtonViewHolder) convertView.getTag(R.id.scene_button_view_holder);
        }
        convertView.setTag(R.id.scene_select, scene);
        convertView.setOnClickListener(sceneOnClickListener);
        holder.text.setText(scene.getSceneName());
        if (scene.isSelected()) {
            holder.image.setImageResource(R.mipmap.ic_scene_button_on);
        } else {
            holder.image.setImageResource(R.mipmap.ic_scene_button_off);
        }
        return convertView;
    }


    private class SceneButtonViewHolder{
        private TextView text;
        private ImageView image;

    }
}
