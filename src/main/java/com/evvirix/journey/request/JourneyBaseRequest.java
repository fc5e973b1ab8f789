/*
 * Posts a gzip-compressed JSON body built only by the params provider, with no signature and no
 * shared user fields, and records the reply's status and message. The constructor wires an async
 * handler to handleSuccess, handleFailure and handleRetry, and a subclass sets the URL and calls
 * notifyFinished from its overrides. After a successful reply, errorCode and errorDescription come
 * from the reply's "status" and "message" fields. statusCode holds the last HTTP status and is
 * reset to 0 on retry.
 */
package com.evvirix.journey.request;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evvirix.journey.request.params.RequestParams;
import com.evvirix.journey.utils.GzipUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.protocol.HTTP;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyBaseRequest {

    public interface ResponseListener {
        void onFinished(JourneyBaseRequest req);
    }

    /**
     * Shared by every instance; 60000 ms is one minute.
     */
    private static int timeoutMs = 60000;

    private JSONObject requestJson;
    private JSONObject responseJson;

    private int errorCode;
    private int statusCode;
    /**
     * Selects how send transmits. Only the value 2, set by the constructor, leads to a POST.
     */
    private int method;
    private String errorDescription;

    private String url;
    private String responseText;
    private String rawResponse;

    AsyncHttpClient client;
    AsyncHttpResponseHandler responseHandler;
    ResponseListener listener;

    /**
     * Lets the anonymous handler call back into this request instead of into itself.
     */
    private final JourneyBaseRequest self = this;
    private RequestParams paramsProvider;

    public JourneyBaseRequest(RequestParams pp) {
        paramsProvider = pp;
        method = 2;
        initHandler();
    }

    /**
     * Get the request params filled in by the params provider
     *
     * @return {JSONObject} the request params
     * @throws JSONException
     */
    public JSONObject buildParams() throws JSONException {
        JSONObject params = new JSONObject();
        paramsProvider.addParams(params);
        return params;
    }

    public void notifyFinished() {
        if (this.listener != null) {
            this.listener.onFinished(this);
        }
    }

    public JSONObject getRequestJson() {
        return requestJson;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorDescription() {
        return this.errorDescription;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setListener(ResponseListener l) {
        this.listener = l;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void send(Context context) {
        client = new AsyncHttpClient();
        // The headers go on a client created anew for each send. When no URL is set, nothing is
        // posted and the listener is not called.
        client.addHeader(HTTP.CONTENT_ENCODING, "gzip");
        client.addHeader("version", "4");
        client.setTimeout(JourneyBaseRequest.timeoutMs);
        if (this.url == null) {
            return;
        }

        JSONObject params = new JSONObject();
        ByteArrayEntity entity;

        try {
            // A JSONException is only printed, and params stays the empty object created above.
            params = this.buildParams();
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // Stored before compression, so getRequestJson returns the body even when compressing
        // fails.
        this.requestJson = params;

        try {
            // The JSON text is compressed into the byte entity; if compression throws, nothing is
            // sent.
            entity = new ByteArrayEntity(GzipUtils.compress(params.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (this.method == 2) {
            // Unlike ApiRequest, this passes the caller's context as given and sends a content
            // type that names the gzip body.
            client.post(context, this.url, entity, "x-application/x-gzip", this.responseHandler);
        }
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String st) {
        this.errorDescription = st;
    }

    /**
     * Clearing the status makes RequestConfig.isSuccess report false until a later callback
     * records a new one.
     */
    public void handleRetry(int retry) {
        this.statusCode = 0;
    }

    /**
     * If the body is not valid JSON, responseJson keeps its earlier value, and errorCode and
     * errorDescription are not updated.
     */
    public void handleSuccess(int statusCode, Header[] headers, byte[] a_response) {
        this.statusCode = statusCode;

        if (a_response != null) {
            try {
                this.responseText = new String(a_response, "UTF-8");
                // A '%' that starts no escape, and every '+', are escaped first, so decoding keeps
                // them.
                this.responseText = this.responseText.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B");
                this.responseText = URLDecoder.decode(this.responseText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (this.responseText != null) {
            try {
                this.responseJson = new JSONObject(this.responseText);
                this.parseResponse(this.responseText);
            } catch (JSONException le) {
                le.printStackTrace();
            }
        }

    }

    /**
     * The body is decoded without the escaping used on success, so '+' becomes a space. If
     * decoding throws, rawResponse keeps the undecoded text. Neither the parsed JSON nor any error
     * code is stored.
     */
    public void handleFailure(int statusCode, Header[] headers, byte[] a_response, Throwable error) {
        this.statusCode = statusCode;

        if (a_response != null) {
            try {
                this.rawResponse = new String(a_response, "UTF-8");
                this.rawResponse = URLDecoder.decode(this.rawResponse, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (this.rawResponse != null) {
            try {
                JSONObject json = new JSONObject(this.rawResponse);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        if (error != null) {
            // The cause is logged at info level under the tag JourneyBaseRequest.
            Log.i("JourneyBaseRequest", "Error with request", error);
        }

    }

    /**
     * A missing status reads as 0 and a missing message as "success". Without a stored response
     * JSON, the code 101 and a fixed description are recorded instead.
     */
    public void parseResponse(String response) {
        if (this.responseJson != null) {
            this.setErrorCode(this.responseJson.optInt("status", 0));
            this.setErrorDescription(this.responseJson.optString("message", "success"));
        } else {
            this.setErrorCode(101);
            this.setErrorDescription("ResponseObject == null");
        }
    }

    /**
     * Built once in the constructor. The callbacks forward to the overridable handle methods.
     */
    private void initHandler() {
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errobj, Throwable th) {
                self.handleFailure(statusCode, headers, errobj, th);
            }

            @Override
            public void onRetry(int retryNo) {
                self.handleRetry(retryNo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                self.handleSuccess(statusCode, headers, responseBytes);
            }

        };
    }

}
