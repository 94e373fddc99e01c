package com.garnolin.android.widgets.viewpager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garnolin.android.adapters.SmugLightboxViewHolder;
import com.garnolin.android.utils.SmugLog;

/**
 * This layout was introduced to interact with the ViewPager in the GarnoLin slideshow
 * with regards to image panning.
 *
 */
public class SmugViewPagerLayout extends FrameLayout implements View.OnTouchListener
{
    //-- Scroll direction enum
    private enum ScrollDir
    {
        /**
         * The values follow the sign convention of View.canScrollHorizontally: negative means
         * left, positive means right.
         */
        NONE(0),
        LEFT(-1),
        RIGHT(1);

        private int mCompatibleDirectionInt;

        ScrollDir(int compatibleDirectionInt)
        {
            mCompatibleDirectionInt = compatibleDirectionInt;
        }

        public int asDirectionInt()
        {
            return mCompatibleDirectionInt;
        }

        /**
         * Only the sign matters: -5 gives LEFT, 0 gives NONE, 7 gives RIGHT.
         */
        public static ScrollDir valForDirectionInt(int direction)
        {
            if (direction < 0)
            {
                return LEFT;
            }
            else if (direction > 0)
            {
                return RIGHT;
            }
            else
            {
                return NONE;
            }
        }
    }

    //-- We will expose this ViewPager so that it can be easily accesible by outside classes
    public ViewPager2 mViewPager;

    //-- Reference to the inner RecyclerView
    private RecyclerView mRecyclerview;

    /**
     * mPagerPixelOffset is the pager's drag offset from setPagerScrollVals. mImageViewScrollOffset
     * sums the horizontal drag the image consumed during the current gesture.
     */
    private int mPagerPixelOffset = 0;
    private float mImageViewScrollOffset = 0;

    // If non-null, do not route touch events to our ViewPager, route them to the view
    // assigned instead.  If null, route touch events to our ViewPager.
    private View mTouchEventsRouteToView = null;

    // When we see a scaling event, we won't allow our view pager to shift to another image
    private boolean mDisallowViewPagerTouchHandling = false;

    //-- Constructors
    public SmugViewPagerLayout(Context context)
    {
        super(context);
    }

    public SmugViewPagerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SmugViewPagerLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent event )
    {
        if (mViewPager != null && mRecyclerview != null)
        {
            if (mTouchEventsRouteToView != null)
            {
                final int touchAction = event.getAction() & MotionEvent.ACTION_MASK;
                switch ( touchAction )
                {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        // Once a DOWN lands on a button, the whole gesture stays with the
                        // children. UP or CANCEL ends that, so the next DOWN is hit-tested afresh.
                        mTouchEventsRouteToView = null;
                        break;
                    }
                }
                // Do not let the view pager handle these touch events, its being directed to another view
                return false;
            }

            // On ACTION_DOWN, intercept unless the touch hit a visible button; intercept all other events.
            return ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) ? ((mTouchEventsRouteToView = touchOnButton(event)) == null) : true;
        }
        return false;
    }

    /**
     * Tags join a prefix with the current item index, for example "_VIDEO_PLAY3" for item 3. The
     * play button wins; the go-offline button is tried only when play is absent or hidden.
     */
    private View touchOnButton( MotionEvent event )
    {
       //-- Find the VideoPlay button
       View target = null;
       final int touchAction = event.getAction() & MotionEvent.ACTION_MASK;
       if ( touchAction == MotionEvent.ACTION_DOWN )
       {
           target = findViewWithTag( "_VIDEO_PLAY" + mViewPager.getCurrentItem() );
           if ( target == null || target.getVisibility() != VISIBLE )
           {
               // See SmugLightboxViewHolder -- when the video player is not activated, there is another button, go offline
               target = findViewWithTag( "_GO_OFFLINE" + mViewPager.getCurrentItem() );
               if ( target == null || target.getVisibility() != VISIBLE )
               {
                   target = null;
               }
           }
       }

       if (target != null)
       {
           int[] targetScreenLoc = new int[2];
           target.getLocationOnScreen(targetScreenLoc);

           int[] upperLeftScreenLoc = new int[2];
           getLocationOnScreen(upperLeftScreenLoc);

           Rect targetRect = new Rect(targetScreenLoc[0], targetScreenLoc[1], targetScreenLoc[0] + target.getWidth(), targetScreenLoc[1] + target.getHeight());
           // Event coordinates are relative to this layout, so its screen origin is added before
           // comparing. A layout at (0,100) with a touch at (50,20) tests screen point (50,120).
           return targetRect.contains( (int)event.getX() + upperLeftScreenLoc[0], (int)event.getY() + upperLeftScreenLoc[1] ) ? target : null;
       }
       return null;
    }

    @Override
    public boolean onTouch( View view, MotionEvent event )
    {
        // The same routing applies when this layout is registered as a touch listener on another
        // view.
        return onTouchEvent( event );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
       try
       {
           MotionEvent eventToPass;

           if (mViewPager != null && mViewPager.getAdapter() != null)
           {
               // Anything thrown here, including a failed adapter cast, is caught below, logged,
               // and the event reported unhandled.
               TouchImageView touchImageView = ((SmugLightboxViewHolder.Adapter)mViewPager.getAdapter()).getImageViewForResource(mViewPager.getCurrentItem());
               boolean canScroll = false;

               if (touchImageView != null)
               {
                   // A null dragDx leaves canScroll false, so the image ignores the drag and the
                   // pager may take it.
                   Float dragDx = touchImageView.getDragDx(event);
                   if (dragDx != null)
                   {
                       if (canScrollImage(touchImageView, true, dragDx.intValue(), (int)event.getX(), (int)event.getY()))
                       {
                           canScroll = true;
                           mImageViewScrollOffset += dragDx;
                       }
                   }

                   // The image always receives the event, so pinch zoom still works, but it moves
                   // only when it can scroll that way.
                   touchImageView.ignoreDragEvents(!canScroll);
                   touchImageView.dispatchOnTouch(touchImageView, event);

                   if (!mDisallowViewPagerTouchHandling)
                   {
                       // After a zoom is seen, the pager stays locked out until the gesture ends
                       // with UP or CANCEL.
                       if (touchImageView.isZooming())
                       {
                           mDisallowViewPagerTouchHandling = true;
                       }
                   }
               }

               if (!canScroll && !mDisallowViewPagerTouchHandling)
               {
                   // if mImageViewScrollOffset is not 0, some mImageViewScrollOffset will be deleted
                   // from TouchImageView in order to pass an event to view pager.
                   // So to reserve this, eventToPass is created from given original event.
                   if (mImageViewScrollOffset != 0)
                   {
                       // The copy is shifted back by what the image consumed, leaving the caller's
                       // event untouched. If the image took 40 px, the pager sees the event 40 px
                       // to the left.
                       eventToPass = MotionEvent.obtain(event);
                       // mImageViewScrollOffset * -1 means the scroll of view.
                       eventToPass.offsetLocation(mImageViewScrollOffset * -1, 0);
                   }
                   else
                   {
                       eventToPass = event;
                   }

                   mRecyclerview.onTouchEvent( eventToPass );
               }

               final int touchAction = event.getAction() & MotionEvent.ACTION_MASK;

               switch ( touchAction )
               {
                   case MotionEvent.ACTION_DOWN:
                   case MotionEvent.ACTION_UP:
                   case MotionEvent.ACTION_CANCEL:
                   {
                       // DOWN, UP and CANCEL bound a gesture, so per-gesture offsets reset. The
                       // zoom lock survives DOWN and clears only at the end.
                       resetPagerScrollVals();
                       mImageViewScrollOffset = 0;

                       if (touchAction != MotionEvent.ACTION_DOWN)
                       {
                           mDisallowViewPagerTouchHandling = false;
                       }
                       break;

                   }
               }
           }
           else
           {
               return false;
           }
       }
       catch ( Throwable t )
       {
           // Failures are logged rather than thrown out of touch dispatch.
           SmugLog.logFatal(t);
           return false;
       }
       return true;
    }

    /**
     * Use this method to see if a given view can be scrolled in a certain direction.
     * @param v The ImageView to be scrolled.
     * @param checkV Whether the direction to test is based off of an ImageView, a ViewPager
     * @param dx Amount of pixels to scroll by horizontally
     * @param x X coordinate of the active touch point
     * @param y Y coordinate of the active touch point
     * @return true if the current image can be scrolled horizontally by dx pixels, false otherwise
     */
    protected boolean canScrollImage(View v, boolean checkV, int dx, int x, int y)
    {
        if (mViewPager != null && mViewPager.getAdapter() != null)
        {
            TouchImageView touchImageView = ((SmugLightboxViewHolder.Adapter)mViewPager.getAdapter()).getImageViewForResource(mViewPager.getCurrentItem());

            if (touchImageView != null && dx != 0)
            {
                // Negated because a finger moving right (dx > 0) reveals content on the left,
                // which means asking canScrollHorizontally(-1).
                ScrollDir desiredScroll = ScrollDir.valForDirectionInt( dx * -1 );

                if ( mPagerPixelOffset != 0 )
                {
                    boolean isScrollDirMatch = ScrollDir.valForDirectionInt( mPagerPixelOffset ) == desiredScroll;
                    boolean isScrollAbsLarger = ( Math.abs( dx ) >= Math.abs( mPagerPixelOffset ) );

                    // With the pager already offset, the image takes over only for a drag opposite
                    // that offset and at least as large. With offset 30, dx 50 snaps the pager
                    // back; dx 20 or -50 leaves it.
                    if ( isScrollDirMatch || !isScrollAbsLarger )
                    {
                        // Let the pager keep its offset; do not shift mImageViewScrollOffset
                        return false;
                    }
                    else
                    {
                        // Undo the forced scroll that our ViewPager wants to make.
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem(), false);
                        mImageViewScrollOffset -= mPagerPixelOffset;
                        resetPagerScrollVals();
                        return true;
                    }
                }
                else
                {
                    int desiredScrollAsInt = desiredScroll.asDirectionInt();
                    return touchImageView.canScrollHorizontally(desiredScrollAsInt);
                }
            }
        }
        return false;
    }

    public void resetPagerScrollVals()
    {
        // -1 is below any current item, so the first branch runs: 0 - (int)(0/0f) is 0, because
        // NaN casts to 0.
        setPagerScrollVals( -1, 0, 0 );
    }

    public void setPagerScrollVals( int firstVisPos, float firstVisPosOffset, int scrollPosInPixels )
    {
        if ( mViewPager != null )
        {
            if ( firstVisPos < mViewPager.getCurrentItem() )
            {
                // For example, 300 px with offset 0.75 gives 300 - 400 = -100.
                scrollPosInPixels -= (int) (scrollPosInPixels / firstVisPosOffset);
            }
            else if ( scrollPosInPixels <= 0 )
            {
                // When the first visible page is not behind the current one, negative offsets
                // clamp to 0.
                scrollPosInPixels = 0;
            }

            mPagerPixelOffset = scrollPosInPixels;
        }
    }

    public void addViewPager(ViewPager2 viewpager)
    {
        mViewPager = viewpager;
        // ViewPager2 keeps a RecyclerView as a child, and touches are forwarded to it directly. If
        // none is found, interception stays off.
        int childCount = mViewPager.getChildCount();
        for (int index = 0; index < childCount; ++index)
        {
            View child = mViewPager.getChildAt( index );
            if( child instanceof RecyclerView )
            {
                mRecyclerview= (RecyclerView)child;
                break;
            }
        }
        // As a child of this layout, the pager's events pass through onInterceptTouchEvent first.
        addView(viewpager);
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        if ( mRecyclerview != null && mViewPager != null && mViewPager.getAdapter() != null )
        {
            final int action = event.getAction();
            if ( action == KeyEvent.ACTION_DOWN )
            {
                int currentLightboxItem = mViewPager.getCurrentItem();
                if ( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT )
                {
                    // Decrement lighbox item
                    if (currentLightboxItem > 0)
                    {
                        --currentLightboxItem;
                    }
                    // The index is clamped at the first and last item, but the key is still
                    // consumed at either end.
                    mViewPager.setCurrentItem(currentLightboxItem);
                    return true;
                }
                else if ( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT )
                {
                    // Increment lightbox item
                    if (currentLightboxItem < mViewPager.getAdapter().getItemCount() - 1)
                    {
                        ++currentLightboxItem;
                    }
                    mViewPager.setCurrentItem(currentLightboxItem);
                    return true;
                }
                else if ( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER )
                {
                    // Click the video player button
                    ImageButton button = ((SmugLightboxViewHolder.Adapter)mViewPager.getAdapter()).getVideoButtonForResource(mViewPager.getCurrentItem());
                    // DPAD_CENTER is consumed only when a visible video button was clicked.
                    // Otherwise it falls through to the default handling.
                    if (button != null && button.getVisibility() == VISIBLE)
                    {
                        button.performClick();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
