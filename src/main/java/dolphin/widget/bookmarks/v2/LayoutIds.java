/*
 * View ids for the widget layout, held in parallel arrays: index i of THUMBNAIL_IDS, TITLE_IDS and
 * ITEM_IDS names the icon, title and container of bookmark slot i. Each array has eight entries,
 * so a page size above eight would index past their ends.
 */
package dolphin.widget.bookmarks.v2;

import mobi.rentanix.BookmarksWidget.R;

public class LayoutIds {
    public static final int[] THUMBNAIL_IDS = new int[] { R.id.thumbnail,
            R.id.thumbnail_2, R.id.thumbnail_3, R.id.thumbnail_4,
            R.id.thumbnail_5, R.id.thumbnail_6, R.id.thumbnail_7,
            R.id.thumbnail_8 };

    public static final int[] TITLE_IDS = new int[] { R.id.title, R.id.title_2,
            R.id.title_3, R.id.title_4, R.id.title_5, R.id.title_6,
            R.id.title_7, R.id.title_8 };

    /**
     * Index 0 is the previous button, 1 the order-edit button and 2 the next button, which is how
     * V2Provider24 reads them.
     */
    public static final int[] CONTROL_VIEW_IDS = new int[] {
            R.id.bookmark_previous_view, R.id.bookmark_orderedit_view,
            R.id.bookmark_next_view };

    public static final int[] ITEM_IDS = new int[] { R.id.item, R.id.item_2,
            R.id.item_3, R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7,
            R.id.item_8 };
}
