/*
 * Holds the server base URL, which the metricmate.url system property can replace.
 */
package com.valvazo.metricmaster.Activities;

public class DatabaseURls {

    public String url=System.getProperty("metricmate.url", "http://203.0.113.10:3030/metricmate");
}
