/*
 * Image switcher that builds its own MyImageView children and turns horizontal swipes into steps
 * through an array of drawable resource ids. setImageResources stores the array and shows its
 * first image. onTouch records x at ACTION_DOWN and compares it at ACTION_UP. A rightward drag of
 * more than 100 pixels steps back and a leftward one steps forward, wrapping at both ends. The
 * matching slide animations are set before the image is swapped, then the IImageSwitcherListener
 * gets the new index and the array length.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ellaza.android.train.R;
import com.ellaza.android.train.ui.MyImageView;

/**
 * 自定义图片切换器
 * 
 */
public class CustomImageSwitcher extends ImageSwitcher implements  
    ViewSwitcher.ViewFactory, View.OnTouchListener { 
	/**
	 * Zero-based position in arrayTexts of the image now shown.
	 */
	private int textIndex = 0;
	private Context context;
	/**
	 * X of the last ACTION_DOWN, compared against touchUpX to find swipe direction.
	 */
	private float touchDownX;
	private float touchUpX;
	private Integer[] arrayTexts;	//图片资源数组
	private IImageSwitcherListener imageSwitcherListener;
	
	public CustomImageSwitcher(Context context, AttributeSet attrs) {
	     super(context, attrs);   
	    this.context = context;  
	    // The factory must be set before any setImageResource call, since the switcher creates its
	    // child views through makeView.
	    this.setFactory(this);  
	    this.setOnTouchListener(this);  
	}  
	
	public CustomImageSwitcher(Context context) {  
	    super(context);   
	    this.context = context;  
	    this.setFactory(this);  
	    this.setOnTouchListener(this);  
	}  
	
	public void setOnImageSwitcherListener(IImageSwitcherListener imageSwitcherListener){
		this.imageSwitcherListener = imageSwitcherListener;
	}
	
	/**
	 * 设置图片资源数组
	 * @param imageSources
	 */
	public void setImageResources(Integer[] imageSources){
		this.arrayTexts = imageSources;
		// The shown image and textIndex are both reset to the first image.
		this.textIndex = 0;
		this.init();
	}
	
	/**
	 * 初始化图片数组中的第一张图片
	 */
	private void init(){
		if(arrayTexts !=null && arrayTexts.length > 0){
			this.setImageResource(arrayTexts[0]);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View makeView() {
		// The black background fills the area FIT_CENTER leaves empty around images whose aspect
		// ratio differs from the view.
		MyImageView image = new MyImageView(context);  
		image.setBackgroundColor(0xff000000);  
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);  
		image.setLayoutParams(new ImageSwitcher.LayoutParams(  
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));  
		return image;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
    	boolean ret = false;  
        // Consuming the down event keeps this listener receiving the rest of the gesture, so the
        // matching ACTION_UP arrives here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {  
            touchDownX = event.getX();  
            ret = true;  
        } else if (event.getAction() == MotionEvent.ACTION_UP) {  
            touchUpX = event.getX();  
            // Drags of 100 pixels or less either way change nothing, but the up event is still
            // consumed.
            if (touchUpX - touchDownX > 100) {  
            	if(arrayTexts !=null && arrayTexts.length > 0){
	            	// 前一个       
	                textIndex--;  
	                // Example: with 4 images at index 0, the index drops to -1 and wraps to 3.
	                if (textIndex == -1)  
	                    textIndex = arrayTexts.length - 1;  
	                // Animations are set before the image changes because the switcher applies the
	                // current in and out animations when it swaps views.
	                this.setInAnimation(AnimationUtils.loadAnimation(context,  
	                		android.R.anim.slide_in_left));  
	                this.setOutAnimation(AnimationUtils.loadAnimation(context,  
	                		android.R.anim.slide_out_right));  
	                if(arrayTexts !=null && arrayTexts.length > 0){
	                	this.setImageResource(arrayTexts[textIndex]);
	                }
	                if(imageSwitcherListener != null){
	                	// Reports the zero-based index with the total count, e.g. (3, 4) after
	                	// wrapping back from the first image.
	                	imageSwitcherListener.imageSwitcher(textIndex, arrayTexts.length);
	                }
            	}
            } else if (touchDownX - touchUpX > 100) {  
            	if(arrayTexts !=null && arrayTexts.length > 0){
	            	// 后一个  
	                textIndex++;  
	                // Example: with 4 images at index 3, the index rises to 4 and wraps to 0.
	                if (textIndex == arrayTexts.length)  
	                    textIndex = 0;  
	                this.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right));  
	                // Load out animation  
	                this.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left));  
	                if(arrayTexts !=null && arrayTexts.length > 0){
	                	this.setImageResource(arrayTexts[textIndex]);
	                }
	                if(imageSwitcherListener != null){
	                	imageSwitcherListener.imageSwitcher(textIndex, arrayTexts.length);
	                }
            	}
            }  
            // Events other than down and up, such as moves, fall through and return false.
            ret = true;  
        }  
        return ret; 
	}

}
