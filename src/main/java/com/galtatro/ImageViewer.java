package com.galtatro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
            filepath = extras.getString("REQUEST_DRIVE_FILEPATH");
        }
        // Without the extra, or if the file is missing, the view stays empty.
        if(filepath != null) {
            try {
                File imgFile = new File(filepath);
                if (imgFile.exists()) {
                    // decodeFile returns null for an undecodable file, which leaves the view
                    // blank.
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    imageView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                Trace.error("", e.toString());
            }
        }
    }
}
