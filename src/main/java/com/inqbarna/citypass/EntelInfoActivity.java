/*
 * Shows a bundled HTML page. onCreate inflates the layout and finds the WebView, then
 * loadContentHtml reads the info.html asset fully into memory and loads it as HTML declared as
 * UTF-8. Read failures are only printed, and the WebView is left empty.
 */
package com.inqbarna.citypass;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EntelInfoActivity extends FragmentActivity {

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entel_info);
        webView = (WebView) findViewById(R.id.webView);
        loadContentHtml();
    }

    private void loadContentHtml() {
        AssetManager assetManager = getAssets();
        try {
            InputStream ims = assetManager.open("info.html");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int readed;
            // read returns -1 at the end of the stream, which ends the loop, and each pass copies
            // only the bytes actually read into the buffer.
            while ((readed = ims.read(buff)) > 0){
                bos.write(buff, 0, readed);
            }
            webView.loadData(bos.toString(), "text/html; charset=UTF-8", null);
            ims.close();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
