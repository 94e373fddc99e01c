/*
 * Starts an ApiServer and sets Config.BASE_URL_PROPERTY to its base URL before launch, so anything
 * the app reads from that property at startup gets this server. It then launches the app's first
 * screen through Screens.launch and, if the start.signin property is set, signs in and launches
 * again. Finally it draws the shown window to a PNG file and prints its visible view tree. The
 * finally block always stops the server, even when launch or sign-in throws.
 */
package com.garnolin.android;

import static com.garnolin.android.Screens.launch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnolin.api.Config;
import com.garnolin.stubs.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command's host (README, "Start the app"): starts the API server stand-in, launches the
 * app's launcher activity as the system would, saves a screenshot of what it shows and prints its
 * view tree. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Routes Robolectric's log output to standard output, so the app's log lines appear
        // alongside the printed tree.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ApiServer server = new ApiServer(0);
        server.start();
        System.setProperty(Config.BASE_URL_PROPERTY, server.getBaseUrl());
        try {
            Activity shown = launch();
            String signIn = System.getProperty("start.signin");
            if (signIn != null) {
                // The user's part: an account on the server, then typing it into the sign-in screen.
                String[] credentials = signIn.split(":", 2);
                server.addUser(credentials[0], credentials[1], "First", "Last");
                shown.findViewById(R.id.intro_login).performClick();
                ((EditText) shown.findViewById(R.id.login_email_editText)).setText(credentials[0]);
                ((EditText) shown.findViewById(R.id.login_password_editText)).setText(credentials[1]);
                shown.findViewById(R.id.login).performClick();
                // Waits at most 300 rounds of 50 ms, about 15 s, for the sign-in screen to finish,
                // running main-looper work each round; a timeout ends the loop without an error.
                for (int i = 0; i < 300 && !shown.isFinishing(); i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                // Launches again to pick up whichever screen the app now starts with after
                // sign-in.
                shown = launch();
            }
            View root = shown.getWindow().getDecorView();
            File out = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
            // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid
            // out still gets a 1×1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Showing " + shown.getClass().getName() + "; screenshot: " + out.getAbsolutePath());
            print(root, "");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first, indenting two spaces per level; an invisible or gone view is
     * skipped along with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only ids above this threshold get their resource entry name; lower ids, such as
        // View.NO_ID, print with no id.
        String id = view.getId() > 0x01000000 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
