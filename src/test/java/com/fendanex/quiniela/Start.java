package com.fendanex.quiniela;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/**
 * The start, as a user starts the app: the launcher activity under Robolectric (the host here),
 * with the stand-in server running and the app pointed at it. It lets the splash hand over to
 * Main, prints the texts on screen and writes target/screen.png. Options (system properties):
 * -Dlink=quiniela://ID or quinielachat://GROUP opens Main as a link does; -Dscreen=CLASS starts
 * that screen by name, as Android's activity manager does. Run by the README's start command;
 * the tests do not use it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = Host.start();
        try {
            String link = System.getProperty("link");
            String screen = System.getProperty("screen");
            Activity shown;
            if (screen != null && !screen.isEmpty()) {
                Intent intent = new Intent().setClassName("com.fendanex.quiniela", screen.startsWith(".") ? "com.fendanex.quiniela" + screen : screen);
                shown = Host.run(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
            } else if (link != null && !link.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName("com.fendanex.quiniela", Main.class.getName());
                shown = Host.run(Robolectric.buildActivity(Main.class, intent));
            } else {
                shown = Host.launch();
            }
            System.out.println("=== " + shown.getClass().getSimpleName() + " ===");
            print(shown.getWindow().getDecorView());
            View root = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
