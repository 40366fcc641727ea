/*
 * Wraps each server call the app makes in a static method. Each method builds a fresh
 * AsyncHttpClient, usually signs the request, and sends it with a response object that reports
 * back through the caller's Handler where one is given. A signed call passes addHeaders the
 * request path as the server sees it, starting with /api/, plus the text form of any
 * RequestParams. addHeaders then asks calcHmac for a hex HMAC over the logged-in user's public key
 * followed by that string. Base URLs come from system properties with built-in defaults and are
 * fixed when the class loads. Login, register, password reset and the LinkedIn profile request go
 * out without signature headers.
 */
package com.brinono;

import android.os.Handler;
import android.util.Log;

import com.brinono.controllers.MetricsController;
import com.brinono.models.Merge;
import com.brinono.models.Metrics;
import com.brinono.models.Notification;
import com.brinono.models.User;
import com.brinono.response.AcceptAllMetricsResponse;
import com.brinono.response.AcceptMetricsResponse;
import com.brinono.response.AddMetricsResponse;
import com.brinono.response.AddShareResponse;
import com.brinono.response.CancelMetricsResponse;
import com.brinono.response.ChangePasswordResponse;
import com.brinono.response.DeleteMetricsResponse;
import com.brinono.response.DeleteShareResponse;
import com.brinono.response.EditMetricsResponse;
import com.brinono.response.EditShareResponse;
import com.brinono.response.GetAllResponse;
import com.brinono.response.GetMarkersResponse;
import com.brinono.response.GetMetricsResponse;
import com.brinono.response.GetMetricsValuesResponse;
import com.brinono.response.GetNotificationsResponse;
import com.brinono.response.GetPublicResponse;
import com.brinono.response.GetSettingsResponse;
import com.brinono.response.LinkedInGetEmailResponse;
import com.brinono.response.LoginResponse;
import com.brinono.response.LogoutResponse;
import com.brinono.response.MetricsTemplateResponse;
import com.brinono.response.MetricsTemplateSaveResponse;
import com.brinono.response.NotificationsView;
import com.brinono.response.PublicMetricsStatus;
import com.brinono.response.SavePublicResponse;
import com.brinono.response.SetValueMetricsResponse;
import com.brinono.response.SocialMetricsStatus;
import com.brinono.response.SortMetricsResponse;
import com.brinono.response.StatusResponse;
import com.brinono.sns.SNSResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * API facade
 */
public class API {

    /**
     * Result codes offered to other code; nothing in this class reads them.
     */
    public static final int RESPONSE_OK = 1;
    public static final int RESPONSE_ERROR = 2;
    public static final int RESPONSE_CONNECTION_ERROR = 3;

    public static final int CLEAR = 0;

    /**
     * System.getProperty falls back to the default when the property is unset, and the value is
     * read once at class load, so setting the property later changes nothing. Methods append paths
     * without a leading slash, so the value must end in a slash. The signed path strings hard-code
     * /api/ whatever this value is.
     */
    public static final String API_URL = System.getProperty("brinono.api", "https://cloud.metricsapp.example/api/");
    public static final String API_UPLOAD_URL = "https://cloud.metricsapp.example/upload/";

    /**
     * Like the other property-backed URLs, this is fixed at class load; no method in this class
     * posts to it.
     */
    public static final String SLACK_URL = System.getProperty("brinono.slack", "https://hooks.slack.com/services/YOUR_SLACK_WEBHOOK_PATH");
    public static final String LINKEDIN_API_URL = System.getProperty("brinono.linkedin", "https://api.linkedin.com/");
    public static final String LINKEDIN_AUTH_URL = System.getProperty("brinono.linkedin.auth", "https://www.linkedin.com/uas/oauth2/");

    public static final String GO_PREMIUM_URL = "https://metricsapp.example/gopremium";
    public static final String GO_PRIVACY_URL = "https://metricsapp.example/goprivacy";
    public static final String GO_TERMS_URL = "https://metricsapp.example/goterms";

    /**
     * When BrinoNo.registrationID is non-null it is written into the caller's own RequestParams
     * under "token", so the caller's object is changed. addHeaders is not called, so no X-public
     * or X-hmac header is sent.
     */
    public static void login(Handler handler, RequestParams parameters) {

        if (BrinoNo.registrationID != null) {
            parameters.put("token", BrinoNo.registrationID);
        }

        // Every method builds its own client rather than sharing one. The arguments keep port 80
        // for HTTP and 443 for HTTPS and leave the library's normal certificate checks in place.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        client.post(API_URL + "v1/login", parameters, new LoginResponse(handler));

    }

    /**
     * There is no Handler here, so the outcome is visible only to LogoutResponse.
     */
    public static void logout() {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/logout");

        client.post(API_URL + "v1/logout", new LogoutResponse());

    }

    /**
     * Unsigned like login; the reply goes to the generic StatusResponse.
     */
    public static void register(Handler handler, RequestParams parameters) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        client.post(API_URL + "v1/register", parameters, new StatusResponse(handler));

    }

    public static void getMetrics(Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics");

        client.get(API_URL + "v1/metrics", new GetMetricsResponse(handler));


    }


    /**
     * The signed string is the path followed directly by parameters.toString(), with no separator.
     * The server can only verify it by rebuilding the same text, so the order and encoding of the
     * parameters in that text matter.
     */
    public static void addMetrics(Handler handler, RequestParams parameters) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/metrics/add" + parameters.toString());

        client.post(API_URL + "v3/metrics/add", parameters, new AddMetricsResponse(handler));


    }

    /**
     * metricsId appears in both the signed path and the URL, and the two must stay identical or
     * the signature will not match. The parameters are written to the log at warning level before
     * sending.
     */
    public static void editMetrics(Handler handler, RequestParams parameters, int metricsId) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        Log.w("parameters", parameters.toString());
        addHeaders(client, "/api/v1/metrics/edit/" + metricsId + parameters.toString());

        client.post(API_URL + "v1/metrics/edit/" + metricsId, parameters, new EditMetricsResponse(handler));


    }

    /**
     * Sent as HTTP DELETE with no body, so the signed string is only the path with the id.
     */
    public static void deleteMetrics(Handler handler, int metricsId) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics/delete/" + metricsId);

        client.delete(API_URL + "v1/metrics/delete/" + metricsId, new DeleteMetricsResponse(handler));

    }

    /**
     * Same signing pattern as addMetrics: path plus the parameter text, with the parameters logged
     * first.
     */
    public static void sortMetrics(Handler handler, RequestParams parameters) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        Log.w("parameters", parameters.toString());
        addHeaders(client, "/api/v1/metrics/sort" + parameters.toString());

        client.post(API_URL + "v1/metrics/sort", parameters, new SortMetricsResponse(handler));


    }

    /**
     * metricsId sits in the middle of the path, between "/metrics/" and "/share/add". It must be
     * placed the same way in both the signed string and the URL.
     */
    public static void addShare(Handler handler, int metricsId, RequestParams requestParams) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        Log.w("parameters", requestParams.toString());
        addHeaders(client, "/api/v1/metrics/" + metricsId + "/share/add" + requestParams.toString());

        client.post(API_URL + "v1/metrics/" + metricsId + "/share/add", requestParams, new AddShareResponse(handler));

    }

    /**
     * Both ids travel in the path and no body is sent. For example, shareId 7 and status 2 sign
     * "/api/v1/share/7/edit/2".
     */
    public static void editShare(Handler handler, int shareId, int status) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/share/" + shareId + "/edit/" + status);

        client.post(API_URL + "v1/share/" + shareId + "/edit/" + status, new EditShareResponse(handler));


    }

    /**
     * Despite the name, this is a POST so the filter parameters go in the body. They are also
     * appended to the signed string.
     */
    public static void getPublicMetrics(Handler handler, RequestParams requestParams) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics/public" + requestParams.toString());

        client.post(API_URL + "v1/metrics/public", requestParams, new GetPublicResponse(handler));


    }

    /**
     * Uses the generic StatusResponse rather than a dedicated response class.
     */
    public static void getTopPublicMetrics(Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/slide/public");

        client.get(API_URL + "v3/slide/public", new StatusResponse(handler));


    }

    public static void publicSave(Handler handler, RequestParams requestParams) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics/public/save" + requestParams.toString());

        client.post(API_URL + "v1/metrics/public/save", requestParams, new SavePublicResponse(handler));


    }

    /**
     * Reuses DeleteMetricsResponse, so the caller's Handler sees the same reply handling as
     * deleteMetrics.
     */
    public static void removePublic(Handler handler, int metricsId) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics/" + metricsId + "/public/remove");

        client.delete(API_URL + "v1/metrics/" + metricsId + "/public/remove", new DeleteMetricsResponse(handler));

    }

    /**
     * A GET whose signed string is just the path with the metrics id.
     */
    public static void getMetricsValues(Handler handler, int metricsId) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics/" + metricsId + "/values");

        client.get(API_URL + "v1/metrics/" + metricsId + "/values", new GetMetricsValuesResponse(handler));


    }


    /**
     * Signed with the path plus rp.toString(), like the other POSTs that carry a body.
     */
    public static void updateProfile(Handler handler, RequestParams rp) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/user/update" + rp.toString());

        client.post(API_URL + "v3/user/update", rp, new StatusResponse(handler));


    }

    /**
     * shareId is also handed to DeleteShareResponse so the reply handling knows which share the
     * request was about.
     */
    public static void deleteShare(Handler handler, int shareId) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/share/" + shareId + "/delete");

        client.delete(API_URL + "v1/share/" + shareId + "/delete", new DeleteShareResponse(handler, shareId));


    }

    /**
     * Deletes by metrics id rather than by share id, and shares DeleteMetricsResponse with
     * removePublic.
     */
    public static void removeShare(Handler handler, int metricsId) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/share/delete/metrics/" + metricsId);

        client.delete(API_URL + "v1/share/delete/metrics/" + metricsId, new DeleteMetricsResponse(handler));


    }

    /**
     * The value parameters are logged, then signed after the path.
     */
    public static void setValue(Handler handler, int metricsId, RequestParams requestParams) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        Log.w("parameters", requestParams.toString());

        addHeaders(client, "/api/v1/metrics/" + metricsId + "/value" + requestParams.toString());

        client.post(API_URL + "v1/metrics/" + metricsId + "/value", requestParams, new SetValueMetricsResponse(handler));

    }

    public static void getSettings(Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/settings");

        client.get(API_URL + "v1/settings", new GetSettingsResponse(handler));


    }

    public static void getNotifications(Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/notifications");

        client.get(API_URL + "v1/notifications", new GetNotificationsResponse(handler));


    }

    public static void getMarkers(Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/markers");

        client.get(API_URL + "v1/markers", new GetMarkersResponse(handler));


    }

    /**
     * Unsigned and without a Handler, so only ChangePasswordResponse sees the result.
     */
    public static void changePassword(RequestParams requestParams) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        client.post(API_URL + "v1/resetPassword", requestParams, new ChangePasswordResponse());


    }

    /**
     * There is no Handler; SNSResponse is told which kind of item it receives through its
     * GET_METRICS_ITEM constant.
     */
    public static void getMetricsItem(int id) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics/" + id);

        client.get(API_URL + "v1/metrics/" + id, new SNSResponse(SNSResponse.GET_METRICS_ITEM));


    }

    /**
     * new Handler() binds to the calling thread's Looper, so this overload must run on a thread
     * that has one, such as the main thread. Otherwise the Handler constructor throws.
     */
    public static void getNotification(int id) {

        getNotification(id, new Handler());


    }

    /**
     * The reply is routed through SNSResponse tagged GET_NOTIFICATION_ITEM, using v3 paths.
     */
    public static void getNotification(int id, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/notifications/" + id);

        client.get(API_URL + "v3/notifications/" + id, new SNSResponse(SNSResponse.GET_NOTIFICATION_ITEM, handler));


    }

    /**
     * The path id is notification.getCeoId(), sent as a GET. The whole Notification is passed to
     * AcceptMetricsResponse along with the Handler.
     */
    public static void acceptMetrics(Notification notification, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics/accept/" + notification.getCeoId());

        client.get(API_URL + "v1/metrics/accept/" + notification.getCeoId(), new AcceptMetricsResponse(notification, handler));


    }

    /**
     * Mirrors acceptMetrics: same id source and GET method, with CancelMetricsResponse receiving
     * the notification.
     */
    public static void cancelMetrics(Notification notification, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics/cancel/" + notification.getCeoId());

        client.get(API_URL + "v1/metrics/cancel/" + notification.getCeoId(), new CancelMetricsResponse(notification, handler));


    }

    /**
     * Deletes by the notification's getCeoId() value, and the reply goes to StatusResponse.
     */
    public static void removeNotification(Notification notification, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/notifications/delete/" + notification.getCeoId());

        client.delete(API_URL + "v1/notifications/delete/" + notification.getCeoId(), new StatusResponse(handler));


    }

    /**
     * The metrics id comes from metrics.getCeoId(). The parameter text follows "/public" in the
     * signed string but is sent as the body, not in the URL.
     */
    public static void setPublicStatus(Metrics metrics, RequestParams requestParams, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics/" + metrics.getCeoId() + "/public" + requestParams.toString());

        client.post(API_URL + "v1/metrics/" + metrics.getCeoId() + "/public", requestParams, new PublicMetricsStatus(handler));


    }

    /**
     * A POST with no body, so the signed string is only the path.
     */
    public static void viewNotifications(Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/notifications/view");

        client.post(API_URL + "v1/notifications/view", new NotificationsView(handler));


    }

    /**
     * Same shape as setPublicStatus but on the "/social" path, with SocialMetricsStatus handling
     * the reply.
     */
    public static void setSocialStatus(Metrics metrics, RequestParams requestParams, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics/" + metrics.getCeoId() + "/social" + requestParams.toString());

        client.post(API_URL + "v1/metrics/" + metrics.getCeoId() + "/social", requestParams, new SocialMetricsStatus(handler));


    }

    /**
     * Goes to LinkedIn, not the app server, so addHeaders is skipped and the caller's OAuth access
     * token is sent as a Bearer header. x-li-format asks for JSON. The field list in the path
     * picks the profile fields returned, including the email address.
     */
    public static void getLinkedInEmail(String accessToken, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        client.addHeader("Authorization", "Bearer " + accessToken);
        client.addHeader("x-li-format", "json");

        client.get(LINKEDIN_API_URL + "v1/people/~:(id,firstName,lastName,headline,email-address)", new LinkedInGetEmailResponse(handler));


    }

    /**
     * A POST with no body that covers all pending metrics at once; only the path is signed.
     */
    public static void acceptAllMetrics(Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v1/metrics/accept/all");

        client.post(API_URL + "v1/metrics/accept/all", new AcceptAllMetricsResponse(handler));


    }

    /**
     * The parameters are built here with the single key avatarName. The same object is used for
     * both signing and sending, so the two cannot drift apart.
     */
    public static void updateAvatar(String fileName, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        params.put("avatarName", fileName);

        addHeaders(client, "/api/v3/avatar/update" + params.toString());

        client.post(API_URL + "v3/avatar/update", params, new StatusResponse(handler));


    }

    /**
     * Served from the v3 "simple" path but handled by GetAllResponse.
     */
    public static void getSimple(Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/simple");

        client.get(API_URL + "v3/simple", new GetAllResponse(handler));


    }

    /**
     * category_id is part of the path on both the signed side and the URL side, and no body is
     * sent.
     */
    public static void setPublicCategory(Metrics metrics, int category_id, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/metrics/" + metrics.getCeoId() + "/update/public/" + category_id);

        client.post(API_URL + "v3/metrics/" + metrics.getCeoId() + "/update/public/" + category_id, new StatusResponse(handler));


    }

    /**
     * group.toParams() is called twice, once for the signature and once for the body. Both calls
     * must yield the same parameters in the same order, or the server's HMAC check will not match.
     */
    public static void createMerge(MetricsController.Group group, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/metrics/merge/create" + group.toParams().toString());

        client.post(API_URL + "v3/metrics/merge/create", group.toParams(), new StatusResponse(handler));

    }

    /**
     * The merge is identified by merge.getCeoId() under the key mergeId in a locally built
     * RequestParams.
     */
    public static void removeMerge(Merge merge, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams rp = new RequestParams();
        rp.put("mergeId", merge.getCeoId());

        addHeaders(client, "/api/v3/metrics/merge/remove" + rp.toString());

        client.post(API_URL + "v3/metrics/merge/remove", rp, new StatusResponse(handler));

    }

    /**
     * Signs and sends the caller's RequestParams unchanged; the reply goes to StatusResponse.
     */
    public static void setMerge(RequestParams rp, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/metrics/merge/set" + rp.toString());

        client.post(API_URL + "v3/metrics/merge/set", rp, new StatusResponse(handler));


    }

    /**
     * Identical in form to setMerge, differing only in the path.
     */
    public static void updateMerge(RequestParams rp, Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/metrics/merge/update" + rp.toString());

        client.post(API_URL + "v3/metrics/merge/update", rp, new StatusResponse(handler));


    }

    /**
     * metricsId is sent as a body parameter here, unlike most calls, which put the id in the path.
     */
    public static void unMerge(int metricsId, Handler handler) {

        RequestParams rp = new RequestParams();
        rp.put("metricsId", metricsId);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/metrics/unmerge" + rp.toString());

        client.post(API_URL + "v3/metrics/unmerge", rp, new StatusResponse(handler));


    }

    public static void getMetricsTemplates(Handler handler) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/metrics/templates");

        client.get(API_URL + "v3/metrics/templates", new MetricsTemplateResponse(handler));


    }

    /**
     * Signs the path plus the template parameters and hands the reply to
     * MetricsTemplateSaveResponse.
     */
    public static void metricsTemplateSave(Handler handler, RequestParams rp) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        addHeaders(client, "/api/v3/metrics/templates/save" + rp.toString());

        client.post(API_URL + "v3/metrics/templates/save", rp, new MetricsTemplateSaveResponse(handler));

    }


    /**
     * When User.getLogged() returns null, no headers are added and the request goes out unsigned;
     * the server then decides how to treat it. data must be exactly the text the server rebuilds:
     * the /api/ path plus any parameter text.
     */
    private static void addHeaders(AsyncHttpClient client, String data) {

        User user = User.getLogged();

        if (user != null) {
            client.addHeader("X-public", user.getPublicKey());
            client.addHeader("X-hmac", calcHmac(data));
        }

    }


    /**
     * Any exception inside the try, including a failed Mac lookup or key setup, is printed and
     * swallowed, and the method then returns null. User.getLogged() is called again here rather
     * than reusing the value addHeaders already checked.
     */
    private static String calcHmac(String data) {

        String result = null;
        try {

            User user = User.getLogged();

            // HMAC-MD5 over public key + request data, keyed with the user's private key

            Mac mac = Mac.getInstance("HmacMD5");
            // The private key's bytes become the HMAC key. String.getBytes() with no argument uses
            // the platform default charset, for both the key and the message.
            SecretKeySpec sk = new SecretKeySpec(user.getPrivateKey().getBytes(), mac.getAlgorithm());
            mac.init(sk);
            // The signed message is the public key with the request string appended. For example,
            // public key "pk" and data "/api/v1/metrics" give "pk/api/v1/metrics". An HMAC-MD5
            // digest is 16 bytes.
            final byte[] hmac = mac.doFinal((user.getPublicKey() + data).getBytes());

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hmac.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255 before hex conversion. For
                // example, byte -1 becomes 255, which is "ff". Byte 10 becomes "a", which the next
                // step pads to "0a", so each byte yields exactly two hex characters: 32 in all for
                // MD5.
                String hex = Integer.toHexString(hmac[i] & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }

            result = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;

    }


}
