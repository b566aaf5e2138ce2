/*
 * Lets the user drag an image with one finger. The view is its own touch listener: on press it
 * saves the image matrix and finger position, and on each move it applies the offset from that
 * press to the saved matrix.
 */
package com.galteria.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DragImageView extends ImageView implements View.OnTouchListener {

    private float initalX;// 记录按下时的触摸位置  
    private float initalY;// 记录按下时的触摸位置  
    
    public DragImageView(Context context) {
        super(context);
        this.setOnTouchListener(this);
    }

    private Matrix matrix = new Matrix();   
    private Matrix savedMatrix = new Matrix();  
    public DragImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnTouchListener(this);
    }

    public DragImageView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // setImageMatrix only affects drawing when the scale type is MATRIX.
        this.setScaleType(ScaleType.MATRIX);   
        int action = event.getAction();  
        ImageView view = (ImageView) v;  
        switch (action) { 
        
	        case MotionEvent.ACTION_DOWN://按下 
	        	matrix.set(getImageMatrix());  
	        	savedMatrix.set(matrix);  
	            initalX = event.getX();// 获取触摸位置  
	            initalY = event.getY();// 获取触摸位置  
	            break;  
	        
	        case  MotionEvent.ACTION_MOVE://移动
	        	// Starting from savedMatrix each time keeps the offset relative to the press
	        	// point: a press at x=10 followed by a move to x=40 shifts the image by 30.
	        	matrix.set(savedMatrix);  
	        	matrix.postTranslate(event.getX() - initalX, event.getY() - initalY);
	            break;  
	        }  
        
        
        view.setImageMatrix(matrix);  
        // Consuming every event keeps move events arriving.
        return true; 
    }

}
