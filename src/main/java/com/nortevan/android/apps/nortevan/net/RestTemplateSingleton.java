/*
 * Creates one shared RestTemplate on the first getInstance call and returns that same object
 * afterwards. Its Gson converter uses CategoryDeserializer for Category, and a String converter
 * and a read timeout are also set.
 */
package com.nortevan.android.apps.nortevan.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nortevan.android.commons.model.Category;
import com.nortevan.android.commons.net.volley.CategoryDeserializer;

import java.util.List;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Deprecated
public class RestTemplateSingleton {
    private static RestTemplate restTemplate;
    /**
     * Read timeout in milliseconds: 10000 is 10 seconds, passed to setReadTimeout.
     */
    private static Integer REQUEST_TIMEOUT = 10000;

    public static RestTemplate getInstance() {
        // Runs only while no template exists; later calls return the stored one.
        if (null == restTemplate) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Category.class, new CategoryDeserializer());
            Gson gson = gsonBuilder.create();
            GsonHttpMessageConverter gsonHttpMessageConverter = new GsonHttpMessageConverter();
            gsonHttpMessageConverter.setGson(gson);
            restTemplate = new RestTemplate();
            List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
            // Both converters go after the defaults, and RestTemplate uses the first converter in
            // the list that can handle a type.
            messageConverters.add(gsonHttpMessageConverter);
            messageConverters.add(new StringHttpMessageConverter());
            HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
            requestFactory.setReadTimeout(REQUEST_TIMEOUT);
            restTemplate.setRequestFactory(requestFactory);
            restTemplate.setMessageConverters(messageConverters);
        }
        return restTemplate;
    }
}
