/*
 * Models the two text selection handles, each pairing a bitmap with a position and a rotation.
 * createHandles builds the pair: index 0 gets the left handle drawable and index 1 the right, and
 * each bitmap's size is cached as that handle's width and height. The static size helpers read
 * only the handle at index 0, so they report the left bitmap's size for the pair.
 */
package com.video.appzestoreaudio.addmixer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.List;
import java.util.Vector;

public class TextSelectHandle
{
    private int index;
    /**
     * Position starts at 0,0 until setX and setY are called.
     */
    private float x = 0;
    private float y = 0;
    private int width;
    private int height;
    private float rotation;
    private Bitmap bitmap;

    /**
     * Private, so the only instances come from createHandles.
     */
    private TextSelectHandle()
    {

    }

    public int getWidth()
    {
        return width;
    }

    /**
     * An empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public static int getHandleWidth(List<TextSelectHandle> handles)
    {
        return handles.get(0).getWidth();
    }

    public static List<TextSelectHandle> createHandles(Resources res)
    {
        List<TextSelectHandle> handles = new Vector<TextSelectHandle>();

        for(int i = 0; i < 2; i++)
        {
            TextSelectHandle handle = new TextSelectHandle();
            handle.setIndex(i);

            if(i == 0)
            {
                handle.setBitmap(BitmapFactory.decodeResource(res, R.drawable.apptheme_text_select_handle_left));
            }
            else
            {
                handle.setBitmap(BitmapFactory.decodeResource(res, R.drawable.apptheme_text_select_handle_right));
            }

            handles.add(handle);
        }

        return handles;
    }

    private void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * Width and height are taken once from the bitmap here; if decodeResource returned null,
     * getWidth throws NullPointerException.
     */
    private void setBitmap(Bitmap bmp)
    {
        this.bitmap = bmp;

        this.width = bmp.getWidth();
        this.height = bmp.getHeight();
    }

    public static int getHandleHeight(List<TextSelectHandle> handles)
    {
        return handles.get(0).getHandleHeightValue();
    }

    private int getHandleHeightValue()
    {
        return height;
    }

    public int getIndex()
    {
        return index;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public float getX()
    {
        return x;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public float getY()
    {
        return y;
    }

    public void setRotation(float rotation)
    {
        this.rotation = rotation;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public float getRotation()
    {
        return rotation;
    }

}
