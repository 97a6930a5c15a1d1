/*
 * Groups plain public fields: an int degree starting at 0, a float width starting at 0.5, and four
 * TextView and four ImageView references that stay null until a caller assigns them.
 */
package com.ixronia.screencam;

import android.widget.ImageView;
import android.widget.TextView;

public class GestureSection {
    public int degree = 0;
    public float width = 0.5f;
    public TextView textViewUp = null;
    public TextView textViewUp2 = null;
    public TextView textViewDown = null;
    public TextView textViewDown2 = null;
    public ImageView imageViewRemoveUp = null;
    public ImageView imageViewRemoveUp2 = null;
    public ImageView imageViewRemoveDown = null;
    public ImageView imageViewRemoveDown2 = null;
}
