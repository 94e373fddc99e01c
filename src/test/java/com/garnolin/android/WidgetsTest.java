/*
 * Drives real widget instances under Robolectric with hand-built MotionEvents and explicit layout
 * passes, then checks the state each widget exposes: adapter selection, reordered children, the
 * image matrix, swipe callbacks, padding and translation. Every test puts its view into the
 * activity made fresh in setUp, then measures and lays it out at fixed pixel sizes, so rows of
 * ROW_HEIGHT sit at known y positions. Touches go in through touch, pinch or drag, with
 * coordinates from rowY and fingers. Layout must come before any touch, because touched rows and
 * holders are found by position.
 */
package com.garnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.adapters.SmugDragDropAdapter;
import com.garnolin.android.adapters.SmugDragDropViewHolder;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.widgets.DragSelectRecyclerView;
import com.garnolin.android.widgets.DragSelectRecyclerViewAdapter;
import com.garnolin.android.widgets.IndentForStatusBarFrameLayout;
import com.garnolin.android.widgets.ParallaxHeader;
import com.garnolin.android.widgets.SmugDragDropRecyclerViewHelper;
import com.garnolin.android.widgets.SwipeDetector;
import com.garnolin.android.widgets.viewpager.TouchImageView;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The list and image widgets the screens are built from, driven by touches as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Every row from row() has this height, so a 1000-pixel list shows rows 0 to 9 and rowY can
     * turn a row index into a y coordinate.
     */
    private static final int ROW_HEIGHT = 100;

    private Activity mActivity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views set as its content
        // are attached to a window and can receive dispatched touches and insets.
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void draggingOverRowsSelectsTheRangeAndRestoresRowsLeftBehind() {
        RowsAdapter adapter = new RowsAdapter(10);
        DragSelectRecyclerView list = list(adapter);
        // Row 4 is selected before the drag starts, so it should stay selected after the drag
        // passes over it and pulls back.
        adapter.setSelected(4, true);
        boolean[] finished = new boolean[1];

        // The drag starts at row 2. The one-element array lets the lambda record that the
        // drag-finished callback ran.
        list.setDragSelectActive(true, 2, () -> finished[0] = true);
        // rowY(6) is 6 * 100 + 50 = 650, the middle of row 6, so rows 2 through 6 are selected.
        touch(list, MotionEvent.ACTION_MOVE, 10, rowY(6));
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), adapter.getSelectedIndices());
        // Pulling back to row 3 (y 350) should clear rows 5 and 6, while row 4 keeps the selection
        // it had before the drag.
        touch(list, MotionEvent.ACTION_MOVE, 10, rowY(3));
        assertEquals(Arrays.asList(2, 3, 4), adapter.getSelectedIndices());
        // Lifting the finger ends the drag, which should run the callback given to
        // setDragSelectActive.
        touch(list, MotionEvent.ACTION_UP, 10, rowY(3));
        assertTrue(finished[0]);
    }

    @Test
    public void draggedChildMovesAmongChildrenOfItsOwnKindWithItsSelection() {
        SmugResourceReference folderA = new SmugResourceReference(Resource.Type.Folder, 1);
        SmugResourceReference folderB = new SmugResourceReference(Resource.Type.Folder, 2);
        SmugResourceReference album = new SmugResourceReference(Resource.Type.Album, 3);
        ChildrenAdapter adapter = new ChildrenAdapter(new ArrayList<>(Arrays.asList(folderA, folderB, album)));
        DragSelectRecyclerView list = list(adapter);
        // Only the list is passed to the helper; the test calls onMove directly instead of making
        // a drag with touches.
        SmugDragDropRecyclerViewHelper helper = new SmugDragDropRecyclerViewHelper(null, list, null, null);
        helper.setEnabled(true);
        // folderA sits at position 0, so its selection should follow it to position 1 after the
        // swap.
        adapter.setSelected(0, true);

        // Two folders may swap: the children become B, A, album and the selected index moves from
        // 0 to 1.
        assertTrue(helper.onMove(list, holder(list, 0), holder(list, 1)));
        assertEquals(Arrays.asList(folderB, folderA, album), adapter.getChildren());
        assertEquals(Arrays.asList(1), adapter.getSelectedIndices());
        // Runs the posted adapter updates, then measures and lays out again so holder() finds the
        // holders at their new positions.
        ShadowLooper.idleMainLooper();
        list.measure(exactly(400), exactly(1000));
        list.layout(0, 0, 400, 1000);
        // folderA, now at 1, may not move onto the album at 2, because the two are of different
        // types; the order is left as it was.
        assertFalse(helper.onMove(list, holder(list, 1), holder(list, 2)));
        assertEquals(Arrays.asList(folderB, folderA, album), adapter.getChildren());
    }

    @Test
    public void pinchZoomsUpToTheMaximumAndPansOnlyWithinTheImage() {
        TouchImageView image = new TouchImageView(mActivity);
        mActivity.setContentView(image);
        image.measure(exactly(400), exactly(400));
        image.layout(0, 0, 400, 400);
        // A 200 x 100 bitmap in a 400 x 400 view fits at scale 2 (400 / 200 wide, while 400 / 100
        // tall would allow 4). At scale 2 the image is exactly 400 wide, so there is nothing to
        // scroll horizontally.
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertEquals(2f, scaleOf(image), 0.01f);
        assertFalse(image.canScrollHorizontally(1));

        // Spreading from 100 to 390 pixels is a 3.9x pinch, which would give scale 7.8. The
        // assertion expects 4 instead, twice the fit scale.
        pinch(image, 100, 390);

        assertEquals(4f, scaleOf(image), 0.01f);
        // At scale 4 the image is 800 wide in a 400-wide view, with overhang on both sides of the
        // pinch centre.
        assertTrue(image.canScrollHorizontally(-1));
        // A 2000-pixel drag to the right is far more than the overhang, so the image should stop
        // at its left edge: no more scrolling left, but it can still scroll right.
        drag(image, 100, 2000);
        assertFalse(image.canScrollHorizontally(-1));
        assertTrue(image.canScrollHorizontally(1));
    }

    @Test
    public void strokeAcrossViewIsASwipeAndNotAClick() {
        View view = new View(mActivity);
        mActivity.setContentView(view, new ViewGroup.LayoutParams(400, 400));
        int[] clicks = new int[1];
        view.setOnClickListener(v -> clicks[0]++);
        List<SwipeDetector.SwipeType> swipes = new ArrayList<>();
        // The detector is not stored; the test relies on it hooking into the view's touches when
        // it is constructed.
        new SwipeDetector(view, (swiped, type) -> swipes.add(type));

        // A 250-pixel stroke to the left with 20 pixels of vertical drift should count as a LEFT
        // swipe and not as a click.
        touch(view, MotionEvent.ACTION_DOWN, 300, 200);
        touch(view, MotionEvent.ACTION_UP, 50, 220);
        // View posts its click on ACTION_UP, so the main looper has to run before clicks can be
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(SwipeDetector.SwipeType.LEFT), swipes);
        assertEquals(0, clicks[0]);

        // A 1-pixel move is a tap: it should add one click and no swipe.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_UP, 201, 200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, swipes.size());
        assertEquals(1, clicks[0]);
    }

    @Test
    public void statusBarInsetBecomesTopPaddingWithoutPilingUp() {
        IndentForStatusBarFrameLayout layout = new IndentForStatusBarFrameLayout(mActivity);
        mActivity.setContentView(layout);

        // A second inset of 30 should replace the first 24 as top padding and not add to it, which
        // would give 54.
        layout.dispatchApplyWindowInsets(topInset(24));
        assertEquals(24, layout.getPaddingTop());
        layout.dispatchApplyWindowInsets(topInset(30));
        assertEquals(30, layout.getPaddingTop());
    }

    @Test
    public void parallaxHeaderContentScrollsAtHalfSpeed() {
        ParallaxHeader header = new ParallaxHeader(mActivity);
        View content = new View(mActivity);
        // The header holds a 300-pixel-tall child, whose translation is what the parallax changes.
        header.addView(content, new FrameLayout.LayoutParams(400, 300));
        HeaderAdapter adapter = new HeaderAdapter(header);
        DragSelectRecyclerView list = list(adapter);
        // The header follows the list's scroll through its listener. It is also row 0 of the
        // adapter, so it scrolls with the list.
        list.addOnScrollListener(header.getOnScrollListener());

        // Scrolling 100 moves the header row to top -100. Its content is shifted down by 50, which
        // is half the scroll, so it appears to move at half speed.
        list.scrollBy(0, 100);

        assertEquals(-100, header.getTop());
        assertEquals(50f, content.getTranslationY(), 0.01f);
    }

    /**
     * Attaches the list to the activity and lays it out at 400 x 1000, so ten 100-pixel rows are
     * bound and their holders can be found at once.
     */
    private DragSelectRecyclerView list(RecyclerView.Adapter<?> adapter) {
        DragSelectRecyclerView list = new DragSelectRecyclerView(mActivity);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        list.setAdapter(adapter);
        mActivity.setContentView(list);
        list.measure(exactly(400), exactly(1000));
        list.layout(0, 0, 400, 1000);
        return list;
    }

    private static WindowInsets topInset(int top) {
        // Insets with only a top system-window value, standing for the status bar height.
        return new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Returns null if no holder is laid out for the position, which is why the tests lay the
        // list out again after changes.
        return list.findViewHolderForAdapterPosition(position);
    }

    private static int rowY(int row) {
        // Gives the centre of a row, e.g. row 3 is 3 * 100 + 50 = 350, so a touch never lands on a
        // boundary between rows.
        return row * ROW_HEIGHT + ROW_HEIGHT / 2;
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * Reads the matrix's horizontal scale only; the pinch is expected to scale both axes equally.
     */
    private static float scaleOf(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event with down time 0 and the current event time. Recycling after
        // dispatch returns it to the MotionEvent pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers on a horizontal line through the centre, spread from one span to another. */
    private static void pinch(TouchImageView image, float fromSpan, float toSpan) {
        // All events of one gesture share this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        image.dispatchOnTouch(image, fingers(down, MotionEvent.ACTION_DOWN, fromSpan, 1));
        // The second finger's pointer index, 1, is encoded into the action bits, so the widget
        // sees pointer 1 going down.
        image.dispatchOnTouch(image, fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fromSpan, 2));
        for (int step = 1; step <= 10; step++) {
            // Ten even steps from fromSpan to toSpan. With 100 to 390, step 5 gives 100 + 290 * 5
            // / 10 = 245.
            image.dispatchOnTouch(image, fingers(down + step * 10, MotionEvent.ACTION_MOVE, fromSpan + (toSpan - fromSpan) * step / 10, 2));
        }
        // Lifts pointer 1 first, then the last finger, as ACTION_UP, in the order a real
        // two-finger release produces.
        image.dispatchOnTouch(image, fingers(down + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), toSpan, 2));
        image.dispatchOnTouch(image, fingers(down + 210, MotionEvent.ACTION_UP, toSpan, 1));
    }

    /** One finger dragged across the image from x to x + dx. */
    private static void drag(TouchImageView image, float x, float dx) {
        // Down time 1000 ms later than now keeps these events after the pinch's last event, which
        // is at most 215 ms after its own down.
        long down = SystemClock.uptimeMillis() + 1000;
        image.dispatchOnTouch(image, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 200, 0));
        image.dispatchOnTouch(image, MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x + dx, 200, 0));
        image.dispatchOnTouch(image, MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x + dx, 200, 0));
    }

    /**
     * Puts count fingers on y 200, placed symmetrically about x 200 with span pixels between them.
     * With one finger, only the left one is used.
     */
    private static MotionEvent fingers(long downTime, int action, float span, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // E.g. span 100 puts finger 0 at x 150 and finger 1 at x 250, so the pinch centre
            // stays at 200.
            coords[i].x = 200 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Besides the pointers, the arguments set meta and button state 0, x and y precision 1,
        // and device, edge flags, source and flags 0.
        return MotionEvent.obtain(downTime, downTime + 5, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static View row(ViewGroup parent) {
        // Rows are plain full-width FrameLayouts ROW_HEIGHT tall, so their positions depend only
        // on their index.
        View row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
        return row;
    }

    /** Plain selectable rows. */
    private static class RowsAdapter extends DragSelectRecyclerViewAdapter<RecyclerView.ViewHolder> {
        private final int mCount;

        RowsAdapter(int count) {
            mCount = count;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            // Selection state comes from the DragSelectRecyclerViewAdapter base class.
            return new RecyclerView.ViewHolder(row(parent)) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return mCount;
        }
    }

    /** The header as the first row, plain rows after it. */
    private static class HeaderAdapter extends RowsAdapter {
        private final View mHeader;

        HeaderAdapter(View header) {
            super(10);
            mHeader = header;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header (type 1); the other nine are rows from RowsAdapter.
            return position == 0 ? 1 : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The single header view becomes the one type-1 holder, so ParallaxHeader sits in the
            // list as its first row.
            return viewType == 1 ? new RecyclerView.ViewHolder(mHeader) { } : super.onCreateViewHolder(parent, viewType);
        }
    }

    /** A node's children, one row each, no header rows. */
    private static class ChildrenAdapter extends SmugDragDropAdapter<SmugDragDropViewHolder> {
        /**
         * The same list the test passes in; onMove reorders it in place, and the test reads it
         * back through getChildren.
         */
        private final List<SmugResourceReference> mChildren;

        ChildrenAdapter(List<SmugResourceReference> children) {
            mChildren = children;
        }

        @NonNull
        @Override
        public SmugDragDropViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SmugDragDropViewHolder holder = new SmugDragDropViewHolder(row(parent));
            // Each holder is marked as able to drag, which onMove needs before it will accept a
            // move.
            holder.setSupportsDragDrop(true);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull SmugDragDropViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return mChildren.size();
        }

        @Override
        public List<SmugResourceReference> getChildren() {
            return mChildren;
        }

        @Override
        public ArrayList<SmugResourceReference> getSelection() {
            // A new empty list on each call, so the selection is seen only through selected
            // indices.
            return new ArrayList<>();
        }

        @Override
        public int addHeadersToPosition(int position) {
            // There are no header rows, so adapter and child positions are the same in both
            // directions.
            return position;
        }

        @Override
        public int removeHeadersFromPosition(int position) {
            return position;
        }

        @Override
        public boolean isMultiselect() {
            return false;
        }
    }
}
