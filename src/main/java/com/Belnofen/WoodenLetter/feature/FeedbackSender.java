/*
 * Posts user feedback and contact text as a signed form to a fixed endpoint, and reports an
 * integer status through a shared ResultCallback. Callers get the singleton, set the callback,
 * then call sendFeedback. The result is -2 when there is no network, -1 when the request fails or
 * the reply is not JSON with an integer "status", and the server's status otherwise.
 */
package com.Belnofen.WoodenLetter.feature;

import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.SignatureUtil;
import com.litesuits.common.assist.Network;
import com.litesuits.common.utils.HexUtil;
import com.litesuits.common.utils.MD5Util;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSender
{
    private static FeedbackSender instance = new FeedbackSender();
    /**
     * A single callback slot shared by all callers of the singleton; each setCallback replaces the
     * previous one.
     */
    private ResultCallback callback;

    private FeedbackSender()
    {
    }

    public static FeedbackSender getInstance()
    {
        return instance;
    }

    public FeedbackSender setCallback(ResultCallback callback)
    {
        this.callback = callback;
        // Returns the shared instance so that setCallback and sendFeedback can be chained.
        return instance;
    }

    public void sendFeedback(String feedback, String contact)
    {
        if (!Network.isConnected(AppUtil.getContext()))
        {
            if (this.callback != null) callback.onResult(-2);
            return;
        }
        // request signature: MD5 of contact, feedback and the app signature
        String rawSign = contact + feedback +
                SignatureUtil.getSignatureSha1(AppUtil.getContext());
        // The MD5 digest bytes are hex-encoded, and the same contact and feedback strings are sent
        // as plain form fields beside the signature.
        String sign = HexUtil.encodeHexStr(MD5Util.md5(rawSign));
        OkHttpClient client = HttpClientHolder.getClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        FormBody formBody = formBodyBuilder
                .add("sign", sign)
                .add("feedback", feedback)
                .add("contact", contact)
                .build();
        Request request = new Request.Builder()
                .url("http://feedback.example/api/play/feedback.php")
                .post(formBody)
                .build();
        // enqueue runs the request asynchronously, so the callbacks below fire on OkHttp's worker
        // threads, not on the caller's thread.
        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(okhttp3.Call call, IOException e)
            {
                if (FeedbackSender.this.callback != null) callback.onResult(-1);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException
            {
                // The whole body is read into a string before the response is closed, which
                // releases the connection.
                String body = response.body().string();
                response.close();
                if (FeedbackSender.this.callback != null)
                {
                    // Stays -1 when the body is not valid JSON or has no integer "status" field.
                    int status = -1;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(body);
                        status = jsonObject.getInt("status");
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    callback.onResult(status);
                }
            }
        });
    }
}
