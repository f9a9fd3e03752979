package org.eu.archaeologica.ilium.utilities.munsellColorPicker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseMunsellHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

class MunsellScreens {

    /** Robolectric never creates the preview surface: do what the device does when it shows. */
    static void showSurface(Activity screen) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) screen.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
    }

    /** The colour stored for a notation in the shipped MunsellColors.db. */
    static int colorint(Context context, String notation) {
        DatabaseMunsellHelper munsell = new DatabaseMunsellHelper(context);
        Cursor row = munsell.getReadableDatabase().rawQuery(
                "SELECT colorint FROM munsell WHERE notation = ?", new String[]{notation});
        row.moveToFirst();
        int colour = row.getInt(0);
        row.close();
        munsell.close();
        return colour;
    }

    /** The camera shadow always opens; on a device without a usable camera Camera.open() fails. */
    @Implements(Camera.class)
    public static class NoCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }
}
