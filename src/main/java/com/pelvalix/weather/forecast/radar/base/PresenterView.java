package com.pelvalix.weather.forecast.radar.base;

/**
 * A screen a BasePresenter reports to.
 */
public interface PresenterView {
}
