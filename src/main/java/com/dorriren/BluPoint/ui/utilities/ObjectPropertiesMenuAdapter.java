/*
 * Feeds an expandable list with objects as groups and each object's named properties as children,
 * stored in a two-level sorted map keyed by object ID and then by property name. Group and child
 * positions are turned into keys by walking the key sets in ascending or descending order, chosen
 * by two flags that the sort methods set. Every mutator and sort change calls
 * notifyDataSetChanged, so the attached list asks again for rows in the new order.
 */
package com.dorriren.BluPoint.ui.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

import java.util.AbstractMap;
import java.util.Set;
import java.util.TreeMap;

public class ObjectPropertiesMenuAdapter extends BaseExpandableListAdapter {

    /**
     * Outer keys are object IDs and inner keys property names; both TreeMaps keep keys in natural
     * String order, so "B" sorts before "a".
     */
    private final TreeMap<String, TreeMap<String, CharSequence>> data;
    private final Activity activity;
    private final LayoutInflater layoutInflater;

    /**
     * Read only when mapping positions to keys; the maps themselves are never reordered.
     */
    private boolean objectsSortedAscendingly = true;
    private boolean objectPropertiesSortedAscendingly = true;


    public ObjectPropertiesMenuAdapter (Activity activity) {
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = new TreeMap<>();
    }


    @Override
    public String getGroup (int objectIndex) {
        // With objects "a" and "b", position 0 gives "a" in ascending order and "b" in descending
        // order; a position out of range gives null.
        return getStringKeyByIndex(objectsSortedAscendingly ? data.keySet() : data.descendingKeySet(), objectIndex);
    }


    @Override
    public int getGroupCount () {
        return data.size();
    }


    @Override
    public long getGroupId (int groupPosition) {
        // Ids equal positions and hasStableIds returns false, because a sort flip or an insert
        // moves later keys to new positions.
        return groupPosition;
    }


    @Override
    public View getGroupView (int objectIndex, boolean objectExpanded, View objectView, ViewGroup parentGroup) {
        // A new row is inflated on every call rather than reusing objectView, and the arrow shows
        // the collapse image while the group is open.
        LinearLayout object = (LinearLayout) layoutInflater.inflate(R.layout.object_list_item, null);
        ImageView objectStateIndicator = object.findViewById(R.id.list_item_state_indicator);
        TextView objectName = object.findViewById(R.id.object_id_label);
        if (objectExpanded) objectStateIndicator.setImageResource(R.drawable.menu_collapse_arrow); else objectStateIndicator.setImageResource(R.drawable.menu_expand_arrow);
        objectName.setText(getGroup(objectIndex));
        return object;
    }


    @Override
    public int getChildrenCount (int objectIndex) {
        return data.get(getGroup(objectIndex)).size();
    }


    @Override
    public AbstractMap.SimpleEntry<String, CharSequence> getChild (int objectIndex, int objectPropertyIndex) {
        TreeMap<String, CharSequence> objectProperties = data.get(getGroup(objectIndex));
        // One property order flag applies to every object alike; the value is then looked up by
        // the resolved name.
        String objectPropertyName = getStringKeyByIndex(objectPropertiesSortedAscendingly ? objectProperties.keySet() : objectProperties.descendingKeySet(), objectPropertyIndex);
        return new AbstractMap.SimpleEntry<>(objectPropertyName, objectProperties.get(objectPropertyName));
    }


    @Override
    public long getChildId (int objectIndex, int objectPropertyIndex) {
        return objectPropertyIndex;
    }


    @Override
    public View getChildView (int objectIndex, int objectPropertyIndex, boolean childExpanded, View childView, ViewGroup parentGroup) {
        LinearLayout objectProperty = (LinearLayout) layoutInflater.inflate(R.layout.object_property_list_item, null);
        TextView objectPropertyName = objectProperty.findViewById(R.id.object_property_key_label);
        TextView objectPropertyValue = objectProperty.findViewById(R.id.object_property_value_label);
        AbstractMap.SimpleEntry<String, CharSequence> objectProperties = getChild(objectIndex, objectPropertyIndex);
        objectPropertyName.setText(objectProperties.getKey()); objectPropertyValue.setText(objectProperties.getValue());
        return objectProperty;
    }


    @Override
    public boolean hasStableIds () {
        return false;
    }


    @Override
    public boolean isChildSelectable (int objectIndex, int objectPropertyIndex) {
        return true;
    }



    private String getStringKeyByIndex (Set<String> keys, int index) {
        int totalLegibleItems = keys.size();
        // toArray copies the whole set on each call, so every position lookup costs time in
        // proportion to the number of keys.
        if (index >= 0 && index < totalLegibleItems) return keys.toArray(new String[totalLegibleItems])[index]; else return null;
    }



    public int totalPropertiesOfAllObjects ()  {
        int totalObjectsProperties = 0;
        int totalObjects = getGroupCount();
        // Each getChildrenCount call resolves the object again by position; the order flags only
        // change which object comes first, not the total.
        for (int object=0; object<totalObjects; object++) totalObjectsProperties = totalObjectsProperties + getChildrenCount(object);
        return totalObjectsProperties;
    }



    public int getObjectPropertiesCount (String objectID) {
        TreeMap<String, CharSequence> objectProperties = data.get(objectID);
        // An unknown object ID counts as zero properties.
        return objectProperties != null ? objectProperties.size() : 0;
    }



    public CharSequence getObjectPropertyValue (String objectID, String objectPropertyID) {
        TreeMap<String, CharSequence> objectProperties = data.get(objectID);
        return objectProperties == null ? null : objectProperties.get(objectPropertyID);
    }



    public void updateObjectProperty (String objectID, String objectPropertyID, CharSequence objectPropertyValue) {
        // The first property for a new ID creates its inner map; a later call with the same two
        // names replaces the value.
        data.computeIfAbsent(objectID, key -> new TreeMap<>());
        data.get(objectID).put(objectPropertyID, objectPropertyValue);
        notifyDataSetChanged();
    }



    public void removeObjectProperty (String objectID, String objectPropertyID) {
        TreeMap<String, CharSequence> objectProperties = data.get(objectID);
        if (objectProperties != null) {
            // Removing the last property leaves the object in place with zero children, so its
            // group still shows; only removeObject drops the group.
            objectProperties.remove(objectPropertyID);
            notifyDataSetChanged();
        }
    }



    public void removeObject (String objectID) {
        // Notifies the list even when the ID was absent.
        data.remove(objectID);
        notifyDataSetChanged();
    }



    public void sortObjectsAscendingly () {
        // Only the flag changes; the notification makes the list ask for groups again, and they
        // come back through the descending or ascending key set.
        objectsSortedAscendingly = true;
        notifyDataSetChanged();
    }


    public void sortObjectsDescendingly () {
        objectsSortedAscendingly = false;
        notifyDataSetChanged();
    }



    public void sortObjectPropertiesAscendingly () {
        objectPropertiesSortedAscendingly = true;
        notifyDataSetChanged();
    }


    public void sortObjectPropertiesDescendingly () {
        objectPropertiesSortedAscendingly = false;
        notifyDataSetChanged();
    }



    public void clearData () {
        // Drops all objects; the sort flags keep their current values.
        data.clear();
        notifyDataSetChanged();
    }

}
