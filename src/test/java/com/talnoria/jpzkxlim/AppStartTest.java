package com.talnoria.jpzkxlim;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.talnoria.jpzkxlim.activity.WeLoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as a user meets it: the launcher with the backend stand-in in this JVM. Also the
 * README's start command: it prints the texts of the first screen and saves a screenshot under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    /** Prints the screen's visible texts and saves it as target/NAME.png. */
    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder texts = new StringBuilder();
        for (TextView t : all(root, TextView.class)) {
            if (t.getText().length() > 0) {
                texts.append(t.getText()).append('\n');
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + "\n" + texts);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    @Test
    public void signedInStartEndsOnTheMainScreenWithItsThreeTabs() throws Exception {
        signedInBefore("13900000001");

        Activity first = launch();
        assertTrue(first instanceof MainXActivity);
        assertNotNull(first.findViewById(R.id.bottom_item_1));
        assertNotNull(first.findViewById(R.id.bottom_item_2));
        assertNotNull(first.findViewById(R.id.bottom_item_3));
    }

    @Test
    public void signedOutStartEndsOnTheWelcomeScreen() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof WeLoginActivity);
        show(first, "start");
    }
}
