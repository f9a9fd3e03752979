/*
 * Empty class with no fields, methods or behaviour.
 */
package org.eu.archaeologica.ilium;

public class DataBindingTriggerClass {}
