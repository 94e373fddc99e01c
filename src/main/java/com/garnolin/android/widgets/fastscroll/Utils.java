package com.garnolin.android.widgets.fastscroll;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.appcompat.content.res.AppCompatResources;

class Utils
{
    /**
     * Tries to find a color by checking the specified color in the context's theme
     *
     * @param attrRes Selected color's Attribute Resource id
     * @param context Android Context
     * @return Returns the selected Color
     */
    public static int getColorFromAttrRes( int attrRes, Context context )
    {
        ColorStateList colorStateList = getColorStateListFromAttrRes( attrRes, context );
        // When the theme yields no ColorStateList, this falls back to Color.TRANSPARENT instead of
        // failing.
        return colorStateList != null ? colorStateList.getDefaultColor() : Color.TRANSPARENT;
    }

    /**
     * Tries to find a ColorStateList by checking the specified color in the context's theme
     *
     * @param attrRes Selected color's Attribute Resource id
     * @param context Android Context
     * @return Returns the selected ColorStateList
     */
    public static ColorStateList getColorStateListFromAttrRes( int attrRes, Context context )
    {
        TypedArray typedArray = context.obtainStyledAttributes( new int[] { attrRes } );
        try
        {
            int resId = typedArray.getResourceId( 0, 0 );
            // A nonzero resource id means the attribute points at a color resource, which
            // AppCompatResources resolves. Otherwise the attribute holds an inline color, read
            // directly.
            if( resId != 0 )
            {
                return AppCompatResources.getColorStateList( context, resId );
            }
            else
            {
                return typedArray.getColorStateList( 0 );
            }
        }
        finally
        {
            // Recycled in finally so the TypedArray is released on every path, including a throw.
            // It must not be read after this.
            typedArray.recycle();
        }
    }
}
