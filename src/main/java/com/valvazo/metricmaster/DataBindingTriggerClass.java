/*
 * Declares an empty public class with no fields, methods or explicit constructors.
 */
package com.valvazo.metricmaster;

public class DataBindingTriggerClass {
}
