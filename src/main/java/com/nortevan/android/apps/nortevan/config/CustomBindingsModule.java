/*
 * Guice module that binds three types to fixed objects taken from the application: its offer
 * cache, the RestTemplate singleton and a Volley request queue made from the application. Because
 * toInstance is used, every injection of one of these types receives that same object.
 */
package com.nortevan.android.apps.nortevan.config;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.google.inject.AbstractModule;
import com.nortevan.android.apps.nortevan.NortevanApplication;
import com.nortevan.android.apps.nortevan.memory.OffersCache;
import com.nortevan.android.apps.nortevan.net.RestTemplateSingleton;
import com.nortevan.android.commons.net.volley.RequestQueueFactory;

import org.springframework.web.client.RestTemplate;

public class CustomBindingsModule extends AbstractModule {

    private NortevanApplication mContext;

    public CustomBindingsModule(Context context){
        // The cast throws ClassCastException unless the context passed in is a NortevanApplication.
        mContext = (NortevanApplication) context;
    }

    @Override
    protected void configure() {
        // The cache is fetched when configure runs, so the application must already hold it when
        // the injector is built.
        bind(OffersCache.class).toInstance(mContext.getOfferCache());
        bind(RestTemplate.class).toInstance(RestTemplateSingleton.getInstance());
        bind(RequestQueue.class).toInstance(RequestQueueFactory.get(mContext));
    }

}
