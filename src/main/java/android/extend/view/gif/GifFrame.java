package android.extend.view.gif;

import android.graphics.Bitmap;

/**
 * One GIF frame; frames form a chain through nextFrame.
 */
public class GifFrame {

	//Bitmap for this frame
	public Bitmap image;

	//How long it is displayed
	public int delay;

	//The next frame in sequence
	public GifFrame nextFrame;
	
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}

}
