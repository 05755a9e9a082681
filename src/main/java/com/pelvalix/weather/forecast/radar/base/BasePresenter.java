package com.pelvalix.weather.forecast.radar.base;

/**
 * Holds the attached view; getView is null before attach and after detach.
 */
public class BasePresenter<V extends PresenterView> {

    private V view;

    public void attach(V view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
