/*
 * Lets the user pick a field, a condition and a value, and turns them into an SQL condition string
 * that is handed back to the calling activity as the "filter" extra with RESULT_OK. onCreate fills
 * the spinners from array resources and, for the "su" subject, reloads the value box's suggestions
 * from the database each time the field spinner changes. Pressing OK runs validarNotNull, then
 * validarContains, and calls sendFilter only if both pass. sendFilter joins the results of
 * traducirPropiedad, traducirOperador and traducirValor, each of which reads the current spinner
 * and text state again on every call. Fields held in related tables become ID IN or ID NOT IN
 * subqueries, while fields of the main table become a plain column comparison.
 */
package org.eu.archaeologica.ilium.utilities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;

public class DialogFilter extends LocalizationActivity
{
	/**
	 * Log tag for the debug lines written by sendFilter; it takes the runtime class's simple name.
	 */
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Taken from the launching intent; only the value "su" loads the field list, the suggestions
	 * and the column mapping in traducirPropiedad.
	 */
	String subject;
	Spinner filterBy;
	Spinner filterCondition;
	AutoCompleteTextView filterValue;
	Button okButton;
	/**
	 * Condition text built by sendFilter and returned to the caller; it stays "" until sendFilter
	 * assigns it.
	 */
	private String filter = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout has to be set before the findViewById calls below, or they find no views.
		this.setContentView(R.layout.dialog_filter);

		// The caller has to supply a "subject" extra, because subject.equals is called on it below
		// and again in the selection listener.
		subject = getIntent().getStringExtra("subject");

		filterBy = findViewById(R.id.filterFormSpinnerFilterBy);
		filterCondition = findViewById(R.id.filterFormSpinnerCondition);
		filterValue = findViewById(R.id.filterFormAutocompleteValue);

		okButton = findViewById(R.id.okButton);
		// The checks short-circuit: each validator shows its own dialog when it fails, so a failed
		// check leaves the activity open and sendFilter is never reached.
		okButton.setOnClickListener(new View.OnClickListener()
				{
					// When the done button is clicked
					public void onClick(View v)
					{
						// Return text
						if(validarNotNull())
							if(validarContains())
								sendFilter();
					}
				});

		// Only the "su" subject gives filterBy an adapter; the labels in filterBy_array are the
		// strings that every later equals() check compares against.
		if(subject.equals("su"))
		{
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					this,
					R.array.filterBy_array,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			filterBy.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		// The condition list is loaded for every subject; traducirOperador maps its labels to SQL
		// operators.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this,
				R.array.filterCondition_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filterCondition.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Each new field choice swaps the autocomplete adapter, so the suggestions always belong
		// to the field currently selected.
		filterBy.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
					{
						// The label text, not the position, picks the branch, so the matching
						// works in whatever language the string resources load.
						String selection = parent.getItemAtPosition(pos).toString();
						ArrayAdapter<String> adapter;
						// For any other subject no branch runs and the value box keeps whatever
						// adapter it had.
						if (subject.equals("su"))
						{
							// Each branch follows the same steps: open a readable database, copy
							// the values getValoresUnicos returns for one column query into a
							// list, close the database, then wrap the list as suggestions. The
							// checks are separate ifs rather than an else-if chain, but the labels
							// differ, so only one branch matches.
							if (selection.equals(getResources().getString(R.string.su)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								// The values are copied into a new ArrayList before mydb.close(),
								// so the adapter holds its own list and no longer depends on the
								// closed database.
								ArrayList<String> values = new ArrayList<String>(dbh.getValoresUnicos("SELECT ID FROM SU", mydb));
								mydb.close();
								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Type)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = new ArrayList<String>(dbh.getValoresUnicos("SELECT GENUS FROM SU", mydb));
								mydb.close();
								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Subtype)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT SUBGENUS FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Genesis)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = new ArrayList<String>(dbh.getValoresUnicos("SELECT GENESIS FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Distinction_criterion)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = new ArrayList<String>(dbh.getValoresUnicos("SELECT AGNITIONIS_PROBATIO FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Definition)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = new ArrayList<String>(dbh.getValoresUnicos("SELECT DEFINITIO FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Conservation)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT CONSERVATIO FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Interpretation)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT INTERPRETATIO FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Observations)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT NOTATIONES FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Trench)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT FOSSA FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Area)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT REGIO FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Sector)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT PARS FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Dip)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT CLIVUS FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Orientation)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT DIRECTIO FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Texture)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT TEXTURA FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Color)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT COLOR FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Consistency)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT CONSISTENTIA FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Plan)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT FORMA FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Section)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT SECTIO FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Technique)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT ARS FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							// Measurement type and value read from DIMENSIONES_SU, not SU, which
							// matches the subqueries sendFilter builds for those fields.
							if (selection.equals(getResources().getString(R.string.Measurement_type)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT CLASSIS FROM DIMENSIONES_SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Measurement_value)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT NUMERUS FROM DIMENSIONES_SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							// Composition suggestions come from the GENUS column of MATERIAE;
							// sendFilter reaches that table through a join with COMPOSITIO_SU.
							if (selection.equals(getResources().getString(R.string.Composition)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT GENUS FROM MATERIAE", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Period)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT AEVUM FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Chronology)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT TEMPUS FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}
								
							if (selection.equals(getResources().getString(R.string.TPQ)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT TPQ FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.TAQ)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT TAQ FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Datation_criterion)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = new ArrayList<String>(dbh.getValoresUnicos("SELECT PROBATIO_TEMPORIS_DATI FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Reliability_index)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = new ArrayList<String>(dbh.getValoresUnicos("SELECT FIRMITAS_TEMPORIS_DATI FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Filled_by_author)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = new ArrayList<String>(dbh.getValoresUnicos("SELECT AUCTOR_SCHEDAE FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Date)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = new ArrayList<String>(dbh.getValoresUnicos("SELECT DIES FROM SU", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							// Both relationship fields read COLLIGATIONES_STRATIGRAPHICAE, and
							// sendFilter matches them back to an SU through SUBIECTUS.
							if (selection.equals(getResources().getString(R.string.Relationship_type)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT GENUS FROM COLLIGATIONES_STRATIGRAPHICAE", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}

							if (selection.equals(getResources().getString(R.string.Relationship_with)))
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), Globals.dbName);
								SQLiteDatabase mydb = dbh.getReadableDatabase();
								ArrayList<String> values = null;
								values = new ArrayList<String>(dbh.getValoresUnicos("SELECT OBJECTUS FROM COLLIGATIONES_STRATIGRAPHICAE", mydb));
								mydb.close();

								adapter = new ArrayAdapter<String>(DialogFilter.this, android.R.layout.simple_list_item_1, values);
								filterValue.setAdapter(adapter);
							}
						}
					}

					// Nothing happens when the selection is cleared, so the last suggestions stay
					// in place.
					@Override
					public void onNothingSelected(android.widget.AdapterView<?> parent)
					{
					}
				});
	}

	/**
	 * Builds the final condition in three cases: fields stored in related tables, the numeric
	 * measurement value, and columns of the main table. Each case gets a null/empty guard for
	 * ordering comparisons. The result is returned through an intent and the activity finishes, so
	 * this runs at most once per successful OK.
	 */
	private void sendFilter()
	{
		// These four fields are stored outside the main table, so traducirPropiedad returns an
		// unclosed "ID IN (SELECT ... WHERE column" prefix for them rather than a bare column.
		if(filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Relationship_with)) ||
			filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Relationship_type)) ||
			filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Composition)) ||
			filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Measurement_type)))
		{
			// For equals and contains the prefix from traducirPropiedad is completed with operator
			// and value, and the trailing ")" closes the subquery. For example, Relationship_type
			// with contains "cut" gives "ID IN (SELECT SUBIECTUS FROM
			// COLLIGATIONES_STRATIGRAPHICAE WHERE GENUS LIKE '%cut%')".
			if (filterCondition.getSelectedItem().toString().equals(this.getResources().getString(R.string.equals_to)) || filterCondition.getSelectedItem().toString().equals(this.getResources().getString(R.string.contains)))
			{
				filter = traducirPropiedad() + " " + traducirOperador() + " " + traducirValor()+ ")";
			}

			// The ordering comparisons build the same subqueries written out in full. The result
			// equals what the prefix form would give, and the guard below is then added.
			if (filterCondition.getSelectedItem().toString().equals(this.getResources().getString(R.string.more_than)) || filterCondition.getSelectedItem().toString().equals(this.getResources().getString(R.string.more_or_equal)) || filterCondition.getSelectedItem().toString().equals(this.getResources().getString(R.string.less_or_equal)) || filterCondition.getSelectedItem().toString().equals(this.getResources().getString(R.string.less_than)))
			{
				if (filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Relationship_with)))
				{
					filter = "ID IN (SELECT SUBIECTUS FROM COLLIGATIONES_STRATIGRAPHICAE WHERE OBJECTUS " + traducirOperador() + " " + traducirValor() + ")";
				}
				else if (filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Relationship_type)))
				{
					filter = "ID IN (SELECT SUBIECTUS FROM COLLIGATIONES_STRATIGRAPHICAE WHERE GENUS " + traducirOperador() + " " + traducirValor() + ")";
				}
				else if (filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Composition)))
				{
					// The join maps each composition row to its material so that the comparison
					// runs on the material's GENUS, while ID_US is returned for matching against
					// the SU's ID.
					filter = "ID IN (SELECT ID_US FROM COMPOSITIO_SU t1 " +
							" JOIN MATERIAE t2 ON t1.ID_MATERIAE = t2.ID " +
							" WHERE t2.GENUS " + traducirOperador() + " " + traducirValor() + ")";
				}
				else if (filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Measurement_type)))
				{
					filter = "ID IN (SELECT ID_US FROM DIMENSIONES_SU WHERE CLASSIS " + traducirOperador() + " " + traducirValor() + ")";
				}
				Log.d(TAG, "iliumcontrol. Filter on other table, non numeric, ><: " + filter);
			}
			// The negation sits outside the subquery: an SU is excluded if any of its related rows
			// equals or contains the value. SUs with no related rows are therefore kept.
			if (filterCondition.getSelectedItem().toString().equals(this.getResources().getString(R.string.different_from)) || filterCondition.getSelectedItem().toString().equals(this.getResources().getString(R.string.not_contains)))
			{
				// The operator is set here by hand and is the positive form of the choice:
				// different_from becomes "=" and not_contains becomes "LIKE", because NOT IN
				// already supplies the negation.
				String operador = filterCondition.getSelectedItem().toString();
				String op="";
				if(operador.equals(getResources().getString(R.string.different_from)))
					op = " = ";
				if(operador.equals(getResources().getString(R.string.not_contains)))
					op = " LIKE ";
				if (filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Relationship_with)))
				{
					filter = "ID NOT IN (SELECT SUBIECTUS FROM COLLIGATIONES_STRATIGRAPHICAE WHERE OBJECTUS " + op + " " + traducirValor() + ")";
					Log.d(TAG, "iliumcontrol. Filter on other table, diferent; non numeric: " + filter);
				}
				else if (filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Relationship_type)))
				{
					filter = "ID NOT IN (SELECT SUBIECTUS FROM COLLIGATIONES_STRATIGRAPHICAE WHERE GENUS " + op + " " + traducirValor() + ")";
				}
				else if (filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Composition)))
				{
					filter = "ID NOT IN (SELECT ID_US FROM COMPOSITIO_SU t1 " +
							" JOIN MATERIAE t2 ON t1.ID_MATERIAE = t2.ID " +
							" WHERE t2.GENUS " + op + " " + traducirValor() + ")";
				}
				else if (filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Measurement_type)))
				{
					filter = "ID NOT IN (SELECT ID_US FROM DIMENSIONES_SU WHERE CLASSIS " + op + " " + traducirValor() + ")";
				}
			}
			// traducirOperador returns "!=" or "NOT LIKE" for the two negated conditions, so only
			// the four ordering conditions (<, <=, >, >=) get the guard.
			if(traducirOperador().startsWith("<") || traducirOperador().startsWith(">"))
			{
				// The guard goes inside the subquery, before its closing ")", so it holds for the
				// same row as the comparison; traducirPropiedad ends with that column. For
				// Relationship_with this gives "ID IN (SELECT ... WHERE OBJECTUS < 'x' AND OBJECTUS
				// IS NOT NULL AND OBJECTUS != '')".
				String columna = traducirPropiedad().substring(traducirPropiedad().lastIndexOf(' ') + 1);
				// The last character of filter is always the ")" that closes the subquery; it is
				// removed, the guard is appended, and the ")" is written again after it.
				filter = filter.substring(0, filter.length() - 1) + " AND " + columna + " IS NOT NULL AND " + columna + " != '')";
			}

			Log.d(TAG, "iliumcontrol. Filter on other table, non numeric: "+filter);
		}
		else if (filterBy.getSelectedItem().toString().equals(this.getResources().getString(R.string.Measurement_value)))
		{
			// traducirPropiedad opens the NUMERUS subquery and ")" closes it. For "2,5" with
			// more_than, this gives "ID IN (SELECT ID_US FROM DIMENSIONES_SU WHERE NUMERUS >  2.5
			// AND NUMERUS IS NOT NULL AND NUMERUS != '')", the guard on the same row as the value.
			filter = traducirPropiedad() + " " + traducirOperador() + " " + traducirValor()+ ")";
			if(traducirOperador().startsWith("<") || traducirOperador().startsWith(">"))
			{
				String columna = traducirPropiedad().substring(traducirPropiedad().lastIndexOf(' ') + 1);
				// Here columna is NUMERUS, taken from the text after the last space of the
				// subquery prefix.
				filter = filter.substring(0, filter.length() - 1) + " AND " + columna + " IS NOT NULL AND " + columna + " != '')";
			}
			Log.d(TAG, "iliumcontrol. Numeric value; Filter = " + filter);
		}
		else //Mismo subject
		{
			// On the main table the property is a bare column name. For example, TPQ with
			// more_than "100" gives "TPQ > 100", and the guard below extends it to "TPQ > 100 AND
			// TPQ IS NOT NULL AND TPQ != ''".
			filter = traducirPropiedad() + " " + traducirOperador() + " " + traducirValor();
			if(traducirOperador().startsWith("<") || traducirOperador().startsWith(">"))
			{
				// The guard keeps rows whose column is NULL or empty out of ordering comparisons.
				// Equality and LIKE conditions get no guard.
				filter += " AND " + traducirPropiedad() + " IS NOT NULL AND " + traducirPropiedad() + " != ''";
			}

			Log.d(TAG, "iliumcontrol. Filter on same table: "+filter);
		}

		// The caller reads the condition from the "filter" extra of the result; finish() closes
		// the activity only after the result has been set.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("filter", filter);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Only the integer fields (number_of_su, TPQ, TAQ) and the measurement value must have a
	 * value. Every text field passes even when the box is empty, which gives conditions such as
	 * "COLOR = ''".
	 */
	public boolean validarNotNull()
	{
		if(esCampoEntero() || esCampoReal())
		{
			// The text is checked for null before toString(), and an empty string counts as
			// missing input and shows the invalid-value dialog.
			if(	filterValue.getText()!=null &&
				!filterValue.getText().toString().equals(""))
				return true;
			else
			{
				createDialog(getResources().getString(R.string.Invalid_data), getResources().getString(R.string.Invalid_numeric_value));
				return false;
			}
		}
		else
			return true;
	}
	
	/**
	 * Contains and not-contains are refused for numeric fields. For any other field, or any other
	 * condition, the check passes.
	 */
	public boolean validarContains()
	{
		if(esCampoEntero() || esCampoReal())
		{
			if (	filterCondition.getSelectedItem().toString().equals(getResources().getString(R.string.contains)) ||
					filterCondition.getSelectedItem().toString().equals(getResources().getString(R.string.not_contains)))
			{
				createDialog(getResources().getString(R.string.Invalid_data), getResources().getString(R.string.Invalid_numeric_value2));
				return false;
			}
			else
				return true;
		}
		else
			return true;
	}

	/**
	 * Checks only the real-number field: after commas become dots the text must parse as a double,
	 * or the invalid-value dialog is shown. Nothing is returned, and the parsed number is dropped.
	 */
	public void validar()
	{
		if(esCampoEntero() || esCampoReal())//TODO Unificar estas validaciones
		{
			if(esCampoReal())
			{
				try
				{
					// The replaceAll lets "2,5" parse as 2.5, the same comma handling
					// traducirValor uses.
					Double.valueOf(Double.parseDouble(filterValue.getText().toString().replaceAll(",", ".")));
				}
				catch (Exception ex)
				{
					createDialog(getResources().getString(R.string.Invalid_data), getResources().getString(R.string.Invalid_numeric_value));
				}
			}
		}
	}

	/**
	 * Maps the selected field label to the SQL text that comes before the operator. This is a
	 * column name for main-table fields, or an unclosed subquery prefix ending in the compared
	 * column for related tables. If the subject is not "su" or no label matches, the label itself
	 * is returned unchanged.
	 */
	private String traducirPropiedad()
	{
		String propiedad = filterBy.getSelectedItem().toString();
		if (subject.equals("su"))
		{
			if (propiedad.equals(getResources().getString(R.string.su)))
				propiedad = "ID";
			else if (propiedad.equals(getResources().getString(R.string.Type)))
				propiedad = "GENUS";
			else if (propiedad.equals(getResources().getString(R.string.Subtype)))
				propiedad = "SUBGENUS";
			else if (propiedad.equals(getResources().getString(R.string.Genesis)))
				propiedad = "GENESIS";
			else if (propiedad.equals(getResources().getString(R.string.Distinction_criterion)))
				propiedad = "AGNITIONIS_PROBATIO";
			else if (propiedad.equals(getResources().getString(R.string.Definition)))
				propiedad = "DEFINITIO";
			else if (propiedad.equals(getResources().getString(R.string.Conservation)))
				propiedad = "CONSERVATIO";
			else if (propiedad.equals(getResources().getString(R.string.Interpretation)))
				propiedad = "INTERPRETATIO";
			else if (propiedad.equals(getResources().getString(R.string.Observations)))
				propiedad = "NOTATIONES";
			else if (propiedad.equals(getResources().getString(R.string.Trench)))
				propiedad = "FOSSA";
			else if (propiedad.equals(getResources().getString(R.string.Area)))
				propiedad = "REGIO";
			else if (propiedad.equals(getResources().getString(R.string.Sector)))
				propiedad = "PARS";
			else if (propiedad.equals(getResources().getString(R.string.Dip)))
				propiedad = "CLIVUS";
			else if (propiedad.equals(getResources().getString(R.string.Orientation)))
				propiedad = "DIRECTIO";
			else if (propiedad.equals(getResources().getString(R.string.Texture)))
				propiedad = "TEXTURA";
			else if (propiedad.equals(getResources().getString(R.string.Color)))
				propiedad = "COLOR";
			else if (propiedad.equals(getResources().getString(R.string.Consistency)))
				propiedad = "CONSISTENTIA";
			else if (propiedad.equals(getResources().getString(R.string.Plan)))
				propiedad = "FORMA";
			else if (propiedad.equals(getResources().getString(R.string.Section)))
				propiedad = "SECTIO";
			else if (propiedad.equals(getResources().getString(R.string.Technique)))
				propiedad = "ARS";
			else if (propiedad.equals(getResources().getString(R.string.Period)))
				propiedad = "AEVUM";
			else if (propiedad.equals(getResources().getString(R.string.Chronology)))
				propiedad = "TEMPUS";
			else if (propiedad.equals(getResources().getString(R.string.TPQ)))
				propiedad = "TPQ";
			else if (propiedad.equals(getResources().getString(R.string.TAQ)))
				propiedad = "TAQ";
			else if (propiedad.equals(getResources().getString(R.string.Datation_criterion)))
				propiedad = "PROBATIO_TEMPORIS_DATI";
			else if (propiedad.equals(getResources().getString(R.string.Reliability_index)))
				propiedad = "FIRMITAS_TEMPORIS_DATI";
			else if (propiedad.equals(getResources().getString(R.string.Filled_by_author)))
				propiedad = "AUCTOR_SCHEDAE";
			else if (propiedad.equals(getResources().getString(R.string.Date)))
				propiedad = "DIES";
			else if (propiedad.equals(getResources().getString(R.string.Composition)))
				propiedad = "ID IN (SELECT ID_US FROM COMPOSITIO_SU t1 " +
						" JOIN MATERIAE t2 ON t1.ID_MATERIAE = t2.ID " +
						"WHERE t2.GENUS";
			else if (propiedad.equals(getResources().getString(R.string.Relationship_type)))
				propiedad = "ID IN (SELECT SUBIECTUS FROM COLLIGATIONES_STRATIGRAPHICAE WHERE GENUS";
			else if (propiedad.equals(getResources().getString(R.string.Relationship_with)))
				propiedad = "ID IN (SELECT SUBIECTUS FROM COLLIGATIONES_STRATIGRAPHICAE WHERE OBJECTUS";
			else if (propiedad.equals(getResources().getString(R.string.Measurement_type)))
				propiedad = "ID IN (SELECT ID_US FROM DIMENSIONES_SU WHERE CLASSIS";
			else if (propiedad.equals(getResources().getString(R.string.Measurement_value)))
				propiedad = "ID IN (SELECT ID_US FROM DIMENSIONES_SU WHERE NUMERUS";
		}

		// sendFilter takes the text after the last space of this result as the guard column, so
		// every subquery prefix has to end with its compared column: for Composition that is
		// "t2.GENUS".
		return propiedad;
	}

	/**
	 * Maps the condition label to its SQL operator; an unknown label yields "", which leaves
	 * property and value with no operator between them.
	 */
	private String traducirOperador()
	{
		String operador = filterCondition.getSelectedItem().toString();
		if(operador.equals(getResources().getString(R.string.equals_to)))
			operador = "=";
		else if(operador.equals(getResources().getString(R.string.different_from)))
			operador = "!=";
		else if(operador.equals(getResources().getString(R.string.contains)))
			operador = "LIKE";
		else if(operador.equals(getResources().getString(R.string.not_contains)))
			operador = "NOT LIKE";
		else if(operador.equals(getResources().getString(R.string.more_than)))
			operador = ">";
		else if(operador.equals(getResources().getString(R.string.more_or_equal)))
			operador = ">=";
		else if(operador.equals(getResources().getString(R.string.less_than)))
			operador = "<";
		else if(operador.equals(getResources().getString(R.string.less_or_equal)))
			operador = "<=";
		else
			operador = "";
		return operador;
	}

	/**
	 * Turns the typed text into an SQL literal whose form depends on the field type and the
	 * condition. Single quotes are doubled first, so a value like O'Neil becomes 'O''Neil' inside
	 * the quotes.
	 */
	private String traducirValor()
	{
		String operador = filterCondition.getSelectedItem().toString();
		String valor = filterValue.getText().toString().replaceAll("'", "''");
		// Integer fields (number_of_su, TPQ, TAQ) stay unquoted when the text looks numeric, so
		// "TPQ > 100" compares as a number; otherwise literalNumerico quotes them.
		if(esCampoEntero())
		{
			if(	operador.equals(getResources().getString(R.string.contains)) ||
				operador.equals(getResources().getString(R.string.not_contains)))
				valor = "'%"+valor+"%'";
			else
				valor = literalNumerico(valor);
		}
        else if(esCampoReal())
        {
            // The replacement string "\\." inserts a literal dot, so "2,5" becomes "2.5".
            valor = valor.replaceAll(",", "\\.");
            // A whole number gains a decimal part: "3" becomes "3.0" before the operator decides
            // how it is quoted.
            if(!valor.contains(".")) valor = valor+".0";

            // Contains wraps the value as '%v%' for LIKE, though validarContains normally stops
            // these conditions for numeric fields before this runs.
            if(	operador.equals(getResources().getString(R.string.contains)) ||
                operador.equals(getResources().getString(R.string.not_contains)))
                valor = "'%"+valor+"%'";
            else if(
                operador.equals(getResources().getString(R.string.equals_to)) ||
                operador.equals(getResources().getString(R.string.less_or_equal)) ||
                operador.equals(getResources().getString(R.string.more_or_equal)) ||
                operador.equals(getResources().getString(R.string.more_than)) ||
                operador.equals(getResources().getString(R.string.less_than)))
                valor = " "+literalNumerico(valor)+" ";
            else
                valor = "'"+valor+"'";
        }
		else
		{
			// Text fields are always quoted, and contains and not-contains add % on both sides for
			// LIKE matching.
			if(	operador.equals(getResources().getString(R.string.contains)) ||
				operador.equals(getResources().getString(R.string.not_contains)))
				valor = "'%"+valor+"%'";
			else
				valor = "'"+valor+"'";
		}
		return valor;
	}

	/**
	 * Returns the trimmed text unquoted only if it is an optional sign, digits, and an optional
	 * dot with more digits. Examples: " 12 " gives 12, "-3." gives -3., while ".5" or "1e3" fail
	 * and come back quoted as '.5' and '1e3'.
	 */
	private String literalNumerico(String valor)
	{
		if(valor.trim().matches("[-+]?\\d+(\\.\\d*)?"))
			return valor.trim();
		// Text that does not match is quoted untrimmed; any single quotes have already been
		// doubled by traducirValor.
		return "'"+valor+"'";
	}

	/**
	 * number_of_su, TPQ and TAQ are the integer fields, so validation and traducirValor treat them
	 * as numbers instead of text.
	 */
	private boolean esCampoEntero()
	{
		String campo = filterBy.getSelectedItem().toString();

		return campo.equals(getResources().getString(R.string.number_of_su)) || campo.equals(getResources().getString(R.string.TPQ)) || campo.equals(getResources().getString(R.string.TAQ));
	}

    /**
     * Measurement_value is the only real-number field; it gets the comma-to-dot conversion and the
     * ".0" suffix in traducirValor.
     */
    private boolean esCampoReal()
    {
        String campo = filterBy.getSelectedItem().toString();

        return campo.equals(getResources().getString(R.string.Measurement_value));
    }

	/**
	 * The validators use this to show their error messages; it passes this activity to
	 * DialogCreator as the context for the dialog.
	 */
	public void createDialog(String title, String message)
	{
		DialogCreator.CreateDialog(title, message, this);
	}
}
