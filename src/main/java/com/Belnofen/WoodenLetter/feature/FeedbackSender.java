package com.Belnofen.WoodenLetter.feature;

import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.SignatureUtil;
import com.litesuits.common.assist.Network;
import com.litesuits.common.utils.HexUtil;
import com.litesuits.common.utils.MD5Util;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.q;
import okhttp3.x;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSender
{
    private static FeedbackSender instance = new FeedbackSender();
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
        return instance;
    }

    public void sendFeedback(String feedback, String contact)
    {
        if (!Network.isConnected(AppUtil.getContext()))
        {
            if (this.callback != null) callback.onResult(-2);
        }
        // request signature: MD5 of contact, feedback and the app signature
        String rawSign = contact + feedback +
                SignatureUtil.getSignatureSha1(AppUtil.getContext());
        String sign = HexUtil.encodeHexStr(MD5Util.md5(rawSign));
        x client = HttpClientHolder.getClient();
        q.a_2 formBodyBuilder = new q.a_2();
        q formBody = formBodyBuilder
                .a("sign", sign)
                .a("feedback", feedback)
                .a("contact", contact)
                .a();
        aa requestBody = new aa.a_2()
                .a("http://feedback.example/api/play/feedback.php")
                .a(formBody)
                .b();
        client.a(requestBody).a(new okhttp3.f()
        {
            @Override
            public void a(okhttp3.e call, IOException e)
            {

            }

            @Override
            public void a(okhttp3.e call, ac response) throws IOException
            {
                String body = response.e().e();
                response.close();
                if (FeedbackSender.this.callback != null)
                {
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
