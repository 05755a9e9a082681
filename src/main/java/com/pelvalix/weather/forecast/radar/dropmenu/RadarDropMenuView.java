/*
 * Builds a two-column grid of radar types inside a view, restores the stored selection and passes
 * taps on to a map listener. The constructor inflates the layout and loads the types, filtered by
 * the allowed list. It then resolves the selected type from preferences, falling back to the first
 * loaded type. Only after that does it build the adapter with that selection. A tap comes back
 * through onRadarTypeSelected, which checks the network, saves the choice, refreshes the adapter's
 * highlight and then forwards the type to the map listener.
 */
package com.pelvalix.weather.forecast.radar.dropmenu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.utility.UtilsLib;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.database.PreferenceHelper;
import com.pelvalix.weather.forecast.models.radar.RadarType;
import com.pelvalix.weather.forecast.radar.base.RadarBaseView;
import com.pelvalix.weather.forecast.radar.data.RadarTypeRepository;
import com.pelvalix.weather.forecast.radar.data.RadarTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenuView extends RadarBaseView implements RadarTypeListener {

    private View menuView;
    private RecyclerView recyclerView;
    /**
     * The adapter receives this same list object, not a copy, so clearing and refilling it here
     * changes what the adapter shows once it is notified.
     */
    private List<RadarType> radarTypes = new ArrayList<>();
    private RadarTypeAdapter adapter;
    private Context context;
    private List<String> allowedTypes;

    private com.pelvalix.weather.forecast.radar.RadarTypeListener mapListener;
    /**
     * Starts as the default type but is replaced by the stored preference in loadRadarTypes before
     * the adapter is built.
     */
    private String selectedType = RadarTypeUtils.DEFAULT_TYPE;

    public RadarDropMenuView(Context context, List<String> allowedTypes, com.pelvalix.weather.forecast.radar.RadarTypeListener mapListener) {
        super(context);

        this.allowedTypes = allowedTypes;

        this.mapListener = mapListener;

        this.context = context;

        // Runs last, because loading reads context and allowedTypes, which must already be
        // assigned.
        setupView();
    }

    public void setupView() {
        menuView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(menuView);

        // Must run before initViews, because the adapter takes selectedType as a fixed value when
        // it is created.
        loadRadarTypes();
        initViews();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeRepository.getRadarTypes(context, allowedTypes));
        selectedType = PreferenceHelper.getRadarType(context);
        if (!UtilsLib.isEmptyList(radarTypes)) {
            PreferenceHelper.setRadarType(context, selectedType);
            // The stored value is converted to key form because allowedTypes is checked against
            // keys, not raw type strings.
            String selectedKey = RadarTypeUtils.toTypeKey(selectedType);
            // Fall back to the first available type when the stored one is not allowed
            if (selectedType.isEmpty() || !allowedTypes.contains(selectedKey)) {
                // For example, if the stored type's key is missing from allowedTypes, the first
                // loaded type becomes the selection and is saved; if no types load, the stored
                // value is kept unchecked and nothing is written.
                selectedType = radarTypes.get(0).type;
                PreferenceHelper.setRadarType(context, selectedType);
            }
        }
    }

    @Override
    protected void initViews() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);
        recyclerView = menuView.findViewById(R.id.rv_drop_menu);
        // The grid has two cells per row.
        GridLayoutManager viewManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(viewManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // Without a network the tap only shows a toast, so the selection, the saved preference,
        // the highlight and the map listener are all left unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = type.type;
        PreferenceHelper.setRadarType(context, selectedType);

        // The preference is saved before the highlight is redrawn; the map listener is told last.
        adapter.setSelectedType(selectedType);

        mapListener.onRadarTypeSelected(type);
    }
}
