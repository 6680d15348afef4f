/*
 * Drives the SD-card album group through Robolectric on the card files and media index set up by
 * SDCardTestBase. Each test opens the album grid, taps into the group's child list screen, and
 * asserts on what the adapters and views show. Work finished on background threads is awaited with
 * waitFor or settle before asserting. Screens launched by intent are read back with nextStarted
 * and started explicitly with start.
 */
package jp.co.zallanor.npf.ui.management.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Browsing the SD card: album grid, photo list with thumbnails, taken-date groups and the detail screen. */
@RunWith(AppTestRunner.class)
public class SDCardBrowseTest extends SDCardTestBase {

    @Test
    public void albumsListAndDetailShowThePhotosOnTheCard() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        // Captions are the album name with its photo count. The fixture gives 3 in Trip, 3 in
        // Family and 1 camera shot, so All photos shows 3 + 3 + 1 = 7; containsAll allows further
        // albums.
        assertTrue(albumCaptions(albums).toString(), albumCaptions(albums).containsAll(Arrays.asList(
                "Camera shots (1)", "All photos (7)", "Trip (3)", "Family (3)")));

        // the floating button plays all photos as a slideshow
        ((ViewGroup) albums.findViewById(R.id.group_body_overlap_bottom_view)).getChildAt(0).performClick();
        // The slideshow screen is matched by its class name as a string. The -1 default makes a
        // missing mode extra fail against the ALL ordinal.
        Intent slideshow = nextStarted();
        assertEquals("jp.co.zallanor.npf.ui.slideshow.SlideshowSDCardActivity", slideshow.getComponent().getClassName());
        assertEquals(ESlideshowMode.ALL.ordinal(), slideshow.getIntExtra("key_slideshow_mode", -1));

        tap(albumGrid(albums), albumPosition(albums, "Trip"));
        Activity list = current(albums);
        assertTrue(list instanceof SDCardPhotoListActivity);
        // newest taken first, each with its thumbnail
        assertEquals(Arrays.asList("trip3.jpg", "trip2.jpg", "trip1.jpg"), photoNames(list));
        GridView grid = photoGrid(list);
        // Thumbnails load off the test thread. The wait is on the last item, and the loop then
        // confirms all three have loaded.
        waitFor(() -> ((PhotoInfo) grid.getAdapter().getItem(2)).getThumbnailBitmapSmall() != null);
        for (int i = 0; i < 3; i++) {
            assertNotNull(((PhotoInfo) grid.getAdapter().getItem(i)).getThumbnailBitmapSmall());
        }

        // Position 2 is the oldest photo, trip1.jpg, given the newest-first order asserted above.
        tap(grid, 2);
        Intent detailIntent = nextStarted();
        assertEquals(SDCardPhotoDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        SDCardPhotoDetailActivity detail = start(SDCardPhotoDetailActivity.class, detailIntent);
        // The detail fields are filled in later, and the taken-place layout turning visible is the
        // signal that they are ready.
        waitFor(() -> detail.findViewById(R.id.takenplacelayoutport).getVisibility() == View.VISIBLE);
        assertEquals(" trip1.jpg", text(detail, R.id.sd_title_photo_content_port));
        assertTrue(text(detail, R.id.sd_take_date_content_port), text(detail, R.id.sd_take_date_content_port).contains("2010"));
        // The leading space is part of the displayed text, so it is compared as is.
        assertEquals(" 64x48", text(detail, R.id.sd_resolution_content_port));
        // the thumbnail strip holds the album's photos
        assertEquals(3, ((Gallery) detail.findViewById(R.id.gallery)).getAdapter().getCount());

        detail.findViewById(R.id.btn_map_port).performClick();
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map opens a geo: query built from the position recorded for trip1.jpg, so only its
        // latitude prefix is checked.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:0,0?q=35.65"));
    }

    @Test
    public void allPhotosGroupByTakenDateAndMultiSelect() throws Exception {
        SDCardAlbumActivity albums = openAlbums();
        tap(albumGrid(albums), albumPosition(albums, "All photos"));
        Activity list = current(albums);
        // All photos lists every photo on the card: 7.
        assertEquals(7, photoNames(list).size());

        // the title bar's taken-date button groups the photos by the day they were taken
        ViewGroup right = albums.findViewById(R.id.titlebar_morelayout_right);
        // The taken-date toggle is the first child of the group's right-hand title-bar area, not
        // part of the list screen.
        right.getChildAt(0).performClick();
        settle();
        GridView dates = list.findViewById(R.id.taken_date_album_gridview);
        // Seven date groups for seven photos means each fixture photo was taken on a different
        // day.
        waitFor(() -> dates.getAdapter() != null && dates.getAdapter().getCount() == 7);
        assertEquals(View.VISIBLE, dates.getVisibility());

        // a day opens the photos taken on it; the button leads back to the days, then to the plain grid
        tap(dates, 0);
        // Opening the first day leaves only its single photo listed.
        waitFor(() -> photoNames(list).size() == 1);
        // Each press of the same button steps back one level: from one day's photos to the day
        // grid, then to the plain grid with all seven.
        right.getChildAt(0).performClick();
        waitFor(() -> dates.getVisibility() == View.VISIBLE && dates.getAdapter().getCount() == 7);
        right.getChildAt(0).performClick();
        waitFor(() -> photoGrid(list).getVisibility() == View.VISIBLE && photoNames(list).size() == 7);

        // multi-select: the menu entry switches on check marks, long presses select
        shadowOf(list).clickMenuItem(71);
        settle();
        GridView grid = photoGrid(list);
        // Long presses select the first two items, and the third stays unselected, so selection is
        // tracked per item.
        itemView(grid, 0).performLongClick();
        itemView(grid, 1).performLongClick();
        settle();
        assertTrue(((PhotoInfo) grid.getAdapter().getItem(0)).isSelected());
        assertTrue(((PhotoInfo) grid.getAdapter().getItem(1)).isSelected());
        assertTrue(!((PhotoInfo) grid.getAdapter().getItem(2)).isSelected());
    }

    /**
     * The cast throws if the id names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
