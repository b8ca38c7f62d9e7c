package my.com.fendavel.senyumsikit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, the phone's stand-in: not part of the default test run; the
 * README's start command runs it. Prints the navigation stack and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so the decor view
        // is laid out and has a size before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Assumes the first child of contentArea is a BaseRelativeView; anything else throws
        // ClassCastException.
        BaseRelativeView top = (BaseRelativeView) ((android.view.ViewGroup) activity.findViewById(R.id.contentArea)).getChildAt(0);
        for (View view : top.getNavigationController().getViews()) {
            System.out.println("navigation stack: " + view.getClass().getName());
        }
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view's width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it fails if target/ does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png");
    }
}
