package com.galtatro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows one image file whose path arrives in the REQUEST_DRIVE_FILEPATH extra.
 */
public class ImageViewer extends Activity {
    private String filepath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viwer);
        ImageView imageView = findViewById(R.id.image_view);
        // here, we get the intent and read the file path extra:
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filepath = extras.getString(Constants.REQUEST_DRIVE_FILEPATH);
        }
        // Without the extra, or if the file is missing, the view stays empty.
        if(filepath != null) {
            try {
                File imgFile = new File(filepath);
                if (imgFile.exists()) {
                    // decodeFile returns null for an undecodable file, which leaves the view
                    // blank. The image is read halved, again and again, while the half is still
                    // as wide or as tall as the screen, so a large camera photo does not exhaust
                    // memory.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    options.inSampleSize = 1;
                    BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                    DisplayMetrics screen = getResources().getDisplayMetrics();
                    while (options.outWidth / (options.inSampleSize * 2) >= screen.widthPixels
                            || options.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) {
                        options.inSampleSize *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                    imageView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                Trace.error("", e.toString());
            }
        }
    }
}
