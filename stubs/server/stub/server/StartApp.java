// The start command on this machine (README): runs the app under Robolectric, its host here, against the server stand-in.
package stub.server;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.inqbarna.citypass.AppTestBase;
import com.inqbarna.citypass.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start command on this machine (README: mvn test -Dtest=StartApp): runs SplashActivity under
 * Robolectric, the app's host here, against the server stand-in, follows the app to the screen it opens,
 * prints what that screen shows and writes a picture of its window to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = startApp();
        idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        if (screen instanceof SherlockFragmentActivity)
            System.out.println("Title: " + ((SherlockFragmentActivity) screen).getSupportActionBar().getTitle());
        if (screen instanceof FragmentActivity) {
            SupportMapFragment f = (SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map);
            GoogleMap map = f == null ? null : f.getMap();
            if (map != null)
                for (Marker m : map.getMarkers())
                    System.out.println("Marker: " + m.getTitle() + " at " + m.getPosition().latitude + ", " + m.getPosition().longitude);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing())
            System.out.println("Dialog: " + texts(d.getWindow().getDecorView()));
        View root = screen.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static String texts(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText() + " ";
        String s = "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
