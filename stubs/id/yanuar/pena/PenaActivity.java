package id.yanuar.pena;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Pena library's drawing screen, which no registry serves here: the title, a pad
 * (the background colour, the background picture fitted in it, and the finger's strokes) and a
 * Save button that writes what the pad shows and finishes with RESULT_OK and the file's path.
 */
public class PenaActivity extends AppCompatActivity {

    private DrawingView drawingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setRequestedOrientation(intent.getIntExtra(Pena.EXTRA_ORIENTATION, Pena.PORTRAIT));
        if (intent.getStringExtra(Pena.EXTRA_TITLE) != null) {
            setTitle(intent.getStringExtra(Pena.EXTRA_TITLE));
        }
        drawingView = new DrawingView(this, intent.getIntExtra(Pena.EXTRA_BACKGROUND_COLOR, Color.WHITE),
                decodeBackground(intent.getStringExtra(Pena.EXTRA_BACKGROUND_IMAGE)));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(drawingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(save);
        setContentView(layout);
    }

    /** The picture at path, halved until neither side passes 2048 pixels; null for no path. */
    private static Bitmap decodeBackground(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void save() {
        Intent intent = getIntent();
        String format = intent.getStringExtra(Pena.EXTRA_FORMAT);
        String directory = intent.getStringExtra(Pena.EXTRA_DIRECTORY);
        File folder = directory == null || directory.isEmpty()
                ? getExternalFilesDir(Environment.DIRECTORY_PICTURES) : new File(directory);
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, intent.getStringExtra(Pena.EXTRA_PREFIX) + "_" + timestamp + "." + format);

        Bitmap bitmap = Bitmap.createBitmap(drawingView.getWidth(), drawingView.getHeight(), Bitmap.Config.ARGB_8888);
        drawingView.draw(new Canvas(bitmap));
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Pena.JPEG.equals(format) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(Pena.EXTRA_FILE_PATH, file.getAbsolutePath()));
        finish();
    }

    /** The pad: background colour, the background picture fitted and centred, then the strokes. */
    private static class DrawingView extends View {

        private final int backgroundColor;
        private final Bitmap background;
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DrawingView(Context context, int backgroundColor, Bitmap background) {
            super(context);
            this.backgroundColor = backgroundColor;
            this.background = background;
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(backgroundColor);
            if (background != null) {
                Matrix matrix = new Matrix();
                matrix.setRectToRect(new RectF(0, 0, background.getWidth(), background.getHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(background, matrix, null);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }
    }
}
