/*
 * Integer ids for bindable property names; DataBinderMapperImpl maps them back to names.
 */
package org.eu.archaeologica.ilium;

public class BR {
  public static final int _all = 0;

  public static final int definicionUE = 1;

  public static final int epoca = 2;

  public static final int id = 3;

  public static final int tipoUE = 4;
}
