/*
 * Shows a live camera preview, photographs a sample, averages the colours of the central part of
 * each photo and finds the stored Munsell colour nearest to that average. surfaceCreated opens the
 * camera; surfaceChanged sets the picture size and preview orientation, starts the preview and
 * builds the picture callback. TakeAPicture, called from the compare button or from the runnable
 * when that is posted, requests a photo. The callback crops, displays, averages and compares it.
 * The shared safeToTakePicture flag allows one capture at a time. Choosing the Munsell button or
 * an average-colour menu item returns a string to the caller through sendColor and closes the
 * activity.
 */
package org.eu.archaeologica.ilium.utilities.munsellColorPicker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.TestClass;
import org.eu.archaeologica.ilium.database.DatabaseMunsellHelper;

public class DialogColorScan extends LocalizationActivity implements SurfaceHolder.Callback {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Guards camera.takePicture; it stays false until surfaceChanged has started the preview, is
     * cleared when a capture is requested and is set again once a photo has been handled.
     */
    private boolean safeToTakePicture = false;
    Camera camera;
    private Camera.Parameters parameters;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    boolean previewing = false;
    private Bitmap bmp; // taken picture
    /**
     * Picture size read from or stored to the preferences; surfaceChanged's own width and height
     * parameters shadow these fields inside that method.
     */
    int width = 0, height = 0;
    SharedPreferences pref; // for resolution
    SharedPreferences.Editor editor;
    Button compareButton, munsellColorButton, averageColorButton;
    TextView rgbColorText, munsellColorText;
    Handler handler;
    boolean mStopHandler = false;
    private ImageView sampleImage;
    Camera.PictureCallback pictureCallback;
    /**
     * Holds a Configuration.ORIENTATION_* value after surfaceChanged; getDeviceDefaultOrientation
     * briefly writes the raw display rotation here before its return value replaces it.
     */
    int DeviceDefaultOrientation;
    /**
     * Last averaged sample colour, read by the context menu; it is 0 until the first photo is
     * processed, so the RGB item would send "RGB: 0,0,0".
     */
    private int rgbColor;
    private Camera.Size pictureSize;
    /**
     * Each run requests a capture if one is allowed and then reposts itself every 500 ms until
     * mStopHandler is set. With no camera it neither captures nor reposts.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                try {
                    if (safeToTakePicture) {
                        TakeAPicture();
                        safeToTakePicture = false;
                    }
                    if (!mStopHandler) {
                        handler.postDelayed(this, 500);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ilium error: " + e.getMessage());
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker_scan);
        handler = new Handler();
        // Stores the chosen picture width and height, so later launches reuse them instead of
        // scanning the supported sizes again.
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        sampleImage = findViewById(R.id.sampleImage);

        getWindow().setFormat(PixelFormat.UNKNOWN);
        surfaceView = findViewById(R.id.surfaceview);
        surfaceView.setZOrderOnTop(false);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Required for camera previews on old Android versions; newer versions ignore it.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        averageColorButton=findViewById(R.id.averageColor);
        compareButton = findViewById(R.id.compareButton);
        munsellColorButton=findViewById(R.id.MunsellColorButton);
        munsellColorText=findViewById(R.id.MunsellColorText);
        rgbColorText=findViewById(R.id.rgbColorText);
        compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TakeAPicture logs its own failures, so nothing more is done here.
                try {
                    TakeAPicture();
                } catch (Exception e) {
                }
            }
        });

        munsellColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the text still shows the placeholder resource string, no match has been
                // computed yet, so an empty notation is returned.
                if(!munsellColorText.getText().toString().equals((getResources().getString(R.string.Munsell_color)))) {
                    sendColor(munsellColorText.getText().toString());
                }else{
                    sendColor("");
                }
            }
        });


        // A long press on the average-colour button opens the menu with the Lab and RGB items
        // handled below.
        registerForContextMenu(averageColorButton);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.floating_contextual_menu_average_color, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        switch (id) {
            case R.id.Lab_item:
                double[] lab = new double[3];
                // ColorUtils converts the packed sRGB int to CIE L*a*b*; the three doubles are
                // sent comma-separated after "Lab: ".
                ColorUtils.colorToLAB(rgbColor, lab);
                sendColor("Lab: "+lab[0]+","+lab[1]+","+lab[2]);
                return true;

            case R.id.rgb_item:
                // For example, rgbColor 0xFF804020 sends "RGB: 128,64,32".
                sendColor("RGB: "+Color.red(rgbColor)+","+Color.green(rgbColor)+","+Color.blue(rgbColor));
                return true;
        }
        return super.onContextItemSelected(item);
    }



    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // no camera could be opened in surfaceCreated
        if (camera == null) {
            return;
        }
        // The picture size must be set on this parameters object before it is applied with
        // setParameters below.
        parameters = camera.getParameters();
        setBestPictureResolution();
        DeviceDefaultOrientation = getDeviceDefaultOrientation();

        // On devices whose natural orientation is landscape, the preview is turned by (360 −
        // display rotation) mod 360. For example, ROTATION_90 gives 270.
        if (DeviceDefaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

            if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
                camera.setDisplayOrientation(0);
            }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                camera.setDisplayOrientation(270);
            }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
                camera.setDisplayOrientation(180);
            }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                camera.setDisplayOrientation(90);
            }
        }

        // On devices whose natural orientation is portrait, the preview is turned by (90 − display
        // rotation) mod 360. For example, ROTATION_180 gives −90, that is 270.
        if (DeviceDefaultOrientation == Configuration.ORIENTATION_PORTRAIT) {

            WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

            if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
                camera.setDisplayOrientation(90);
            }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                camera.setDisplayOrientation(0);
            }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
                camera.setDisplayOrientation(270);
            }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                camera.setDisplayOrientation(180);
            }
        }

        camera.setParameters(parameters);
        // surfaceChanged can run more than once, so a running preview is stopped before the
        // display is attached again and the preview restarted.
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }

        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                previewing = true;
                // Captures are enabled only now, because takePicture needs a running preview.
                safeToTakePicture = true;
            } catch (IOException e) {
                Log.e(TAG, "ilium error ", e);
            }
        }

        // The callback is rebuilt on every surfaceChanged and reads DeviceDefaultOrientation when
        // a photo arrives, not when it is built.
        pictureCallback = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] imageByte, Camera camera) {
                // With no image data, capture is re-enabled and the method returns without
                // processing anything.
                if (imageByte == null) {
                    safeToTakePicture = true;
                    return;
                }
                if (imageByte != null) {
                    bmp = decodeBitmap(imageByte);
                }
                if (bmp != null) {
                    // Keeps the middle third of the width and the middle half of the height. For
                    // example, a 4000×3000 photo gives a crop at (1333, 750) that is 1333×1500.
                    Bitmap myBitmap = Bitmap.createBitmap(bmp, bmp.getWidth() / 3, bmp.getHeight() / 4, bmp.getWidth() / 3, bmp.getHeight() / 2);
                    scaleDownBitmapImage(bmp, 1000, 1000);

                    // Rotates only the displayed crop to match the screen; for a natural-portrait
                    // device at ROTATION_90, an angle of 360 leaves it as shot.
                    if (DeviceDefaultOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                        if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
                            sampleImage.setImageBitmap(rotateImage(myBitmap, 90));
                        }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                            sampleImage.setImageBitmap(rotateImage(myBitmap, 360));
                        }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
                            sampleImage.setImageBitmap(rotateImage(myBitmap, 270));
                        }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                            sampleImage.setImageBitmap(rotateImage(myBitmap, 180));
                        }
                    }

                    if (DeviceDefaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                        if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
                            sampleImage.setImageBitmap(myBitmap);
                        }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                            sampleImage.setImageBitmap(rotateImage(myBitmap, 270));
                        }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
                            sampleImage.setImageBitmap(rotateImage(myBitmap, 180));
                        }  if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                            sampleImage.setImageBitmap(rotateImage(myBitmap, 90));
                        }
                    }

                    // Averaged over the unrotated crop; rotation would not change the mean anyway.
                    rgbColor = getAverageColor(myBitmap);

                    DatabaseMunsellHelper db = new DatabaseMunsellHelper(getApplicationContext());
                    // CompareColors sorts the database list by distance and shows the closest
                    // entry on the Munsell button and text.
                    CompareColors(rgbColor, db.getAllColors());

                    TestClass test = new TestClass();
                    test.Test();



                    averageColorButton.setBackgroundColor(rgbColor);
                    // Re-enables capture only after a decoded photo has been fully processed.
                    safeToTakePicture = true;
                }
                // takePicture stops the preview, so it is restarted to keep the live view running.
                camera.startPreview();
            }

        };
    }

    /**
     * Get default orientation
     * @return 2 if the device's natural orientation is landscape, 1 otherwise
     */
    public int getDeviceDefaultOrientation() {

        WindowManager windowManager =  (WindowManager) getSystemService(WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();
        // The raw rotation stored here is overwritten by the caller with this method's return
        // value.
        DeviceDefaultOrientation = rotation;

        // The natural orientation is landscape when an unrotated display (0 or 180) reports
        // landscape, or when a display turned 90 or 270 reports portrait. For example, a device at
        // ROTATION_90 that reports portrait is naturally landscape.
        if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90|| rotation == Surface.ROTATION_270)
                && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    private Bitmap scaleDownBitmapImage(Bitmap bitmap, int newWidth, int newHeight)
    {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
    /**
     * Returns the shorter side; a 4000×3000 bitmap gives 3000.
     */
    public int getSquareCropDimensionForBitmap(Bitmap bitmap)
    {
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the preview display cannot be attached, the camera is released and set to null, so
        // surfaceChanged returns early.
        camera = getCameraInstance();
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                camera.release();
                camera = null;
                Log.e(TAG, "ilium error: ", e);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Camera is not available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing the camera frees it for other apps; the pending runnable is also removed so it
        // stops reposting itself.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            previewing = false;
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * For every stored colour, computes the Euclidean distance in RGB from the sample, stores it
     * on that colour, sorts the list nearest-first and shows the first entry. For example, sample
     * (120,80,60) against (110,80,60) gives 10.
     */
    public void CompareColors(int color, ArrayList<MunsellColor> daoColor) {
        ArrayList<Double> differences=new ArrayList<>();

        for(int i = 0; i<daoColor.size(); i++) {
            int rRef = Color.red(color);
            int rCol = Color.red(daoColor.get(i).getColor());
            int gRef = Color.green(color);
            int gCol = Color.green(daoColor.get(i).getColor());
            int bRef = Color.blue(color);
            int bCol = Color.blue(daoColor.get(i).getColor());
            int rDiff = rCol - rRef;
            int gDiff = gCol - gRef;
            int bDiff = bCol - bRef;
            double difference = Math.sqrt(rDiff*rDiff + gDiff*gDiff + bDiff*bDiff);
            daoColor.get(i).setDifferenceFromReference(difference);
            differences.add(difference);
        }
        // Sorts the caller's list in place, so the caller sees it reordered after this call.
        Collections.sort(daoColor, new Comparator<MunsellColor>() {
            @Override
            public int compare(MunsellColor c1, MunsellColor c2) {
                return Double.compare(c1.getDifferenceFromReference(),
                                      c2.getDifferenceFromReference());
            }
        });
        Collections.sort(differences);
        // An empty colour list throws IndexOutOfBoundsException here.
        munsellColorButton.setBackgroundColor(daoColor.get(0).getColor());
        munsellColorText.setText(daoColor.get(0).getNotation());
    }

    /**
     * Requests at most one photo at a time: the flag is cleared at once and restored by the
     * picture callback. Exceptions are logged here rather than passed on.
     */
    public void TakeAPicture() throws IOException {
        try {
            if (safeToTakePicture) {
                camera.takePicture(null, null, pictureCallback);
                safeToTakePicture = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "ilium error: " + Log.getStackTraceString(e));
        }
    }
    /**
     * Decodes JPEG bytes with a 32 KB temporary buffer; null or undecodable data yields null.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        Bitmap bitmap = null;
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        bfOptions.inTempStorage = new byte[32 * 1024];
        if (data != null)
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bfOptions);
        return bitmap;
    }

    /**
     * Builds a new bitmap through a rotation matrix; at 90 or 270 degrees width and height swap,
     * and filtering smooths the result.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Sums each channel over every pixel, with x walking rows and y columns, then divides with
     * integer truncation. Alpha is ignored, so the result is opaque. For example, pixels (255,0,0)
     * and (0,0,1) give (127,0,0).
     */
    public int getAverageColor(Bitmap sourceImg){
        double length = 0;
        int nr=0;
        int ng=0;
        int r=0;
        int g=0;
        int b=0;

        for(int x = 0; x<sourceImg.getHeight(); x++)
        {
            for(int y = 0; y<sourceImg.getWidth(); y++)
            {
                int clr = sourceImg.getPixel(y,x);
                length += 1;
                nr = Color.red(clr);
                ng = Color.green(clr);
                int nb = Color.blue(clr);
                r +=     nr;
                g   +=   ng;
                b    +=  nb;
            }
        }

        int rr = r/(int)length;
        int gg = g/(int)length;
        int bb = b/(int)length;

        return Color.rgb(rr,gg,bb);
    }

    /**
     * Like getAverageColor, but it walks columns first, includes alpha and returns the truncated
     * means as {a, r, g, b}.
     */
    int[] averageARGB(Bitmap sourceImg) {
        final int width = sourceImg.getWidth();
        final int height = sourceImg.getHeight();
        final int size = width * height;

        int r = 0, g = 0, b = 0, a = 0;

        for (int x = 0; x < width; ++x)
            for (int y = 0; y < height; ++y) {
                int color = sourceImg.getPixel(x, y);
                a += Color.alpha(color);
                r += Color.red(color);
                g += Color.green(color);
                b += Color.blue(color);
            }

        return new int[] { a/size, r/size, g/size, b/size };
    }

    /**
     * On the first run, picks the largest supported size and saves it; later runs reuse the saved
     * size.
     */
    private void setBestPictureResolution() {
        width = pref.getInt("Picture_Width", 0);
        height = pref.getInt("Picture_height", 0);

        // if there is a state
        if (width != 0 & height != 0) {
            parameters.setPictureSize(width, height);
        } else //else find the maximum available resolution and set to it
        {
            Camera.Size size = getBiggesttPictureSize(parameters);
            pictureSize = size;
            if (null != size) {
                parameters.setPictureSize(size.width, size.height);
            }
            width = pictureSize.width;
            height = pictureSize.height;
            editor.putInt("Picture_Width", width);
            editor.putInt("Picture_height", height);
            editor.commit();
        }

    }

    /**
     * Keeps the size with the largest area; on a tie the earlier one stays, and an empty list
     * gives null. For example, 4000×3000 (12,000,000) beats 4608×2592 (11,943,936).
     */
    private Camera.Size getBiggesttPictureSize(Camera.Parameters parameters) {
        Camera.Size result = null;

        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (null == result) {
                result = size;
            } else {
                int resultArea = result.width * result.height;
                int newArea = size.width * size.height;
                if (newArea > resultArea) {
                    result = size;
                }
            }
        }

        return result;
    }


    /**
     * Camera.open() opens the first back-facing camera; a busy or missing camera is logged and
     * null is returned.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            Log.e(TAG, "ilium error: ", e);
        }
        return c;
    }

    /**
     * Hands the notation back to the starting activity under the "notation" extra with RESULT_OK
     * and closes this one.
     */
    public void sendColor(String notation) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("notation", notation);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
