/*
 * Selection listener that ignores both selecting an item and clearing the selection.
 */
package org.eu.archaeologica.ilium.utilities.teodolite;

import android.view.View;
import android.widget.AdapterView;

/**
 * <b>CustomOnItemSelectedListener</b> is a customized OnItemSelectedListener
 * whose methods do nothing.
 */
public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
 
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos,
      long id) {
  }
 
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
 
}
