/*
 * Renders radar types as grid cells and highlights the one whose type matches the selected string,
 * ignoring case. A matching cell gets the active icon, active background and black text; every
 * other cell gets the normal icon, background and white text. A click only passes that cell's
 * RadarType to the listener and does not change the highlight itself. The listener must call
 * setSelectedType, which stores the new value and redraws every row. The list is held by
 * reference, so changes the owner makes appear after a notify.
 */
package com.pelvalix.weather.forecast.radar.dropmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Shared with the owner; getItemCount reads its current size on each call.
     */
    private List<RadarType> radarTypes;
    private RadarTypeListener listener;
    private String selectedType;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Rebinds all rows, so both the previously highlighted cell and the new one repaint.
        notifyDataSetChanged();
    }

    public RadarTypeViewHolder inflateViewHolder(ViewGroup parent, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflating against the parent without attaching gives the item the parent's layout
        // params, while RecyclerView adds the view itself.
        View view = layoutInflater.inflate(R.layout.item_menu_drop, parent, false);

        return new RadarTypeViewHolder(view);
    }

    public void bindItem(RadarTypeViewHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);

        holder.label.setText(radarType.title);

        // Case is ignored, so a stored "RADAR" matches a type "radar"; a null selectedType makes
        // equalsIgnoreCase return false, so no cell is highlighted.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            // Both branches set the icon, background and text color because holders are recycled;
            // a cell reused from the active state would otherwise keep its highlight.
            holder.icon.setImageResource(radarType.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.label.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.icon.setImageResource(radarType.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.label.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The listener is set again on every bind, so a recycled cell reports the RadarType of its
        // current position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because every holder comes from inflateViewHolder.
        bindItem((RadarTypeViewHolder) viewHolder, i);
    }

    @Override
    public int getItemViewType(int position) {
        // All cells share one layout, so there is a single view type.
        return 0;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    /**
     * Looks up the three child views once per inflated cell, so binding does not repeat
     * findViewById.
     */
    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView icon;
        ViewGroup container;

        public RadarTypeViewHolder(View view) {
            super(view);

            label = view.findViewById(R.id.tv_type_map_radar);
            icon = view.findViewById(R.id.iv_type_map_radar);
            container = view.findViewById(R.id.view_type_radar_item);

        }
    }
}
