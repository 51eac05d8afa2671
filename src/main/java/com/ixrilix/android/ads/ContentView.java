/*
 * Android view that shows ad content in one of three modes: a still image, a GIF animation or a
 * line of text. showImage and showImageDirect store the bitmap and start a 3D flip animation whose
 * listener receives it. setGifEngine starts a Timer with a 2000 ms period, and handleMessage, the
 * callback of handler, copies the engine's current frame into imageView and advances it. onDraw
 * paints according to mode, and each mode change cancels the GIF timer first so frames stop being
 * pushed into the ImageView.
 */
package com.ixrilix.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Timer;

/**
 * 广告内容View.展示图片、Gif动画及文字内容.
 * 
 */
public final class ContentView extends LinearLayout implements Handler.Callback {

	/**
	 * Reused by showText, which clears and refills it rather than replacing it.
	 */
	private StringBuffer text = new StringBuffer();
	
	/**
	 * Reset on each drawCentered call before use.
	 */
	private Matrix matrix = new Matrix();
	
	/** 当前显示模式(图片，文字等)*/
    private ContentMode mode = ContentMode.ENONE;
    
    /*绘图相关*/
    /** 画笔颜色 */
    private int penColor = Color.WHITE;
    
    /** 背景颜色 */
    private int bgColor = Color.BLACK;
    
    /** 图片 */
    private Bitmap bitmap = null;
    
    /** 画笔 */
    private Paint paint = null;
    
    /** 字体 */
    private Typeface typeface = null;
    
    /*动画相关*/
    /** 引擎, Gif动画用 */
    private GifEngine gifEngine = null;
    
    /** GIF更新timer */
    private Timer gifTimer = null;
    
    /*消息相关*/
    /** 处理消息(Gif动画用) */
    Handler handler = null;
    
    /** 显示图片的ImageView*/
    ImageView imageView = null;
    
    /** 广告引擎*/
    AdEngine adEngine = null;
    
    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public ContentView(Context context) {
        super(context);
        this.initViews(context);
    }
    
	/**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性列表
     */
    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }
    
    /**
     * 初始化Views
     */
    private void initViews(Context context) {
		// Fills the parent's width; the height wraps the content.
		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
		
		/*初始化字体*/
		typeface = Typeface.create("宋体", Typeface.BOLD);

    	/*初始化HandlerMessage*/
		handler = new Handler(this);
		
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		 
        // Weight 0 means the image takes only its measured height.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0);
        addView(imageView, imageParams);
        
        imageView.setOnTouchListener(new ContentTouchListener(this));
    }
    
    /**
     * 绘制到屏幕中间
     *
     * @param canvas 画布
     */
	private void drawCentered(Canvas canvas, Bitmap cBitmap) {
		//计算绘制的点
        Rect viewRect = new Rect();
        this.getHitRect(viewRect);
        
        matrix.reset();
        // Scale 1 keeps the bitmap size, so the width and height below equal the source's.
        matrix.postScale(1, 1);
        
        Bitmap dBitmap = Bitmap.createBitmap(cBitmap, 0, 0, cBitmap.getWidth(), cBitmap.getHeight(), matrix, true);
        
        //获取图片的宽和高
        int width = dBitmap.getWidth();
        int height = dBitmap.getHeight();
        
        // Centres the bitmap in the view and clamps at 0: with view width 320, a 200-wide bitmap
        // gives x = 60, while a 400-wide one gives -40, clamped so its left edge stays visible.
        int x = (viewRect.width() - width) / 2;
        x = x > 0 ? x : 0;
        int y = (viewRect.height() - height) / 2;
        y = y > 0 ? y : 0;
        
        //绘制图片
		canvas.drawBitmap(dBitmap, x, y, null);
	}

    /**
     * 开始翻转动画效果
     *
     * @param mBitmap 位图
     */
	private void startFlipAnimation(Bitmap mBitmap) {
        // 以3D方式旋转0 - 90度,使内容消失

        final float centerX = this.getWidth() / 2.0f;
        final float centerY = this.getHeight() / 2.0f;
        // Rotates from 0 to 90 degrees around the view centre at depth 310 over 750 ms,
        // accelerating; fillAfter keeps the end state once it finishes.
        final float depthZ = 310.f;

        final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, depthZ, true);
        rotation.setDuration(750);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // The listener is given the bitmap to use when the rotation ends.
        rotation.setAnimationListener(new FlipAnimationListener(this, mBitmap));

        this.startAnimation(rotation);
    }
    
    /** 显示图片*/
	protected final void showImage(Bitmap mBitmap) {
		
		// Stops GIF frames from replacing the image in the ImageView.
		this.cancelGifUpdateTimer();

		bitmap = mBitmap;
		mode = ContentMode.EIMG;
		
		this.startFlipAnimation(bitmap);
	}
	
	protected final void setAdEngine(AdEngine adEngine) {
		this.adEngine = adEngine;
	}
	
	/** 显示Gif动画*/
	protected final void setGifEngine(GifEngine gifEngine) {
		this.gifEngine = gifEngine;
		
		// Any running timer is cancelled before a new one starts, so only this engine's timer
		// pushes frames.
		this.cancelGifUpdateTimer();
		this.createGifUpdateTimer();
		
		mode = ContentMode.EGIF;
	}
    
	/** 显示文本*/
	protected final void showText(String msg) {
		
		this.cancelGifUpdateTimer();
		
		text.setLength(0);
		text.append(msg);
		mode = ContentMode.ETXT;
		this.invalidate();
	}
	
    /**
     * 将图片设置到ImageView并显示
     *
     * @param innerBitmap 图片
     */
	protected final void showImageDirect(Bitmap innerBitmap) {
		this.cancelGifUpdateTimer();

		bitmap = innerBitmap;
		mode = ContentMode.EIMG;
		
		// Unlike showImage, this also puts the bitmap into the ImageView before the flip.
		imageView.setImageBitmap(bitmap);
		
		this.startFlipAnimation(bitmap);
	}

    /**
     * 取消gif定时更新
     */
	public final void cancelGifUpdateTimer() {
		// gifTimer stays null until the first GIF is shown.
		if( gifTimer != null ) {
			gifTimer.cancel();
		}
	}
	
	public final void createGifUpdateTimer() {
		gifTimer = new Timer();
		// Runs first with no delay, then 2000 ms after each previous run.
		gifTimer.schedule(new GifTimerTask(this), 0, 2000);	
	}
	
    /**
     * 处理消息,Gif动画用
     *
     * @param msg 消息
     */
	@Override
	public final boolean handleMessage(Message msg) {
		// The frame is also kept in bitmap; a null frame leaves both the ImageView and the
		// engine's position unchanged.
		bitmap = gifEngine.getImage();
		if( bitmap != null ) {
			imageView.setImageBitmap(bitmap);
			gifEngine.nextFrame();
		}
		// Returning true tells the Handler the message is handled.
		return true;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The Paint is created on the first draw and reused afterwards.
		if( paint == null ) {
			paint = new Paint();
		}
		
		Rect viewRect = new Rect();
		this.getHitRect(viewRect);
		
		// Image mode fills the view black, then draws the bitmap centred.
		if( ContentMode.EIMG == mode ) {
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(viewRect, paint);
			
			if( bitmap != null ) {
				this.drawCentered(canvas, bitmap);
			}
		}
		else if( ContentMode.EGIF == mode ) {
			// In GIF mode the timer alone advances the frames; a draw shows the current one.
			Bitmap dBitmap = gifEngine.getImage();
			
			if( dBitmap != null ) {
				this.drawCentered(canvas, dBitmap);
			}
			else {
		        AdLog.log("onDraw, Gif bmp is null");
			}
		}
		else if( ContentMode.ETXT == mode ) {
			
			paint.setColor(bgColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(viewRect, paint);

			paint.setColor(penColor);
			paint.setTypeface(typeface);
			
			// Text starts at x 0 with its baseline at half the view height, on one line.
			canvas.drawText(text.toString(), 0, viewRect.height()/2, paint);
		}
	}
	
	@Override
	public final void setBackgroundColor(int color) {
		// Only records the color for text mode; super is not called, so the view's own background
		// is unchanged.
		bgColor = color;
	}
	
	public final void setFont(Typeface font) {
		typeface = font;
	}
	
	public final void setPenColor(int color) {
		penColor = color;
	}
}
