/*
 * Runs GET requests whose response bodies are encrypted: a subclass supplies the URL and a parser,
 * and fetch queues a Volley string request on the shared queue. On success the body is decrypted,
 * logged, parsed and passed to the caller's listener. Network errors are logged and handed to the
 * error listener unchanged. Each fetch overwrites the stored request.
 */
package com.obsalio.chineselisteningpodcast.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.manager.RequestQueueHolder;
import com.obsalio.chineselisteningpodcast.utils.AesDecryptor;
import com.obsalio.chineselisteningpodcast.utils.Logger;

public abstract class BaseApiRequest<T> {
    private static final String TAG = BaseApiRequest.class.getSimpleName();
    protected Context context;
    private StringRequest request;
    /**
     * Created once per instance with the context and reused for every response this object
     * receives.
     */
    private AesDecryptor decoder;

    public BaseApiRequest(Context context) {
        this.context = context;
        // need to decrypt response data
        decoder = new AesDecryptor(context);
    }

    /**
     * Returns at once; the listeners run later, when Volley delivers the response, on the main
     * thread by default.
     */
    public void fetch(final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        // Every fetch goes through the one global request queue.
        RequestQueue queue = RequestQueueHolder.getRequestQueue(context);
        String url = getUrl();
        Logger.logVerbose(TAG, "URL " + url);
        request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response_de) {
                        // The parser sees only the decrypted text, never the raw body.
                        response_de = decoder.decrypt(response_de);
                        Logger.logInfo(TAG, "response decode:" + response_de);
                        try {
                            listener.onResponse(parseResponse(response_de));
                        } catch (Exception e) {
                            CrashReporter.report(e);
                            listener.onResponse(parseResponse("[]"));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logDebug("Error", error.toString());
                errorListener.onErrorResponse(error);
            }
        });
        queue.add(request);
    }

    /**
     * Turns decrypted text into T; also called with "[]" as the fallback after a failed parse.
     */
    protected abstract T parseResponse(String response);

    protected abstract String getUrl();
}
