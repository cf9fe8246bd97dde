package ru.quarorel.dpsorder;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every layout of the app (a file in src/main/res/layout) inflates in a running AppCompat
 * activity with the app theme: its view classes exist, its attributes and references resolve and
 * its fragments start.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        String[] files = new File("src/main/res/layout").list();
        List<String> own = new ArrayList<>();
        for (String file : files) {
            own.add(file.replaceFirst("\\.xml$", ""));
        }
        List<String> failures = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (!own.remove(field.getName())) {
                continue; // a library's layout
            }
            // A fresh activity for each layout, so that fragment ids do not clash.
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
            try {
                AppCompatActivity activity = controller.get();
                activity.setTheme(R.style.AppTheme);
                controller.setup();
                // Attached to a parent, so that a <merge> root inflates too.
                activity.getLayoutInflater().inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + t + (cause != t ? " <- " + cause : ""));
            } finally {
                try {
                    controller.pause().stop().destroy();
                } catch (Throwable ignored) {
                    // a half-started activity
                }
            }
        }
        assertTrue("layout files without an R.layout field: " + own, own.isEmpty());
        assertTrue(failures.size() + " layouts fail to inflate:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
