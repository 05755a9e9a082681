/*
 * Sends GET requests through the application's Volley queue and reports the outcome to callbacks.
 * Each method builds a StringRequest that decodes the body as UTF-8 and has caching turned off.
 * When cancelAll is set, earlier requests under the same tag are cancelled before queueing.
 * ResponseCallback methods report a success flag with a string or the error, while AddressCallback
 * methods report onSuccess with the request type, or onFailure with a numeric code chosen by the
 * Volley error class.
 */
package com.pelvalix.weather.forecast.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pelvalix.weather.forecast.BaseApplication;
import com.pelvalix.weather.forecast.util.AppUtils;

import static com.utility.DebugLog.logd;

public class HttpRequester {
    /**
     * Builds a GET request for url and queues it under tag.
     * Both success and error reach callback through the static helpers below.
     */
    public void requestWithCallback(final String url, final String tag, boolean cancelAll, final ResponseCallback callback) {

        try {
            StringRequest stringRequest;
            try {
                // Success and error are routed to the deliverResponse and deliverError overloads
                // that take a ResponseCallback.
                stringRequest = new StringRequest(Request.Method.GET, url,
                        response -> deliverResponse(callback, response),
                        error -> deliverError(callback, error)) {
                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        try {
                            return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                        } catch (Exception e) {
                        }

                        return null;
                    }
                };

                // DefaultRetryPolicy arguments are a 5000 ms initial timeout, zero retries and a
                // zero backoff multiplier, so a slow server fails once after five seconds.
                stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0));
                stringRequest.setShouldCache(false);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // Cancelling by tag first stops the listeners of earlier requests with that tag,
                // so a stale response cannot arrive after a newer one.
                if (cancelAll) {
                    //cancel all request
                    BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
                }
                BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

            } catch (Exception e) {
            }
        } catch (Error error){
          error.printStackTrace();
        }


    }

    /**
     * Formats the body with AppUtils.formatResponse and reports success. A null result is sent as
     * "", so the listener always gets a string.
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
     * Reports failure with the VolleyError itself as the payload rather than a message.
     */
    private static void deliverError(final ResponseCallback listener, VolleyError error) {
        if (listener != null) {
            listener.onResponse(false, error);
        }
    }
    /**
     * Follows the same flow as requestWithCallback but reports to an AddressCallback tagged with
     * requestType. Only queueing is wrapped in a try here, not building the request.
     */
    public void requestWithTag(final String url, final String tag, boolean cancelAll, final AddressCallback listener, final AddressRequestType requestType) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> deliverResponse(listener, requestType, response),
                error -> deliverError(listener, requestType, error)) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }

                return null;
            }
        };

        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0));
        stringRequest.setShouldCache(false);

        try {
            if (cancelAll) {
                //cancel all request
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

        } catch (Exception e) {
        }
    }

    private static void deliverResponse(final AddressCallback listener, AddressRequestType requestType, String response) {
        String rp = AppUtils.formatResponse(response);
        logd("response: " + rp);
        if (listener != null) {
            // Success carries an empty data string. requestWithTagAndData fills that argument
            // instead.
            listener.onSuccess(requestType, rp, "");
        }
    }

    /**
     * Maps the Volley error class to a code: timeout 408, no connection 201, auth failure 401,
     * server error 100, other network error 102, parse error 103. In Volley, NoConnectionError is
     * a subclass of NetworkError, so it is tested first or it would get 102. Any other error class
     * reaches no callback.
     */
    private static void deliverError(final AddressCallback listener, AddressRequestType requestType, VolleyError error) {
        Log.e("VolleyError", error.toString());
        if (listener != null) {
            // report a status code for each kind of request failure
            if (error instanceof TimeoutError) {
                listener.onFailure(requestType, 408, "Network Error");
            } else if (error instanceof com.android.volley.NoConnectionError) {
                listener.onFailure(requestType, 201, "Network Error");
            } else if (error instanceof com.android.volley.AuthFailureError) {
                listener.onFailure(requestType, 401, "Network Error");
            } else if (error instanceof ServerError) {
                listener.onFailure(requestType, 100, "Network Error");
            } else if (error instanceof com.android.volley.NetworkError) {
                listener.onFailure(requestType, 102, "Network Error");
            } else if (error instanceof ParseError) {
                listener.onFailure(requestType, 103, "Network Error");
            }
        }
    }

    /**
     * Works like requestWithTag but passes data back as the third onSuccess argument, so the
     * caller can tie the reply to its request. Errors map to the same codes as in deliverError.
     */
    public void requestWithTagAndData(final String url, final String tag, boolean cancelAll, final AddressCallback listener, final AddressRequestType requestType, final String data) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);

            }

            public void handleResponse(String response) {
                logd("response: " + AppUtils.formatResponse(response));
                if (listener != null) {
                    listener.onSuccess(requestType, AppUtils.formatResponse(response), data);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (listener != null) {
                    // report a status code for each kind of request failure
                    if (error instanceof TimeoutError) {
                        listener.onFailure(requestType, 408, "Network Error");
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        listener.onFailure(requestType, 201, "Network Error");
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        listener.onFailure(requestType, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onFailure(requestType, 100, "Network Error");
                    } else if (error instanceof com.android.volley.NetworkError) {
                        listener.onFailure(requestType, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onFailure(requestType, 103, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }

                return null;
            }


        };

        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0));
        stringRequest.setShouldCache(false);

        try {
            if (cancelAll) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other methods it sets no retry policy, so Volley's defaults apply, and it passes
     * the raw body without formatResponse. A null or empty body is reported as failure with
     * "Server error", and a Volley error as failure with its string form.
     */
    public void requestWithContext(Context context, final String url, final String tag, boolean cancelAll, final ResponseCallback callback) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);

            }

            public void handleResponse(String response) {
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
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResponse(false,  String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }

                return null;
            }


        };


        stringRequest.setShouldCache(false);
        try {
            if (cancelAll) {
                //cancel all request
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

        } catch (Exception e1) {
        }
    }






}
