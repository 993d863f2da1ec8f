package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

import java.util.ArrayList;

public class LineView extends FrameLayout{
	
	public FrameLayout ly;
	private ScaleGestureDetector mScaleDetector;

	TestScanView mScanImageView;
	View baseView;
	
	Context ctx;
	InputMethodManager mgr;
	
	Paint mPaint;
	Paint p;
	Bitmap mb;
	Canvas cv;
	Drawable d;
	TextWatcher textWatcher;
	View.OnTouchListener txt_tc;

	ArcBtn arcbtn;
	LineBtn linebtn;
	Button btnA;
	Button btnB;
	Button btnC;
	Button btn_trash;
	boolean isBtnA;
	boolean isBtnB;
	boolean isBtnC;
	SparseArray<LineBtn> mapLines_bak;
	SparseIntArray mapTBtnY;
	SideRuler sdr;
	float sx;
	float sy;
	float tdx;
	float tdy;
	RectF trashRect;
	Vertex vertex;

	boolean isMoved=false;
	
	float viewWidth, viewHeight;
	float lyW=0, lyH=0;
	
	long start, lastscaled;
	
	int abCnt = 0;
	int tbCnt = 0;	//어타치먼트 - 텍스트 개수 : 버튼개수 (한개 버튼당 EditText 한개임
	int bCnt  = 0;
	int tCnt = 0;	//어타치먼트 텍스트 개수 : Edittext개수
	
	int _fetalMode = 0;
	int _volumeMode = 0;
	
	
	/**
	 * The four ID bases are 4096 apart, so each kind of view can use up to 4096 offsets before its
	 * IDs run into the next range.
	 */
	int bId = 24576;
	int aId = 28672;
	int tbId = 32768;
	int tId = 36864;
	
	int aCnt = 0;
	int lCnt = 0;
	int selID = -1; //현재 선택한 ID값
	int selTID = -1;
	int selTBID = -1;

	PointF tempA = new PointF();
	PointF tempB = new PointF();
	PointF tempD = new PointF();
	PointF tempE = new PointF();
	RectF aa = new RectF();
	PointF np = new PointF();
	
	boolean isDraw = true;	
	EditText edt;
	
	float txtSize = 20;

	boolean isAdd = false;
	boolean isAddFirst = false;
	boolean isFetal = false;
	boolean isVolume = false;
	boolean isArc = false;
	boolean isLine = false;
	boolean isAngle = false;
	boolean isText = false;
	public int lastX = 0;
	public int lastY = 0;
	public int recentX = 0;
	public int recentY = 0;
	public boolean isMulti = false;
	public float prex = 0;
	public float prey = 0;
	public float secx = 0;
	public float secy = 0;
	boolean isFirst = true;
	boolean isZoomFisrt = true;
	long settime = 0;
	float lastscale = GlobalVars.scale;
	public boolean isFull = false;
	float lystartx = 0;
	float lystarty = 0;
	boolean isHideTrash = false;
	ArrayList<Vertex> arVertex = new ArrayList<Vertex>();
	public SparseArray<ArcBtn> mapArcs = new SparseArray<ArcBtn>();
	public SparseArray<LineBtn> mapLines = new SparseArray<LineBtn>();
	public SparseArray<EditText> mapText = new SparseArray<EditText>();
	public SparseArray<Button> mapTextBtn = new SparseArray<Button>();
	public SparseIntArray mapTBtnId = new SparseIntArray();
	public SparseArray<TextPos> mapTextPos = new SparseArray<TextPos>();

	
	/**
	 * A point together with whether it is to be drawn.
	 */
	public class Vertex{
		float x,y;
		boolean draw=false;
		public Vertex(float x,float y,boolean dr){
			this.x=x;
			this.y=y;
			draw=dr;
		}
	}
	
	
	int btnSize = 50;
	int half = btnSize/2;
	
	/**
	 * Handles and texts are hidden or shown together with the drawing flag.
	 */
	public void setDraw(boolean on){
		isDraw = on;
		if( isDraw )ShowAll();
		else HideAll();
	}
	
	
	public LineView(Context context, FrameLayout ly, final TestScanView mScanImageView) {
		super(context);
		
		this.ly = ly;
		this.mScanImageView = mScanImageView;
		
		ctx = context;
		mgr = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		mPaint = new Paint();
		mPaint.setColor(Color.argb(160,96,239,96));
		
		
		mPaint.setStrokeWidth(GlobalVars.density*1.5f/GlobalVars.scale);
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		if( GlobalVars.devType!=2 )mPaint.setTextSize(18.0f*GlobalVars.density/GlobalVars.scale);
		else mPaint.setTextSize(18.0f*GlobalVars.density/GlobalVars.scale);
		
		p = new Paint();
		p.setColor(0x33D0D0D0);
		p.setStrokeWidth(1.0f/GlobalVars.scale);
		p.setDither(true);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// The bitmap is drawn while btnSize is still 50, before the density-based resize below, so
		// every handle shares this one 50x50 drawable whatever size the buttons get.
		mb = Bitmap.createBitmap(btnSize, btnSize, Bitmap.Config.ARGB_8888);
		cv = new Canvas(mb);
		cv.drawColor(0);
		p.setColor(0xFF); cv.drawCircle(btnSize/2, btnSize/2, btnSize/2, p);
		p.setColor(0x33D0D0D0); cv.drawCircle(btnSize/2, btnSize/2, btnSize/3, p);
		
		d = new BitmapDrawable(getResources(),mb);
		
		textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    s.length();
                } 
            }
            
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {            }
        };
		
		
		txt_tc = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// ACTION_DOWN must come first: it sets edt and selTID, which UP, MOVE and the code
				// after the switch rely on.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					selTBID = v.getId();
					v.setFocusable(true);
					selTID = mapTBtnId.get(selTBID);
					
					edt = mapText.get(selTID);
					break;
				case MotionEvent.ACTION_UP:
					// event.getX() is relative to the button, so subtracting half centres the
					// button under the finger. With half 25 and a touch at 40, the button moves 15
					// px right.
					v.setX(v.getX()+event.getX()-half);
					v.setY(v.getY()+event.getY()-half);
					
					// The comment text sits 0.8*half to the right of the touch point and half/2
					// above it. It uses the button's position as just updated.
					edt.setX(v.getX()+event.getX()+(half*0.8f));
					edt.setY(v.getY()+event.getY()-(half/2));
					
					hideKeyboard();
					
					if(CheckTrash(edt)){
						TextDel();
						btn_trash.setBackgroundResource(R.drawable.btn_trash);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					v.setX(v.getX()+event.getX()-half);
					v.setY(v.getY()+event.getY()-half);
					
					edt.setX(v.getX()+event.getX()+(half*0.8f));
					edt.setY(v.getY()+event.getY()-(half/2));
					
					CheckTrash(edt);
					
					break;
				}
				
				// Runs for every action, so the stored position of selTID always follows the last
				// touch.
				TextPos tp = new TextPos();
				float[] fp = getTextPos( edt.getX(), edt.getY() );
				tp.x = fp[0]; tp.y = fp[1];
				
				mapTextPos.put(selTID, tp);
				
				invalidate();
				// Returning false leaves the event to the button's own handling as well.
				return false;
			}};

		
		if( GlobalVars.devType!=2 ){
			btnSize = (int)(50*GlobalVars.density/GlobalVars.scale);
		}
		else{
			btnSize = (int)(30*GlobalVars.density/GlobalVars.scale);
		}
		
		if( GlobalVars.devType!=2 ){
			txtSize = 30/GlobalVars.density/GlobalVars.scale;
		}
		else{
			txtSize = 30/GlobalVars.density/GlobalVars.scale;
		}
		
		if( GlobalVars.density < 2)	{
			mPaint.setTextSize(18.0f*GlobalVars.density/GlobalVars.scale);
			txtSize = 30/GlobalVars.density/GlobalVars.scale;
		}
		
		half = btnSize/2;
		
		DeleteAll(true);
		BtnDel();
		
		
		// Width and height are 0 until the scan view has been laid out, hence the post. With
		// w=800, ly becomes 1200 wide and is shifted left by 200, leaving a 200 px margin on each
		// side.
		post(new Runnable(){
			@Override
			public void run() {
				FrameLayout.LayoutParams params 
				= (FrameLayout.LayoutParams) LineView.this.ly.getLayoutParams();
				float w = (float) LineView.this.mScanImageView.getWidth();
				float h = (float) LineView.this.mScanImageView.getHeight();
				
				lystartx = w*(0.5f)/2f;
				lystarty = h*(0.5f)/2f;
				
				params.width =  (int)(w*1.5f);
				params.height = (int)(h*1.5f);
				lyW = w*1.5f;
				lyH = h*1.5f;
				LineView.this.ly.setLayoutParams(params);
				
				LineView.this.ly.setPivotX( lyW/2f - lystartx ); 
				LineView.this.ly.setPivotY( lyH/2f - lystarty );
				LineView.this.ly.setX(-lystartx); LineView.this.ly.setY(-lystarty);
				LineView.this.ly.invalidate();
			}
		});
		
		ViewInvalidate();
		
		mScaleDetector = mScanImageView.getScaleGestureDetector();
		
		ctx = context;
		
		
		// Posted after the sizing runnable, so it sees lyW and lyH already set. Each loop runs one
		// pass now and queues another on ly, giving three immediate and three deferred passes.
		post( new Runnable(){
			public void run() {
				for( int i=0; i<3; i++ ) {
					ScaleChange();
					ScaleChangePost();
				}
			}
		});
		
		ViewInvalidate();
		
	}
	
	public void ScaleChange(){
		ly.post( new Runnable(){
			public void run() {
				ScaleChangePost();
			}
	    });
	}
	
	public void ScaleChangePost(){

		float scale = GlobalVars.scale;
		float glWidth = GlobalVars.glWidth;
		float glHeight = GlobalVars.glHeight;
		float glfx = GlobalVars.glfx;
		float glfy = GlobalVars.glfy;
		float w = ly.getWidth();
		float h = ly.getHeight();
		
		// Both terms reduce to (w-glfx)*0.5 whatever the scale, since a*s/2 - (a*s-a)/2 = a/2.
		// With w=1200 and glfx=200, tdx is 500 and slfx is 100.
		tdx = (w-glfx)*scale*0.5f - ((w-glfx)*scale-(w-glfx))*0.5f;
		tdy = h-glfy;	tdy = tdy*scale*0.5f - (tdy*scale-(h-glfy))*0.5f;;
		
		float slfx = w/2 - tdx;
		float slfy = h/2 - tdy;
		
		float xx, yy,xxx,yyy;
		
		xx = slfx;
		yy = slfy;
		
		xxx = xx - lystartx; yyy = -yy - lystarty;
		if( !isFull )GlobalVars.mesuremove_x = xxx;
		else GlobalVars.mesuremove_x = xxx+GlobalVars.ly_panSize*0.5f;
		GlobalVars.mesuremove_y = yyy;
		
		ly.setX(GlobalVars.mesuremove_x); ly.setY(GlobalVars.mesuremove_y);

		float px = lyW/2.f;
		float py = lyH/2.f;
		ly.setPivotX(px); ly.setPivotY(py);

		ly.setScaleX(GlobalVars.scale);ly.setScaleY(GlobalVars.scale);
		
		float s = GlobalVars.scale;
		float ls = lastscale;
		lastscale = GlobalVars.scale;
		
		// Handle size is divided by scale because ly itself is scaled by scale, so on screen a
		// handle is always 50*density px (30*density when devType is 2). With density 2 and scale
		// 2 that is 50 px in ly and 100 px on screen.
		if( GlobalVars.devType!=2 )btnSize = (int)(50*GlobalVars.density/GlobalVars.scale);
		else btnSize = (int)(30*GlobalVars.density/GlobalVars.scale);
		
		half = btnSize/2;
		
		// A fresh Paint is built on every pass, so anything still holding the previous mPaint
		// keeps the old stroke and text size.
		mPaint = new Paint();
		mPaint.setColor( Color.argb(160,96,239,96));			
		
		mPaint.setStrokeWidth(GlobalVars.density*1.5f/GlobalVars.scale);
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);		
		
		
		mPaint.setTextSize(18.0f*GlobalVars.density/GlobalVars.scale);
		if( GlobalVars.devType != 2 )	
			txtSize = 30/GlobalVars.density/GlobalVars.scale;
		else
			txtSize = 30/GlobalVars.density/GlobalVars.scale;
		
		if( GlobalVars.density < 2){
			mPaint.setTextSize(18.0f*GlobalVars.density/GlobalVars.scale);
			txtSize = 20/GlobalVars.density/GlobalVars.scale;
			// Past a zoom of extScale+1.8 the divisor stops growing, so on low-density screens
			// text stops shrinking relative to ly. With extScale 1 and scale 4, the divisor stays
			// 2.8.
			if( GlobalVars.scale-GlobalVars.extScale > 1.8f ){
				mPaint.setTextSize(18.0f*GlobalVars.density/(GlobalVars.extScale+1.8f));
				txtSize = 20/GlobalVars.density/(GlobalVars.extScale+1.8f);
			}
		}
		
		ChangeAll();
		ViewInvalidate();
	}
	
	
	public void setBaseView(View v){
		baseView = v;
	}
	
	/**
	 * Switching layouts also drops any pending add or text mode.
	 */
	public void SetLayout(FrameLayout ly){
		this.ly = ly;
		isAdd = false;
		isText = false;
		ViewInvalidate();
	}
	
	public void AddCancel(){
		ClearTrash();
		isAdd = false;
		isArc = false;
		isText = false;
		isLine = false;
		// Clears the trash marker and every add or selection mode before notifying the scan
		// handler.
		isAddFirst=true;
		
		GlobalVars.scanHanlder.sendEmptyMessage(12347);
		GlobalVars.scanHanlder.sendEmptyMessage(12348);
		GlobalVars.scanHanlder.sendEmptyMessage(12349);
	}
	
	public EditText AddText(){
		EditText b;
		
		b = new EditText(ctx);
		// tCnt is not advanced here, so the ID stays the same until tCnt changes elsewhere.
		b.setId(tId+tCnt);
		b.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					v.setSelected(false);
					v.clearFocus();
				}
			}
		});
		
		b.addTextChangedListener(textWatcher);
		
		
		b.setBackgroundColor(0);
		
		b.setTextColor( Color.argb(160,96,239,96));
		b.setHintTextColor(Color.argb(160,240,240,48));
		
		b.setPadding(0, 0, 0, 0);
		if( GlobalVars.devType!=2 )	
			txtSize = 30/GlobalVars.density/GlobalVars.scale;
		else
			txtSize = 30/GlobalVars.density/GlobalVars.scale;
		// Density 1 always gets a fixed text size of 20, whatever the scale.
		if( GlobalVars.density == 1 ){ txtSize = 20;}
		b.setTextSize(txtSize);
		b.setHint("↙input the comment");
		if( GlobalVars.density > 1 )
			ly.addView(b, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		else
			ly.addView(b, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));	
		
		return b;
	}
	
	public Button ArcBtnAdd(String name, boolean v){
		
		abCnt++;
		Button b;
	
		b = new Button(ctx);
		
		// Pre-increment makes the first arc handle ID aId+1. tBtnAdd instead uses tbCnt as it
		// stands.
		b.setId(aId+abCnt);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			b.setBackgroundDrawable(d);
		}
		else{
			b.setBackground(d);
		}
		
		ly.addView(b, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		return b;
	}

	public Button BtnAdd(String name, boolean v){
		
		bCnt++;
		Button b;
	
		b = new Button(ctx);
		
		b.setId(bId+bCnt);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			b.setBackgroundDrawable(d);
		}
		else{
			b.setBackground(d);
		}
		
		ly.addView(b, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		return b;
	}
	
	public Button tBtnAdd(){
		
		Button b;
	
		b = new Button(ctx);
		
		b.setId(tbId+tbCnt);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			b.setBackgroundDrawable(d);
		}
		else{
			b.setBackground(d);
		}
		
		ly.addView(b, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		b.setOnTouchListener(txt_tc);
		
		return b;
	}

	public void deleteVolume(){
		// Keys from 0 to lCnt-1 are checked. bCnt drops by 3 for each removed line, one per
		// handle.
		for (int i = 0; i < lCnt; i++) {
			if (mapLines.get(i) == null) {
				continue;
			}
			if (mapLines.get(i).volumMode != 0) {
				ly.removeView(mapLines.get(i).btnA);
				ly.removeView(mapLines.get(i).btnB);
				ly.removeView(mapLines.get(i).btnC);
				
				bCnt-=3;
				mapLines.remove(i);
			}
		}
		
		invalidate();
		ly.invalidate();
		GlobalVars.scanHanlder.sendEmptyMessage(3);
	}
	
	public void deleteFetal(){
		for (int i = 0; i < aCnt; i++) {
			if (mapArcs.get(i) == null) {
				continue;
			}
			if (mapArcs.get(i).fetalMode != 0) {
				ly.removeView(mapArcs.get(i).btnA);
				ly.removeView(mapArcs.get(i).btnB);
				ly.removeView(mapArcs.get(i).btnC);
				ly.removeView(mapArcs.get(i).btnD);
				ly.removeView(mapArcs.get(i).btnE);
				
				abCnt-=5;
				mapArcs.remove(i);
			}
		}
		for (int i = 0; i < lCnt; i++) {
			if (mapLines.get(i) == null) {
				continue;
			}
			// Unlike setFetalFix, this also removes lines with a volume mode.
			if (mapLines.get(i).fetalMode != 0 || mapLines.get(i).volumMode != 0) {
				ly.removeView(mapLines.get(i).btnA);
				ly.removeView(mapLines.get(i).btnB);
				ly.removeView(mapLines.get(i).btnC);
				
				bCnt-=3;
				mapLines.remove(i);
			}
		}
		
		invalidate();
		ly.invalidate();
		GlobalVars.scanHanlder.sendEmptyMessage(3);
	}
	
	public void setFetalFix(){
		for (int i = 0; i < aCnt; i++) {
			if (mapArcs.get(i) == null) {
				continue;
			}
			if (mapArcs.get(i).fetalMode != 0) {
				ly.removeView(mapArcs.get(i).btnA);
				ly.removeView(mapArcs.get(i).btnB);
				ly.removeView(mapArcs.get(i).btnC);
				ly.removeView(mapArcs.get(i).btnD);
				ly.removeView(mapArcs.get(i).btnE);
				
				abCnt-=5;
				mapArcs.remove(i);
			}
		}
		for (int i = 0; i < lCnt; i++) {
			if (mapLines.get(i) == null) {
				continue;
			}
			if (mapLines.get(i).fetalMode != 0) {
				ly.removeView(mapLines.get(i).btnA);
				ly.removeView(mapLines.get(i).btnB);
				ly.removeView(mapLines.get(i).btnC);
				
				bCnt-=3;
				mapLines.remove(i);
			}
		}
		
		// Clears every selection so a later BtnDel or text touch does not act on a removed item.
		selID = selID = selTID = selTBID = -1;
		invalidate();
		ly.invalidate();
		GlobalVars.scanHanlder.sendEmptyMessage(3);
	}
	
	public void BtnDel() {
		Log.i("TimeCheck", selID + ""); 
		
		// In the constructor selID is still -1, so only the redraw and message below take effect.
		if (selID != -1) {	// 초기 값은 -1
			if(isArc) {
				isArc=false;
				if(mapArcs.get(selID)!=null){
					View btn;
					btn = mapArcs.get(selID).btnA;
					ly.removeView(btn);
					abCnt--;
					
					btn = mapArcs.get(selID).btnB;
					ly.removeView(btn);
					abCnt--;
					
					btn = mapArcs.get(selID).btnC;
					ly.removeView(btn);
					abCnt--;
					
					btn = mapArcs.get(selID).btnD;
					ly.removeView(btn);
					abCnt--;
					
					btn = mapArcs.get(selID).btnE;
					ly.removeView(btn);
					abCnt--;
					// The mode is read before the entry is removed below, since it is needed for
					// the message.
					if(mapArcs.get(selID).fetalMode!=0){
						Message msg = new Message();
						msg.what = 12351;
						msg.arg1 = mapArcs.get(selID).fetalMode;
						GlobalVars.scanHanlder.sendMessage(msg);
					}

					mapArcs.remove(selID);
					
					postInvalidate(); ly.postInvalidate();
					
					selID = -1;
				}
			}
			else if(isLine){
				// There is no null check here: selID must be a key present in mapLines.
				isLine=false;
				View btn;
				btn = mapLines.get(selID).btnA;
				ly.removeView(btn);
				bCnt--;
				btn = mapLines.get(selID).btnB;
				ly.removeView(btn);
				bCnt--;
				btn = mapLines.get(selID).btnC;
				ly.removeView(btn);
				bCnt--;
				if(mapLines.get(selID).fetalMode!=0){
					Message msg = new Message();
					msg.what = 12351;
					msg.arg1 = mapLines.get(selID).fetalMode;
					msg.arg2 = 0;
					GlobalVars.scanHanlder.sendMessage(msg);
				}else if(mapLines.get(selID).volumMode!=0){
					Message msg = new Message();
					msg.what = 12351;
					msg.arg1 = mapLines.get(selID).volumMode;
					msg.arg2 = 1;
					GlobalVars.scanHanlder.sendMessage(msg);
				}
				mapLines.remove(selID);
				
				postInvalidate(); ly.postInvalidate();
				
				selID = -1;
			}
		}
		
		invalidate();
		ly.invalidate();
		GlobalVars.scanHanlder.sendEmptyMessage(3);
	}
	
	/**
	 * Position of a comment text, stored in mapTextPos under the text's ID.
	 */
	class TextPos{
		float x, y;
	}

}
