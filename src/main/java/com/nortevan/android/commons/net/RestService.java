package com.nortevan.android.commons.net;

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

/**
 * IntentService that runs one REST call per Intent on its worker thread. It reports back through
 * the ResultReceiver in the extras, with the HTTP status as result code and the body under
 * REST_RESULT.
 */
public class RestService extends RoboIntentService {
    // Value to specify an HTTP GET  request
    public static final int GET = 1;
    // Value to specify an HTTP POST request
    public static final int POST = 2;
    // Value to specify an HTTP PUT   request
    public static final int PUT = 3;
    // Value to specify an HTTP DELETE   request
    public static final int DELETE = 4;
    // Key in return data for the REST result
    public static final String REST_RESULT = "com.nortevan.android.REST_RESULT";
    /*
     * Intent extras (data to give to the service to describe the request)
     */
    // Specifies the Java Class into which to deserialize the result
    public static final String EXTRA_CLAZZ = "com.nortevan.android.EXTRA_CLAZZ";
    // Specifies the ResultReceiver to notify of the result of the REST request
    public static final String EXTRA_RESULT_RECEIVER = "com.nortevan.android.EXTRA_RESULT_RECEIVER";
    // Specifies the HTTP verb to use (default is GET)
    public static final String EXTRA_HTTP_VERB = "com.nortevan.android.EXTRA_HTTP_VERB";
    // Specifies the HTTP parameters of the request
    public static final String EXTRA_PARAMS = "com.nortevan.android.EXTRA_PARAMS";
    public static final String EXTRA_POST_PARAMS = "com.nortevan.android.EXTRA_POST_PARAMS";
    /**
     * Simple name of the calling fragment, used only in the error message when a request fails.
     */
    public static final String EXTRA_CLASS_CALLER = "com.nortevan.android.EXTRA_CLASS_CALLER";

    @Inject
    private RestTemplate mRestTemplate;

    private static final String TAG = RestService.class.getName();

    public RestService() {
        super(TAG);
    }

    /*
     * Here is where the majority of logic resides to call a REST interface
     * asynchronously.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        // The URL to fetch data from
        Uri action = intent.getData();
        // Extras contain our ResultReceiver and data used for POST requests.
        Bundle extras = intent.getExtras();
        // We have to have a URI to know where to make our request
        if (extras == null || action == null || !extras.containsKey(EXTRA_RESULT_RECEIVER)) {
            // Extras contain our ResultReceiver
            Log.e(TAG, "You did not pass extras or data with the Intent.");
            // Without data or a receiver there is nobody to notify, so the request is dropped with
            // no callback.
            return;
        }
        // Default values
        int verb = extras.getInt(EXTRA_HTTP_VERB, GET);
        Bundle params = extras.getParcelable(EXTRA_PARAMS);
        String clazzName = extras.getString(EXTRA_CLAZZ);
        Parcelable postParams = extras.getParcelable(EXTRA_POST_PARAMS);
        ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
        HttpMethod httpMethod = HttpMethod.GET;
        try {
            switch(verb) {
                case GET:
                    break;
                case DELETE:
                    httpMethod = HttpMethod.DELETE;
                    break;
                case POST:
                    httpMethod = HttpMethod.POST;
                    break;
                case PUT:
                    httpMethod = HttpMethod.PUT;
                default:
                    break;
            }
            ResponseEntity<?> responseEntity;

            if (verb != POST) {
                // Non-POST requests carry no body, and the response is converted into the class
                // named by EXTRA_CLAZZ. A missing class name makes Class.forName throw, which ends
                // in the generic Exception branch.
                responseEntity = mRestTemplate.exchange(action.toString(), httpMethod, null, Class.forName(clazzName));
            } else {
                // postParams is null when post() was called without a body.
                responseEntity = mRestTemplate.postForEntity(action.toString(), postParams, Class.forName(clazzName));
            }

            Class<?> classLoaded = Class.forName(clazzName);

            Object body = classLoaded.cast(responseEntity.getBody());

            // Place the data we fetched into a new Bundle
            Bundle resultData = new Bundle();
            // Only Parcelable bodies fit in the Bundle. Other bodies are dropped, but the status
            // is still sent with an empty Bundle.
            if(body != null && body instanceof Parcelable) {
                resultData.putParcelable(REST_RESULT, (Parcelable) body);
            } else {
                Log.e(TAG, "No Parcelable result found");
            }

            // Ask the response the status
            int statusCode = responseEntity.getStatusCode().value();

            // Send that data and the status code to the ResultReceiver that was passed in.
            receiver.send(statusCode, resultData);
        } catch(ClassNotFoundException e) {
            // The receiver is told, with code 0 and a null Bundle, so the caller is not left
            // waiting.
            Log.e(TAG, "No class supporting this", e);
            // Send to the ResultReceiver that the operation failed
            receiver.send(0, null);
        } catch (HttpClientErrorException e) {
            // Sending the status code that is received
            receiver.send(e.getStatusCode().value(), null);
        } catch (ResourceAccessException e) {
            // An unreachable server and a 5xx response are both reported as 500 with no data, so a
            // receiver cannot tell them apart.
            Log.e(TAG, "Could not access server");
            receiver.send(500, null);
        } catch(HttpServerErrorException e) {
            receiver.send(500, null);
            Log.e(TAG, "Internal Server error " + e.getLocalizedMessage());
        } catch(Exception e) {
            // Any other failure is also reported as 500, so the receiver always hears back.
            Log.e(TAG, "Problem with connection", e);
            receiver.send(500, null);
            //In case a RestHandlerFragment caller has not been passed (probably a mistake), we do not crash
            String caller = "Not available";
            // The caller extra is optional, and without it the message says "Not available".
            if (intent.getExtras().getString(EXTRA_CLASS_CALLER) != null) {
                caller = intent.getExtras().getString(EXTRA_CLASS_CALLER);
            }
            Log.e(TAG, "Request failed. Called from " + caller);
        }
    }

    private static void attachUriWithQuery(HttpRequestBase request, Uri uri, Bundle params) {
        try {
            if(params == null) {
                // No params were given or they have already been
                // attached to the Uri
                request.setURI(new URI(uri.toString()));
            } else {
                Uri.Builder uriBuilder = uri.buildUpon();
                // Loop through our params and append them to the Uri.
                for(BasicNameValuePair param : paramsToList(params)) {
                    uriBuilder.appendQueryParameter(param.getName(), param.getValue());
                }
                uri = uriBuilder.build();
                request.setURI(new URI(uri.toString()));
            }
        } catch(URISyntaxException e) {
            Log.e(TAG, "URI syntax was incorrect: "+ uri.toString(), e);
        }
    }

    private static String verbToString(int verb) {
        switch(verb) {
            case GET:
                return "GET";
            case POST:
                return "POST";
            case PUT:
                return "PUT";
            case DELETE:
                return "DELETE";
            default:
                return "";
        }
    }

    private static List<BasicNameValuePair> paramsToList(Bundle params) {
        ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());
        for(String key : params.keySet()) {
            Object value = params.get(key);
            // We can only put Strings in a form entity, so we call the toString()
            // method to enforce.  We also probably don't need to check for null here
            if(value != null) {
                formList.add(new BasicNameValuePair(key, value.toString()));
            }
        }
        return formList;
    }

    /**
     * The fragment must implement ResultReceiverHandler. A detached fragment returns without
     * starting a request, so no callback follows.
     */
    public static void get(Fragment fragment, String uri, Class<?> clazz) {

        if(!(fragment instanceof ResultReceiverHandler)) {
            throw new RuntimeException("Fragment must be instance of ResultReceiverHandler");
        }
        if(fragment.getActivity() == null) {
            return;
        }
        ResultReceiverHandler restHandlerFragment = ((ResultReceiverHandler) fragment);
        Intent intent = new Intent(fragment.getActivity(), RestService.class);
        intent.setData(Uri.parse(uri));
        intent.putExtra(RestService.EXTRA_HTTP_VERB, RestService.GET);
        intent.putExtra(RestService.EXTRA_RESULT_RECEIVER, restHandlerFragment.getResultReceiver());
        // The binary name, which Class.forName in the service loads, nested classes too.
        intent.putExtra(RestService.EXTRA_CLAZZ, clazz.getName());
        intent.putExtra(RestService.EXTRA_CLASS_CALLER, fragment.getClass().getSimpleName());

        fragment.getActivity().startService(intent);
    }


    /**
     * Sends a PUT with no body. The fragment must be a RestHandlerFragment; a detached one returns
     * without starting a request, as in get.
     */
    public static void put(Fragment fragment, String uri, Class<?> clazz) {
        if(!(fragment instanceof RestHandlerFragment)) {
            throw new RuntimeException("Fragment must be instance of RestHandlerFragment");
        }
        if(fragment.getActivity() == null) {
            return;
        }
        RestHandlerFragment restHandlerFragment = ((RestHandlerFragment) fragment);
        Intent intent = new Intent(restHandlerFragment.getActivity(), RestService.class);
        intent.setData(Uri.parse(uri));
        intent.putExtra(RestService.EXTRA_HTTP_VERB, RestService.PUT);
        intent.putExtra(RestService.EXTRA_RESULT_RECEIVER, restHandlerFragment.getResultReceiver());
        intent.putExtra(RestService.EXTRA_CLAZZ, clazz.getName());
        intent.putExtra(RestService.EXTRA_CLASS_CALLER, fragment.getClass().getSimpleName());
        restHandlerFragment.getActivity().startService(intent);
    }

    public static void post(Fragment fragment, String uri, Object postParams, Class<?> clazz) {
        // Any of the three fragment types is accepted, but each is then cast to
        // ResultReceiverHandler, so it must implement that too.
        if(!(fragment instanceof RestHandlerFragment) && !(fragment instanceof RestHandlerDialogFragment)
                && !(fragment instanceof RestHandlerListFragment)) {
            throw new RuntimeException("Fragment must be instance of RestHandlerFragment");
        }
        // The body travels inside the Intent, so it has to be Parcelable. Null means no body.
        if(postParams != null && !(postParams instanceof Parcelable)) {
            throw new RuntimeException("postParams must implement Parcelable interface!");
        }
        // A detached fragment returns without starting a request, as in get.
        if(fragment.getActivity() == null) {
            return;
        }

        ResultReceiverHandler restHandlerFragment = (ResultReceiverHandler) fragment;
        Intent intent = new Intent(fragment.getActivity(), RestService.class);
        intent.setData(Uri.parse(uri));
        intent.putExtra(RestService.EXTRA_HTTP_VERB, RestService.POST);
        intent.putExtra(RestService.EXTRA_RESULT_RECEIVER, restHandlerFragment.getResultReceiver());
        intent.putExtra(RestService.EXTRA_CLAZZ, clazz.getName());
        // With no postParams the extra is left out, and the service reads null.
        if(postParams != null) {
            intent.putExtra(RestService.EXTRA_POST_PARAMS, ((Parcelable) postParams));
        }
        intent.putExtra(RestService.EXTRA_CLASS_CALLER, fragment.getClass().getSimpleName());
        fragment.getActivity().startService(intent);
    }
}
