/*
 * Robolectric tests that put three real images into two folders, start the dashboard, and walk
 * from the Gallery tab's folder cards to a folder's grid (ImageActivity) and on to the pager
 * viewer (ImagePagerActivity). Each intent a screen starts is fed into the next Robolectric
 * activity. The screens share state through static lists: ImageActivity.list,
 * ImageActivity.imageAdapter, ImageAdapter.listTemp and Methods.listImageFolder. Tests check these
 * lists after renames and deletes, alongside the files on disk and the intents sent to other apps.
 * A folder must be opened before any image in it, since the viewer works from what that folder
 * loaded.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvevex.androidapp.maker.Activity.ChatRoomActivity;
import com.velvevex.androidapp.maker.Activity.DashboardActivity;
import com.velvevex.androidapp.maker.Activity.ImageActivity;
import com.velvevex.androidapp.maker.Activity.ImageEditor1Activity;
import com.velvevex.androidapp.maker.Activity.ImagePagerActivity;
import com.velvevex.androidapp.maker.Adapter.ImageAdapter;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Fragment.GalleryFragment;
import com.velvevex.androidapp.maker.Model.ImageDetails;
import com.velvevex.androidapp.maker.Model.ImageFolderDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** The Gallery tab, a folder's grid and the image viewer, on real files found through MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private File beach, hill, desk;
    private ActivityController<DashboardActivity> home;
    private DashboardActivity dashboard;
    /**
     * Kept so the folder screen's lifecycle can be driven by hand when its last image is deleted.
     */
    private ActivityController<ImageActivity> folder;

    @Before
    public void setUp() throws Exception {
        TestMedia.setUp();
        // Holiday gets two images and Work one, each 40x30 in its own colour.
        beach = TestMedia.image("Pictures/Holiday/beach.png", 40, 30, 0xFFCC0000);
        hill = TestMedia.image("Pictures/Holiday/hill.jpg", 40, 30, 0xFF00AA00);
        desk = TestMedia.image("Pictures/Work/desk.png", 40, 30, 0xFF0000CC);
        // What TestMedia.startDashboard() does (the permission is already granted), keeping the controller.
        home = Robolectric.buildActivity(DashboardActivity.class).setup();
        // Lets background loading finish before any test reads the gallery grid.
        TestMedia.idle();
        dashboard = home.get();
    }

    /**
     * Finds the GalleryFragment among the dashboard's fragments and returns its grid; fails the
     * test if the tab is absent.
     */
    private RecyclerView galleryGrid() {
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) return fragment.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no gallery tab");
    }

    static View cell(RecyclerView rv, int position) {
        // An exact 1080x1920 measure and layout makes the RecyclerView bind holders without a
        // window. Positions that don't fit return no holder, and then itemView throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The gallery card of a folder, or null. */
    private View card(String name) {
        // With two folders the grid has three items, and position 0 carries btnMakeCall, so cells
        // without tvName are skipped.
        RecyclerView rv = galleryGrid();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView tvName = cell(rv, i).findViewById(R.id.tvName);
            // Lays out again and returns the matching cell; the name is matched exactly.
            if (tvName != null && tvName.getText().toString().equals(name)) return cell(rv, i);
        }
        return null;
    }

    private ImageActivity openFolder(String name) {
        card(name).findViewById(R.id.llMain).performClick();
        // The card's tap must start ImageActivity; its controller is kept in folder.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        folder = Robolectric.buildActivity(ImageActivity.class, intent).setup();
        return folder.get();
    }

    private ImagePagerActivity openImage(ImageActivity activity, int position) {
        cell(activity.findViewById(R.id.recyclerView), position).findViewById(R.id.llMain).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
    }

    private ImagePagerActivity openHill() {
        ImageActivity activity = openFolder("Holiday");
        // The grid order of the two Holiday images is not fixed here, so the index where hill sits
        // is picked.
        int at = ImageActivity.list.get(0).getImagePath().equals(hill.getAbsolutePath()) ? 0 : 1;
        ImagePagerActivity pager = openImage(activity, at);
        // listTemp at the pager's current item must be hill's path, so the viewer opened on the
        // right image.
        assertEquals(hill.getAbsolutePath(), ImageAdapter.listTemp.get(((ViewPager) pager.findViewById(R.id.viewPager)).getCurrentItem()));
        return pager;
    }

    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Shared actions go through a chooser; the real intent travels in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void galleryListsFoldersWithCoverNameAndCount() {
        RecyclerView rv = galleryGrid();
        // Three items: the two folders and the cell holding btnMakeCall at position 0.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertNotNull(cell(rv, 0).findViewById(R.id.btnMakeCall));
        assertEquals("2 Images", ((TextView) card("Holiday").findViewById(R.id.tvImages)).getText().toString());
        // The count text is always plural, even for one image.
        assertEquals("1 Images", ((TextView) card("Work").findViewById(R.id.tvImages)).getText().toString());
    }

    @Test
    public void privateAdOpensChatRoom() {
        cell(galleryGrid(), 0).findViewById(R.id.btnMakeCall).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), intent.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        assertEquals("Chat Room", ((TextView) chat.findViewById(R.id.tvTitleToolbar)).getText().toString());
    }

    @Test
    public void folderOpensItsImagesInThreeColumns() {
        ImageActivity activity = openFolder("Holiday");
        assertEquals("Holiday", ((TextView) activity.findViewById(R.id.tvTitleToolbar)).getText().toString());
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // The static adapter is the very one attached to the grid.
        assertTrue(rv.getAdapter() == ImageActivity.imageAdapter);
        assertEquals(2, ImageActivity.list.size());
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void tapOpensViewerAtThatImageAndSwipes() {
        ImageActivity activity = openFolder("Holiday");
        ImagePagerActivity pager = openImage(activity, 1);
        ViewPager viewPager = pager.findViewById(R.id.viewPager);
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals(2, viewPager.getAdapter().getCount());
        // listTemp follows the folder list's order, so a grid position maps to the same pager
        // index.
        assertEquals(ImageActivity.list.get(1).getImagePath(), ImageAdapter.listTemp.get(1));
        viewPager.setCurrentItem(0);
        assertEquals(0, viewPager.getCurrentItem());
    }

    @Test
    public void secondTapAfterViewerShowsOnlyThisFolder() {
        ImageActivity activity = openFolder("Holiday");
        openImage(activity, 0).finish();
        ImagePagerActivity pager = openImage(activity, 1);
        // After a first viewer is closed, a second one still shows only this folder's two images,
        // so listTemp does not grow with repeated opens.
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void detailsShowNamePathAndSize() {
        openHill().findViewById(R.id.imgDetails).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("hill.jpg", ((TextView) dialog.findViewById(R.id.tvFile)).getText().toString());
        assertEquals(hill.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.tvLocation)).getText().toString());
        // Expected size text comes from the same formatter, so the test does not fix a format.
        assertEquals(Methods.getFileSizeInFormat(hill.length()), ((TextView) dialog.findViewById(R.id.tvSize)).getText().toString());
    }

    @Test
    public void shareSendsTheImage() throws Exception {
        ImagePagerActivity pager = openHill();
        pager.findViewById(R.id.llShare).performClick();
        Intent send = chosen(pager);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The receiver opens the stream through its Uri and gets the picture's bytes.
        byte[] expected = Files.readAllBytes(hill.toPath());
        // One read call must return the whole file; the spare byte lets a longer stream show up as
        // a count mismatch.
        byte[] received = new byte[expected.length + 1];
        try (InputStream in = pager.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(expected.length, in.read(received));
        }
        assertArrayEquals(expected, Arrays.copyOf(received, expected.length));
    }

    @Test
    public void setAsAttachesTheImage() {
        ImagePagerActivity pager = openHill();
        pager.findViewById(R.id.llSetAs).performClick();
        Intent attach = chosen(pager);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Set-as passes hill's file Uri as the intent data.
        assertEquals(Uri.fromFile(hill), attach.getData());
    }

    @Test
    public void editCopiesIntoCutOutAndOpensEditor() throws Exception {
        ImagePagerActivity pager = openHill();
        pager.findViewById(R.id.llEdit).performClick();
        // Edit leaves exactly one byte-identical copy in .CutOut before starting the first editor.
        File[] copies = new File(Methods.getDirectory(".CutOut")).listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(hill.toPath()), Files.readAllBytes(copies[0].toPath()));
        assertEquals(ImageEditor1Activity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renameRenamesTheFileAndTheGridEntry() {
        ImagePagerActivity pager = openHill();
        pager.findViewById(R.id.llRename).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText etName = dialog.findViewById(R.id.etName);
        // The dialog offers the name without its extension; the .jpg is kept, giving summit.jpg.
        assertEquals("hill", etName.getText().toString());
        etName.setText("summit");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.idle();

        File renamed = new File(hill.getParentFile(), "summit.jpg");
        assertTrue(renamed.exists());
        assertFalse(hill.exists());
        boolean inGrid = false;
        // The grid's list and the viewer's listTemp must both carry the new path.
        for (int i = 0; i < ImageActivity.list.size(); i++) {
            inGrid |= ImageActivity.list.get(i).getImagePath().equals(renamed.getAbsolutePath());
        }
        assertTrue(inGrid);
        assertTrue(ImageAdapter.listTemp.contains(renamed.getAbsolutePath()));
    }

    /**
     * Performs a rename that must fail. It expects the failure toast, with hill still in listTemp
     * and listed exactly once in the grid's list.
     */
    private void renameTo(ImagePagerActivity pager, String name) {
        pager.findViewById(R.id.llRename).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        assertEquals("File not renamed", ShadowToast.getTextOfLatestToast());
        assertTrue(ImageAdapter.listTemp.contains(hill.getAbsolutePath()));
        int listed = 0;
        for (ImageDetails details : ImageActivity.list) listed += details.getImagePath().equals(hill.getAbsolutePath()) ? 1 : 0;
        assertEquals(1, listed);
    }

    /** A rename onto a taken name or of a vanished file, and a failed delete, change no list. */
    @Test
    public void failedRenameOrDeleteKeepsFilesAndLists() throws Exception {
        ImagePagerActivity pager = openHill();
        // Made after the folder was loaded, so it exists only on disk; a rename onto it must not
        // overwrite its one byte.
        File taken = TestMedia.file("Pictures/Holiday/taken.jpg", new byte[] {7});
        renameTo(pager, "taken");
        assertTrue(hill.exists());
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(taken.toPath()));
        assertTrue(hill.delete()); // removed meanwhile by another app
        // Hill no longer exists, so this rename fails too and keeps its entry.
        renameTo(pager, "summit");

        // A folder with a file in it now stands at the image's path, so it can't be deleted.
        assertTrue(hill.mkdir() && new File(hill, "x").createNewFile());
        pager.findViewById(R.id.llDelete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        assertEquals("File not deleted", ShadowToast.getTextOfLatestToast());
        // After the failed delete the grid still holds both images, and the gallery's Holiday
        // folder still counts two.
        assertEquals(2, ImageActivity.list.size());
        for (ImageFolderDetails details : Methods.listImageFolder) {
            if (details.getFolderName().equals("Holiday")) assertEquals(2, details.getListImage().size());
        }
    }

    @Test
    public void deleteRemovesFileGridEntryAndGalleryEntry() {
        ImagePagerActivity pager = openHill();
        pager.findViewById(R.id.llDelete).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.idle();

        assertFalse(hill.exists());
        // A successful delete closes the viewer and drops hill from the grid, the adapter and the
        // gallery's folder list, leaving beach.
        assertTrue(pager.isFinishing());
        assertEquals(1, ImageActivity.list.size());
        assertEquals(1, ImageActivity.imageAdapter.getItemCount());
        assertEquals(beach.getAbsolutePath(), ImageActivity.list.get(0).getImagePath());
        for (ImageFolderDetails details : Methods.listImageFolder) {
            if (details.getFolderName().equals("Holiday")) assertEquals(1, details.getListImage().size());
        }
    }

    @Test
    public void deletingAFoldersLastImageDropsItsCard() {
        // Work holds only desk, at position 0.
        ImagePagerActivity pager = openImage(openFolder("Work"), 0);
        pager.findViewById(R.id.llDelete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.idle();
        assertFalse(desk.exists());
        // Pauses the folder screen and then resumes the dashboard, which refreshes its grid; only
        // after that is the folder screen stopped and destroyed.
        folder.pause();
        home.pause().resume();
        folder.stop().destroy();
        // Holiday's card and the btnMakeCall cell remain, and Work's card is gone.
        assertEquals(2, galleryGrid().getAdapter().getItemCount());
        assertEquals(null, card("Work"));
        assertNotNull(card("Holiday"));
    }

    @Test
    public void backLeavesTheViewer() {
        ImagePagerActivity pager = openHill();
        pager.findViewById(R.id.imgBack).performClick();
        // Lets the finish posted by the back button run before checking.
        TestMedia.idle();
        assertTrue(pager.isFinishing());
    }
}
