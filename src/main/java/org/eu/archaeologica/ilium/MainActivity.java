package org.eu.archaeologica.ilium;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.io.File;
import java.util.regex.Pattern;

import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.database.DatabaseMunsellHelper;
import org.eu.archaeologica.ilium.globalsData.LanguageSelection;
import org.eu.archaeologica.ilium.globalsData.SessionData;
import org.eu.archaeologica.ilium.navigation.ExcavationMain;
import org.eu.archaeologica.ilium.utilities.DialogCreator;
import org.eu.archaeologica.ilium.utilities.SimpleFileChooserDialog;
import org.eu.archaeologica.ilium.utilities.help_activity;

/**
 * Start screen where the user picks or creates a .ilium database. The choice is kept in
 * preferences under "db", "dbFullPath", "dbDir" and "imageFolder".
 */
public class MainActivity extends LocalizationActivity {
	SharedPreferences settings;
	/**
	 * Every read and write of the keys above goes through this one preferences file.
	 */
	public static final String PREFS_NAME = "iliumPreferencesFile";
	String dbFullPath = "";
	String dbName="";
	SQLiteDatabase db;
	DatabaseHelper dbHelper;
	Button textViewDbName;
	/**
	 * Request codes tell the results apart in onRequestPermissionsResult, so they must stay
	 * distinct.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 101;
	private static final int REQUEST_STORAGE_PERMISSION = 102;
	Button textViewOpenOrNew;
	ImageButton openSelectedExcavation;
	Button textViewManual;
	Button textViewSessionData;
	Button textViewLanguageSelection;
	Context context;
	private final String TAG = this.getClass().getSimpleName();

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate, so both label buttons are already bound here.
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		dbName = settings.getString("db", "");
		dbFullPath = settings.getString("dbFullPath", "");
		// This class only reads dbDir from preferences and writes it back, so it passes through
		// unchanged.
		Globals.dbDir = settings.getString("dbDir", "");
		Globals.dbPath=dbFullPath;
		Log.d(TAG,"iliumcontrol. onStart. dbPath = "+Globals.dbPath);
		// When nothing is saved, dbName is empty and the label shows just ".ilium". Only the
		// global gets the suffix; the local dbName keeps the stored text.
		Globals.dbName=dbName;
		// Añadimos la extensión .ilium si la primera vez no se añadió
		if (!Globals.dbName.endsWith(".ilium")) {
			Globals.dbName = Globals.dbName + ".ilium";
		}
		//Se guarda el nombre .ilium en la variable global y se pasa al textviewDbName
		textViewDbName.setText(Globals.dbName);
		// The current language and a closing parenthesis are appended to the resource text.
		textViewLanguageSelection.setText(getResources().getString(R.string.Language_selected_) +
				" " + LanguageSetting.getLanguage(this) + ")");
		// Obtenemos el nombre de la db sin extensión
		Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// Comprobación de permisos de cámara
	private void requestCameraPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA},
					REQUEST_CAMERA_PERMISSION);
		}
	}

	private void requestStoragePermission() {
		// On API 33 and later, media permissions replace READ_EXTERNAL_STORAGE. Only the images
		// grant is checked, so once it is granted, video and audio are not requested again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Nuevos permisos en Android 13 (API 33+)
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{
								Manifest.permission.READ_MEDIA_IMAGES,
								Manifest.permission.READ_MEDIA_VIDEO,
								Manifest.permission.READ_MEDIA_AUDIO
						},
						REQUEST_STORAGE_PERMISSION);
			}
		} else {
			// Permisos anteriores a Android 13
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						REQUEST_STORAGE_PERMISSION);
			}
		}
	}

	private void requestAppPermissions() {
		requestStoragePermission();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_CAMERA_PERMISSION:
				// grantResults can be empty if the request is interrupted, hence the length check.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permiso de cámara concedido
				} else {
					// Permiso de cámara denegado
				}
				break;
			case REQUEST_STORAGE_PERMISSION:
				if (grantResults.length > 0) {
					int storageResult = grantResults[0];
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context=getApplicationContext();
		textViewLanguageSelection = findViewById(R.id.textViewLanguageSelection);
		textViewDbName = findViewById(R.id.dbName);
		// Greys the open-last button while the label is empty. openSelectedExcavation is assigned
		// further down. That is fine, because the text first changes in onStart, after onCreate
		// has finished.
		textViewDbName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					openSelectedExcavation.setBackgroundResource(R.drawable.ic_open_last_grey_bigger);
				} else {
					openSelectedExcavation.setBackgroundResource(R.drawable.ic_open_last);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
				if (s.length() == 0) {
					openSelectedExcavation.setBackgroundResource(R.drawable.ic_open_last_grey_bigger);
				} else {
					openSelectedExcavation.setBackgroundResource(R.drawable.ic_open_last);
				}
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() == 0) {
					openSelectedExcavation.setBackgroundResource(R.drawable.ic_open_last_grey_bigger);
				} else {
					openSelectedExcavation.setBackgroundResource(R.drawable.ic_open_last);
				}
			}

		});
		// The image button and its label open the same chooser; keep both handlers in step. The
		// chosen path goes to CreateOrSelectInterventionButtonPressed.
		ImageButton newOpenDatabase = findViewById(R.id.buttonNewOrOpenExcavation);
		newOpenDatabase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Create SimpeFileDialog instance with 'this' Activity context,
				// and string title,
				// and registered file select event listener
				SimpleFileChooserDialog FileChooseDialog = new SimpleFileChooserDialog(MainActivity.this, "FileSave..", new SimpleFileChooserDialog.SimpleFileDialogListener() {
					@Override
					public void onChosenDir(String chosenDir) {
						CreateOrSelectInterventionButtonPressed(chosenDir);
					}
				});
				//You can change the default filename using the public variable "Default_File_Name"
				FileChooseDialog.Default_File_Name = getResources().getString(R.string.Default_File_Name);
				FileChooseDialog.chooseFile_or_Dir();
			}
		});
		textViewOpenOrNew = findViewById(R.id.textViewOpenOrNew);
		textViewOpenOrNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Create SimpeFileDialog instance with 'this' Activity context,
				// and string title,
				// and registered file select event listener
				SimpleFileChooserDialog FileChooseDialog = new SimpleFileChooserDialog(MainActivity.this, "FileSave..", new SimpleFileChooserDialog.SimpleFileDialogListener() {
					@Override
					public void onChosenDir(String chosenDir) {
						CreateOrSelectInterventionButtonPressed(chosenDir);
					}
				});
				//You can change the default filename using the public variable "Default_File_Name"
				FileChooseDialog.Default_File_Name = getResources().getString(R.string.Default_File_Name);
				FileChooseDialog.chooseFile_or_Dir();
			}
		});
		openSelectedExcavation = findViewById(R.id.testButton);
		openSelectedExcavation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rejects names that contain any of these characters, including space and slash.
				// The backslash is escaped once for Java and once for the regex. '.' is not in the
				// set, so the ".ilium" suffix never trips it.
				Pattern pattern = Pattern.compile("[$&+,:;=\\\\?@#|/'<>^*()%! ]");
				// The label text is validated, but the existence check is on Globals.dbPath, not
				// on the label.
				if (textViewDbName.getText().toString().equals("") || pattern.matcher(textViewDbName.getText()).find()) {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.file_not_selected), Toast.LENGTH_LONG).show();
				} else if (!(new File(Globals.dbPath)).exists()) { // miramos si el archivo existe
					createDialog(getResources().getString(R.string.invalid_file), getResources().getString(R.string.file_not_exist1) + Globals.dbPath + getResources().getString(R.string.file_not_exist2));
				} else { // Si se seleccionó y existe el archivo, guardamos en las preferencias y abrimos
					settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("db", dbName);
					editor.putString("dbFullPath", dbFullPath);
					editor.putString("dbDir", Globals.dbDir);
					// commit is synchronous, so the values are stored before the next activity
					// starts.
					editor.commit();
					// Reads back the value just committed; dbFullPath is left as it was.
					dbFullPath = settings.getString("dbFullPath", "");
					// Open next activity
					openExcavationMain();
				}
			}
		});
		// Listener para el textViewDbName
		textViewDbName.setOnClickListener(new OnClickListener() {
			// Tapping the name label behaves exactly like the open button above.
			@Override
			public void onClick(View view) {
				Pattern pattern = Pattern.compile("[$&+,:;=\\\\?@#|/'<>^*()%! ]");
				if (textViewDbName.getText().toString().equals("") || pattern.matcher(textViewDbName.getText()).find()) {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.file_not_selected), Toast.LENGTH_LONG).show();
				} else if (!(new File(Globals.dbPath)).exists()) { // miramos si el archivo existe
					createDialog(getResources().getString(R.string.invalid_file), getResources().getString(R.string.file_not_exist1) + Globals.dbPath + getResources().getString(R.string.file_not_exist2));
				} else { // Si se seleccionó y existe el archivo, guardamos en las preferencias y abrimos
					settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("db", dbName);
					editor.putString("dbFullPath", dbFullPath);
					editor.putString("dbDir", Globals.dbDir);
					editor.commit();
					dbFullPath = settings.getString("dbFullPath", "");
					// Open next activity
					openExcavationMain();
				}
			}
		});
		// Botón para el manual de ayuda
		ImageButton manual = findViewById(R.id.buttonManual);
		// The help button and its label both open the "intro" topic.
		manual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), help_activity.class);
				intent.putExtra("topic", "intro");
				startActivity(intent);
			}
		});
		// Listener para el textViewManual
		textViewManual = findViewById(R.id.textViewManual);
		textViewManual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), help_activity.class);
				intent.putExtra("topic", "intro");
				startActivity(intent);
			}
		});
		// Botón para sessionData
		ImageButton sessionData = findViewById(R.id.buttonSessionData);
		sessionData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), SessionData.class);
				startActivity(intent);
			}
		});
		// Listener del textViewSessionData button
		textViewSessionData = findViewById(R.id.textViewSessionData);
		textViewSessionData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), SessionData.class);
				startActivity(intent);
			}
		});
		// Botón para language selection
		ImageButton languageSelection = findViewById(R.id.buttonLanguageSelection);
		languageSelection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), LanguageSelection.class);
				startActivity(intent);

			}
		});
		// Listener del textViewLanguageSelection button
		textViewLanguageSelection = findViewById(R.id.textViewLanguageSelection);
		// Same view as the one looked up at the top of onCreate.
		textViewLanguageSelection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), LanguageSelection.class);
				startActivity(intent);

			}
		});


	}

	/**
	 * Validates the last path segment, creates "<name>_images", adds the .ilium suffix, saves the
	 * choice, checks the database opens, and only then opens ExcavationMain. requestPermissions is
	 * asynchronous, so the rest runs without waiting for the user's answer.
	 */
	public void CreateOrSelectInterventionButtonPressed(String chosenDir) {
		// Pedir permisos al usuario antes de proceder
		requestAppPermissions();
		Log.d(TAG, "iliumcontrol (CreateOrSelectInterventionButtonPressed) choosenDir: " + chosenDir);
		Pattern pattern = Pattern.compile("[$&+,:;=\\\\?@#|/'<>^*()%! ]");
		// The name is the text after the last '/'. It is empty for "/sdcard/", which is rejected;
		// with no '/' at all, lastIndexOf gives -1 and the whole string is used.
		if (chosenDir.substring(chosenDir.lastIndexOf("/") + 1).equals("") || pattern.matcher(chosenDir.substring(chosenDir.lastIndexOf("/") + 1)).find()) {
			DialogCreator.CreateDialog(getResources().getString(R.string.invalid_format), getResources().getString(R.string.invalid_excavation_name), this);
		} else {
			File selectedFile = new File(chosenDir);
			String folderPath;
			// A name that does not exist yet takes the file branch. For example,
			// "/sdcard/dig/site.ilium" gives folder "/sdcard/dig/site", while the existing
			// directory "/sdcard/dig" gives "/sdcard/dig".
			if (selectedFile.isDirectory()) {
				// El usuario seleccionó una carpeta
				Log.d(TAG, "iliumcontrol (CreateOrSelectInterventionButtonPressed) chosenDir es un directorio, creando carpeta: " + chosenDir);
				folderPath = chosenDir;
			} else {
				// El usuario seleccionó un archivo, usar su nombre sin extensión
				String name = selectedFile.getName();
				int lastDotIndex = name.lastIndexOf(".");
				if (lastDotIndex != -1) {
					name = name.substring(0, lastDotIndex);
				}
				folderPath = selectedFile.getParent() + "/" + name;
				Log.d(TAG, "iliumcontrol (CreateOrSelectInterventionButtonPressed) chosenDir es un archivo, creando carpeta: " + folderPath);
			}
			// Runs before the suffix is added, so "/sdcard/dig/site" gets
			// "/sdcard/dig/site_images".
			CreateImagesFolder(folderPath);
			// Primero guardamos en las variables de interés y preferencias
			if (!chosenDir.endsWith(".ilium")) chosenDir = chosenDir + ".ilium";
			// The suffix is added now: "/sdcard/dig/site" becomes "/sdcard/dig/site.ilium".
			dbFullPath = chosenDir;
			// dbName already ends with ".ilium", so the suffix check below changes nothing on this
			// path.
			dbName = dbFullPath.substring(dbFullPath.lastIndexOf("/") + 1);
			settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("db", dbName);
			editor.putString("dbFullPath", dbFullPath);
			// dbDir is written back as read; this method never changes it.
			editor.putString("dbDir", Globals.dbDir);
			editor.commit();
			Globals.dbPath = dbFullPath;
			Globals.dbName = dbName;
			// Añadimos la extensión .ilium si la primera vez no se añadió
			if (!Globals.dbName.endsWith(".ilium")) {
				Globals.dbName = Globals.dbName + ".ilium";
			}
			textViewDbName.setText(Globals.dbName);
			Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

			// Comprobación de que la base de datos se abre correctamente
			try {
				// abrimos la base de datos con el idioma seleccionado
				dbHelper = new DatabaseHelper(this, Globals.dbName, LanguageSetting.getLanguage(this).toString());
				// Opened only to confirm it works; the finally block closes it again.
				// DatabaseHelper gets the file name and language, not the full path.
				db = dbHelper.getWritableDatabase();
			} catch (SQLException e) {
				Toast.makeText(MainActivity.this, "Something went wrong while opening the database for the first time. Contact the developer", Toast.LENGTH_LONG).show();
				Log.e(getClass().getSimpleName(), "irdcontrol (OnChoosenDir). Failed. " + e);
				e.printStackTrace();
				return;
			} finally {
				// db stays null if the open throws before assignment on the first call.
				if (db != null) {
					db.close();
				}
			}
			// open next activity
			openExcavationMain();
		}
	}

	/**
	 * An existing folder counts as success. Only on success is "imageFolder" updated; otherwise
	 * the previous value stays.
	 */
	public void CreateImagesFolder(String choosenDir) {
		Log.d(TAG, "Iliumcontrol (CreateImagesFolder) choosenDir: " + choosenDir);
		File folder = new File(choosenDir + "_images");
		try {
			Log.d(TAG, "Iliumcontrol (CreateImagesFolder) Intentando crear carpeta en: " + folder.getAbsolutePath());
			boolean success = true;
			if (!folder.exists()) {
				success = folder.mkdirs(); // Esto crea la carpeta si no existe
			}
			if (success) {
				// Carpeta creada o ya existente
				settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("imageFolder", choosenDir + "_images");
				editor.commit();
			} else {
				Log.e(TAG, "iliumcontrol Error: mkdirs() devolvió false");
				Toast.makeText(MainActivity.this, getResources().getString(R.string.image_folder_not_create), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e(TAG, "iliumcontrol Excepción al crear carpeta", e);
			Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStop() {
		// Writes the current values every time the activity stops, even empty ones if nothing was
		// chosen.
		super.onStop();
		// We save the database name and path in the preferences
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("db", dbName);
		editor.putString("dbFullPath", dbFullPath);
		editor.putString("dbDir", Globals.dbDir);
		editor.commit();
	}

	public void createDialog(String title, String message) {
		DialogCreator.CreateDialog(title, message, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Save relevant variables at Screen rotation
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// dbDir is not saved here; onStart reloads it from preferences.
		savedInstanceState.putString("db", dbName);
		savedInstanceState.putString("dbFullPath", dbFullPath);
	}

	// Restore relevant variables after onCreate
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onStart, so the restored values override what onStart just loaded.
		super.onRestoreInstanceState(savedInstanceState);
		dbName = savedInstanceState.getString("db");
		dbFullPath = savedInstanceState.getString("dbFullPath");
		Globals.dbPath = dbFullPath;
		Globals.dbName = dbName;
		// Añadimos la extensión .ilium si la primera vez no se añadió
		if (!Globals.dbName.endsWith(".ilium")) {
			Globals.dbName = Globals.dbName + ".ilium";
		}
		textViewDbName.setText(Globals.dbName);
		Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");
	}

	// Method to open the next activity when we press the OpenDatabase Button
	// Código reutilizado para reusar en varios sitios
	public void openExcavationMain() {
		// Opened for writing and closed again before ExcavationMain starts.
		DatabaseMunsellHelper ddbb = new DatabaseMunsellHelper(this);
		ddbb.getWritableDatabase();
		// Close database when not needed
		ddbb.close();
		// Open the excavationMain Activity
		Intent menuIntent = new Intent(this, ExcavationMain.class);
		startActivity(menuIntent);
		}
	}
