/*
 * An activity for choosing a Munsell color. A tabbed ViewPager shows one fragment per hue page,
 * eleven in all, above a live camera preview on a SurfaceView. setSelectedColor and
 * setReferenceColor are public so other code can report a notation and a color int. Pressing OK
 * returns the last notation as the "notation" extra with RESULT_OK and finishes. The camera is
 * opened in surfaceCreated, rotated and previewed in surfaceChanged, and stopped and released in
 * surfaceDestroyed, with previewing tracking whether a preview is running.
 */
package org.eu.archaeologica.ilium.utilities.munsellColorPicker;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;

import org.eu.archaeologica.ilium.R;

public class DialogColorPicker extends LocalizationActivity implements SurfaceHolder.Callback{

    Button referenceSelectedButton;
    Button okButton;

    AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * These fields are assigned in instantiateItem and hold the fragment currently attached at
     * each page position.
     */
    private MunsellColorFormN munsellColorFormNRegisteredFragment;
    private MunsellColorForm2_5Y munsellColorForm2_5YRegisteredFragment;
    private MunsellColorForm2_5YR munsellColorForm2_5YRRegisteredFragment;
    private MunsellColorForm5YR munsellColorForm5YRRegisteredFragment;
    private MunsellColorForm5Y munsellColorForm5YRegisteredFragment;
    private MunsellColorForm10R munsellColorForm10RRegisteredFragment;
    private MunsellColorForm7_5Y munsellColorForm7_5YRegisteredFragment;
    private MunsellColorForm10Y munsellColorForm10YRegisteredFragment;
    private MunsellColorForm7_5R munsellColorForm7_5RRegisteredFragment;
    private MunsellColorForm7_5YR munsellColorForm7_5YRRegisteredFragment;
    private MunsellColorForm10YR munsellColorForm10YRRegisteredFragment;

    Camera camera;
    private Camera.Parameters parameters;
    boolean previewing = false;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    /**
     * If OK is pressed before setSelectedColor is ever called, this initial value is what
     * sendColor returns.
     */
    private String selectedColor = "";

    Handler handler;

    private final String TAG = getClass().getSimpleName();

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.munsell_color_form_main);

        okButton = findViewById(R.id.okButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns whatever notation was last passed to setSelectedColor.
                sendColor(selectedColor);
            }
        });

        referenceSelectedButton = findViewById(R.id.referenceSelectedButton);

        //camera preview
        getWindow().setFormat(PixelFormat.UNKNOWN);
        surfaceView = findViewById(R.id.surfaceview);
        surfaceView.setZOrderOnTop(false);
        surfaceHolder = surfaceView.getHolder();
        // Registering this activity as the holder's callback is what drives the camera through
        // surfaceCreated, surfaceChanged and surfaceDestroyed.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Create the adapter that will return a fragment for each of the
        // Munsell hue pages.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager, attaching the adapter and linking it to the tabs.
        mViewPager = findViewById(R.id.pager);
        // Keeps up to seven pages on each side of the current one alive. From page 0, pages 1 to 7
        // are kept; from page 5, all eleven are kept. This way the cached fragments are not
        // destroyed after a short swipe.
        mViewPager.setOffscreenPageLimit(7);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

    }



    /**
     * Fallback page showing dummy_section_text formatted with a one-based section number. With
     * getCount fixed at 11 the pager only asks for positions 0 to 10, which all have hue cases.
     */
    public static class DummySectionFragment extends Fragment {

        public static final String ARG_SECTION_NUMBER = "section_number";

        public DummySectionFragment() {
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_section_dummy, container, false);
            // The section number comes from the arguments set in getItem's default branch.
            Bundle args = getArguments();
            ((TextView) rootView.findViewById(android.R.id.text1)).setText(getString(R.string.dummy_section_text, args.getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public FragmentManager getFragmentManager() {
        return super.getFragmentManager();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the Munsell hue pages.
     */
    private class AppSectionsPagerAdapter extends FragmentPagerAdapter {



        public AppSectionsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps a page position to a new hue fragment. The order must match the casts in
         * instantiateItem and the titles in getPageTitle, or a cast throws ClassCastException or a
         * tab shows the wrong hue name.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return new MunsellColorForm7_5R();
                case 1:
                    return new MunsellColorForm10R();
                case 2:
                    return new MunsellColorForm2_5YR();
                case 3:
                    return new MunsellColorForm5YR();
                case 4:
                    return new MunsellColorForm7_5YR();
                case 5:
                    return new MunsellColorForm10YR();
                case 6:
                    return new MunsellColorForm2_5Y();
                case 7:
                    return new MunsellColorForm5Y();
                case 8:
                    return new MunsellColorForm7_5Y();
                case 9:
                    return new MunsellColorForm10Y();
                case 10:
                    return new MunsellColorFormN();

                default:
                    // The other sections of the app are dummy placeholders.
                    Fragment fragment = new DummySectionFragment();
                    Bundle args = new Bundle();
                    // i + 1 makes the number one-based, so position 11 would be labelled section
                    // 12.
                    args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, i + 1);
                    fragment.setArguments(args);
                    return fragment;
            }
        }

        /**
         * super.instantiateItem either returns the fragment the FragmentManager already holds for
         * this position or calls getItem to create one. Caching here therefore also catches
         * fragments restored after a configuration change, which getItem alone would miss.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // save the appropriate reference depending on position
            Fragment frag = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    munsellColorForm7_5RRegisteredFragment = (MunsellColorForm7_5R) frag;
                    break;
                case 1:
                    munsellColorForm10RRegisteredFragment = (MunsellColorForm10R) frag;
                    break;
                case 2:
                    munsellColorForm2_5YRRegisteredFragment = (MunsellColorForm2_5YR) frag;
                    break;
                case 3:
                    munsellColorForm5YRRegisteredFragment = (MunsellColorForm5YR) frag;
                    break;
                case 4:
                    munsellColorForm7_5YRRegisteredFragment = (MunsellColorForm7_5YR) frag;
                    break;
                case 5:
                    munsellColorForm10YRRegisteredFragment = (MunsellColorForm10YR) frag;
                    break;
                case 6:
                    munsellColorForm2_5YRegisteredFragment = (MunsellColorForm2_5Y) frag;
                    break;
                case 7:
                    munsellColorForm5YRegisteredFragment = (MunsellColorForm5Y) frag;
                    break;
                case 8:
                    munsellColorForm7_5YRegisteredFragment = (MunsellColorForm7_5Y) frag;
                    break;
                case 9:
                    munsellColorForm10YRegisteredFragment = (MunsellColorForm10Y) frag;
                    break;
                case 10:
                    munsellColorFormNRegisteredFragment = (MunsellColorFormN) frag;
                    break;
                default:
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            // Eleven hue pages at positions 0 to 10. Changing this needs matching cases in
            // getItem, instantiateItem and getPageTitle.
            return 11;
        }

        /**
         * Titles come from string resources in the same order as getItem, and setupWithViewPager
         * uses them as the tab labels.
         */
        @Override
        public String getPageTitle(int position) {
            switch (position){
                case 0:
                    return getResources().getString(R.string.Munsell_7_5_r);
                case 1:
                    return getResources().getString(R.string.Munsell_10_r);
                case 2:
                    return getResources().getString(R.string.Munsell_2_5_yr);
                case 3:
                    return getResources().getString(R.string.Munsell_5_yr);
                case 4:
                    return getResources().getString(R.string.Munsell_7_5_yr);
                case 5:
                    return getResources().getString(R.string.Munsell_10_yr);
                case 6:
                    return getResources().getString(R.string.Munsell_2_5_y);
                case 7:
                    return getResources().getString(R.string.Munsell_5_y);
                case 8:
                    return getResources().getString(R.string.Munsell_7_5_y);
                case 9:
                    return getResources().getString(R.string.Munsell_10_y);
                case 10:
                    return getResources().getString(R.string.Munsell_N);
                default:
                    return "Section " + (position + 1);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // no camera could be opened in surfaceCreated
        if (camera == null) {
            return;
        }

        // The preview is rotated 90 degrees. A running preview is stopped before the surface is
        // attached again, since surfaceChanged can be called more than once.
        parameters = camera.getParameters();
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }

        if (camera != null){
            try {
                camera.setPreviewDisplay(holder);
                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // previewing lets the next surfaceChanged or surfaceDestroyed know that a preview
                // must be stopped.
                previewing = true;
            } catch (IOException e){
                // A failure to attach the display is only logged, and previewing stays false.
                Log.e(TAG, "ilium error: ", e);
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If opening fails, getCameraInstance returns null, a toast is shown, and surfaceChanged
        // later returns early.
        camera = getCameraInstance();

        if (camera != null){
            try{
                camera.setPreviewDisplay(holder);
            } catch (IOException e){
                // The camera is released and the field cleared so that surfaceChanged skips it.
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
        // Stopping and releasing here frees the camera whenever the surface goes away, for example
        // when the activity leaves the screen.
        if (camera != null){
            camera.stopPreview();
            camera.release();
            previewing = false;
        }

    }

    public void setSelectedColor(String notation) {
        selectedColor = notation;
    }



    /**
     * Paints referenceSelectedButton with the given color int.
     */
    public void setReferenceColor(int color){
        referenceSelectedButton.setBackgroundColor(color);
    }


    /**
     * Camera.open() opens the first back-facing camera. Any exception, such as the camera being in
     * use or permission missing, is logged and null is returned.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            Log.e(TAG, "ilium error: ", e);
        }

        return c; // returns null if camera is unavailable
    }

    /**
     * The caller that started this activity for a result receives the notation in onActivityResult
     * under the "notation" key.
     */
    public void sendColor(String colorNotation) {
        Intent in = new Intent();
        in.putExtra("notation", colorNotation);
        setResult(RESULT_OK, in);
        finish();
    }

}
