/*
 * Sends a signed JSON POST to one endpoint and turns the reply into a JSON object that a listener
 * can read. The constructor wires an async response handler to handleSuccess, handleFailure and
 * handleRetry, and subclasses fix the endpoint with setUrl and call notifyFinished from their
 * overrides. send builds the body from channelId, userId and the params provider, adds an HMAC
 * signature over the sorted values, and posts it. On success the body is decoded, parsed into
 * responseJson and passed to the onErrorCode and onErrorDescription hooks. statusCode holds the
 * last HTTP status and is reset to 0 on retry.
 */
package com.evvirix.journey.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evvirix.journey.request.params.RequestParams;
import com.evvirix.journey.utils.JourneyConfig;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HTTP;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    /**
     * Socket and connection timeout in milliseconds, handed to each new client; 60000 is one
     * minute.
     */
    private int timeout = 60000;
    private JSONObject responseJson;
    private int statusCode;
    private String url;
    private String responseText;
    private String rawResponse;
    private AsyncHttpClient client;
    private AsyncHttpResponseHandler responseHandler;
    /**
     * Lets the anonymous handler in initHandler call back into this request, because inside that
     * handler "this" means the handler itself.
     */
    private final ApiRequest self = this;
    private RequestListener listener;
    private RequestParams paramsProvider;

    public interface RequestListener {
        public void requestFinished(final ApiRequest req);
    }

    public ApiRequest(RequestParams pp) {
        paramsProvider = pp;
        initHandler();
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Every request carries channelId and userId from the shared config. The provider adds its
     * keys afterwards, so a provider key with either name replaces the shared value.
     */
    public JSONObject buildParams() throws JSONException {

        JSONObject params = new JSONObject();
        params.put("channelId", JourneyConfig.journeyConfigData.channelId);
        params.put("userId", JourneyConfig.journeyConfigData.userId);
        paramsProvider.addParams(params);
        return params;
    }

    public void notifyFinished() {
        if (this.listener != null) {
            this.listener.requestFinished(this);
        }
    }

    /**
     * Runs only after handleSuccess has parsed a JSON body. Missing fields reach the hooks as 0
     * and an empty string, so the hooks run even when the reply holds no error.
     */
    public void handleError() {
        if (responseJson != null) {
            onErrorCode(getResponseJson().optInt("errorCode", 0));
            onErrorDescription(getResponseJson().optString("errorDescription", ""));
        }
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    public void setListener(RequestListener l) {
        this.listener = l;
    }

    /**
     * A new client is made on each call. When no URL has been set, the method returns before
     * posting and the listener is never told.
     */
    public void send(Context context) {

        client = new AsyncHttpClient();
        client.setTimeout(timeout);

        if (this.url == null) {
            return;
        }

        JSONObject reqParams = new JSONObject();
        StringEntity entity;

        try {

            // Build params based on function
            reqParams = this.buildParams();

            // Sign it
            ArrayList<String> ls = new ArrayList<String>();
            // Keys are copied out and sorted, so the signature depends on alphabetical key order
            // rather than on JSONObject's unspecified iteration order.
            Iterator<String> i = reqParams.keys();
            while (i.hasNext()) {
                ls.add(i.next());
            }
            Collections.sort(ls);
            Iterator sortedKeys = ls.iterator();
            Object key;
            String sig = "";
            while (sortedKeys.hasNext()) {
                key = sortedKeys.next();
                Object obj = reqParams.get((String) key);

                // If we got a date, reformat for signature
                if (obj instanceof String) {
                    // A value like "/Date(1500000000000)/" loses its six-character prefix and
                    // two-character suffix, leaving the millisecond count. That count is formatted
                    // as yyyyMMddHHmmss in the device's default time zone.
                    if (((String) obj).contains("/Date(")) {
                        // "yyyyMMddHHmmss"
                        String ms = ((String) obj).substring(6, ((String) obj).length() - 2);
                        obj = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(Long.parseLong(ms)));
                    }
                    // Spaces are stripped before URL encoding, so "a b" signs as "ab". Booleans
                    // become "True" or "False", and other values, such as numbers, are appended in
                    // their string form.
                    obj = URLEncoder.encode(((String) obj).replaceAll(" ", ""), "UTF-8");
                } else if (obj instanceof Boolean) {
                    if ((boolean) obj == true) {
                        obj = "True";
                    } else {
                        obj = "False";
                    }
                }
                // Only values are joined, in sorted-key order, with no keys or separators between
                // them.
                sig += obj;

                // Create signature
                String signed = HmacSigner.sign(sig, JourneyConfig.journeyConfigData.secretKey);

                reqParams.put("signature", signed);
            }
        } catch (JSONException je) {
            // Failures here are only printed, and the body is still built from reqParams as it
            // stands.
            je.printStackTrace();
        } catch (UnsupportedEncodingException ue) {
            ue.printStackTrace();
        }

        try {
            entity = new StringEntity(reqParams.toString(), ContentType.APPLICATION_JSON);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        // The reply arrives through the handler built in initHandler, which forwards it to the
        // handle methods below.
        client.post(context.getApplicationContext(), this.url, entity, "application/json", this.responseHandler);

    }


    /**
     * Hook called by handleError with the reply's errorCode, or 0 when it is absent; the base
     * version does nothing.
     */
    public void onErrorCode(int code) {
        //override to handle custom error codes per request
    }

    public void onErrorDescription(String description) {
        //override to handle custom error descriptions per request
    }

    /**
     * A retry clears the status, so RequestConfig.isSuccess reports false until a later success or
     * failure sets it again.
     */
    public void handleRetry(int retry) {
        this.statusCode = 0;
    }

    /**
     * If the body does not parse as JSON, responseJson keeps its earlier value and the error hooks
     * are not called.
     */
    public void handleSuccess(int statusCode, Header[] headers, byte[] a_response) {

        this.statusCode = statusCode;

        if (a_response != null) {
            try {
                this.responseText = new String(a_response, "UTF-8");
                // A '%' that starts no escape, and every '+', are escaped first, so decoding keeps
                // them. For example, "50%" stays "50%" and "a+b" stays "a+b".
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
                this.handleError();
            } catch (JSONException le) {
                le.printStackTrace();
            }
        }

    }

    /**
     * Unlike handleSuccess, the body is not pre-escaped, so '+' decodes to a space. If decoding
     * throws, rawResponse keeps the undecoded text. responseJson is left unchanged here.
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

    }

    /**
     * Appends "V3" to every endpoint, so "getJourney" is posted as "getJourneyV3".
     */
    public void setUrl(String url) {
        this.url = url + "V3";
    }


    /**
     * Built once in the constructor. Each callback only forwards to an overridable handle method,
     * so subclasses change behaviour there.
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
