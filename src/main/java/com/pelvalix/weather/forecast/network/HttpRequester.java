package com.pelvalix.weather.forecast.network;

import android.content.Context;
import android.util.Log;

import com.a.a.a.l;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;
import com.pelvalix.weather.forecast.BaseApplication;
import com.pelvalix.weather.forecast.util.AppUtils;

import static com.utility.DebugLog.logd;

public class HttpRequester {
    /**
     * Builds a GET-style request (first constructor argument 0) for url and queues it under tag.
     * Both success and error reach callback through the static helpers below.
     */
    public void requestWithCallback(final String url, final String tag, boolean cancelAll, final ResponseCallback callback) {

        // The outer catch handles Error, not Exception. Exceptions are handled by the two inner
        // blocks, so nothing thrown here reaches the caller.
        try {
            l stringRequest;
            try {
                stringRequest = new l(0, url,
                        response -> deliverResponse(callback, response),
                        error -> deliverError(callback, error)) {
                    @Override
                    protected p<String> a(k response) {
                        try {
                            return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                        } catch (Exception e) {
                        }

                        return null;
                    }
                };

                stringRequest.a(new com.a.a.e(5000, 0, 0));
                stringRequest.a(false);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // Runs before the new request is queued under the same tag, so it acts only on
                // requests already holding that tag.
                if (cancelAll) {
                    //cancel all request
                    BaseApplication.getInstance().getRequestQueue().a(tag);
                }
                BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

            } catch (Exception e) {
            }
        } catch (Error error){
          error.printStackTrace();
        }


    }

    /**
     * The response is logged even when there is no listener. A null formatted response is replaced
     * by "", so listeners never receive null here.
     */
    private static void deliverResponse(final ResponseCallback listener, String response) {
        String rp = AppUtils.formatResponse(response);
        logd("response: " + rp);
        if (listener != null) {
            if (rp == null) {
                rp = "";
            }
            listener.onResponse(true, rp);
        }
    }

    /**
     * The error object itself is handed to the listener, not a message string.
     */
    private static void deliverError(final ResponseCallback listener, u error) {
        if (listener != null) {
            listener.onResponse(true, error);
        }
    }
    /**
     * Same flow as requestWithCallback, but any exception while building the request propagates to
     * the caller. Only queuing is guarded.
     */
    public void requestWithTag(final String url, final String tag, boolean cancelAll, final AddressCallback listener, final AddressRequestType requestType) {

        l stringRequest = new l(0, url,
                response -> deliverResponse(listener, requestType, response),
                error -> deliverError(listener, requestType, error)) {
            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e) {
                }

                return null;
            }
        };

        stringRequest.a(new com.a.a.e(5000, 0, 0));
        stringRequest.a(false);

        try {
            if (cancelAll) {
                //cancel all request
                BaseApplication.getInstance().getRequestQueue().a(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

        } catch (Exception e) {
        }
    }

    /**
     * Unlike the ResponseCallback variant, rp is passed on even if null. The third argument is
     * always "", whereas requestWithTagAndData passes its data there.
     */
    private static void deliverResponse(final AddressCallback listener, AddressRequestType requestType, String response) {
        String rp = AppUtils.formatResponse(response);
        logd("response: " + rp);
        if (listener != null) {
            listener.onSuccess(requestType, rp, "");
        }
    }

    /**
     * Error types are checked in order and the first match decides the code passed to onFailure.
     * An error matching none of them produces no callback, so the listener never hears about that
     * failure.
     */
    private static void deliverError(final AddressCallback listener, AddressRequestType requestType, u error) {
        Log.e("VolleyError", error.toString());
        if (listener != null) {
            // report a status code for each kind of request failure
            if (error instanceof t) {
                listener.onFailure(requestType, 408, "Network Error");
            } else if (error instanceof com.a.a.l) {
                listener.onFailure(requestType, 201, "Network Error");
            } else if (error instanceof com.a.a.a_2) {
                listener.onFailure(requestType, 401, "Network Error");
            } else if (error instanceof s) {
                listener.onFailure(requestType, 100, "Network Error");
            } else if (error instanceof com.a.a.j) {
                listener.onFailure(requestType, 102, "Network Error");
            } else if (error instanceof m) {
                listener.onFailure(requestType, 103, "Network Error");
            }
        }
    }

    /**
     * Identical to requestWithTag, except that data is echoed back in onSuccess so the caller can
     * tell which request answered.
     */
    public void requestWithTagAndData(final String url, final String tag, boolean cancelAll, final AddressCallback listener, final AddressRequestType requestType, final String data) {

        l stringRequest = new l(0, url, new p.b_2() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);

            }

            public void handleResponse(String response) {
                // formatResponse runs twice, once for the log and once for delivery.
                logd("response: " + AppUtils.formatResponse(response));
                if (listener != null) {
                    listener.onSuccess(requestType, AppUtils.formatResponse(response), data);
                }
            }
        }, new p.a_2() {

            @Override
            public void onErrorResponse(u error) {
                Log.e("VolleyError", error.toString());
                if (listener != null) {
                    // report a status code for each kind of request failure
                    if (error instanceof t) {
                        listener.onFailure(requestType, 408, "Network Error");
                    } else if (error instanceof com.a.a.l) {
                        listener.onFailure(requestType, 201, "Network Error");
                    } else if (error instanceof com.a.a.a_2) {
                        listener.onFailure(requestType, 401, "Network Error");
                    } else if (error instanceof s) {
                        listener.onFailure(requestType, 100, "Network Error");
                    } else if (error instanceof com.a.a.j) {
                        listener.onFailure(requestType, 102, "Network Error");
                    } else if (error instanceof m) {
                        listener.onFailure(requestType, 103, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e) {
                }

                return null;
            }


        };

        stringRequest.a(new com.a.a.e(5000, 0, 0));
        stringRequest.a(false);

        try {
            if (cancelAll) {
                BaseApplication.getInstance().getRequestQueue().a(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

        } catch (Exception e) {
        }
    }

    /**
     * Reports failure with a message string rather than an error object. Unlike the other methods,
     * an empty body counts as a failure.
     */
    public void requestWithContext(Context context, final String url, final String tag, boolean cancelAll, final ResponseCallback callback) {
        l stringRequest = new l(0, url, new p.b_2() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);

            }

            public void handleResponse(String response) {
                // A null or empty body is reported as onResponse(false, "Server error") rather
                // than as success.
                if (response == null ||response.isEmpty()) {
                    if (callback != null) {
                        callback.onResponse(false,  "Server error");
                    }
                    return;

                }
                if (callback != null) {
                    callback.onResponse(true, response);
                }
            }
        }, new p.a_2() {

            @Override
            public void onErrorResponse(u error) {
                if (callback != null) {
                    // String.valueOf turns a null error into the text "null" rather than throwing.
                    callback.onResponse(false,  String.valueOf(error));
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e) {
                }

                return null;
            }


        };


        stringRequest.a(false);
        try {
            if (cancelAll) {
                //cancel all request
                BaseApplication.getInstance().getRequestQueue().a(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

        } catch (Exception e1) {
        }
    }






}
