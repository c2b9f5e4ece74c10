package com.dalladex.photowaterreflection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: asks the system picker for a photo and opens the cut screen with it. A cancelled
 * pick just finishes.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent i = new Intent(MainActivity.this, CutImageActivity.class);
            i.putExtra("image_Uri", data.getData().toString());
            startActivity(i);
        }
        finish();
    }
}
