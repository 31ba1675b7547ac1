/*
 * Runs REST calls for fragments on the IntentService worker thread and reports back through a
 * ResultReceiver. The static get, put and post helpers build an Intent that carries the URL as its
 * data, a verb code, the fragment's receiver, the response class name and the caller's simple
 * name, then start this service. onHandleIntent unpacks those extras and calls the injected
 * RestTemplate. It casts the body to the named class and sends the HTTP status with a Bundle.
 * Every failure is mapped to a status code and sent with null data.
 */
package com.nortevan.android.apps.nortevan.net;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.inject.Inject;
import com.nortevan.android.commons.fragment.RestHandlerDialogFragment;
import com.nortevan.android.commons.fragment.RestHandlerFragment;
import com.nortevan.android.commons.fragment.RestHandlerListFragment;
import com.nortevan.android.commons.fragment.ResultReceiverHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import roboguice.service.RoboIntentService;

@Deprecated
public class RestService extends RoboIntentService {
    /**
     * Keys for the Intent extras that the static helpers write and onHandleIntent reads back.
     */
    public static final String EXTRA_PARAMS = "com.nortevan.android.EXTRA_PARAMS";
    public static final String EXTRA_POST_PARAMS = "com.nortevan.android.EXTRA_POST_PARAMS";
    public static final String EXTRA_HTTP_VERB = "com.nortevan.android.EXTRA_HTTP_VERB";
    public static final String EXTRA_RESULT_RECEIVER = "com.nortevan.android.EXTRA_RESULT_RECEIVER";
    public static final String EXTRA_CLAZZ = "com.nortevan.android.EXTRA_CLAZZ";
    public static final String EXTRA_CLASS_CALLER = "com.nortevan.android.EXTRA_CLASS_CALLER";

    /**
     * Key under which a Parcelable response body is stored in the Bundle sent to the receiver.
     */
    public static final String REST_RESULT = "com.nortevan.android.REST_RESULT";

    /**
     * Verb codes stored under EXTRA_HTTP_VERB; onHandleIntent reads GET when the extra is absent.
     */
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int PUT = 3;
    public static final int DELETE = 4;

    private static final String TAG = RestService.class.getName();
    /**
     * Filled by RoboGuice injection before onHandleIntent runs; it performs every request and
     * converts each response body.
     */
    @Inject
    private RestTemplate mRestTemplate;

    public RestService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Uri action = intent.getData();
        Bundle extras = intent.getExtras();
        // The URL comes only from the Intent data and the receiver is the only way back, so
        // without both the intent is dropped with just a log line and the caller gets no callback.
        if (null != extras && null != action && extras.containsKey(EXTRA_RESULT_RECEIVER)) {
            final int verb = extras.getInt(EXTRA_HTTP_VERB, GET);
            final Bundle params = extras.getParcelable(EXTRA_PARAMS);
            final String clazzName = extras.getString(EXTRA_CLAZZ);
            final Parcelable requestObject = extras.getParcelable(EXTRA_POST_PARAMS);
            final ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
            // Stays 0 when the response class cannot be loaded, so the receiver sees result code 0
            // in that case.
            int status = 0;

            // Starts as GET; a verb code outside 1 to 4 matches no case and keeps it.
            HttpMethod httpMethod = HttpMethod.GET;
            try {
                switch (verb) {
                    case GET: {
                        break;
                    }
                    case POST: {
                        httpMethod = HttpMethod.POST;
                        break;
                    }
                    case PUT: {
                        httpMethod = HttpMethod.PUT;
                        break;
                    }
                    case DELETE: {
                        httpMethod = HttpMethod.DELETE;
                        break;
                    }
                }
                ResponseEntity responseEntity;
                // POST goes through postForEntity with the Parcelable body, which is null if none
                // was passed; GET, PUT and DELETE all use exchange with no request entity.
                if (verb != POST) {
                    responseEntity = mRestTemplate.exchange(action.toString(), httpMethod, null,
                            Class.forName(clazzName));
                }
                else {
                    responseEntity = mRestTemplate.postForEntity(action.toString(), requestObject, Class.forName(clazzName));
                }
                Class clazz = Class.forName(clazzName);
                // cast returns null for a null body and throws ClassCastException for a body of
                // another type, which the last catch reports as 500.
                Object result = clazz.cast(responseEntity.getBody());
                Bundle data = new Bundle();
                // A null or non-Parcelable body still reaches the receiver with the real status,
                // but the Bundle then has no REST_RESULT entry.
                if (result != null && result instanceof Parcelable) {
                    data.putParcelable(REST_RESULT, (Parcelable) result);
                } else {
                    Log.e(TAG, "No Parcelable result found");
                }

                // The reply's own code is forwarded, e.g. a 201 reply is sent as 201.
                status = responseEntity.getStatusCode().value();
                receiver.send(status, data);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "No class supporting this", e);
                receiver.send(status, null);
            } catch (HttpClientErrorException e) {
                // 4xx replies keep their code, e.g. 404 is sent as 404 with null data.
                status = e.getStatusCode().value();
                receiver.send(status, null);
            } catch (ResourceAccessException e) {
                // I/O failures such as a refused connection or a read timeout are reported as 500
                // even though no HTTP reply arrived.
                Log.e(TAG, "Could not access server");
                status = 500;
                receiver.send(status, null);
            } catch (HttpServerErrorException e) {
                // Every 5xx reply, e.g. 503, is sent as 500.
                status = 500;
                receiver.send(status, null);
                Log.e(TAG, "Internal Server error " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.e(TAG, "Problem with connection", e);
                status = 500;
                // The receiver is notified before the caller name is looked up and logged.
                receiver.send(status, null);
                String caller = "Not available";
                if (intent.getExtras().getString(EXTRA_CLASS_CALLER) != null) {
                    caller = intent.getExtras().getString(EXTRA_CLASS_CALLER);
                }
                Log.e(TAG, "The response could not be read. Called from " + caller);
            }
        } else {
            Log.e(TAG, "You did not pass extras or data with the Intent.");
        }
    }

    private static void attachUriWithQuery(HttpRequestBase request, Uri uri, Bundle params) {
        try {
            if (null == params) {
                request.setURI(new URI(uri.toString()));
            } else {
                Uri.Builder uriBuilder = uri.buildUpon();

                // Loop through our params and append them to the Uri.
                for (BasicNameValuePair param : paramsToList(params)) {
                    uriBuilder.appendQueryParameter(param.getName(), param.getValue());
                }

                uri = uriBuilder.build();
                request.setURI(new URI(uri.toString()));
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, "URI syntax was incorrect: "+ uri.toString(), e);
        }
    }

    private static String verbToString(int verb) {
        String verbString = "";
        switch (verb) {
            case GET: {
                verbString = "GET";
                break;
            }
            case POST: {
                verbString = "POST";
                break;
            }
            case PUT: {
                verbString = "PUT";
                break;
            }
            case DELETE: {
                verbString = "DELETE";
                break;
            }
        }
        return verbString;
    }

    private static List<BasicNameValuePair> paramsToList(Bundle params) {
        ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());
        for (String key : params.keySet()) {
            Object value = params.get(key);

            // We can only put Strings in a form entity, so we call the toString() method to enforce.
            // We also probably don't need to check for null here but we do anyway because
            // Bundle.get() can return null.
            if (value != null) {
                formList.add(new BasicNameValuePair(key, value.toString()));
            }
        }

        return formList;
    }

    /**
     * Requires a ResultReceiverHandler and throws an unchecked exception otherwise. It returns
     * without a callback when the fragment has no activity, because the Intent needs that activity
     * as its Context. The reply reaches the receiver from getResultReceiver.
     */
    public static void get(Fragment fragment, String url, Class<?> clazz) {
        if (!(fragment instanceof ResultReceiverHandler)) {
            throw new RuntimeException("Fragment must be instance of ResultReceiverHandler");
        }
        if (fragment.getActivity() == null)
            return;
        ResultReceiverHandler restHandlerFragment = (ResultReceiverHandler) fragment;
        Intent intent = new Intent(fragment.getActivity(), RestService.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(RestService.EXTRA_HTTP_VERB, RestService.GET);
        intent.putExtra(RestService.EXTRA_RESULT_RECEIVER, restHandlerFragment.getResultReceiver());
        // The binary name, which Class.forName in the service loads, nested classes too.
        intent.putExtra(RestService.EXTRA_CLAZZ, clazz.getName());
        intent.putExtra(RestService.EXTRA_CLASS_CALLER, fragment.getClass().getSimpleName());
        fragment.getActivity().startService(intent);
    }

    /**
     * Accepts only a RestHandlerFragment and sends no request body; the service sends PUT through
     * exchange with a null entity.
     */
    public static void put(Fragment fragment, String url, Class<?> clazz) {
        if (!(fragment instanceof RestHandlerFragment)) {
            throw new RuntimeException("Fragment must be instance of RestHandlerFragment");
        }
        // A detached fragment returns without starting a request, as in get.
        if (fragment.getActivity() == null)
            return;
        RestHandlerFragment restHandlerFragment = (RestHandlerFragment) fragment;
        Intent intent = new Intent(restHandlerFragment.getActivity(), RestService.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(RestService.EXTRA_HTTP_VERB, RestService.PUT);
        intent.putExtra(RestService.EXTRA_RESULT_RECEIVER, restHandlerFragment.getResultReceiver());
        intent.putExtra(RestService.EXTRA_CLAZZ, clazz.getName());
        intent.putExtra(RestService.EXTRA_CLASS_CALLER, fragment.getClass().getSimpleName());
        restHandlerFragment.getActivity().startService(intent);
    }

    /**
     * Accepts three fragment types. postParams may be null; otherwise it must be Parcelable,
     * because it travels as an Intent extra.
     */
    public static void post(Fragment fragment, String url, Object postParams, Class<?> clazz) {
        if (!(fragment instanceof RestHandlerFragment) && !(fragment instanceof RestHandlerDialogFragment) &&
                !(fragment instanceof RestHandlerListFragment)) {
            throw new RuntimeException("Fragment must be instance of RestHandlerFragment");
        }
        if (postParams != null && !(postParams instanceof Parcelable)) {
            throw new RuntimeException("postParams must implement Parcelable interface!");
        }
        if (fragment.getActivity() == null)
            return;
        ResultReceiverHandler restHandlerFragment = (ResultReceiverHandler) fragment;
        Intent intent = new Intent(fragment.getActivity(), RestService.class);
        intent.setData(Uri.parse(url));
        intent.putExtra(RestService.EXTRA_HTTP_VERB, RestService.POST);
        intent.putExtra(RestService.EXTRA_RESULT_RECEIVER, restHandlerFragment.getResultReceiver());
        intent.putExtra(RestService.EXTRA_CLAZZ, clazz.getName());
        // When postParams is null the extra is left out, so the service reads null and posts with
        // no body.
        if (postParams != null)
            intent.putExtra(RestService.EXTRA_POST_PARAMS, (Parcelable)postParams);
        intent.putExtra(RestService.EXTRA_CLASS_CALLER, fragment.getClass().getSimpleName());
        fragment.getActivity().startService(intent);
    }
}
