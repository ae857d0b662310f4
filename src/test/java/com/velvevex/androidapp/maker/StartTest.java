/*
 * Two checks at the app's edge: AppStart.run lays media out in a folder, starts the launcher and
 * reports its tabs, the selected tab, visible texts and a screenshot. The second check writes a
 * bitmap through ImageEditor1Activity into the MediaStore provider registered by TestMedia, reads
 * it back through the content resolver and finds it again with Methods.loadImages.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.velvevex.androidapp.maker.Activity.ImageEditor1Activity;
import com.velvevex.androidapp.maker.Common.Methods;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

/** The start command, and the host's media provider as the app uses it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A fresh folder for each test, removed afterwards, so media from one test never counts in
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startCommandShowsFiveTabsAndTheGalleryFolders() throws Exception {
        // Five files: three images in two folders, one video, one audio file, which is why
        // filesPlaced must be 5.
        String media = tmp.newFolder("media").getAbsolutePath();
        TestMedia.image(media + "/Camera/IMG_1.jpg", 64, 48, Color.RED);
        TestMedia.image(media + "/Camera/IMG_2.png", 64, 48, Color.GREEN);
        TestMedia.image(media + "/Screenshots/shot.png", 48, 64, Color.BLUE);
        TestMedia.video(media + "/Movies/clip.mp4", 5);
        TestMedia.audio(media + "/Music/song.wav");

        File png = new File(tmp.getRoot(), "screen.png");
        AppStart.Shown shown = AppStart.run(new File(media), null, png);

        assertEquals(5, shown.filesPlaced);
        // Tab order as the launcher builds it; the first one starts selected.
        assertEquals(Arrays.asList("Gallery", "Videos", "Folders", "Music", "Status"), shown.tabs);
        assertEquals("Gallery", shown.selectedTab);
        // Each folder shows its name and its image count: Camera holds IMG_1.jpg and IMG_2.png,
        // hence "2 Images"; Screenshots holds one. The message prints every text found if the
        // check fails.
        assertTrue(shown.texts.toString(), shown.texts.containsAll(Arrays.asList("Camera", "2 Images", "Screenshots", "1 Images")));
        Bitmap screen = BitmapFactory.decodeFile(png.getPath());
        // The screenshot is as wide as the decor view, so it shows the whole window.
        assertEquals(shown.activity.getWindow().getDecorView().getWidth(), screen.getWidth());
    }

    @Test
    public void editorsMediaStoreCopyOpensAndJoinsTheGallery() throws Exception {
        // Registers the provider under authority "media" that getImageUriFromBitmap inserts
        // through, and grants storage.
        TestMedia.setUp();
        // get() without setup() runs no lifecycle callback; the instance is only needed for its
        // method and content resolver.
        ImageEditor1Activity editor = Robolectric.buildActivity(ImageEditor1Activity.class).get();
        Bitmap cutOut = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.YELLOW);

        Uri uri = editor.getImageUriFromBitmap(cutOut);

        Bitmap read;
        try (InputStream in = editor.getContentResolver().openInputStream(uri)) {
            read = BitmapFactory.decodeStream(in);
        }
        assertNotNull(read);
        // A width of 30 shows the stored image is the 30×20 bitmap that went in.
        assertEquals(30, read.getWidth());
        Methods.loadImages(editor.getContentResolver());
        // The inserted image forms the first folder, and its file on disk is not empty.
        assertEquals("Pictures", Methods.listImageFolder.get(0).getFolderName());
        assertTrue(new File(Methods.listImageFolder.get(0).getListImage().get(0).getImagePath()).length() > 0);
    }
}
