/*
 * Renders one daily forecast per RecyclerView row as a vertical temperature bar with min and max
 * labels. RecyclerView's create and bind callbacks hand off to createDailyViewHolder, which
 * inflates item_chart_daily, and bindItem, which fills the labels and then calls layoutChart to
 * size the bar from the forecast's span fields. The list is kept by reference, so the item count
 * and bound rows follow whatever it holds at bind time.
 */
package com.pelvalix.weather.forecast.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.pelvalix.weather.forecast.R;
import com.pelvalix.weather.forecast.custom.DailyForecast;

import java.util.List;

public class DailyChartAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<DailyForecast> forecasts;
    @Override
    public RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDailyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createDailyViewHolder is the only place holders of this adapter
        // are made.
        bindItem((DailyChartViewHolder) holder, position);
    }

    public DailyChartAdapter(Context context, List<DailyForecast> forecasts){
        this.context = context;
        this.forecasts = forecasts;
    }

    public DailyChartViewHolder createDailyViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        return new DailyChartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false));
    }

    public void bindItem(DailyChartViewHolder holder, int position){
        StringBuilder tempMinText = new StringBuilder();
        StringBuilder tempMaxText = new StringBuilder();
        tempMinText.append(" ");
        tempMinText.append(forecasts.get(position).tempMin);
        tempMaxText.append(" ");
        tempMaxText.append(forecasts.get(position).tempMax);
        // Superscript "o" as degree mark, only on API 21 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tempMinText.append("\u1d52");
            tempMaxText.append("\u1d52");
        }
        // trim drops the leading space, so each label starts with the number itself.
        holder.tvTempMin.setText(tempMinText.toString().trim());
        holder.tvTempMax.setText(tempMaxText.toString().trim());
        layoutChart(holder.ivChart, holder.tvTempMax, holder.llChartContainer, forecasts.get(position));
    }

    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    // Scales the bar height and the offset of the max label to a 120dp chart area
    private void layoutChart(View chartBar, View maxLabel, LinearLayout chartContainer, DailyForecast forecast){
        try{
            // The 120dp pixel size is divided before multiplying, so it truncates: with 360
            // pixels, fullSpan 12 and tempSpan 5, the bar is 360/12=30, times 5 = 150 pixels.
            int barHeight = UtilsLib.convertDPtoPixel(context, 120)/forecast.fullSpan * forecast.tempSpan;
            // Pushes the max label down by the gap between highestTemp and this day's max; with
            // 360 pixels, fullSpan 12, highestTemp 30 and tempMax 27, the margin is 30*3=90.
            int maxLabelMargin = UtilsLib.convertDPtoPixel(context, 120)/forecast.fullSpan * Math.abs(forecast.highestTemp - forecast.tempMax);
            LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) chartBar.getLayoutParams();
            barParams.height = barHeight;
            chartBar.setLayoutParams(barParams);
            LinearLayout.LayoutParams maxLabelParams = (LinearLayout.LayoutParams) maxLabel.getLayoutParams();
            maxLabelParams.topMargin = maxLabelMargin;
            maxLabel.setLayoutParams(maxLabelParams);
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) chartContainer.getLayoutParams();
            // chartHeight is used as a pixel value as is, not converted from dp.
            containerParams.height = forecast.chartHeight;
            chartContainer.setLayoutParams(containerParams);
        } catch (Exception e){
            // A fullSpan of 0 or a parent that is not a LinearLayout ends up here; params already
            // set before the failure stay applied.
            DebugLog.loge(e);
        }
    }

    public class DailyChartViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTempMax;
        public TextView tvTempMin;
        public LinearLayout llChartContainer;
        public ImageView ivChart;
        public DailyChartViewHolder(View view) {
            super(view);
            tvTempMax = view.findViewById(R.id.tv_temp_max);
            tvTempMin = view.findViewById(R.id.tv_temp_min);
            llChartContainer = view.findViewById(R.id.ll_container_chart_daily);
            ivChart = view.findViewById(R.id.iv_chart_item_daily);
        }
    }
}
