/*
 * Posts a message to a Slack incoming webhook as one attachment built from JSON. Each public send
 * overload reduces its input to a message text, a colour type and a list of fields. A stack trace
 * becomes a single "Stack trace" field. The private sendMessage then puts version, API URL and
 * logged-in user fields in front, serializes the attachment into the "payload" form parameter and
 * posts it asynchronously. The URL and the response handler are static, so they are shared by
 * every call.
 */
package com.brinono.external;

import android.os.Handler;

import com.brinono.BrinoNo;
import com.brinono.models.User;
import com.brinono.response.SlackResponser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Slack {

    /**
     * Set only by initialize; every post goes to this URL, so initialize must run before any send.
     */
    private static String mWebhookUrl;
    private static int DANGER=0;
    private static int OK=1;
    /**
     * Created when the class loads, so it is bound to that thread's Looper; send(Throwable,
     * Handler) replaces it for all later posts.
     */
    private static Handler mHandler = new Handler();

    /**
     * Initialize slack info.
     * @param webhookUrl used for slack messages.
     */
    public static void initialize(String webhookUrl){
        // A JVM system property named "brinono.slack" takes priority over the argument, which is
        // only the fallback.
        mWebhookUrl=System.getProperty("brinono.slack", webhookUrl);
    }

    /**
     * Plain messages get the OK type, which getColor maps to the grey hex colour rather than
     * "danger".
     */
    public static void send(String message) {

        sendMessage(message,OK);
    }


    public static void send(Exception e) {

        //Stack trace to string
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Writes the full trace, including causes, into the in-memory writer so it can travel as
        // text.
        e.printStackTrace(pw);

        //Slack fields
        Field field = new Field("Stack trace",sw.toString());
        ArrayList<Field> fields = new ArrayList<Field>();
        fields.add(field);

        // The exception message becomes the attachment fallback text; the trace is only in the
        // field.
        sendMessage(e.getMessage(),DANGER,fields);

    }

    public static void send(Throwable t,Handler handler) {

        // Replaces the shared handler, so responses to this post and to every later one from any
        // overload go to it.
        mHandler=handler;

        //Stack trace to string
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);

        //Slack fields
        Field field = new Field("Stack trace",sw.toString());
        ArrayList<Field> fields = new ArrayList<Field>();
        fields.add(field);

        sendMessage(t.getMessage(), DANGER, fields);
    }

    public static void send(Throwable t) {
        // A new Handler is bound to the calling thread's Looper, so this overload must be called
        // on a thread that has one.
        send(t,new Handler());
    }

    private static void sendMessage(String message, int type) {
        sendMessage(message, type, new ArrayList<Field>());
    }


    private static void sendMessage(String message, int type, ArrayList<Field> fields) {

        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject jsonObject = new JSONObject();
        // Inserts metadata at the front of the caller's list. For a stack-trace list the order
        // becomes version, API URL, user (only when logged in), then the trace.
        createInfo(fields);

        RequestParams rp = new RequestParams();

        try {
            jsonObject.put("fallback", message);
            jsonObject.put("color", getColor(type));
            if(fields!=null){
                JSONArray jsonArray = new JSONArray();
                for(Field f:fields){
                    jsonArray.put(f.toJson());
                }
                jsonObject.put("fields",jsonArray);

            }

            // Slack reads the attachment JSON from this single form field. A failure in the block
            // is only printed, and the post below still happens.
            rp.put("payload", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        client.post(mWebhookUrl, rp, new SlackResponser(mHandler));


    }

    private static String getColor(int type){
        // Every type other than DANGER, including OK, gets the fixed grey colour.
        return (type==DANGER)?"danger":"#333333";
    }

    private static void createInfo(ArrayList<Field> fields) {
        Field version = new Field("BrinoNo version", BrinoNo.version);
        Field environment = new Field("BrinoNo api url", "https://api.example/api/");
        User user = User.getLogged();
        if (user != null) {
            Field u = new Field("User", user.getEmail());
            // Inserted first, then pushed down by the two insertions below, so the user field ends
            // up third.
            fields.add(0, u);
        }

        fields.add(0, environment);
        fields.add(0, version);
    }

    /**
     * One attachment field; toJson always marks it not short, so Slack gives it a full-width row.
     */
    static class Field {

        String mTitle;
        String mValue;

        public Field(String title, String value) {
            mTitle = title;
            mValue = value;
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("title", mTitle);
                jsonObject.put("value", mValue);
                jsonObject.put("short", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

    }

}
