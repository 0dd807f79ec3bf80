/*
 * Binds items to wheel rows. The setters store a layout, a text view id, two colour resources and
 * the list, and all of them must be set before the wheel asks for rows: getItem inflates
 * itemResource, looks up itemTextResource and resolves a colour every time. The wheel calls
 * setTextCurrentItemId when its current item changes and getItem for each row it draws.
 */
package com.cyvotra.gsound.view.wheelview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a wheel, one per list item: each row is the layout set by setItemResource, with the
 * item's text in its view setItemTextResource names. The current item's text takes one colour,
 * the others another. The list given is kept, not copied, so later changes to it show once the
 * wheel's invalidateItemsLayout runs.
 */
public class ListWheelAdapter<T> {

    private Context context;
    private List<T> items;
    private int itemResource;
    private int itemTextResource;
    private int currentItemColorId;
    private int normalItemColorId;
    /**
     * Starts at -1, so no row is coloured as current until the wheel sets one.
     */
    private int currentItemId = -1;

    public ListWheelAdapter(Context context) {
        this.context = context;
    }

    public void setItemDatas(List<T> items) {
        this.items = items;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setTextcurrentItemColorId(int colorId) {
        this.currentItemColorId = colorId;
    }

    public void setTextNormalItemColorId(int colorId) {
        this.normalItemColorId = colorId;
    }

    /**
     * Index of the row coloured as current; -1 for none.
     */
    public void setTextCurrentItemId(int index) {
        this.currentItemId = index;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The row of item index, reusing convertView when given. An index outside the list gives a row
     * without text, which the wheel measures for the row height.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // With convertView null the row is inflated against parent's layout params without being
        // attached. parent may be null, as it is when the wheel measures a row.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView textView = (TextView) row.findViewById(itemTextResource);
        // String.valueOf prints a null item as "null"; e.g. an Integer 7 shows as "7".
        textView.setText(index >= 0 && index < getItemsCount() ? String.valueOf(items.get(index)) : "");
        textView.setTextColor(context.getResources().getColor(
                index == currentItemId ? currentItemColorId : normalItemColorId));
        return row;
    }
}
