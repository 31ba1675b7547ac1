package com.nortevan.android.apps.nortevan.model;

/**
 * Analytics entry; only the type argument of AnalyticsDao.
 */
public class Analytic {
}
