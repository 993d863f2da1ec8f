/*
 * Draws an overlay for the scan screen: a vertical grayscale bar that shows the current gray map,
 * an optional Doppler color strip with velocity labels, and, in developer mode, a plot of the gray
 * curve and a histogram. Each onDraw first rebuilds GlobalVars.graymap and its inverse graymap2
 * from the shared gamma, contrast, sigmoid, brightness and min/max settings, then paints the bar
 * from that table. A change to those settings therefore shows only after the view redraws. The
 * two-argument constructor posts a sizing task that sets btnWidth and viewWidth once the view has
 * a width.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.widget.TestScanView;

public class ScaleView extends View {
	FrameLayout ly;
	Paint mPaint,tPaint;
	/**
	 * start and end are recomputed on every draw, and end always sits 427 px below start.
	 */
	float start, end;
	float paddingX;
	Context ctx;
	public boolean isConverter=false;
	
	/**
	 * Button size in px; it stays 0 until the task posted by the two-argument constructor runs.
	 */
	float btnWidth;		
	public ScaleView(Context context, FrameLayout __ly) {
		super(context);  
		ly = __ly;
		ctx = context;
		mPaint = new Paint();
		mPaint.setStrokeWidth(1.0f);
		mPaint.setColor(Color.WHITE); 
		mPaint.setAntiAlias(true);    	
		mPaint.setDither(true); 
		
		tPaint = new Paint();
    	

		// Runs after the constructor returns, from the UI thread's queue, where getWidth() can
		// report the laid-out width.
		post(new Runnable(){

			@Override
			public void run() {
				// Side of the square bitmap is width/12 when devType is 2, else width/20; a 1200
				// px wide view gives 100 or 60.
				int orisz=0;
				if(GlobalVars.devType==2)
					orisz=getWidth()/12;
				else
					orisz=getWidth()/20;
				btnWidth=orisz;
				viewWidth=getWidth();
				Bitmap bmp1=Bitmap.createBitmap(orisz, orisz, Bitmap.Config.ARGB_8888);
				Canvas c1= new Canvas(bmp1);
				RectF oval =new RectF(0, 0, c1.getWidth(), c1.getHeight());

				Paint ppaint = new Paint();
				ppaint.setStrokeWidth(1.0f); 
				ppaint.setColor(Color.WHITE); 
				ppaint.setAntiAlias(true);    	
				ppaint.setDither(true); 
				ppaint.setStyle(Paint.Style.FILL_AND_STROKE);

				ppaint.setColor(Color.rgb(150, 0, 0));
				c1.drawOval(oval, ppaint);
				ppaint.setColor(Color.rgb(200, 200, 200));	
				// Integer division: a 60 px bitmap gives (60/6)*3 = 30 px text.
				ppaint.setTextSize((c1.getHeight()/6)*3);
				float tw=ppaint.measureText("HC");
				// Centres "HC" horizontally on the dark red disc, with the baseline half the text
				// width above the bottom edge.
				c1.drawText("HC", (c1.getWidth()/2)-(tw/2), c1.getHeight()-(tw/2), ppaint);

			}
			
		});
	}	
	/**
	 * Unlike the other constructor, this one posts no sizing task, so btnWidth and viewWidth stay
	 * 0.
	 */
	public ScaleView(Context context, FrameLayout __ly, TestScanView scanview) {
		super(context);  
		ly = __ly;
		ctx = context;
		mPaint = new Paint();
		mPaint.setStrokeWidth(1.0f); 
		mPaint.setColor(Color.WHITE); 
		mPaint.setAntiAlias(true);    	
		mPaint.setDither(true); 
		
		tPaint = new Paint();
	}
	    
    /**
     * Moves current to index 0 of its parent by bringing the first child to the front once for
     * each sibling before it. At index 3, three moves push the three earlier children after it, so
     * it is drawn first and sits beneath them. The view must be attached to a ViewGroup.
     */
    void moveToBack(View current) {
        ViewGroup parent = (ViewGroup)current.getParent();  
        int groupIndex = parent.indexOfChild(current); 
        for(int i=0;i<groupIndex;i++)
        	parent.bringChildToFront(parent.getChildAt(0));
    }      
    public void SetLayout(FrameLayout __ly)
    {
    	ly = __ly;
    }    
    boolean isFirst = true;
    boolean created = false;
    public boolean isDrawDopplerColor = false;
    float viewWidth;
    /**
     * Fills GlobalVars.graymap with the same kind of curve onDraw uses, but scales gamma by 255
     * and applies a plain clamp to grayMin..grayMax; onDraw rewrites every entry on its next pass.
     */
    public void changeColor()
    {
    	int gmax,gmin;	       	
    	double newgray;
    	gmax = GlobalVars.grayMax;	
    	gmin = GlobalVars.grayMin;	
       	
    	for(int i=0;i<256;i++)
    	{
			newgray = (double)(255.0*Math.pow((double)i/255.0, (double)(GlobalVars.gamma)));
			// Contrast stretches values around mid-gray: with contrast 2, a value of 191 becomes
			// floor(255*((0.749-0.5)*2+0.5)) = 254.
			newgray = Math.floor((255.0*(((newgray/255.0)-0.5)*(double)(GlobalVars.contrast)+0.5)));
						
			if(GlobalVars.sigmoid!=0.0f)
			{
				// A non-zero sigmoid replaces the value with a logistic curve centred at
				// sigcenter, which maps it into 0..255.
				newgray = 255.0/(1.0 + Math.exp(-GlobalVars.sigmoid*(((float)newgray/255.0f) - GlobalVars.sigcenter)));
			}
			newgray = newgray + GlobalVars.bright;
			
			if(newgray>GlobalVars.grayMax) newgray=GlobalVars.grayMax;
			if(newgray<GlobalVars.grayMin) newgray=GlobalVars.grayMin;
			
			// When useGraymap is set, the existing entry is kept.
			if(GlobalVars.useGraymap)
			{			
				GlobalVars.graymap[i]=GlobalVars.graymap[i];
			}
			else
			{			
				GlobalVars.graymap[i]=(int)newgray;
			}
			
    	}
    }
    @Override
    protected void onDraw(Canvas canvas) 
    {
    	super.onDraw(canvas);

		{
			start = (getHeight()/2)-(DEFINE.IMAGE_SIZE/2)+87;
			end = start + 427.0f;

			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.STROKE);
			int w = getWidth();
			int h = getHeight();

			// The division is done in integers before conversion to float, so a 1080 px wide view
			// gives kk = 2; kk scales both axes of the developer curve.
			float kk = w / 512;
			int kkh = h / 512;

		{ 

			mPaint.setColor(Color.YELLOW);
			int gmax=GlobalVars.grayMax;
			int gmin=GlobalVars.grayMin;
			// A graymapid of 0, or no table for the id, uses the identity i; otherwise the input
			// first passes through that table.
			int[] dgraymap=DEFINE.getGraymap(GlobalVars.graymapid);
			for(int i=0;i<256;i++)
			{
				int usegraymap=0;
				
				if(GlobalVars.graymapid==0||dgraymap==null)
				{
					usegraymap=i;
				}
				else
				{
					usegraymap=dgraymap[i];
				}
				// Here gamma scales by 256, so with gamma 1 and contrast 1, input 255 becomes
				// floor(256.0) = 256 before clamping.
				double newgray = (double)(256.0*Math.pow((double)usegraymap/255.0, (double)(GlobalVars.gamma)));
				newgray = Math.floor((255.0*(((newgray/255.0)-0.5)*(double)(GlobalVars.contrast)+0.5)));
							
				if(GlobalVars.sigmoid!=0.0f)
				{
					newgray = 255.0/(1.0 + Math.exp(-GlobalVars.sigmoid*(((float)newgray/255.0f) - GlobalVars.sigcenter)));
				}
				newgray = newgray + GlobalVars.bright;				
				
				
				// With an offset flag set, a value below grayMin drops to 0 and a value above
				// grayMax jumps to 255, instead of stopping at the limit.
				if(GlobalVars.grayUseOffsetMin)
				{
					if(newgray < GlobalVars.grayMin) newgray=0.0;
				}
				else
				{
					if(newgray<GlobalVars.grayMin) newgray=GlobalVars.grayMin;
				}
				
				if(GlobalVars.grayUseOffsetMax)
				{
					if(newgray > GlobalVars.grayMax) newgray=255.0;						
				}
				else
				{
					if(newgray>GlobalVars.grayMax) newgray=GlobalVars.grayMax;
				}
				
				// graymap gets the rounded value. graymap2 is the inverse, indexed by the
				// truncated output, so when several inputs share an output the highest i wins. It
				// needs an entry for every level the clamps can yield.
				GlobalVars.graymap[i]=(int)(newgray+0.5);
				GlobalVars.graymap2[(int)newgray]=i;
				
			}
			Paint btnpaint = tPaint;
			btnpaint.setStrokeWidth(0.0f);
			btnpaint.setStyle(Paint.Style.FILL);

			// The bar spans a fifth of the height, centred at 40% of it, in 256 strips. On a 1000
			// px tall canvas it runs from 300 to 500 px, with strips 0.78125 px high. posx, 2% of
			// the width, is the column width.
			float gbtnh=(canvas.getHeight()/5.0f);
			float gbtnt=(canvas.getHeight()/2.5f)-(gbtnh/2.0f);	
			float addh=(gbtnh/256.0f);
			float posx=(canvas.getWidth()*0.02f);
			
			boolean drawdopplercolor=false;			
			if(isDrawDopplerColor)
				drawdopplercolor=true;
			if(drawdopplercolor)
			{
				float txtsiz=0.0f;
				String txtdbsz="";
				Paint fpaint = new Paint();
				fpaint.setStrokeWidth(0.0f); 
				fpaint.setStyle(Paint.Style.FILL_AND_STROKE);
				fpaint.setColor(Color.rgb(200, 200, 10));

				// Converter mode uses a fixed 12 px text and draws 10 px from the left edge and 8
				// px lower. Otherwise the text is 12 dp and the left edge is at 20 px.
				if(!isConverter)
					txtsiz = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, ctx.getResources().getDisplayMetrics());
				else
					txtsiz = 12.0f;
				fpaint.setTextSize(txtsiz);
				// The label above the bar is chosen by PRF 200, 400 or 1000 and by probetype 1
				// versus any other value; any other PRF leaves the label empty.
				short cmode=GlobalVars.dopplerParam.c_mode_prf;
				if(cmode==(short)(200))
				{
					if(GlobalVars.probetype==1)
						txtdbsz="38.5";
					else
						txtdbsz="55";
				}
				else if(cmode==(short)(400))
				{
					if(GlobalVars.probetype==1)
						txtdbsz="19.3";
					else
						txtdbsz="27.5";
				}
				else if(cmode==(short)(1000))
				{
					if(GlobalVars.probetype==1)
						txtdbsz="7.7";
					else
						txtdbsz="11";
				}				
			
				if(!isConverter)
					canvas.drawText(txtdbsz, 20.0f, gbtnt-(txtsiz/2.0f), fpaint);			
				else
					canvas.drawText(txtdbsz, 10.0f, gbtnt-(txtsiz/2.0f)+8.0f, fpaint);			
			}		
			for(int i=0;i<256;i++)
			{
			
				// Rows run top-down from graymap[255], so the brightest level is at the top.
				int currentGraymap1 = GlobalVars.graymap[(256 - 1) - i];
				btnpaint.setColor(Color.argb(255, currentGraymap1, currentGraymap1, currentGraymap1));	
				
				if(!isConverter)
					canvas.drawRect(20.0f, gbtnt, 20.0f+posx, gbtnt+addh, btnpaint);
				else
					canvas.drawRect(10.0f, gbtnt+8.0f, 10.0f+posx, gbtnt+addh+8.0f, btnpaint);
				
				if(drawdopplercolor)
				{
					int[]	grgba;
					// The color table holds four ints per level, so it needs at least 1024
					// entries. Row i uses entry i counted from the top, and the strip is drawn
					// opaque from the first three components.
					if(GlobalVars.dopplerParam.dopplerInvert)
						grgba=GlobalVars.rgbaInvert;
					else
						grgba=GlobalVars.rgba;
					int curcolor1=grgba[i*4];
					int curcolor2=grgba[i*4+1];
					int curcolor3=grgba[i*4+2];
					int curcolor4=grgba[i*4+3];
					btnpaint.setColor(Color.argb(255, curcolor1, curcolor2, curcolor3));
					
					if(!isConverter)					
						canvas.drawRect(20.0f+posx, gbtnt, 20.0f+posx+posx, gbtnt+addh, btnpaint);					
					else
						canvas.drawRect(10.0f+posx, gbtnt+8.0f, 10.0f+posx+posx, gbtnt+addh+8.0f, btnpaint);
				}
				
				
				// After the loop gbtnt is at the bar's bottom, where the negative label and the
				// cm/s unit are drawn.
				gbtnt += addh;
			}
			if(drawdopplercolor)
			{
				String txtdbsz="";
				String txtdunit="";				
				Paint fpaint = new Paint();
				fpaint.setStrokeWidth(0.0f); 
				fpaint.setStyle(Paint.Style.FILL_AND_STROKE);
				fpaint.setColor(Color.rgb(200, 200, 10));	
				

				float txtsiz;
				if(!isConverter)
					txtsiz = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, ctx.getResources().getDisplayMetrics());
				else
					txtsiz = 12.0f;
				
				fpaint.setTextSize(txtsiz);
				short cmode=GlobalVars.dopplerParam.c_mode_prf;
				if(cmode==(short)(200))
				{
					if(GlobalVars.probetype==1)
						txtdbsz="-38.5";
					else
						txtdbsz="-55";
					txtdunit="cm/s";
				}
				else if(cmode==(short)(400))
				{
					if(GlobalVars.probetype==1)
						txtdbsz="-19.3";
					else
						txtdbsz="-27.5";
					txtdunit="cm/s";
				}
				else if(cmode==(short)(1000))
				{
					if(GlobalVars.probetype==1)
						txtdbsz="-7.7";
					else
						txtdbsz="-11";
					txtdunit="cm/s";
				}				
			
				if(!isConverter)
				{
					canvas.drawText(txtdbsz, 20.0f, gbtnt+txtsiz, fpaint);			
					canvas.drawText(txtdunit, 20.0f, gbtnt+txtsiz+txtsiz, fpaint);			
				}
				else
				{
					canvas.drawText(txtdbsz, 10.0f, gbtnt+txtsiz+8.0f, fpaint);			
					canvas.drawText(txtdunit, 10.0f, gbtnt+txtsiz+txtsiz+8.0f, fpaint);
				}
			}
			// tPaint is the same object as btnpaint above; this resets its color.
			tPaint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));

			if(GlobalVars.dopBitmap != null)
				canvas.drawBitmap(GlobalVars.dopBitmap,  200.0f,  200.0f , mPaint);
		
			if(GlobalVars.isDevmode)
			{
				Path grpath=new Path();
				float curx,curth;

				// Starts at the bottom-left and adds one quadratic segment per step, with the
				// control point at entry i and the end point at entry i+1. The y axis is flipped
				// so that larger gray values sit higher.
				grpath.moveTo(0.0f,(float)h);
				for(int i=0;i<256-1;i++)
				{
					curx = (i)*kk;
					curth = kk*(float)(GlobalVars.graymap[i]);
					grpath.quadTo(curx, (h) - curth, kk*(i+1), ((h) - (kk*(float)(GlobalVars.graymap[i+1]))));

				}
				curx = 255*kk;
				curth = kk*(float)(GlobalVars.graymap[256-1]);
				grpath.quadTo(curx, (h) - curth, curx, ((h) - (255*kk)));
				canvas.drawPath(grpath, mPaint);
			}			
	        if(GlobalVars.isDevmode)
	        {
	        	// Integer division: a 1034 px canvas gives 4 px per bin.
	        	float wscale=(canvas.getWidth()-10)/256;
	        	if(GlobalVars.histcount!=null)
	        	{
	        		int storepcolor = mPaint.getColor();
		        	mPaint.setColor(Color.GREEN);
	        		// Green guides mark bins 0, 64, 128, 192 and 256, from 20 to 150 px above the
	        		// bottom.
	        		canvas.drawLine(10.0f, canvas.getHeight()-20.0f, 10.0f, canvas.getHeight()-150.0f, mPaint);	        		
	        		canvas.drawLine(10.0f+(64.0f*wscale), canvas.getHeight()-20.0f, 10.0f+(64.0f*wscale), canvas.getHeight()-150.0f, mPaint);
	        		canvas.drawLine(10.0f+(64.0f*2.0f*wscale), canvas.getHeight()-20.0f, 10.0f+(64.0f*2.0f*wscale), canvas.getHeight()-150.0f, mPaint);
	        		canvas.drawLine(10.0f+(64.0f*3.0f*wscale), canvas.getHeight()-20.0f, 10.0f+(64.0f*3.0f*wscale), canvas.getHeight()-150.0f, mPaint);
	        		canvas.drawLine(10.0f+(64.0f*4.0f*wscale), canvas.getHeight()-20.0f, 10.0f+(64.0f*4.0f*wscale), canvas.getHeight()-150.0f, mPaint);
	        		mPaint.setColor(storepcolor);
		        	// histogram bars
		        	for(int i=0;i<256;i++)
		        	{
		        		// Each bar rises histcount[i]/20 px from the baseline, in the color mPaint
		        		// had before the green guides, which is the yellow set at the start of
		        		// this block.
		        		canvas.drawLine(10.0f + (wscale*(float)(i)), canvas.getHeight()-20.0f, 10.0f + (wscale*(float)(i)), canvas.getHeight()-20-(GlobalVars.histcount[i]/20), mPaint);	        		
		        	}
	        	}
	        	
	        }			

		} 

		{
			float selx= canvas.getHeight()*0.05f;
			// Equals one sixtieth of the height: 20 px on a 1200 px canvas.
			paddingX = (selx/6.0f)*2;
			mPaint.setColor(Color.WHITE);
		}
		}
    }
}
