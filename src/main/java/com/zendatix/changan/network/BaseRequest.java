/*
 * Sends one JSON POST per instance and hands the result to a listener. A subclass constructor sets
 * the URL; the caller sets signing and a listener, then calls send, which builds the body from
 * fixed device and channel fields plus the request model, optionally signs it, and posts it with
 * AsyncHttpClient. The library handler forwards to the overridable onSuccess, onFailure and
 * onRetry, which fill statusCode, jsonBody or errorJsonBody, and the error code and message. This
 * class never calls notifyListener itself, so a subclass calls it after super to deliver the
 * parsed state.
 */
package com.zendatix.changan.network;

import android.content.Context;
import android.widget.Toast;

import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.DeviceUtils;
import com.zendatix.changan.util.LogUtils;
import com.zendatix.changan.util.SignUtils;
import com.zendatix.changan.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

public class BaseRequest {
    /**
     * 15 000 ms, applied to every client created in send; static, so shared by all requests.
     */
    private static int defaultTimeout = 1000 * 15;

    /**
     * 请求方式，2 为 POST
     */
    private int method;

    /**
     * JSON parsed from a failed response body in onFailure; jsonBody is left untouched on that
     * path.
     */
    private JSONObject errorJsonBody;

    /**
     * 请求 Model
     */
    private BaseRequestModel requestModel;

    /**
     * 请求url
     */
    private String url;

    /**
     * Replaced by a new client on each send call.
     */
    AsyncHttpClient httpClient;

    private String responseBody;

    private String rawResponseBody;

    /**
     * HTTP status of the last callback, or -1 after a retry began.
     */
    private int statusCode;

    private JSONObject jsonBody;

    /**
     * Filled from the body's "errorCode" by handleResponseError; -1 when the key is absent, and it
     * stays 0 when the body never parsed as JSON.
     */
    private int errorCode;

    private String errorMessage;

    AsyncHttpResponseHandler responseHandler;

    RequestFinishedListener listener;

    /**
     * Lets the anonymous handler reach this object's hooks, so subclass overrides of onSuccess,
     * onFailure and onRetry are the ones called.
     */
    private final BaseRequest selfRef = this;
    /**
     * Off by default; send signs only when this is true and the user has a non-empty secret key.
     */
    private boolean signed;

    public BaseRequest(BaseRequestModel requestModel) {
        this.requestModel = requestModel;
        // 2 selects the POST branch in send.
        this.method = 2;

        // Built here so the handler exists before send passes it to the client.
        this.initResponseHandler();
    }


    private void initResponseHandler() {

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                selfRef.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onRetry(int retryNo) {

                selfRef.onRetry(retryNo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                selfRef.onSuccess(statusCode, headers, responseBody);
            }
        };
    }

    public void setUrl(String url) {

        this.url = url;
    }

    public int getErrorCode() {

        return this.errorCode;
    }

    public String getErrorMessage() {

        return errorMessage;
    }

    public int getStatusCode() {

        return statusCode;
    }

    public JSONObject getJsonBody() {

        return jsonBody;
    }

    public String getResponseBody() {

        return responseBody;
    }

    /**
     * 这个方法表示当服务器返回正常错误代码后，（即不是HTTP错误码），处理返回的错误信息
     */
    public void handleResponseError() {

        // 设置错误信息
        if (jsonBody != null) {

            // optInt and optString give -1 and "" for missing keys instead of throwing, so a body
            // without error fields yields code -1.
            setErrorCode(getJsonBody().optInt("errorCode", -1));
            setErrorMessage(getJsonBody()
                    .optString("errorDescription", ""));
        }

        // Code 102 logs the user out and shows a long toast, unless the stored app id is already
        // -1, in which case nothing happens.
        if (getErrorCode() == 102) {//用户在其他设备登录，弹出登录框

            if (UserModel.getInstance().getmAppId() == -1)
                //如果用户已经清除数据，则不做提示
                return;
            CommonUtils.logout();

            Toast.makeText(SDApplication.getInstance(), "该账号已在其他设备登录，您需要重新登录", Toast.LENGTH_LONG).show();

        }
    }


    /**
     * The three fixed fields go in first and the request model adds its own afterwards; a subclass
     * can override this to shape the body.
     */
    public JSONObject buildParams() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uuid", DeviceUtils.getUuid());
        jsonObject.put("channel","exampleChannelCompany");
        jsonObject.put("channelId", "ca_9999");
        requestModel.addToJSONObject(jsonObject);
        return jsonObject;
    }

    public void setListener(RequestFinishedListener listener) {
        this.listener = listener;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void send(Context context) {

        httpClient = new AsyncHttpClient();

        httpClient.setTimeout(defaultTimeout);

        // The client is created and the timeout set before this check; a missing URL returns
        // silently, so no callback fires and the listener is never notified.
        if (url == null) {
            return;
        }
        // Stays empty if buildParams throws, and the empty object is still sent.
        JSONObject jsonObject=new JSONObject();
        /* Sign */
        try {
            jsonObject = buildParams();
            if (!CommonUtils.isEmpty(UserModel.getInstance().getSecretKey()) && signed) {
                // 按key排序后拼接参数值，用于计算签名
                Iterator<String> keyIterator = jsonObject.keys();

                List<String> keyAsList = new ArrayList<>();
                while (keyIterator.hasNext()) {
                    keyAsList.add(keyIterator.next());
                }

                // The signing string is all values in ascending key order, joined with no
                // separators and without the keys. Example: b="x y" and a=true give "True" then
                // "xy", so "Truexy". The "signature" key is added only after the loop, so it is
                // never part of the string.
                Collections.sort(keyAsList);

                String encryptString = "";
                for (String key : keyAsList) {

                    Object object = jsonObject.get(key);
                    if (object instanceof String) {
                        if (((String) object).contains("/Date(")) {
                            // A value in the form "/Date(<millis>)/" loses the prefix and its last
                            // two characters, leaving the milliseconds, which are formatted as
                            // yyyyMMddHHmmss in the device's default time zone.
                            String millis = ((String) object).substring("/Date(".length(), ((String) object).length() - 2);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                            object = simpleDateFormat.format(new Date(Long.parseLong(millis)));
                        }
                        // Spaces are stripped before UTF-8 URL encoding; numbers and other
                        // non-string, non-boolean values are appended in their toString form.
                        object = URLEncoder.encode(((String) object).replaceAll(" ", ""), "UTF-8");
                    } else if (object instanceof Boolean) {
                        if ((Boolean) object) {
                            object = "True";
                        } else {
                            object = "False";
                        }
                    }
                    encryptString += object;
                }

                LogUtils.log("encryptString ", encryptString);
                // A JSONException or encoding error in this block leaves the body unsigned, and it
                // is still sent.
                String signature = SignUtils.sign(encryptString, UserModel.getInstance().getSecretKey());
                jsonObject.put("signature", signature);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LogUtils.log("Request " + getClass().getName(), this.url + ": " + jsonObject.toString());

        AbstractHttpEntity entity;
        try {


            // A failure building the entity ends send without any callback.
            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));

        if (this.method == 2) {
            // 以POST方法请求

            // 以字符串形式返回请求
            httpClient.post(context.getApplicationContext(),
                    this.url,
                    entity,
                    "application/json",
                    this.responseHandler);

        } else {

            // 以GET方法请求
            // 以字符串形式返回请求
            httpClient.get(context.getApplicationContext(),
                    this.url,
                    entity,
                    "application/json",
                    this.responseHandler);
        }

    }

    public JSONObject getErrorJsonBody() {

        return errorJsonBody;
    }

    public void onRetry(int retryNo) {

        // Marks the request as in retry; the listener is not notified here.
        this.statusCode = -1;
    }

    public void onSuccess(int statusCode, Header[] headers,
                           byte[] responseBody) {

        this.statusCode = statusCode;

        // 将返回的对象转换成string

        if (responseBody != null) {

            try {
                // Business errors arrive inside a successful reply's JSON and are read by
                // handleResponseError below.
                this.responseBody = new String(responseBody, "UTF-8");
                // A '%' that starts no escape, and every '+', are escaped first, so the decode
                // keeps them: "a+b%20" becomes "a+b ", and a lone '%' cannot make it throw.
                this.responseBody = this.responseBody.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B");

                this.responseBody = URLDecoder.decode(this.responseBody, "UTF-8");

                LogUtils.log("Request " + getClass().getName(),
                        this.responseBody);

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            } catch (IllegalArgumentException e) {

                // On a decode error, responseBody keeps the escaped but undecoded text.
                e.printStackTrace();
            }
        }


        if (this.responseBody != null) {
            try {
                this.jsonBody = new JSONObject(this.responseBody);
                // Runs only when the body parsed as JSON; otherwise jsonBody stays null for a
                // fresh request and the error code stays 0.
                this.handleResponseError();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void onFailure(int statusCode, Header[] headers,
                           byte[] responseBody, Throwable error) {

        this.statusCode = statusCode;

        // 如果遇到错误时返回了数据（一般错误返回的时候，数据是json字符串）
        if (responseBody != null) {

            try {

                this.rawResponseBody = new String(responseBody, "UTF-8");
                // Unlike onSuccess, no escaping is done first, so a '+' becomes a space and a bad
                // '%' escape throws, leaving the undecoded text.
                this.rawResponseBody = URLDecoder.decode(
                        this.rawResponseBody, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // 将错误的json字符串转换成JsonObject
        if (this.rawResponseBody != null) {
            try {

                this.errorJsonBody = new JSONObject(this.rawResponseBody);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 如果有错误，对错误进行处理
        if (error != null) {
            // 打印出错误信息
            LogUtils.logError("BaseRequest", "Error with request", error);
            // Any Throwable from the library shows the same network failure toast, whatever the
            // status code.
            ToastUtils.show(SDApplication.getInstance(), "网络连接失败！请检查网络");
        }

    }

    /**
     * 通知对象Request完成
     */
    public void notifyListener() {

        // Without a listener this does nothing; a JSONException from the listener is caught and
        // printed, while other exceptions propagate to the caller.
        if (listener != null) {

            try {
                listener.requestFinished(BaseRequest.this);

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * 请求结束对象
     */
    public interface RequestFinishedListener {

        /**
         * 表示请求结束
         */
        void requestFinished(BaseRequest request) throws JSONException;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }
}
