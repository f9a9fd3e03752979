/*
 * Runs a four-tab form that creates, edits or shows one image record of the excavation database,
 * picks its image file and links it to stratigraphic units. The mode comes from the launching
 * intent or the saved state; it sets the title and whether the save action is shown. The pager
 * adapter builds the tab fragments, and instantiateItem keeps references to them; the save path
 * and onSaveInstanceState read the form values through those references. The gallery, camera,
 * drawing-pad and draw-over-picked-image routes each set picturePath on success, either in
 * onActivityResult or in createImageFile. Saving runs ValidateImage, ValidateUniqueId,
 * imageAlreadyExists and CreateImage in that order, writes IMAGINES and COLLIGATIONES_SU_IMAGINUM,
 * and hands an Image back to the caller before finishing.
 */
package org.eu.archaeologica.ilium.images;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.google.android.material.tabs.TabLayout;

import id.yanuar.pena.Pena;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.relationships.RelacionConUE;
import org.eu.archaeologica.ilium.utilities.help_activity;

/**
 * The fields below fall into three groups: request codes that route activity and permission
 * results; form values restored in onCreate, which the pager adapter passes to new fragments as
 * arguments; and references to the live tab fragments that are set in instantiateItem.
 */
@SuppressWarnings("ALL")
public class ImagesFormMain extends LocalizationActivity {

    /**
     * Preferences file whose "imageFolder" entry names the directory that copied, captured and
     * drawn images are written to. createImageFile, the gallery and picker results, and
     * activateDrawSketch all read it, with "" when the entry is missing.
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";
    /**
     * Read by getSessionData, which returns "" for any key not stored there.
     */
    public static final String SESSION_PREFS = "SessionData";
    private final String TAG = this.getClass().getSimpleName();
    AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * bitmap, width and height are filled only by the camera result; width and height hold the
     * screen size and are kept across recreation through the saved Bundle.
     */
    Bitmap bitmap;
    int height, width;
    Toolbar toolbar;
    /**
     * True only when onCreate received a saved Bundle. getItem gives the new fragments the
     * restored values as arguments only in that case, so on a first start every tab fragment is
     * created without arguments.
     */
    private boolean instanceSaved = false;
    /**
     * Every request code here has a different value, so onActivityResult and
     * onRequestPermissionsResult can tell each result apart by code alone.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 101;

    // Request codes of the drawing pad and the image picker results
    private static final int PEN_REQUEST_CODE = 512;
    private static final int IMAGE_PICKER_REQUEST_CODE = 553;


    /**
     * One of "new", "edit" or "view". It selects the title, hides the save item in "view", and
     * chooses between insert and update in CreateImage.
     */
    private String mode = "";
    private String imageType = "";
    private String imageSubType = "";
    private String imageDescription = "";
    private String imageOrientation = "";
    private String imageInstrument = "";
    private String imageIntervention = "";
    /**
     * Comes from the intent extra "image_id" on a first start, or from the saved "id" after
     * recreation. It appears in the title and is returned by getIdImage.
     */
    private String imageId = "";
    private String IdModified = "";
    private String imageFilledByAuthor;
    private String imageDate;

    /**
     * FileProvider URI that the camera app writes the photo to. It is saved in the Bundle because
     * the activity can be recreated while the camera is in front, and the capture result decodes
     * the bitmap from it.
     */
    private Uri mCapturedImageURI;

    // Reference fragments
    private ImagesFormGeneral imagesFormGeneralRegisteredFragment;
    /**
     * Each of these references stays null until the pager has instantiated the matching page. The
     * methods that read form values assume that all of them are set.
     */
    private ImagesFormAdministration imagesFormAdministrationRegisteredFragment;
    private ImagesFormRelationsSU imagesFormRelationsSURegisteredFragment;

    private ImagesFormImage imagesFormImageRegisteredFragment;
    /**
     * Index of the visible tab. It is updated on page selection and in onStop, restored from
     * "index", and applied again in onResume.
     */
    private int currentTabIndex;
    /**
     * Holds only the relation list restored from a saved Bundle, and null otherwise. The live list
     * is the relations fragment's own arrayOfSU, which CheckIfDupicate and CreateImage read.
     */
    private ArrayList<RelacionConUE> arrayOfSU;

    // Request code for the read storage permission
    private static final int REQUEST_READ_STORAGE_PERMISSION = 6;


    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return super.getSupportFragmentManager();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Mode
        savedInstanceState.putString("image_form_mode", mode);

        savedInstanceState.putString("imageIdModified", IdModified);
        savedInstanceState.putString("picturePath", getPicturePath());
        savedInstanceState.putInt("height", height);
        savedInstanceState.putInt("width", width);

        savedInstanceState.putParcelable("mCapturedImageURI", mCapturedImageURI);

        // The keys written here match those onCreate reads back and those getItem passes on. For
        // example, the general tab's type is saved as "type", restored into imageType, and handed
        // to the new ImagesFormGeneral as argument "type".
        savedInstanceState.putString("type", imagesFormGeneralRegisteredFragment.getEditTextType());
        savedInstanceState.putString("subType", imagesFormGeneralRegisteredFragment.getEditTextSubtype());
        savedInstanceState.putString("description", imagesFormGeneralRegisteredFragment.getEditTextDescription());

        savedInstanceState.putString("id", imagesFormGeneralRegisteredFragment.getEditTextId());

        savedInstanceState.putString("instrument", imagesFormGeneralRegisteredFragment.getEditTextInstrument());

        savedInstanceState.putString("orientation", imagesFormGeneralRegisteredFragment.getEditTextOrientation());
        savedInstanceState.putString("intervention", imagesFormGeneralRegisteredFragment.getEditTextIntervention());

        savedInstanceState.putString("filledBy", imagesFormAdministrationRegisteredFragment.getEditTextFilledByAuthor());
        savedInstanceState.putString("date", imagesFormAdministrationRegisteredFragment.getEditTextDate());

        // Lista de US relacionadas
        savedInstanceState.putParcelableArrayList("listOfRelationsWithSU", imagesFormRelationsSURegisteredFragment.getRelationsList());


        // Saving the pager position lets onCreate restore currentTabIndex, so onResume reopens the
        // same tab after recreation.
        savedInstanceState.putInt("index", mViewPager.getCurrentItem());

    }

    @Override
    public void onResume() {
        super.onResume();

        // After recreation this is the restored "index". On a first start the field is still 0, so
        // the first tab is shown.
        mViewPager.setCurrentItem(currentTabIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.material_form_main);

        // A non-null Bundle means the activity is being recreated: every value comes from
        // onSaveInstanceState, and the intent extras are ignored.
        if (savedInstanceState != null) {

            // Mode
            mode = savedInstanceState.getString("image_form_mode");

            IdModified = savedInstanceState.getString("imageIdModified");

            setPicturePath(savedInstanceState.getString("picturePath"));
            height = savedInstanceState.getInt("height");
            width = savedInstanceState.getInt("width");
            picturePath = savedInstanceState.getString("picturePath");
            currentTabIndex = savedInstanceState.getInt("index");

            mCapturedImageURI = savedInstanceState.getParcelable("mCapturedImageURI");

            imageType = savedInstanceState.getString("type");
            imageSubType = savedInstanceState.getString("subType");
            imageDescription = savedInstanceState.getString("description");

            imageId = savedInstanceState.getString("id");

            imageOrientation = savedInstanceState.getString("orientation");
            imageInstrument = savedInstanceState.getString("instrument");
            imageIntervention = savedInstanceState.getString("intervention");

            imageFilledByAuthor = savedInstanceState.getString("filledBy");
            imageDate = savedInstanceState.getString("date");

            // Lista de US relacionadas
            arrayOfSU = savedInstanceState.getParcelableArrayList("listOfRelationsWithSU");

            // getItem reads this flag to decide whether the restored values go to the fragments.
            instanceSaved = true;
        } else {

            // On a first start the mode and the image ID come only from the launching intent.
            Intent intent = getIntent();
            mode = intent.getStringExtra("image_form_mode");
            imageId = intent.getStringExtra("image_id");
            // IdModified keeps the ID the record had when the form opened. imageAlreadyExists uses
            // it to accept an unchanged ID, and CreateImage uses it to find the row and delete its
            // old relation rows.
            IdModified = intent.getStringExtra("image_id");

        }




        // Create the adapter that will return a fragment for each of the sections of the form.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        // Set up the toolbar as action bar
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A mode other than the three listed leaves the toolbar title unchanged.
        switch (getMode()) {
            case "new":
                // Set title
                getSupportActionBar()
                        .setTitle(getResources().getString(R.string.New_image) + " " + imageId);
                break;
            case "edit":
                // Set title
                getSupportActionBar()
                        .setTitle(getResources().getString(R.string.Edit_image) + " " + imageId);
                break;
            case "view":
                // Set title
                getSupportActionBar()
                        .setTitle(getResources().getString(R.string.View_image) + " " + imageId);
                break;
            default:
                break;
        }

        // Set up the ViewPager, attaching the adapter and remembering the selected tab.

        mViewPager = findViewById(R.id.pager);
        // There are four pages, so a limit of three keeps every page within reach of any selected
        // page. All four fragments are therefore created and kept, and every reference set in
        // instantiateItem exists before saving or onSaveInstanceState reads it.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // Only onPageSelected matters here: it keeps currentTabIndex in step with the tab the user
        // is looking at.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                currentTabIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        // The tab strip takes its labels from the adapter's getPageTitle and switches pages
        // through the ViewPager.
        tabLayout.setupWithViewPager(mViewPager);
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Recording the tab on stop means onResume returns to it when the activity comes back
        // without being recreated.
        currentTabIndex = mViewPager.getCurrentItem();
    }

    /**
     * Hiding the save item in view mode means the menu can start the save chain only in new or
     * edit mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forms_main_menu, menu);

        // Obtener una referencia al botón que deseas modificar en función de tus condiciones
        MenuItem myButton = menu.findItem(R.id.action_ok_su);

        // Agrega la lógica para habilitar/deshabilitar el botón según tus condiciones aquí
        if (getMode().equals("view")) {
            // En modo "view", deshabilita el botón
            myButton.setVisible(false);
        } else {
            // En otros modos, habilita el botón
            myButton.setVisible(true);
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The save item starts the validation chain, and help opens the help screen with the topic
        // "image_form". Any other item goes to the superclass.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_ok_su:
                ValidateImage();

                return true;

            case R.id.action_help:
                Intent helpIntent = new Intent(this, help_activity.class);
                helpIntent.putExtra("topic", "image_form");
                startActivity(helpIntent);
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the storage permission that matches the API level: READ_MEDIA_IMAGES from API 33,
     * READ_EXTERNAL_STORAGE below that. If it is already granted, the gallery opens at once.
     * Otherwise the request goes out under REQUEST_READ_STORAGE_PERMISSION, and
     * onRequestPermissionsResult opens the gallery once it is granted.
     */
    private void checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // For Android 13 and higher, request READ_MEDIA_IMAGES permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_READ_STORAGE_PERMISSION);
            } else {
                activeGallery();
            }
        } else {
            // For Android versions prior to 13, request READ_EXTERNAL_STORAGE permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE_PERMISSION);
            } else {
                activeGallery();
            }
        }
    }

    /**
     * If the camera permission is missing, it is requested. The grant handler calls this method
     * again, which then passes the check and opens the camera through activeTakePhoto. An
     * IOException only produces a toast.
     */
    private void checkPermissionsAndTakePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Si no se tiene el permiso, se solicita al usuario
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            // Si el permiso ya está concedido, se abre la cámara
            try {
                activeTakePhoto();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Error al tomar la foto", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array, as Android returns for an interrupted request, is
            // treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permiso concedido, se puede abrir la cámara
                checkPermissionsAndTakePhoto();
            } else {
                // Permiso denegado
                Toast.makeText(this, "iliumcontrol Permiso de cámara denegado", Toast.LENGTH_LONG).show();
            }
        }

        // Check if the result is for the read storage permission request
        if (requestCode == REQUEST_READ_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                activeGallery();
            } else {
                // Show a message and redirect the user to app settings when the permission is denied
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Permiso necesario")
                            .setMessage("El permiso de lectura es necesario para acceder a la galería. Por favor, otorga el permiso en la configuración de la aplicación.")
                            .setPositiveButton("Abrir configuración", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Open app settings to allow the user to grant the permission manually
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package:" URI with this app's package name makes the
                                    // settings screen open on this app's details page.
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancelar", null)
                            .show();
                } else {
                    // The user denied the permission without checking "Never ask again"
                    Toast.makeText(this, "Permiso de lectura denegado. "
                            + "No se puede acceder a la galería.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads a string from the session preferences and returns "" when the key is absent.
     */
    public String getSessionData(String key) {
        SharedPreferences prefs = getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public String getMode() {
        return this.mode;

    }

    public String getIdImage() {
        return this.imageId;
    }

    private String picturePath = "";

    /**
     * Builds a file named "JPEG_" plus the yyyyMMdd_HHmmss time plus "_", a unique part added by
     * createTempFile, and ".jpg", inside the imageFolder directory. createTempFile creates the
     * empty file and throws IOException if it cannot. picturePath is set here, before the camera
     * starts, so it already points at the photo file when the capture result arrives.
     */
    private File createImageFile() throws IOException {
        String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";

        SharedPreferences settings = ImagesFormMain.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String folder = settings.getString("imageFolder", "");

        File imageFile = File.createTempFile(
                timeStamp, /* prefix */
                ".jpg",         /* suffix */
                new File(folder) /* directory */
        );

        setPicturePath(imageFile.getAbsolutePath());

        return imageFile;
    }

    /**
     * Queries MediaStore's DATA column for the URI and returns the first row's value, the file
     * path on disk. copyFile reads the image from that path.
     */
    private String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);

    }

    @SuppressLint("Recycle")
    private void copyFile(File src, File dst) throws IOException {
        if (!src.exists()) {
            return;
        }

        try (FileChannel inChannel = new FileInputStream(src).getChannel();
             FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
    }

    /***
     * Obtener el nombre del archivo de la imagen a partir de su Uri.
     */
    public String getFileName(@NonNull Uri uri) {
        // For a content URI, the name is the provider's DISPLAY_NAME column. For other schemes, or
        // if no name was found, it is the last path segment: "/a/b/IMG_1.jpg" gives "IMG_1.jpg",
        // and a path with no slash is returned whole.
        String result = null;
        // Si el esquema es un ContentProvider, obtener el nombre de archivo real
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        // Si no hay ContentProvider, usar la ruta de archivo original
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Accepts a bare name only. "IMG_1.jpg" passes, while "sub/IMG_1.jpg", "." and ".." fail. A
     * null name returns true.
     */
    private boolean isPlainFileName(String name) {
        return name == null
                || (!name.contains("/") && !name.contains(File.separator)
                && !name.equals(".") && !name.equals(".."));
    }

    /**
     * Copies the picture behind selectedImage into f only when f does not exist yet; an existing f
     * is reused untouched. Either way picturePath ends up as f's absolute path. An IOException
     * from creating or copying shows the load-error dialog instead.
     */
    public void CopyImageToExcavationFolder(File f, Uri selectedImage) {

        try {
            if (!f.exists()) {
                Log.d(TAG, "iliumcontrol file NOT exists; will be created... ");
                f.createNewFile();

                File origin = new File(getRealPathFromURI(selectedImage));
                copyFile(origin, f);

                setPicturePath(f.getAbsolutePath());
                Log.d(TAG, "iliumcontrol; f.getAbsolutePath() =" + f.getAbsolutePath());

            } else {
                Log.d(TAG, "iliumcontrol file ALREADY exists; just setting the path... ");
                setPicturePath(f.getAbsolutePath());
            }

        } catch (IOException e) {
            Log.e(TAG, "iliumcontrol error creating file: " + e.getMessage());

            AlertDialog dialog;

            //Create error message
            AlertDialog.Builder builder = new AlertDialog.Builder(ImagesFormMain.this);
            builder.setTitle(getResources().getString(R.string.Error_occurred));
            builder.setMessage(getResources().getString(R.string.Problem_loading_image));

            // Create the "OK" button, set the value and click listener
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User clicked the "OK" button
                    dialog.cancel();
                }
            });

            // Show the error message
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Request code for DialogAddSURelations, which addSuRelation starts. Its result carries the
     * chosen unit ID as "suId".
     */
    public static final int ASK_FOR_SU_RELATIONS = 5;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Routes each result by its request code. Every branch acts only on RESULT_OK; the gallery
        // branch also needs a non-null result intent.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case RESULT_LOAD_IMAGE:
                if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && imageReturnedIntent != null) {

                    Uri selectedImage = imageReturnedIntent.getData();

                    // Confirmar que la URI apunta a un archivo real
                    Log.d(TAG, "iliumcontrol (onActivityResult RESULT_LOAD_IMAGE) Uri: " + selectedImage.getPath());

                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                    SharedPreferences settings = ImagesFormMain.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    String folder = settings.getString("imageFolder", "");
                    Log.d(TAG, "iliumcontrol (onActivityResult RESULT_LOAD_IMAGE) folder: " + folder);

                    String imageName = getFileName(selectedImage);
                    Log.d(TAG, "iliumcontrol (onActivityResult RESULT_LOAD_IMAGE) image name: " + imageName);

                    // The name is checked before any file is created. A name containing a
                    // separator, or equal to "." or "..", raises IOException and ends in the error
                    // dialog without touching the folder.
                    File f = new File(folder + File.separator + imageName);
                    try {
                        if (!isPlainFileName(imageName)) {
                            throw new IOException("Invalid image file name: " + imageName);
                        }
                        // A file with the same name already in the folder is reused without
                        // copying. Picking IMG_1.jpg twice therefore copies it once, and both
                        // times picturePath points at the same file.
                        if (!f.exists()) {
                            f.createNewFile();

                            File origin = new File(getRealPathFromURI(imageReturnedIntent.getData()));
                            copyFile(origin, f);

                            setPicturePath(f.getAbsolutePath());
                            Log.d(TAG, "iliumcontrol f.getAbsolutePath() =" + f.getAbsolutePath());

                        } else {

                            setPicturePath(f.getAbsolutePath());
                            Log.d(TAG, "iliumcontrol f.getAbsolutePath() =" + f.getAbsolutePath());

                        }

                    } catch (IOException e) {
                        Log.e(TAG, "iliumcontrol error creating file: " + e.getMessage());

                        AlertDialog dialog;

                        //Create error message
                        AlertDialog.Builder builder = new AlertDialog.Builder(ImagesFormMain.this);
                        builder.setTitle(getResources().getString(R.string.Error_occurred));
                        builder.setMessage(getResources().getString(R.string.Problem_loading_image));

                        // Create the "OK" button, set the value and click listener
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // User clicked the "OK" button
                                dialog.cancel();
                            }
                        });

                        // Show the error message
                        dialog = builder.create();
                        dialog.show();
                    }
                }
                break;

            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    // picturePath was already set to the photo file by createImageFile. This
                    // branch only decodes the captured bitmap from mCapturedImageURI and stores
                    // the screen size in width and height.
                    Log.e(TAG, "iliumcontrol REQUEST_IMAGE_CAPTURE RESULT_OK");
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mCapturedImageURI);
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        width = size.x;
                        height = size.y;

                    } catch (IOException e) {
                        Toast.makeText(this, "Image could not be captured", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "iliumcontrol REQUEST_IMAGE_CAPTURE error: " + e.getMessage());
                    }
                }
                break;

            case ASK_FOR_SU_RELATIONS:
                if (resultCode == RESULT_OK) {

                    // The returned ID must first exist in the SU table; only then is it checked
                    // for duplicates. An unknown ID gets an error dialog that shows it in
                    // parentheses.
                    if (IsValidSu(imageReturnedIntent.getStringExtra("suId")))
                        CheckIfDupicate(imageReturnedIntent.getStringExtra("suId"));
                    else {
                        AlertDialog dialog;

                        //Create error message
                        AlertDialog.Builder builder = new AlertDialog.Builder(ImagesFormMain.this);
                        builder.setTitle(getResources().getString(R.string.Invalid_data));
                        builder.setMessage(getResources().getString(R.string.Inexistent_SU) + " (" + (imageReturnedIntent.getStringExtra("suId")) + ")");

                        // Create the "OK" button, set the value and click listener
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // User clicked the "OK" button
                                dialog.cancel();
                            }
                        });

                        // Show the error message
                        dialog = builder.create();
                        dialog.show();
                    }

                }
                break;

            case IMAGE_PICKER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "iliumcontrol onActivityResult. (onActivityResult RC_IMAGE_PICKER) request code = " + requestCode + "; resultcode = " + resultCode);

                    // The first selected image, or null when nothing was chosen. With null the
                    // drawing pad is not opened.
                    com.esafirm.imagepicker.model.Image selectedImage = ImagePicker.getFirstImageOrNull(imageReturnedIntent);

                    if (selectedImage != null) {

                        SharedPreferences settings = ImagesFormMain.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        String folder = settings.getString("imageFolder", "");
                        Log.d(TAG, "iliumcontrol onActivityResult. (onActivityResult RC_IMAGE_PICKER) Folder = " + folder);
                        // Opens the drawing pad in portrait with the picked image as background,
                        // saving a JPEG into imageFolder with the app name as file prefix.
                        Pena.create(this)
                                .filenamePrefix(getString(R.string.app_name)) // optional, filename prefix
                                .backgroundImage(selectedImage.getPath()) // provide a valid image path as background
                                .fileDirectory(folder) // optional, default from Pictures directory
                                .orientation(Pena.PORTRAIT) // optional, portrait on default
                                .toolbarTitle("Drawing On Image")
                                .fileFormat(Pena.JPEG) // optional, file format png | jpeg
                                .start();
                    }
                }
                // The drawing comes back later under PEN_REQUEST_CODE.
                break;

            case PEN_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "iliumcontrol (onActivityResult RC_DRAWING_PEN) Pena request code = " + requestCode + "; resultcode = " + resultCode);

                    // The path of the saved drawing. Both the blank sketch route and the
                    // draw-over-image route end in this branch, so a drawing replaces any earlier
                    // picturePath.
                    String filePath = Pena.getFilePath(imageReturnedIntent);
                    Log.d(TAG, "iliumcontrol (onActivityResult RC_DRAWING_PEN) File path for drawing = " + filePath);

                    setPicturePath(filePath);

                }
                break;
        }
    }


    /**
     * Scans the relations fragment's live list, comparing each getIdUE with suId through equals.
     * For example, with units "S-1" and "S-2" listed, "S-2" shows the duplicate dialog, while
     * "S-3" is added with an empty comment.
     */
    public void CheckIfDupicate(String suId) {

        boolean duplicated = false;

        for (int i = 0; i < imagesFormRelationsSURegisteredFragment.arrayOfSU.size(); i++) {
            if (imagesFormRelationsSURegisteredFragment.arrayOfSU.get(i).getIdUE().equals(suId))
                duplicated = true;
        }
        if (duplicated) {
            AlertDialog dialog;

            //Create error message
            AlertDialog.Builder builder = new AlertDialog.Builder(ImagesFormMain.this);
            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.Duplicated_SU));

            // Create the "OK" button, set the value and click listener
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User clicked the "OK" button
                    dialog.cancel();
                }
            });

            // Show the error message
            dialog = builder.create();
            dialog.show();
        } else {
            imagesFormRelationsSURegisteredFragment.addRelationToList(suId, "");
        }
    }

    /**
     * Loads every ID from the SU table through getSuIds and tests whether suId is among them. Each
     * call opens the database and closes it again.
     */
    public boolean IsValidSu(String suId) {

        boolean boolValidSU = false;
        DatabaseHelper db = new DatabaseHelper(getApplicationContext(), Globals.dbName);
        SQLiteDatabase dbr = db.getReadableDatabase();

        boolValidSU = db.getSuIds("SELECT ID FROM SU", dbr).contains(suId);
        dbr.close();

        return boolValidSU;
    }

    /**
     * extractThumbnail scales and centre-crops the bitmap to the display's width and height. The
     * local width and height shadow the fields, so the stored sizes do not change. The image
     * fragment and its imageView must already exist.
     */
    public void setImagePreviewInFragment(Bitmap bm) {

        // Get the dimensions of the display
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bm, width, height);

        imagesFormImageRegisteredFragment.imageView.setImageBitmap(ThumbImage);
    }


    /**
     * The ID must be non-empty and begin with Globals.dbNameWithoutExtension. If that prefix were
     * "DIG", then "DIG-12" would pass and "12" or "" would get the error dialog. Only an ID that
     * passes reaches the uniqueness check.
     */
    public void ValidateImage() {
        // Check if the image ID is valid
        if (imagesFormGeneralRegisteredFragment.getEditTextId().length() <= 0 || !imagesFormGeneralRegisteredFragment.getEditTextId().startsWith(Globals.dbNameWithoutExtension)) {
            AlertDialog dialog;

            //Create error message
            AlertDialog.Builder builder = new AlertDialog.Builder(ImagesFormMain.this);
            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.Request_valid_material_id_format) + " '" + Globals.dbNameWithoutExtension + "-'");

            // Create the "OK" button, set the value and click listener
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User clicked the "OK" button
                    dialog.cancel();
                }
            });

            // Show the error message
            dialog = builder.create();
            dialog.show();

        } else {
            ValidateUniqueId();
        }
    }

    /**
     * CreateImage runs only when imageAlreadyExists returns false. Otherwise a dialog names the
     * clashing ID, and the form stays open for correction.
     */
    public void ValidateUniqueId() {
        // Check if the image ID is unique
        if (!imageAlreadyExists(imagesFormGeneralRegisteredFragment.getEditTextId())) {
            CreateImage();

        } else {
            AlertDialog dialog;

            // Create error message
            AlertDialog.Builder builder = new AlertDialog.Builder(ImagesFormMain.this);
            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.The_image) + " " + imagesFormGeneralRegisteredFragment.getEditTextId() + " " + getResources().getString(R.string.su_already_exists));

            // Create the "OK" button, set the value and click listener
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User clicked the "OK" button
                    dialog.cancel();
                }
            });

            // Show the error message
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Decides whether the typed ID clashes with another record. In new mode, any existing row is a
     * clash. In the other modes, the record's own original ID (IdModified) is accepted. For
     * example, editing "X-5": keeping "X-5" is accepted, changing to an existing "X-7" clashes,
     * and changing to an unused "X-9" is accepted.
     */
    public boolean imageAlreadyExists(String id) {
        boolean exists = false;
        // Open the database
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext(), Globals.dbName);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // Query the database for an image with the given ID
        Cursor cursor = db.rawQuery("SELECT * FROM IMAGINES WHERE ID =?", new String[]{id});

        // Check if an image with the given ID exists
        if (mode.equals("new")) {
            exists = cursor.moveToFirst();    //If exists = true
            cursor.close();
            db.close();
            return exists;
        } else {
            // In edit mode a found row is accepted only when it is the record being edited,
            // identified by the ID it had when the form opened.
            if (cursor.moveToNext()) {

                if (id.equals(IdModified)) {
                    cursor.close();
                    db.close();
                    return false;
                } else {
                    cursor.close();
                    db.close();
                    return true;   // Este ID ya existe, hay que avisar al usuario
                }

            } else {

                cursor.close();
                db.close();
                return false;  // Este ID no existe todavía

            }
        }
    }

    /**
     * Writes the form into the database according to the mode, then returns the values to the
     * caller. In view mode neither database branch runs, but the Image is still built and
     * returned.
     */
    public void CreateImage() {

        DatabaseHelper db = new DatabaseHelper(getApplicationContext(), Globals.dbName);
        SQLiteDatabase dba = db.getWritableDatabase();

        // EDIT mode
        if (mode.equals("edit")) {
            // Delete old COLLIGATIONES_SU_IMAGINUM rows
            dba.execSQL("DELETE FROM COLLIGATIONES_SU_IMAGINUM WHERE ID_IMAGINIS = ?", new Object[]{IdModified});

            // Update data into IMAGINES table
            try {
                ContentValues values = new ContentValues();
                values.put("ID", imagesFormGeneralRegisteredFragment.getEditTextId());
                values.put("DIES", imagesFormAdministrationRegisteredFragment.getEditTextDate());
                values.put("AUCTOR_SCHEDAE", imagesFormAdministrationRegisteredFragment.getEditTextFilledByAuthor());
                values.put("GENUS", imagesFormGeneralRegisteredFragment.getEditTextType());
                values.put("SUBGENUS", imagesFormGeneralRegisteredFragment.getEditTextSubtype());
                values.put("DIRECTIO", imagesFormGeneralRegisteredFragment.getEditTextOrientation());
                values.put("INSTRUMENTUM", imagesFormGeneralRegisteredFragment.getEditTextInstrument());
                values.put("DESCRIPTIO", imagesFormGeneralRegisteredFragment.getEditTextDescription());
                values.put("ACTIO", imagesFormGeneralRegisteredFragment.getEditTextIntervention());
                values.put("ITER", getPicturePath());

                // The row is matched by IdModified, the ID it had when the form opened, while its ID
                // column is rewritten from the form, so an edit can change the identifier.
                dba.update("IMAGINES", values, "ID=?", new String[]{String.valueOf(IdModified)});

                // Update data into COLLIGATIONES_SU_IMAGINUM table
                for (int i = 0; i < imagesFormRelationsSURegisteredFragment.arrayOfSU.size(); i++) {
                    // Each relation row takes the ID from the form rather than IdModified, so a
                    // renamed image keeps its links to the units.
                    ContentValues realtionValues = new ContentValues();
                    realtionValues.put("ID_US", imagesFormRelationsSURegisteredFragment.arrayOfSU.get(i).getIdUE());
                    realtionValues.put("ID_IMAGINIS", imagesFormGeneralRegisteredFragment.getEditTextId());
                    realtionValues.put("NOTATIO", imagesFormRelationsSURegisteredFragment.arrayOfSU.get(i).getComentario());

                    dba.insert("COLLIGATIONES_SU_IMAGINUM", null, realtionValues);
                }

                Toast.makeText(ImagesFormMain.this, getResources().getString(R.string.The_image) + " " + imagesFormGeneralRegisteredFragment.getEditTextId() + " " + getResources().getString(R.string.been_modified), Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                Log.e(TAG, "ilium error: " + Log.getStackTraceString(e));
            } finally {
                dba.close();

            }

        }

        // NEW mode
        if (mode.equals("new")) {

            // Save data into IMAGINES table
            try {
                ContentValues values = new ContentValues();
                values.put("ID", imagesFormGeneralRegisteredFragment.getEditTextId());
                values.put("DIES", imagesFormAdministrationRegisteredFragment.getEditTextDate());
                values.put("AUCTOR_SCHEDAE", imagesFormAdministrationRegisteredFragment.getEditTextFilledByAuthor());
                values.put("GENUS", imagesFormGeneralRegisteredFragment.getEditTextType());
                values.put("SUBGENUS", imagesFormGeneralRegisteredFragment.getEditTextSubtype());
                values.put("DIRECTIO", imagesFormGeneralRegisteredFragment.getEditTextOrientation());
                values.put("INSTRUMENTUM", imagesFormGeneralRegisteredFragment.getEditTextInstrument());
                values.put("DESCRIPTIO", imagesFormGeneralRegisteredFragment.getEditTextDescription());
                values.put("ACTIO", imagesFormGeneralRegisteredFragment.getEditTextIntervention());
                values.put("ITER", getPicturePath());

                // Inserts the main row first; each relation row that follows carries the same form
                // ID as its ID_IMAGINIS.
                dba.insert("IMAGINES", null, values);

                // Save data into COLLIGATIONES_SU_IMAGINUM table
                for (int i = 0; i < imagesFormRelationsSURegisteredFragment.arrayOfSU.size(); i++) {
                    ContentValues realtionValues = new ContentValues();
                    realtionValues.put("ID_US", imagesFormRelationsSURegisteredFragment.arrayOfSU.get(i).getIdUE());
                    realtionValues.put("ID_IMAGINIS", imagesFormGeneralRegisteredFragment.getEditTextId());
                    realtionValues.put("NOTATIO", imagesFormRelationsSURegisteredFragment.arrayOfSU.get(i).getComentario());

                    dba.insert("COLLIGATIONES_SU_IMAGINUM", null, realtionValues);
                }

                Toast.makeText(ImagesFormMain.this, getResources().getString(R.string.The_image) + " " + imagesFormGeneralRegisteredFragment.getEditTextId() + " " + getResources().getString(R.string.been_inserted), Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                Log.e(TAG, "ilium error: " + Log.getStackTraceString(e));
            } finally {
               if (dba != null) {
                    dba.close();
                }
            }
        }

        // The Image is built from the current form values whether or not the database writes
        // succeeded. It is passed back under "IMAGEN_NUEVA" with RESULT_FIRST_USER, not RESULT_OK,
        // so the caller has to check for that result code.
        Image image = new Image(imagesFormGeneralRegisteredFragment.getEditTextId(), imagesFormAdministrationRegisteredFragment.getEditTextDate(), imagesFormAdministrationRegisteredFragment.getEditTextFilledByAuthor(), imagesFormGeneralRegisteredFragment.getEditTextType(), imagesFormGeneralRegisteredFragment.getEditTextSubType(), imagesFormGeneralRegisteredFragment.getEditTextOrientation(), imagesFormGeneralRegisteredFragment.getEditTextInstrument(), imagesFormGeneralRegisteredFragment.getEditTextDescription(), imagesFormGeneralRegisteredFragment.getEditTextIntervention(), getPicturePath());

        //Return the data back to the previous activity
        Intent returnIntent = new Intent();

        // Add the object as an extra to the intent
        returnIntent.putExtra("IMAGEN_NUEVA", image);

        setResult(RESULT_FIRST_USER, returnIntent);
        finish();
    }

    /**
     * Shows a dialog with one button per image source. Each button starts its route and then
     * dismisses the dialog: the gallery after the storage permission check, the camera after the
     * camera permission check, a blank drawing pad, or the image picker followed by the drawing
     * pad. The exit button only dismisses.
     */
    public void ChargeImage() {

        final Dialog dialog = new Dialog(ImagesFormMain.this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_add_custom_image);

        dialog.setTitle(R.string.Add_image);

        Button bt = dialog.findViewById(R.id.btnExit);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Choose path option
        dialog.findViewById(R.id.btnChoosePath).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                checkStoragePermissions(); // Check and request permissions if needed

                dialog.dismiss();
            }
        });

        // Take photo option
        dialog.findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                checkPermissionsAndTakePhoto();

                dialog.dismiss();
            }
        });

        // Sketch option

        dialog.findViewById(R.id.btnSketch).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    // An IOException from starting the sketch pad is only printed; the dialog is
                    // dismissed anyway.
                    activateDrawSketch();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

// Drawing on image
        dialog.findViewById(R.id.btnSketchOnImage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                drawingOnImage();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "iliumcontrol. Image Activity destroyed");
    }

    /**
     * Starts the drawing pad on a white background in portrait, saving a PNG into imageFolder with
     * the app name as prefix. The saved path is read in the PEN_REQUEST_CODE branch.
     */
    private void activateDrawSketch() throws IOException {

        SharedPreferences settings = ImagesFormMain.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String folder = settings.getString("imageFolder", "");

        Pena.create(this)
                .filenamePrefix(getString(R.string.app_name)) // optional, filename prefix
                .backgroundColor(Color.WHITE) // optional, background color
                .fileDirectory(folder) // optional, default from Pictures directory
                .toolbarTitle("Drawing Pad")
                .orientation(Pena.PORTRAIT) // optional, portrait on default
                .fileFormat(Pena.PNG) // optional, file format png | jpeg
                .start();
    }

    /**
     * Opens the image picker for a single image, with a camera tab and folder view, returning all
     * results. The IMAGE_PICKER_REQUEST_CODE branch then opens the drawing pad over the chosen
     * image.
     */
    public void drawingOnImage() {

        ImagePicker.create(this).returnMode(ReturnMode.ALL) // set the return mode
                .single() // single mode
                .showCamera(true) // Show Camera tab. Default: only in Gallery Mode
                .folderMode(true) // Enable folder mode. Default: false (All images in single list).
                .start();

    }

    /**
     * The camera starts only if an app can handle ACTION_IMAGE_CAPTURE and the target file could
     * be created; otherwise the failure is only logged. The photo goes straight into the file made
     * by createImageFile, through a FileProvider URI passed as EXTRA_OUTPUT.
     */
    private void activeTakePhoto() throws IOException {

        Log.d(TAG, "iliumcontrol (activeTakePhoto) Intentando abrir la cámara...");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            Log.d(TAG, "iliumcontrol (activeTakePhoto) Se encontró una aplicación de cámara");

            File photoFile = null;
            try {
                photoFile = createImageFile();
                Log.d(TAG, "iliumcontrolArchivo (activeTakePhoto) creado: " + photoFile.getAbsolutePath());
            } catch (IOException ex) {
                Log.e(TAG, "iliumcontrol (activeTakePhoto) Error al crear archivo de imagen", ex);
            }

            if (photoFile != null) {
                mCapturedImageURI = FileProvider.getUriForFile(this, "org.eu.archaeologica.ilium.contentprovider", photoFile);

                Log.d(TAG, "iliumcontrol (activeTakePhoto) URI generada: " + mCapturedImageURI.toString());

                // Asegurarse de que la aplicación tenga permiso para escribir en la URI
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

                Log.d(TAG, "iliumcontrol. LOLLIPOP. Version: " + Build.VERSION.SDK_INT);
                // The write grant lets the camera app write into this app's content URI; without
                // it, the capture could not reach the target file.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Log.d(TAG, "iliumcontro. (activeTakePhoto) Lanzando cámara...");
                startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                Log.e(TAG, "iliumcontrol (activeTakePhoto) photoFile es null, no se pudo abrir la cámara.");
            }
        } else {
            Log.e(TAG, "iliumcontrol (activeTakePhoto) No se encontró ninguna aplicación de cámara.");
        }
    }

    /**
     * Opens a picker over the device's external images. The selection comes back under
     * RESULT_LOAD_IMAGE and is copied into imageFolder there.
     */
    private void activeGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
    }

    /**
     * This path is what CreateImage stores in the ITER column and in the returned Image.
     */
    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    /**
     * The chosen unit comes back under ASK_FOR_SU_RELATIONS and is checked for existence and
     * duplicates before it is added.
     */
    public void addSuRelation() {
        Intent intent = new Intent(ImagesFormMain.this, DialogAddSURelations.class);
        startActivityForResult(intent, ASK_FOR_SU_RELATIONS);
    }

    /**
     * Returns the relation list restored from the saved Bundle, which is null when there was none.
     * getItem passes it to the relations tab.
     */
    public ArrayList<RelacionConUE> getArrayOfSU() {
        return this.arrayOfSU;
    }

    /**
     * Placeholder page that getItem returns for any position beyond the four form tabs. It only
     * inflates its layout.
     */
    public static class DummySectionFragment extends Fragment {

        public static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_section_dummy, container, false);

            // Arguments passed to the fragment
            Bundle args = getArguments();

            return rootView;
        }

    }

    /**
     * Positions 0 to 3 are the general, administration, image and relations tabs. That order must
     * stay the same in getItem, instantiateItem and getPageTitle, because instantiateItem casts
     * each fragment by its position.
     */
    public class AppSectionsPagerAdapter extends FragmentStatePagerAdapter {

        AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            switch (i) {
                // General
                case 0:
                    Fragment FragmentGeneral = new ImagesFormGeneral();
                    Bundle argsGeneral = new Bundle();

                    // After recreation the arguments carry the values saved from the previous
                    // fragments. On a first start the fragment receives no arguments at all.
                    if (instanceSaved) {

                        argsGeneral.putString("type", imageType);
                        argsGeneral.putString("subType", imageSubType);

                        // Initialize spinner values

                        argsGeneral.putString("orientation", imageOrientation);
                        argsGeneral.putString("instrument", imageInstrument);

                        argsGeneral.putString("description", imageDescription);

                        argsGeneral.putString("intervention", imageIntervention);

                        argsGeneral.putString("id", imageId);

                        FragmentGeneral.setArguments(argsGeneral);

                    }
                    return FragmentGeneral;
                // Administrative data
                case 1:
                    Fragment FragmentAdministration = new ImagesFormAdministration();
                    Bundle argsAdministration = new Bundle();

                    if (instanceSaved) {

                        argsAdministration.putString("filledBy", imageFilledByAuthor);
                        argsAdministration.putString("date", imageDate);

                        FragmentAdministration.setArguments(argsAdministration);

                    }
                    return FragmentAdministration;
                // Image
                case 2:
                    Fragment FragmentImage = new ImagesFormImage();
                    Bundle argsImage = new Bundle();

                    if (instanceSaved) {

                        // After recreation the image tab gets an empty argument Bundle; its
                        // picture path lives in this activity instead.
                        FragmentImage.setArguments(argsImage);

                    }

                    return FragmentImage;
                // Relations with SU
                case 3:
                    Fragment RelationsSU = new ImagesFormRelationsSU();
                    Bundle argsRelations = new Bundle();


                    if (instanceSaved) {

                        // Hands the restored relation list to the new relations fragment under the
                        // same key it was saved with.
                        argsRelations.putParcelableArrayList("listOfRelationsWithSU", getArrayOfSU());
                        RelationsSU.setArguments(argsRelations);

                    }

                    return RelationsSU;

                default:
                    Fragment fragment = new DummySectionFragment();
                    Bundle args = new Bundle();
                    // The section number is one-based, so position 4 would be labelled 5.
                    args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, i + 1);
                    fragment.setArguments(args);
                    return fragment;
            }
        }

        /**
         * The superclass returns the fragment the FragmentManager already holds for a position,
         * such as one restored after recreation, and calls getItem only when there is none.
         * Storing the references here therefore catches both cases, which storing them in getItem
         * would miss.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Create the fragment as normal
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            // Save a reference to the fragment
            switch (position) {
                case 0:
                    imagesFormGeneralRegisteredFragment = (ImagesFormGeneral) fragment;
                    break;
                case 1:
                    imagesFormAdministrationRegisteredFragment = (ImagesFormAdministration) fragment;
                    break;
                case 2:
                    imagesFormImageRegisteredFragment = (ImagesFormImage) fragment;
                    break;
                case 3:
                    imagesFormRelationsSURegisteredFragment = (ImagesFormRelationsSU) fragment;
                    break;

                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Four pages, matching the four cases of getItem that build real form tabs.
            return 4;
        }

        @Override
        public String getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.general);
                case 1:
                    return getResources().getString(R.string.administrative_data);
                case 2:
                    return getResources().getString(R.string.Image);
                case 3:
                    return getResources().getString(R.string.Stratigraphic_units);
                case 4:
                    return getResources().getString(R.string.Materials);
                default:
                    return "Section " + (position + 1);

            }
        }
    }
}
