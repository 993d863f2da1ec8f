/*
 * Keeps measurement overlays on a scan image: straight or angle lines, ellipses with five handles,
 * and text labels. Each handle is a Button added as a child of the layout ly. Touches on the
 * overlay itself start and finish new objects through the isAdd, isAddFirst and isText flags,
 * toggle or pinch the zoom, pan, or drag a Doppler ROI through GlobalVars.jni. Touches on handles
 * go to listeners installed by LineBtn.AddbtnC, ArcBtn.AddbtnC and txt_tc; these move points and
 * delete the object when it is dropped on the trash button. onDraw reads the maps on every frame,
 * draws the shapes, recomputes lengths, angles, circumference and area, and posts fetal and volume
 * results to GlobalVars.scanHanlder. ScaleChangePost repositions and rescales ly whenever
 * GlobalVars.scale changes, then resizes every handle through ChangeAll.
 */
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
import android.view.ViewGroup;
import com.obbebex.android.hermione.utils.DEFINE;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;

/**
 * Holds measurement lines, arcs and text labels, each kept in a SparseArray and drawn over the
 * layout ly.
 *
 * Overlay on the scan image that handles touches for measurement lines, arcs, text labels,
 * double-tap zoom, pinch zoom and dragging the Doppler ROI. Markers are child buttons of ly, and
 * the maps below are keyed by counters or view ids.
 *
 * Overlay that holds measurement lines, arcs and text annotations as child views of ly. Arcs and
 * lines are keyed 0..aCnt-1 and 0..lCnt-1, texts at tId + i and their buttons at tbId + i, so
 * every loop runs up to a counter and skips null slots.
 *
 * Container view whose buttons are positioned from the points kept in ArcBtn.
 */
public class LineView extends FrameLayout{
	
	/**
	 * Receives every handle button and label as a child. The constructor sizes it to 1.5 times the
	 * scan view, and ScaleChangePost offsets and scales it, so object coordinates are in ly's
	 * unscaled space.
	 */
	public FrameLayout ly;
	/**
	 * Taken from the scan view, so pinch events fed to it in onTouchEvent drive the scan view's
	 * own zoom.
	 */
	private ScaleGestureDetector mScaleDetector;

	/**
	 * Supplies the scan view's size, its scale detector and the isScaled and isScaling flags that
	 * onTouchEvent checks before panning.
	 */
	TestScanView mScanImageView;
	View baseView;
	
	Context ctx;
	/**
	 * Shows the keyboard for a newly placed label and hides it after touches and when a label
	 * loses focus.
	 */
	InputMethodManager mgr;
	
	/**
	 * Paint shared by every line, ellipse and result text. Its stroke width and text size are
	 * divided by GlobalVars.scale so they keep a steady on-screen size when ly is scaled by the
	 * same factor. ScaleChangePost replaces it with a new instance.
	 */
	Paint mPaint;
	/**
	 * Used only while painting the handle bitmap mb in the constructor.
	 */
	Paint p;
	/**
	 * Bitmap behind the handle drawable d. It is painted while btnSize is still the initial 50, so
	 * later size changes resize the buttons but stretch this same 50 px image.
	 */
	Bitmap mb;
	Canvas cv;
	/**
	 * One drawable instance set as the background of every handle and label button.
	 */
	Drawable d;
	/**
	 * Attached to every label. afterTextChanged only reads the length and changes no state.
	 */
	TextWatcher textWatcher;
	/**
	 * Touch listener shared by all label buttons. It selects the label, drags the button and its
	 * EditText together, and deletes the label when released over the trash area.
	 */
	View.OnTouchListener txt_tc;

	/**
	 * Scratch references that onDraw reuses while walking mapArcs and mapLines.
	 */
	ArcBtn arcbtn;
	LineBtn linebtn;
	/**
	 * Hold the handles most recently created by createLine, createArc or the first tap in
	 * onTouchEvent, just before they are wrapped in a LineBtn or ArcBtn.
	 */
	Button btnA;
	Button btnB;
	Button btnC;
	/**
	 * Set by setTrashButton. onDraw calls setVisibility on it whenever isHideTrash is false, so
	 * setTrashButton must run before the first such draw.
	 */
	Button btn_trash;
	boolean isBtnA;
	boolean isBtnB;
	boolean isBtnC;
	/**
	 * Assigned the mapLines reference after each finished add. It is the same SparseArray, so
	 * every later change to mapLines shows through it.
	 */
	SparseArray<LineBtn> mapLines_bak;
	SparseIntArray mapTBtnY;
	SideRuler sdr;
	/**
	 * Start point of the object being placed. onDraw draws each Vertex whose draw flag is true as
	 * a segment from this point.
	 */
	float sx;
	float sy;
	/**
	 * Written by ScaleChangePost; the scale terms in its formula cancel, leaving half of the gap
	 * between ly's size and the GL frame size.
	 */
	float tdx;
	float tdy;
	/**
	 * Screen-space rectangle centred on the trash button's top-left corner and reaching 1.5 button
	 * sizes each way. CheckTrash tests a handle's top-left screen corner against it; it stays null
	 * until setTrashButton runs.
	 */
	RectF trashRect;
	Vertex vertex;

	/**
	 * Set while the Doppler ROI is dragged, so the next ACTION_UP commits the steering and clears
	 * the ROI-moving flag.
	 */
	boolean isMoved=false;
	
	/**
	 * Recorded from the canvas on each onDraw, before the isDraw check.
	 */
	float viewWidth, viewHeight;
	/**
	 * Set by the constructor's posted runnable to 1.5 times the scan view's size. Until then both
	 * are 0, and ScaleChangePost puts ly's pivot at 0,0.
	 */
	float lyW=0, lyH=0;
	
	/**
	 * start is the time of the last plain tap, used to detect a double tap. lastscaled is the time
	 * of the last zoom toggle; another toggle needs more than 200 ms to have passed since then.
	 */
	long start, lastscaled;
	
	/**
	 * Arc handle ids are aId + abCnt, taken after the increment in ArcBtnAdd; the deletion paths
	 * decrement it by one per removed handle.
	 */
	int abCnt = 0;
	/**
	 * Label button ids are tbId + tbCnt. TextDel decrements it only when the newest label is
	 * removed, so every live button stays inside tbId .. tbId + tbCnt - 1.
	 */
	int tbCnt = 0;	//어타치먼트 - 텍스트 개수 : 버튼개수 (한개 버튼당 EditText 한개임
	/**
	 * Line handle ids are bId + bCnt, taken after the increment in BtnAdd.
	 */
	int bCnt  = 0;
	/**
	 * Every label loop runs i from 0 to tCnt and looks up tId + i in mapText, skipping nulls.
	 */
	int tCnt = 0;	//어타치먼트 텍스트 개수 : Edittext개수
	
	/**
	 * Mode chosen by AddLine(int,int) or AddArc(int). The second tap copies it onto the finished
	 * object after removing any older object that carries the same mode.
	 */
	int _fetalMode = 0;
	int _volumeMode = 0;
	
	
	/**
	 * Base view ids for line handles, arc handles, label buttons and labels. The bases are 4096
	 * apart, so each kind has 4096 ids before running into the next base.
	 */
	int bId = 24576;
	int aId = 28672;
	int tbId = 32768;
	int tId = 36864;
	
	/**
	 * Next map keys for arcs and lines. Keys run 0..aCnt-1 and 0..lCnt-1, and removals leave gaps.
	 * The counters drop back to 0 only in DeleteAll, or in CheckExist and CheckAll when the map is
	 * empty.
	 */
	int aCnt = 0;
	int lCnt = 0;
	/**
	 * While isArc or isLine is set, this key tells BtnDel and ClearTrash which map entry to
	 * remove, and LineDraw which object to highlight.
	 */
	int selID = -1; //현재 선택한 ID값
	/**
	 * Selected label id and its button id; mapTBtnId maps the button id to the label id.
	 */
	int selTID = -1;
	int selTBID = -1;

	/**
	 * Scratch outputs for rotate, shared by every arc. Their values are only meaningful right
	 * after the call that fills them.
	 */
	PointF tempA = new PointF();
	PointF tempB = new PointF();
	PointF tempD = new PointF();
	PointF tempE = new PointF();
	RectF aa = new RectF();
	/**
	 * Working point inside ArcBtn.rotate; its result is copied into the caller's PointF.
	 */
	PointF np = new PointF();
	
	/**
	 * When false, onDraw returns right after recording the canvas size, so no lines, ellipses or
	 * results are drawn and no results are posted.
	 */
	boolean isDraw = true;	
	EditText edt;
	
	/**
	 * Label text size passed to EditText.setTextSize, which takes sp. It is usually 30 / density /
	 * scale; for example, density 2 at scale 1 gives 15.
	 */
	float txtSize = 20;

	/**
	 * isAdd is true while a line or ellipse is being placed. isAddFirst tells the first tap, which
	 * creates A and B, from the second, which finishes the object.
	 */
	boolean isAdd = false;
	boolean isAddFirst = false;
	boolean isFetal = false;
	boolean isVolume = false;
	boolean isArc = false;
	/**
	 * isLine and isArc also say which map selID refers to; handle listeners set them on every
	 * touch.
	 */
	boolean isLine = false;
	/**
	 * Copied into the line created by the next first tap, so that line's C handle becomes a
	 * vertex.
	 */
	boolean isAngle = false;
	/**
	 * When set, the next ACTION_UP on the overlay creates a label and clears this flag.
	 */
	boolean isText = false;
	public int lastX = 0;
	public int lastY = 0;
	public int recentX = 0;
	public int recentY = 0;
	/**
	 * Set while two-finger moves are fed to the scale detector. The next single-pointer ACTION_UP
	 * clears it and passes that event on.
	 */
	public boolean isMulti = false;
	/**
	 * prex and prey hold the last pointer position used for panning deltas. secx and secy hold the
	 * first tap of a pair for the double-tap distance check.
	 */
	public float prex = 0;
	public float prey = 0;
	public float secx = 0;
	public float secy = 0;
	/**
	 * Flips on every ACTION_DOWN, so secx and secy are refreshed on every other down only.
	 */
	boolean isFirst = true;
	boolean isZoomFisrt = true;
	long settime = 0;
	/**
	 * Scale seen by the previous ScaleChangePost.
	 */
	float lastscale = GlobalVars.scale;
	/**
	 * When true, ScaleChangePost shifts ly right by half of GlobalVars.ly_panSize.
	 */
	public boolean isFull = false;
	/**
	 * A quarter of the scan view's width and height. ly is 1.5 times the view, so shifting it by
	 * these amounts centres the view inside it; a 1000 px wide view gives ly 1500 px and an offset
	 * of 250.
	 */
	float lystartx = 0;
	float lystarty = 0;
	/**
	 * When true, onDraw leaves the trash button's visibility alone.
	 */
	boolean isHideTrash = false;
	/**
	 * Points of the object being placed. onDraw draws them once and then clears the list.
	 */
	ArrayList<Vertex> arVertex = new ArrayList<Vertex>();
	/**
	 * Arcs and lines keyed by counter, 0..aCnt-1 and 0..lCnt-1.
	 */
	public SparseArray<ArcBtn> mapArcs = new SparseArray<ArcBtn>();
	public SparseArray<LineBtn> mapLines = new SparseArray<LineBtn>();
	/**
	 * mapText, mapTextBtn and mapTextPos are keyed by view id (tId + i or tbId + i), not by
	 * counter.
	 */
	public SparseArray<EditText> mapText = new SparseArray<EditText>();
	public SparseArray<Button> mapTextBtn = new SparseArray<Button>();
	public SparseIntArray mapTBtnId = new SparseIntArray();
	/**
	 * Unzoomed label positions from getTextPos. setTextNewPosition maps them back through the
	 * current zoom.
	 */
	public SparseArray<TextPos> mapTextPos = new SparseArray<TextPos>();

	
	/**
	 * A point together with whether it is to be drawn.
	 *
	 * Point recorded for the measurement in progress. The first tap adds one with draw false; the
	 * second clears the list and adds both endpoints with draw true.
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
	
	
	/**
	 * Handle edge in pixels. The constructor and ScaleChangePost replace the initial 50 with 50 ×
	 * density / scale, or 30 × density / scale on devType 2.
	 */
	int btnSize = 50;
	/**
	 * Integer division: 50 / 2 = 25, used to center buttons horizontally on a point.
	 *
	 * Integer division, so half is 25 for a 50 px button. Markers use x - half as their left
	 * margin, which centres them horizontally on the touch point.
	 *
	 * Computed once at construction; changing btnSize later leaves half at 25.
     *
     * Computed once at construction. Changing btnSize later does not update half.
     *
     * Computed once from the initial btnSize. Assigning btnSize later does not update half.
	 */
	int half = btnSize/2;
	
	/**
	 * Also switches every handle and label between visible and invisible, so turning drawing off
	 * hides the buttons as well as the painted shapes.
	 */
	public void setDraw(boolean on){
		isDraw = on;
		if( isDraw )ShowAll();
		else HideAll();
	}
	
	
	/**
	 * Builds the paints and the shared handle drawable, installs the label touch listener and
	 * clears all state. Layout work that needs the scan view's size is posted, because that size
	 * is not known during construction.
	 */
	public LineView(Context context, FrameLayout ly, final TestScanView mScanImageView) {
		super(context);
		
		this.ly = ly;
		this.mScanImageView = mScanImageView;
		
		ctx = context;
		mgr = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		mPaint = new Paint();
		// Translucent green for unselected objects; selected ones are drawn with argb(160, 240,
		// 240, 48).
		mPaint.setColor(Color.argb(160,96,239,96));
		
		
		// Dividing by scale gives a 1.5 dp stroke on screen once ly is scaled by the same factor.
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
		
		// btnSize is still 50 here. The outer circle uses colour 0xFF, whose alpha is zero; the
		// grey inner circle has radius 16 from the integer 50/3.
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
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A down selects the label: the button id is the key in mapTBtnId, whose value
					// is the EditText id used as the key in mapText.
					selTBID = v.getId();
					v.setFocusable(true);
					selTID = mapTBtnId.get(selTBID);
					
					edt = mapText.get(selTID);
					break;
				case MotionEvent.ACTION_UP:
					// Event coordinates are relative to the button, so adding them to its position
					// and subtracting half puts the button's centre under the finger.
					v.setX(v.getX()+event.getX()-half);
					v.setY(v.getY()+event.getY()-half);
					
					// Keeps the label 0.8 × half to the right and half/2 above the finger, the
					// same offsets used when the label was created.
					edt.setX(v.getX()+event.getX()+(half*0.8f));
					edt.setY(v.getY()+event.getY()-(half/2));
					
					hideKeyboard();
					
					// Dropping the button over the trash area deletes the label and resets the
					// trash icon that CheckTrash highlighted.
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
				
				// Runs for every action on the button and uses the edt picked on the last down.
				// The position is stored unzoomed through getTextPos, so setTextNewPosition can
				// map it back at any zoom.
				TextPos tp = new TextPos();
				float[] fp = getTextPos( edt.getX(), edt.getY() );
				tp.x = fp[0]; tp.y = fp[1];
				
				mapTextPos.put(selTID, tp);
				
				invalidate();
				// Returning false lets the button's own touch handling run as well.
				return false;
			}};

		
		// For example, density 2 at scale 1 gives a 100 px handle, or 60 px on devType 2.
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
		
		// On screens with density below 2, the paint's text size is set to the same 18 × density /
		// scale.
		if( GlobalVars.density < 2)	{
			mPaint.setTextSize(18.0f*GlobalVars.density/GlobalVars.scale);
			txtSize = 30/GlobalVars.density/GlobalVars.scale;
		}
		
		// half must track btnSize, because every placement subtracts it to centre a handle on its
		// point.
		half = btnSize/2;
		
		// Starts from empty maps and counters. With selID still -1, BtnDel only redraws and
		// notifies the handler.
		DeleteAll(true);
		BtnDel();
		
		
		// ly becomes 1.5 times the scan view and is shifted up and left by a quarter of the view.
		// For a 1000 × 800 view, ly is 1500 × 1200 at -250, -200, with its pivot at 500, 400.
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
		
		// Pinch events fed to this detector in onTouchEvent reach the scan view's own scaling.
		mScaleDetector = mScanImageView.getScaleGestureDetector();
		
		ctx = context;
		
		
		// ScaleChangePost reads ly's width and height, which change only after the new layout
		// params take effect; the copies posted to ly run after that layout pass.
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
	
	/**
	 * Defers ScaleChangePost to ly's message queue, so it runs after ly's pending layout.
	 */
	public void ScaleChange(){
		ly.post( new Runnable(){
			public void run() {
				ScaleChangePost();
			}
	    });
	}
	
	/**
	 * Positions and scales ly to follow GlobalVars.scale and recomputes handle and text sizes,
	 * then resizes every object through ChangeAll. It writes GlobalVars.mesuremove_x and
	 * mesuremove_y, which onTouchEvent adds to touch points for the Doppler ROI.
	 */
	public void ScaleChangePost(){

		float scale = GlobalVars.scale;
		float glWidth = GlobalVars.glWidth;
		float glHeight = GlobalVars.glHeight;
		float glfx = GlobalVars.glfx;
		float glfy = GlobalVars.glfy;
		float w = ly.getWidth();
		float h = ly.getHeight();
		
		// The scale terms cancel, so tdx = (w - glfx) / 2 and likewise tdy = (h - glfy) / 2. For w
		// 1500 and glfx 1000, tdx is 250.
		tdx = (w-glfx)*scale*0.5f - ((w-glfx)*scale-(w-glfx))*0.5f;
		tdy = h-glfy;	tdy = tdy*scale*0.5f - (tdy*scale-(h-glfy))*0.5f;;
		
		// slfx equals glfx / 2; in the example above it is 750 - 250 = 500.
		float slfx = w/2 - tdx;
		float slfy = h/2 - tdy;
		
		float xx, yy,xxx,yyy;
		
		xx = slfx;
		yy = slfy;
		
		// x is glfx/2 - lystartx, and y is the negated glfy/2 minus lystarty. For glfx 1000, glfy
		// 800 and offsets 250 and 200, ly moves to 250, -600.
		xxx = xx - lystartx; yyy = -yy - lystarty;
		if( !isFull )GlobalVars.mesuremove_x = xxx;
		else GlobalVars.mesuremove_x = xxx+GlobalVars.ly_panSize*0.5f;
		GlobalVars.mesuremove_y = yyy;
		
		ly.setX(GlobalVars.mesuremove_x); ly.setY(GlobalVars.mesuremove_y);

		// Pivot at ly's own centre, unlike the constructor's pivot at the scan view's centre.
		float px = lyW/2.f;
		float py = lyH/2.f;
		ly.setPivotX(px); ly.setPivotY(py);

		ly.setScaleX(GlobalVars.scale);ly.setScaleY(GlobalVars.scale);
		
		float s = GlobalVars.scale;
		float ls = lastscale;
		// Remembers this scale for the next call.
		lastscale = GlobalVars.scale;
		
		// half is recomputed right after, so every handle placed from now on is centred with the
		// new size.
		if( GlobalVars.devType!=2 )btnSize = (int)(50*GlobalVars.density/GlobalVars.scale);
		else btnSize = (int)(30*GlobalVars.density/GlobalVars.scale);
		
		half = btnSize/2;
		
		// A fresh Paint resets any colour or style left by the drawing code.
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
		
		// On low-density screens labels use 20 / density / scale. Once the zoom exceeds extScale
		// by more than 1.8, sizes freeze at their value for extScale + 1.8; for example, density
		// 1.5, extScale 1 and scale 4 give 20 / 1.5 / 2.8 ≈ 4.76.
		if( GlobalVars.density < 2){
			mPaint.setTextSize(18.0f*GlobalVars.density/GlobalVars.scale);
			txtSize = 20/GlobalVars.density/GlobalVars.scale;
			if( GlobalVars.scale-GlobalVars.extScale > 1.8f ){
				mPaint.setTextSize(18.0f*GlobalVars.density/(GlobalVars.extScale+1.8f));
				txtSize = 20/GlobalVars.density/(GlobalVars.extScale+1.8f);
			}
		}
		
		// ChangeAll applies the new btnSize, half and txtSize to every handle and label.
		ChangeAll();
		ViewInvalidate();
	}
	
	
	public void setBaseView(View v){
		baseView = v;
	}
	
	/**
	 * Swaps the target layout and abandons any pending add or label placement. Existing handles
	 * stay in the layout they were added to.
	 */
	public void SetLayout(FrameLayout ly){
		this.ly = ly;
		isAdd = false;
		isText = false;
		ViewInvalidate();
	}
	
	/**
	 * Called when a handle is touched during an add. ClearTrash removes the half-built object;
	 * isAddFirst is set back to true so the next add starts with a first tap.
	 */
	public void AddCancel(){
		ClearTrash();
		isAdd = false;
		isArc = false;
		isText = false;
		isLine = false;
		isAddFirst=true;
		
		GlobalVars.scanHanlder.sendEmptyMessage(12347);
		GlobalVars.scanHanlder.sendEmptyMessage(12348);
		GlobalVars.scanHanlder.sendEmptyMessage(12349);
	}
	
	/**
	 * Creates a transparent, padding-free label with id tId + tCnt and adds it to ly. The caller
	 * must increment tCnt afterwards so the next label gets a new id. Losing focus hides the
	 * keyboard.
	 */
	public EditText AddText(){
		EditText b;
		
		b = new EditText(ctx);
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
		// On density exactly 1 the formula gives 30 / scale, so a fixed 20 is used instead.
		if( GlobalVars.density == 1 ){ txtSize = 20;}
		b.setTextSize(txtSize);
		b.setHint("↙input the comment");
		if( GlobalVars.density > 1 )
			ly.addView(b, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		else
			ly.addView(b, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));	
		
		return b;
	}
	
	/**
	 * Creates an arc handle with the shared drawable and id aId + abCnt after the increment, and
	 * adds it to ly at wrap size.
	 */
	public Button ArcBtnAdd(String name, boolean v){
		
		abCnt++;
		Button b;
	
		b = new Button(ctx);
		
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

	/**
	 * Line counterpart of ArcBtnAdd: id is bId + bCnt after the increment.
	 */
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
	
	/**
	 * Does not advance tbCnt; callers increment it together with tCnt after creating the paired
	 * EditText, so a button and its label share index i in tbId + i and tId + i.
	 */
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

	/**
	 * Removes every line with a nonzero volume mode and its three handles. Keys are left as gaps
	 * and lCnt is unchanged, so the loops elsewhere skip them.
	 */
	public void deleteVolume(){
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
	
	/**
	 * Removes fetal arcs (five handles each) and lines with either a fetal or a volume mode (three
	 * handles each).
	 */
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
	
	/**
	 * Like deleteFetal, but removes only fetal lines, leaving volume lines, and also clears every
	 * selection.
	 */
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
		
		selID = selID = selTID = selTBID = -1;
		invalidate();
		ly.invalidate();
		GlobalVars.scanHanlder.sendEmptyMessage(3);
	}
	
	/**
	 * Deletes the selected object: isArc or isLine tells whether selID keys mapArcs or mapLines.
	 * For fetal or volume objects it sends message 12351 with the mode in arg1; arg2 is 0 for
	 * fetal and 1 for volume. The line branch reads mapLines.get(selID) without a null check, so
	 * selID must name a live line whenever isLine is set.
	 */
	public void BtnDel() {
		Log.i("TimeCheck", selID + ""); 
		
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
	 *
	 * Holds the two values returned by getTextPos for a label, keyed by the EditText id in
	 * mapTextPos.
	 */
	class TextPos{
		float x, y;
	}

	/**
	 * Removes the selected label and its button from ly and from all three label maps. With labels
	 * at tId+0..tId+2, deleting tId+2 sets tCnt to 2, while deleting tId+1 leaves 3 with a null
	 * slot.
	 */
	public void TextDel() {
		if (selTBID != -1) {
			selTID = mapTBtnId.get(selTBID);
			mapTBtnId.delete(selTBID);
			View v2 = mapTextBtn.get(selTBID);
			View v1 = mapText.get(selTID);

			ly.removeView(v1);
			ly.removeView(v2);
			mapText.remove(selTID);
			mapTextPos.remove(selTID);
			mapTextBtn.remove(selTBID);

			if (selTID == tId + tCnt - 1) {
				tCnt--;
				tbCnt--;
			}
			
			selTID = -1;
			selTBID = -1;
			invalidate();
			ly.invalidate();
		}
		GlobalVars.scanHanlder.sendEmptyMessage(3);
	}

	// Line without a third point and not in angle mode
	public void createLine(float sx, float sy, float bx, float by, int fetalMode, int volumMode) {
		createLine(sx, sy, bx, by, 0,
				0, fetalMode, volumMode, false);
	}

	/**
	 * Builds a finished line from given coordinates: A at sx,sy and B at bx,by, with C at the
	 * midpoint or, in angle mode, at cx,cy as the vertex. It is stored under lCnt, and the counter
	 * then advances.
	 */
	public void createLine(float sx, float sy, float bx, float by, float cx, float cy, int fetalMode, int volumMode, boolean isAngleMode) {
		// Point A
		btnA = BtnAdd("A", true);
		// Point B
		btnB = BtnAdd("B", false);
		// A handle is centred horizontally on its point by subtracting half, while its top edge
		// sits at the point's y.
		LayoutParams lpA = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lpA.leftMargin = (int) (sx - half);
		lpA.topMargin = (int) (sy);
		
		lpA.width = btnSize;
		lpA.height = btnSize;
		
		btnA.setLayoutParams(lpA);
		
		LayoutParams lpB = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lpB.leftMargin = (int) (bx - half);
		lpB.topMargin = (int) (by);
		
		lpB.width = btnSize;
		lpB.height = btnSize;
		
		btnB.setLayoutParams(lpB);
	
		arVertex.add(new Vertex(sx, sy, false));
		// The start is truncated to whole pixels, and LB.x and LB.y take these truncated values;
		// the end keeps its fraction.
		this.sx = (int) sx;
		this.sy = (int) sy;

		LineBtn LB = new LineBtn(btnA, btnB);
		LB.x = this.sx;
		LB.y = this.sy;
		LB.fetalMode = fetalMode;
		LB.volumMode = volumMode;
		LB.isAngleMode=isAngleMode;
		mapLines.put(lCnt, LB);
		
		// Line Btn C Add
		LB = mapLines.get(lCnt);
		if (LB != null) {
			LB.x2 = bx;
			LB.y2 = by;
			
			// Pixel length: from 100,100 to 400,500 gives cx 300, cy 400 and retVal 500. LineDraw
			// recomputes and converts it on every frame.
			LB.cx = Math.abs(LB.x - LB.x2);
			LB.cy = Math.abs(LB.y - LB.y2);
			LB.retVal = Math.sqrt(
					(LB.cx * LB.cx) + (LB.cy * LB.cy)
					);
			LB.retVal = Math.abs(LB.retVal);
			
			Log.e("TimeCheck","normal");
			// AddbtnC installs the drag listeners and records lCnt as the line id, which must
			// equal its map key for selection and deletion to find it.
			LB.AddbtnC(BtnAdd("C", false), lCnt);
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (isAngleMode) {
				lp.leftMargin = (int) cx - half;
				lp.topMargin = (int) cy;

				lp.width = btnSize;
				lp.height = btnSize;
				
				LB.btnC.setLayoutParams(lp);
				mapLines.get(lCnt).lpC = lp;
								
				LB.x2 = bx;
				LB.y2 = by;
				LB.x3 = cx;
				LB.y3 = cy;
				
				LB.setColor(Color.argb(160, 96, 239, 96));
			}
			else {
				
				lp.leftMargin = (int) (((float) (this.sx + bx) / 2.0f)) - half;
				lp.topMargin = (int) (((float) (this.sy + by) / 2.0f));

				lp.width = btnSize;
				lp.height = btnSize;
				
				LB.btnC.setLayoutParams(lp);
				mapLines.get(lCnt).lpC = lp;
				LB.x2 = bx;
				LB.y2 = by;

				LB.setColor(Color.argb(160, 96, 239, 96));	
			}

			// Advancing only after the object is complete keeps keys 0..lCnt-1 pointing at
			// finished lines.
			lCnt++;
			isAdd = false;
			isFetal = false;
			invalidate();
		}	
		
	}
	
	
	/**
	 * Creates a label with its button at x,y holding the given text, using the same ids, maps and
	 * offsets as a tap in text mode, and advances both label counters.
	 */
	public void createText(float x, float y, String str) {
		Button btnT = tBtnAdd();
		EditText et = AddText();
		selTID = et.getId();
		mapText.put(selTID, et);
		selTBID = btnT.getId();
		mapTextBtn.put(selTBID, btnT);
		mapTBtnId.put(selTBID, selTID);
		
		LayoutParams lpT = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The button is centred on x,y in both directions, and the label starts 0.8 × half to its
		// right.
		lpT.leftMargin = (int) (x - half);
		lpT.topMargin = (int) (y - half);
						
		lpT.width = btnSize;
		lpT.height = btnSize;
		
		btnT.setLayoutParams(lpT);

		
		// Text Setting
		LayoutParams lpET = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpET.leftMargin = (int) ( x + (half * 0.8f));
		lpET.topMargin = (int) ((y -(float) (half / 2)));
		et.setLayoutParams(lpET);


		lpT = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpT.leftMargin = (int) (x - half);
		lpT.topMargin = (int) (y - half);
		
		lpT.width = btnSize;
		lpT.height = btnSize;
		
		mapTextBtn.get(selTBID).setLayoutParams(lpT);
		mapTextBtn.get(selTBID).clearFocus();

		// Text Setting
		
		if(GlobalVars.density > 1.0f){
			lpET = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		else{
			lpET = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		lpET.leftMargin = (int) (x + (half * 0.8f));
		lpET.topMargin = (int) ((y -(float) (half / 2)));
		
		mapText.get(selTID).setLayoutParams(lpET);
		mapText.get(selTID).setText(str);
		mapText.get(selTID).clearFocus();
		mapText.get(selTID).invalidate();

		TextPos tp = new TextPos();
		float[] tep = getTextPos(mapText.get(selTID).getX(), mapText.get(selTID).getY());
		tp.x = tep[0];
		tp.y = tep[1];
		mapTextPos.put(selTID, tp);

		// These counters bound the label view ids in use; the map keys are view ids, not these
		// counters.
		tCnt++;
		tbCnt++;

		isText = false;
		
		GlobalVars.scanHanlder.sendEmptyMessage(12349);
	}

	/**
	 * Builds a finished ellipse from five points: A and B end one axis, C is their midpoint, and D
	 * and E are as given. Every point's bx/by, dx/dy and pre_ values start equal, so the first
	 * drag sees no leftover movement.
	 */
	public void createArc(float spx, float spy, float pbx, float pby, float bbx, float bby, float cbx, float cby, int fetalMode) {
		// Point A
		btnA = ArcBtnAdd("A", true);
		// Point B
		btnB = ArcBtnAdd("B", false);
		
		LayoutParams lpA = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lpA.leftMargin = (int) (spx - half);
		lpA.topMargin = (int) (spy);
		
		lpA.width = btnSize;
		lpA.height = btnSize;
								
		btnA.setLayoutParams(lpA);
		
		LayoutParams lpB = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lpB.leftMargin = (int) (pbx - half);
		lpB.topMargin = (int) (pby);
		
		lpB.width = btnSize;
		lpB.height = btnSize;
		
		btnB.setLayoutParams(lpB);
				
		// Queues the start as an undrawn point.
		arVertex.add(new Vertex(spx, spy, false));
		this.sx = spx;
		this.sy = spy;

		ArcBtn AB = new ArcBtn(btnA, btnB);
		AB.pBtnA.bx = spx;
		AB.pBtnA.by = spy;
		AB.pBtnA.nbx = spx;
		AB.pBtnA.nby = spy;
		
		AB.fetalMode = fetalMode;
		mapArcs.put(aCnt, AB);

		// Point B and A-B distance
		AB = mapArcs.get(aCnt);
		AB.pBtnB.bx = pbx;
		AB.pBtnB.by = pby;
		AB.pBtnB.nbx = pbx;
		AB.pBtnB.nby = pby;
		AB.retVal = 0;

		AB.cx = Math.abs(AB.pBtnA.bx - AB.pBtnB.bx);
		AB.cy = Math.abs(AB.pBtnA.by - AB.pBtnB.by);
		AB.retVal = Math.sqrt(
				(AB.cx * AB.cx) + (AB.cy * AB.cy)
				);
		AB.retVal = Math.abs(AB.retVal);

		// AddbtnC attaches C, D and E and installs their listeners. It also sets isBtnAdd, which
		// would make the first LineDraw rebuild D and E around C.
		mapArcs.get(aCnt).AddbtnC(ArcBtnAdd("C", false), ArcBtnAdd("D", false), ArcBtnAdd("E", false), aCnt);

		LayoutParams lpC = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
		lpC.leftMargin = (int) ((float) (this.sx + pbx) / 2.0f - half);		
		lpC.topMargin = (int) (((float) (this.sy + pby) / 2.0f));
		Log.e("TimeCheck","tx:"+ (float) (this.sx + pbx) / 2.0f+ " ty:" + (float) (this.sy + pby) / 2.0f);
		
		lpC.width = btnSize;
		lpC.height = btnSize;
		
		mapArcs.get(aCnt).btnC.setLayoutParams(lpC);
		mapArcs.get(aCnt).pBtnB.bx = pbx;
		mapArcs.get(aCnt).pBtnB.by = pby;
		mapArcs.get(aCnt).lpC = lpC;

		LayoutParams lpD = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The margins set here are overridden by the setX and setY calls below, which place each
		// handle on its own point.
		lpD.leftMargin = (int) ((float) (this.sx + bbx) / 2.0f - half);
		lpD.topMargin = (int) ((float) (this.sy + bby) / 2.0f - half);
		
		lpD.width = btnSize;
		lpD.height = btnSize;
		
		mapArcs.get(aCnt).btnD.setLayoutParams(lpD);
		mapArcs.get(aCnt).lpD = lpD;

		LayoutParams lpE = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lpE.leftMargin = (int) ((float) (this.sx + cbx) / 2.0f - half);		
		lpE.topMargin = (int) ((float) (this.sy + cby) / 2.0f + btnSize);
		
		lpE.width = btnSize;
		lpE.height = btnSize;
		
		mapArcs.get(aCnt).btnE.setLayoutParams(lpE);
		
		mapArcs.get(aCnt).lpE = lpE;

		mapArcs.get(aCnt).pBtnA.bx = spx;
		mapArcs.get(aCnt).pBtnA.by = spy;
		mapArcs.get(aCnt).pBtnB.bx = pbx;
		mapArcs.get(aCnt).pBtnB.by = pby;
		mapArcs.get(aCnt).pBtnC.bx = (float) (spx + pbx) / 2.0f;
		mapArcs.get(aCnt).pBtnC.by = (float) (spy + pby) / 2.0f;
		mapArcs.get(aCnt).pBtnD.bx = bbx;
		mapArcs.get(aCnt).pBtnD.by = bby;
		mapArcs.get(aCnt).pBtnE.bx = cbx;
		mapArcs.get(aCnt).pBtnE.by = cby;
		mapArcs.get(aCnt).pBtnA.dx = spx;
		mapArcs.get(aCnt).pBtnA.dy = spy;
		mapArcs.get(aCnt).pBtnB.dx = pbx;
		mapArcs.get(aCnt).pBtnB.dy = pby;
		mapArcs.get(aCnt).pBtnC.dx =  (float) (spx + pbx) / 2.0f;
		mapArcs.get(aCnt).pBtnC.dy =  (float) (spy + pby) / 2.0f;
		mapArcs.get(aCnt).pBtnD.dx = bbx;
		mapArcs.get(aCnt).pBtnD.dy = bby;
		mapArcs.get(aCnt).pBtnE.dx = cbx;
		mapArcs.get(aCnt).pBtnE.dy = cby;

		mapArcs.get(aCnt).pBtnA.pre_bx = spx;
		mapArcs.get(aCnt).pBtnA.pre_by = spy;
		mapArcs.get(aCnt).pBtnB.pre_bx = pbx;
		mapArcs.get(aCnt).pBtnB.pre_by = pby;
		mapArcs.get(aCnt).pBtnC.pre_bx = (float) (spx + pbx) / 2.0f;
		mapArcs.get(aCnt).pBtnC.pre_by = (float) (spy + pby) / 2.0f;
		mapArcs.get(aCnt).pBtnD.pre_bx = bbx;
		mapArcs.get(aCnt).pBtnD.pre_by = bby;
		mapArcs.get(aCnt).pBtnE.pre_bx = cbx;
		mapArcs.get(aCnt).pBtnE.pre_by = cby;
		mapArcs.get(aCnt).pBtnA.pre_dx = spx;
		mapArcs.get(aCnt).pBtnA.pre_dy = spy;
		mapArcs.get(aCnt).pBtnB.pre_dx = pbx;
		mapArcs.get(aCnt).pBtnB.pre_dy = pby;
		mapArcs.get(aCnt).pBtnC.pre_dx =  (float) (spx + pbx) / 2.0f;
		mapArcs.get(aCnt).pBtnC.pre_dy =  (float) (spy + pby) / 2.0f;
		mapArcs.get(aCnt).pBtnD.pre_dx = bbx;
		mapArcs.get(aCnt).pBtnD.pre_dy = bby;
		mapArcs.get(aCnt).pBtnE.pre_dx = cbx;
		mapArcs.get(aCnt).pBtnE.pre_dy = cby;

		mapArcs.get(aCnt).btnA.setX((float) spx - half);
		mapArcs.get(aCnt).btnA.setY((float) spy);
		mapArcs.get(aCnt).btnB.setX((float) pbx - half);
		mapArcs.get(aCnt).btnB.setY((float) pby);
		mapArcs.get(aCnt).btnC.setX((float) (spx + pbx) / 2.0f - half);
		mapArcs.get(aCnt).btnC.setY((float) (spy + pby) / 2.0f);
		mapArcs.get(aCnt).btnD.setX((float) bbx - half);
		mapArcs.get(aCnt).btnD.setY((float) bby);
		mapArcs.get(aCnt).btnE.setX((float) cbx - half);
		mapArcs.get(aCnt).btnE.setY((float) cby);

		// Angle from C towards B in degrees. LineDraw rotates the canvas by it to draw the
		// ellipse.
		mapArcs.get(aCnt).dgree = mapArcs.get(aCnt).directionDegrees(mapArcs.get(aCnt).pBtnC, mapArcs.get(aCnt).pBtnB);

		// Cleared so the first LineDraw keeps the given D and E instead of rebuilding them around
		// C.
		mapArcs.get(aCnt).isBtnAdd = false;
		invalidate();
		
		mapArcs.get(aCnt).setColor(Color.argb(160, 96, 239, 96));

		aCnt++;
		isArc = false;
		invalidate();
	}

	/**
	 * Handles touches that reach the overlay rather than a handle. With one pointer, DOWN records
	 * positions and may grab the Doppler ROI; UP places or finishes an object, creates a label,
	 * ends a pinch or toggles zoom; MOVE pans or drags the ROI. Two pointers feed an amplified
	 * pinch to the scale detector. Exceptions are printed and the event is still consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		final int pointerCnt = event.getPointerCount();
		int id = lCnt;
		try {
			if (pointerCnt == 1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// secx and secy are refreshed only on alternate downs, so the double-tap check
					// compares the second tap against the first.
					if (isFirst) {
						prex = event.getX();
						prey = event.getY();
						isFirst = false;
						secx = event.getX();
						secy = event.getY();
					} else {
						prex = event.getX();
						prey = event.getY();
						isFirst = true;
					}
					// The ROI is grabbed only in live Doppler mode at the default scale.
					if (!GlobalVars.dopplerParam.isDoppler
							|| GlobalVars.scale != DEFINE.DEFAULT_SCALE
							|| !GlobalVars.isLive)
						break;
					// The touch point is shifted by ly's offset and turned into a fraction of the
					// GL frame. For example, x 300 with offset -100 on a 1000 px frame gives 0.2,
					// or 0.8 when the image is mirrored.
					float rx = event.getX() + GlobalVars.mesuremove_x;
					float ry = event.getY() + GlobalVars.mesuremove_y;
					rx = rx / (float) GlobalVars.glWidth;
					ry = ry / (float) GlobalVars.glHeight;
					if (GlobalVars.isReverse) {
						rx = 1.0f - rx;
					}
					int[] resultArray = GlobalVars.jni.setDopplerParams(rx, ry,
							GlobalVars.dopplerParam.isDoppler, false,
							GlobalVars.dopplerParam.steer_degree);
					// A first result of 1 marks the ROI as grabbed, and MOVE then drags it.
					if (resultArray[0] == 1) {
						GlobalVars.dopplerParam.isROIMoving = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Ends an ROI drag: steering is committed, the grab is released and the scan
					// view refreshes.
					if (GlobalVars.dopplerParam.isDoppler && isMoved && GlobalVars.isLive) {
						GlobalVars.CheckSteer(true);
						isMoved = false;
						GlobalVars.dopplerParam.isROIMoving = false;
						mScanImageView.refresh();
						GlobalVars.scanHanlder.sendEmptyMessage(3);
					}
					// Objects are placed on ACTION_UP. The first tap creates A and B both at the
					// tap and an entry at key aCnt or lCnt without C, D or E; the counter advances
					// only when the second tap finishes the object.
					if (isAdd && isAddFirst) {
						if (isArc) {
							btnA = ArcBtnAdd("A", true);
							btnB = ArcBtnAdd("B", false);
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.leftMargin = (int) (x - half);
							lp.topMargin = (int) (y);
							lp.width = btnSize;
							lp.height = btnSize;
							btnA.setLayoutParams(lp);

							FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp2.leftMargin = (int) (x - half);
							lp2.topMargin = (int) (y);
							lp2.width = btnSize;
							lp2.height = btnSize;
							btnB.setLayoutParams(lp2);
							arVertex.add(new Vertex(event.getX(), event.getY(),
									false));
							sx = event.getX();
							sy = event.getY();
							ArcBtn tempBtn = new ArcBtn(btnA, btnB);
							tempBtn.pBtnA.bx = x;
							tempBtn.pBtnA.by = y;
							mapArcs.put(aCnt, tempBtn);
							// Selecting the half-built object lets ClearTrash remove it if the add
							// is cancelled.
							selID = aCnt;
						} else {
							btnA = BtnAdd("A", true);
							btnB = BtnAdd("B", false);
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.leftMargin = (int) (x - half);
							lp.topMargin = (int) (y);
							lp.width = btnSize;
							lp.height = btnSize;
							btnA.setLayoutParams(lp);

							FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp2.leftMargin = (int) (x - half);
							lp2.topMargin = (int) (y);
							lp2.width = btnSize;
							lp2.height = btnSize;
							btnB.setLayoutParams(lp2);
							arVertex.add(new Vertex(event.getX(), event.getY(),
									false));
							sx = (int) event.getX();
							sy = (int) event.getY();
							LineBtn tempBtn = new LineBtn(btnA, btnB);
							tempBtn.x = (int) (event.getX());
							tempBtn.y = (int) (event.getY());
							tempBtn.isAngleMode = isAngle;
							mapLines.put(lCnt, tempBtn);
							selID = lCnt;
						}
						isAddFirst = false;
						break;
					} else if (isText) {
						// This local button shadows the btnA field; only the label maps keep it.
						final Button btnA = tBtnAdd();
						final EditText edittext = AddText();

						selTID = edittext.getId();
						mapText.put(edittext.getId(), edittext);

						selTBID = btnA.getId();
						mapTextBtn.put(btnA.getId(), btnA);
						mapTBtnId.put(btnA.getId(), edittext.getId());

						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						// The button's top goes to y here and is then set to y - half by the
						// second set of params below.
						lp.leftMargin = (int) (x - half);
						lp.topMargin = (int) (y);
						lp.width = btnSize;
						lp.height = btnSize;
						btnA.setLayoutParams(lp);

						FrameLayout.LayoutParams lpText;

						if (GlobalVars.density > 1.0f) {
							lpText = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT);
						} else {
							lpText = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT);
						}
						lpText.leftMargin = (int) (x + half * 0.8f);
						lpText.topMargin = (int) (y - half / 2);
						edittext.setLayoutParams(lpText);

						TextPos tPos = new TextPos();
						float[] ret = getTextPos(edittext.getX(),
								edittext.getY());
						tPos.x = ret[0];
						tPos.y = ret[1];
						mapTextPos.put(edittext.getId(), tPos);

						FrameLayout.LayoutParams lp_t = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						lp_t.leftMargin = (int) (x - half);
						lp_t.topMargin = (int) (y - half);
						lp_t.width = btnSize;
						lp_t.height = btnSize;
						mapTextBtn.get(btnA.getId()).setLayoutParams(lp_t);

						FrameLayout.LayoutParams lpText2;

						if (GlobalVars.density > 1.0f) {
							lpText2 = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT);
						} else {
							lpText2 = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT);
						}
						lpText2.leftMargin = (int) (x + half * 0.8f);
						lpText2.topMargin = (int) (y - half / 2);
						mapText.get(edittext.getId()).setLayoutParams(lpText2);

						mapText.get(edittext.getId()).requestFocus();
						mgr.showSoftInput(mapText.get(edittext.getId()),
								InputMethodManager.SHOW_FORCED);
						// Focus and keyboard are requested again after the label has been through
						// layout. The posted code reads selTID when it runs, which is still this
						// label unless another touch has changed it.
						mapText.get(edittext.getId()).post(new Runnable() {
							@Override
							public void run() {
								mapText.get(selTID).requestFocus();
								mgr.showSoftInput(mapText.get(selTID),
										InputMethodManager.SHOW_FORCED);
							}
						});
						// Stores the label's unzoomed position again, now that its params have
						// been applied a second time.
						TextPos tPos_n = new TextPos();
						float[] ret_n = getTextPos(mapText.get(edittext.getId())
								.getX(), mapText.get(edittext.getId()).getY());
						tPos_n.x = ret_n[0];
						tPos_n.y = ret_n[1];
						mapTextPos.put(edittext.getId(), tPos_n);

						// Both counters move together so label index i stays paired with button
						// index i.
						tCnt++;
						tbCnt++;
						isText = false;
						GlobalVars.scanHanlder.sendEmptyMessage(12349);
						break;
					}

					else if (isAdd && !isAddFirst) {
						if (isArc) {
							// The arc from the first tap is still at key aCnt, because aCnt is not
							// advanced until this point.
							ArcBtn tempArcBtn = mapArcs.get(aCnt);
							selID = aCnt;
							tempArcBtn.pBtnB.bx = x;
							tempArcBtn.pBtnB.by = y;
							tempArcBtn.retVal = 0;
							tempArcBtn.cx = Math.abs(tempArcBtn.pBtnA.bx
									- tempArcBtn.pBtnB.bx);
							tempArcBtn.cy = Math.abs(tempArcBtn.pBtnA.by
									- tempArcBtn.pBtnB.by);
							tempArcBtn.retVal = Math.sqrt((tempArcBtn.cx * tempArcBtn.cx)
									+ (tempArcBtn.cy * tempArcBtn.cy));
							tempArcBtn.retVal = Math.abs(tempArcBtn.retVal);
							FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp2.leftMargin = (int) (event.getX() - half);
							lp2.topMargin = (int) event.getY();
							lp2.width = btnSize;
							lp2.height = btnSize;
							tempArcBtn.btnB.setLayoutParams(lp2);
							tempArcBtn.pBtnB.bx = event.getX();
							tempArcBtn.pBtnB.by = event.getY();
							// Replaces the queued start point with a drawn segment from the start
							// to this tap for the next frame.
							arVertex.clear();
							arVertex.add(new Vertex(sx, sy, true));
							arVertex.add(new Vertex(event.getX(),
									event.getY(), true));
							mapArcs.get(aCnt).AddbtnC(ArcBtnAdd("C", false),
									ArcBtnAdd("D", false),
									ArcBtnAdd("E", false), aCnt);
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.leftMargin = (int) (((float) sx + event.getX()) / 2f - half);
							lp.topMargin = (int) ((sy + event.getY()) / 2f);
							lp.width = btnSize;
							lp.height = btnSize;
							mapArcs.get(aCnt).btnC.setLayoutParams(lp);
							mapArcs.get(aCnt).pBtnB.bx = event.getX();
							mapArcs.get(aCnt).pBtnB.by = event.getY();
							mapArcs.get(aCnt).lpC = lp;
							FrameLayout.LayoutParams lpD = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lpD.leftMargin = (int) (((float) sx + event.getX()) / 2f - half);
							lpD.topMargin = (int) (((sy + event.getY()) / 2f) - half);
							lpD.width = btnSize;
							lpD.height = btnSize;
							mapArcs.get(aCnt).btnD.setLayoutParams(lpD);
							mapArcs.get(aCnt).lpD = lpD;
							FrameLayout.LayoutParams lpE = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							lpE.leftMargin = (int) (((float) sx + event.getX()) / 2f - half);
							lpE.topMargin = (int) (((sy + event.getY()) / 2f) + btnSize);
							lpE.width = btnSize;
							lpE.height = btnSize;
							mapArcs.get(aCnt).btnE.setLayoutParams(lpE);
							mapArcs.get(aCnt).lpE = lpE;
							mapArcs.get(aCnt).setColor(
									Color.argb(160, 96, 239, 96));
							// Marks the ellipse finished, so ClearTrash no longer treats it as an
							// abandoned add.
							mapArcs.get(aCnt).isComplete = true;
							GlobalVars.scanHanlder.sendEmptyMessage(12348);
							if (isFetal) {
								// Only one arc per fetal mode is kept.
								int mapSize = mapArcs.size();
								int aID = aCnt;
								for (int i = mapSize - 1; i >= 0; i--) {
									if (mapArcs.get(mapArcs.keyAt(i)).fetalMode == _fetalMode) {
										int arcID = mapArcs
												.get(mapArcs.keyAt(i))
												.getSelID();
										View rBtnA = mapArcs.get(arcID).btnA;
										ly.removeView(rBtnA);
										abCnt--;
										View rBtnB = mapArcs.get(arcID).btnB;
										ly.removeView(rBtnB);
										abCnt--;
										View rBtnC = mapArcs.get(arcID).btnC;
										ly.removeView(rBtnC);
										abCnt--;
										View rBtnD = mapArcs.get(arcID).btnD;
										ly.removeView(rBtnD);
										abCnt--;
										View rBtnE = mapArcs.get(arcID).btnE;
										ly.removeView(rBtnE);
										abCnt--;
										mapArcs.remove(arcID);
									}
								}
								mapArcs.get(aID).fetalMode = _fetalMode;
							}
							aCnt++;
							isAdd = false;
							// Leaving isArc set with selID on the new ellipse makes LineDraw
							// highlight it until another object is touched.
							isArc = true;
							isFetal = false;
						} else {
							// tempBtn is null when no first tap stored a line at lCnt; then the
							// counter does not advance.
							LineBtn tempBtn = mapLines.get(lCnt);
							selID = lCnt;
							if (tempBtn != null) {
								tempBtn.x2 = event.getX();
								tempBtn.y2 = event.getY();
								tempBtn.cx = Math.abs(tempBtn.x - tempBtn.x2);
								tempBtn.cy = Math.abs(tempBtn.y - tempBtn.y2);
								tempBtn.retVal = Math
										.sqrt((tempBtn.cx * tempBtn.cx)
												+ (tempBtn.cy * tempBtn.cy));
								tempBtn.retVal = Math.abs(tempBtn.retVal);
								Log.e("TimeCheck", "normal");
								FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								lp2.leftMargin = (int) (event.getX() - half);
								lp2.topMargin = (int) event.getY();
								lp2.width = btnSize;
								lp2.height = btnSize;
								tempBtn.btnB.setLayoutParams(lp2);
								tempBtn.x2 = event.getX();
								tempBtn.y2 = event.getY();
								arVertex.clear();
								arVertex.add(new Vertex(sx, sy, true));
								arVertex.add(new Vertex(event.getX(),
										event.getY(), true));
								tempBtn.AddbtnC(BtnAdd("C", false), lCnt);
								FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								lp.leftMargin = (int) ((sx + event.getX()) / 2f)
										- half;
								lp.topMargin = (int) ((sy + event.getY()) / 2f);
								lp.width = btnSize;
								lp.height = btnSize;
								tempBtn.btnC.setLayoutParams(lp);
								mapLines.get(lCnt).lpC = lp;
								// The vertex point starts at the midpoint, where C is placed; in
								// angle mode, dragging C then bends the line there.
								tempBtn.x3 = ((float) sx + event.getX()) / 2f;
								tempBtn.y3 = ((float) sy + event.getY()) / 2f;
								tempBtn.x2 = event.getX();
								tempBtn.y2 = event.getY();
								tempBtn.setColor(Color.argb(160, 96, 239, 96));
								tempBtn.isComplete = true;
								// The zoom-mapped copies start equal to the stored end points.
								tempBtn.nx = tempBtn.x;
								tempBtn.ny = tempBtn.y;
								tempBtn.nx2 = tempBtn.x2;
								tempBtn.ny2 = tempBtn.y2;
								lCnt++;
								isAdd = false;
								GlobalVars.scanHanlder.sendEmptyMessage(12347);
							}
							if (isFetal) {
								// Only one line per fetal mode is kept.
								int mapSize = mapLines.size();
								int aID = lCnt;
								for (int i = mapSize - 1; i >= 0; i--) {
									if (mapLines.get(mapLines.keyAt(i)).fetalMode == _fetalMode) {
										int lineID = mapLines
												.get(mapLines.keyAt(i))
												.getSelID();
										View rBtnA = mapLines.get(lineID).btnA;
										ly.removeView(rBtnA);
										bCnt--;
										View rBtnB = mapLines.get(lineID).btnB;
										ly.removeView(rBtnB);
										bCnt--;
										View rBtnC = mapLines.get(lineID).btnC;
										ly.removeView(rBtnC);
										bCnt--;
										mapLines.remove(lineID);
									}
								}
								tempBtn.fetalMode = _fetalMode;
							} else if (isVolume) {
								// Only one line per volume mode is kept.
								int mapSize = mapLines.size();
								int aID = lCnt;
								for (int i = mapSize - 1; i >= 0; i--) {
									if (mapLines.get(mapLines.keyAt(i)).volumMode == _volumeMode) {
										int lineID = mapLines
												.get(mapLines.keyAt(i))
												.getSelID();
										View rBtnA = mapLines.get(lineID).btnA;
										ly.removeView(rBtnA);
										bCnt--;
										View rBtnB = mapLines.get(lineID).btnB;
										ly.removeView(rBtnB);
										bCnt--;
										View rBtnC = mapLines.get(lineID).btnC;
										ly.removeView(rBtnC);
										bCnt--;
										mapLines.remove(lineID);
									}
								}
								tempBtn.volumMode = _volumeMode;
							}
							isAdd = false;
							isFetal = false;
							isVolume = false;
						}
						mapLines_bak = mapLines;
						isAngle = false;
						break;
					} else if (isMulti) {
						isMulti = false;
						Log.v("TimeCheck", " MULTI UP ");
						mScaleDetector.onTouchEvent(event);
					} else {
						// A tap counts as the second of a double tap within 400 ms of the last
						// plain tap and within 80 px of secx,secy on each axis. Taps at 100,100
						// and then 150,160 after 300 ms qualify.
						float curx = event.getX();
						float cury = event.getY();
						final long time = System.currentTimeMillis() - start;
						// A quick second tap toggles the zoom.
						if (time < 400 && Math.abs(curx - secx) < 80
								&& Math.abs(cury - secy) < 80) {
							// In PW or M mode the tap is not consumed and the zoom does not
							// toggle.
							if (GlobalVars.isPWmode || GlobalVars.isMmode)
								return false;
							// The 200 ms guard keeps one gesture from toggling twice.
							if ((System.currentTimeMillis() - lastscaled) > 200) {
								if (!GlobalVars.isZoomed) {
									GlobalVars.isZoomed = true;
									// Zooming in sets the scale to extScale + 2 focused on the
									// tap. secx and secy are then moved into ly's frame by the
									// quarter-size offset.
									mScanImageView.mScaleFactor = GlobalVars.extScale + 2f;
									GlobalVars.scale = GlobalVars.extScale + 2f;
									GlobalVars.mx += curx - secx;
									GlobalVars.my += cury - secy;
									GlobalVars.fx = curx;
									GlobalVars.fy = cury;
									mScanImageView.fx = curx;
									mScanImageView.fy = cury;
									secx = curx - lystartx;
									secy = cury - lystarty;
									mScanImageView.isScaled = true;
									mScanImageView.isScaling = false;
									mScaleDetector.onTouchEvent(event);
									mScanImageView.setFocusGap(curx - prex
											+ lystartx, cury - prey + lystarty);
									// Each pass recomputes now and again after ly's layout, as in
									// the constructor.
									for (int i = 0; i < 3; i++) {
										ScaleChangePost();
										ScaleChange();
									}
								} else {
									GlobalVars.isZoomed = false;
									mScanImageView.restoreScale(true);
									for (int i = 0; i < 3; i++) {
										ScaleChangePost();
										ScaleChange();
									}
									ViewInvalidate();
									Log.v("TimeCheck", " sINGLE restore");
								}
								lastscaled = System.currentTimeMillis();
							}
						}
						// The time of every plain tap starts the window for the next double-tap
						// check.
						start = System.currentTimeMillis();
						clearTextFocus();
						clearFocus();
						ly.clearFocus();
					}
					// Only the pinch-end and plain-tap paths reach this; the add and label paths
					// break out earlier.
					ScaleChangePost();

					ScaleChange();
					break;
				case MotionEvent.ACTION_MOVE:
					// While zoomed and not pinching, each move pans by the change from the
					// previous point, passed both to the scan view and to GlobalVars.mx and my.
					if (mScanImageView.isScaled && !mScanImageView.isScaling) {
						if (GlobalVars.isPWmode || GlobalVars.isMmode)
							return false;
						mScanImageView.setFocusGap(event.getX() - prex,
								event.getY() - prey);
						GlobalVars.mx += event.getX() - prex;
						GlobalVars.my += event.getY() - prey;
						prex = event.getX();
						prey = event.getY();
					}

					// The ROI follows the finger only while grabbed, in live Doppler mode at the
					// default scale.
					if (!GlobalVars.dopplerParam.isDoppler
							|| GlobalVars.scale != DEFINE.DEFAULT_SCALE)
						break;
					if (!GlobalVars.dopplerParam.isROIMoving || !GlobalVars.isLive)
						break;
					// Drag the Doppler ROI to the touched position.
					float tempx = event.getX() + GlobalVars.mesuremove_x;
					float tempy = event.getY() + GlobalVars.mesuremove_y;
					tempx = tempx / (float) GlobalVars.glWidth;
					tempy = tempy / (float) GlobalVars.glHeight;

					if (GlobalVars.isReverse)
						tempx = 1.0f - tempx;
					GlobalVars.dopplerx = tempx;
					GlobalVars.dopplery = tempy;

					int[] result = GlobalVars.jni.setDopplerParams(tempx, tempy,
							GlobalVars.dopplerParam.isDoppler, true,
							GlobalVars.dopplerParam.steer_degree);
					if (result[0] == 1) {
						GlobalVars.dopplerParam.roix = tempx;
					}
					GlobalVars.dopplerParam.roiy = tempy;
					isMoved = true;
					GlobalVars.dopplerParam.isROIMoving = true;

					// The ROI keeps its scan-line width: the start comes from the native result
					// and the end is the start plus the old width, so 20..40 with a result of 50
					// becomes 50..70. If the end exceeds 127 as an unsigned byte, both edges move
					// down by one.
					int diff_angle = GlobalVars.dopplerParam.roi_end_scanline
							- GlobalVars.dopplerParam.roi_start_scanline;
					GlobalVars.dopplerParam.roi_start_scanline = (byte) result[1];
					GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + diff_angle);

					if ((GlobalVars.dopplerParam.roi_end_scanline & 0xff) > 127) {
						GlobalVars.dopplerParam.roi_start_scanline -= 1;
						GlobalVars.dopplerParam.roi_end_scanline -= 1;
					}

					// Turns the native sample index into tenths of the depth, with 0.05 added
					// before scaling. With 1024 samples over depth 16, index 320 gives (5 + 0.05)
					// × 10 = 50.5, stored as 50.
					float depth_p = (result[2] / ((float) GlobalVars.samples / (float) GlobalVars.depth) + 0.05f) * 10f;

					// The depth span is kept, with bytes read as unsigned.
					int depth_gap = ((GlobalVars.dopplerParam.roi_end_depth & 0xff) - (GlobalVars.dopplerParam.roi_start_depth & 0xff));
					GlobalVars.dopplerParam.roi_start_depth = (byte) (depth_p);
					GlobalVars.dopplerParam.roi_end_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth + depth_gap);

					// If the end reaches depth × 10, both edges move up by the overshoot. With
					// depth 8 and end 95, the overshoot is 15, so the end becomes 80 and the start
					// drops by 15.
					if ((GlobalVars.dopplerParam.roi_end_depth & 0xff) >= GlobalVars.depth * 10.0) {
						int end_depth = (GlobalVars.dopplerParam.roi_end_depth & 0xff) - (int) GlobalVars.depth * 10;

						GlobalVars.dopplerParam.roi_end_depth = (byte) ((GlobalVars.dopplerParam.roi_end_depth & 0xff) - end_depth);
						GlobalVars.dopplerParam.roi_start_depth = (byte) ((GlobalVars.dopplerParam.roi_start_depth & 0xff) - end_depth);
					}

					// ROI sizes 0 and 1 snap to 0..20 when the end is shallower than 20. Size 2
					// snaps to 0..maxDoppDepth when shallower than that.
					if ((GlobalVars.dopplerParam.roi_end_depth & 0xff) < 20
							&& (GlobalVars.dopplerParam.roi_size == 1 || GlobalVars.dopplerParam.roi_size == 0)) {
						GlobalVars.dopplerParam.roi_start_depth = (byte) (0);
						GlobalVars.dopplerParam.roi_end_depth = (byte) (20);
					} else if ((GlobalVars.dopplerParam.roi_end_depth & 0xff) < GlobalVars.dopplerParam
							.maxDoppDepth()
							&& GlobalVars.dopplerParam.roi_size == 2) {
						GlobalVars.dopplerParam.roi_start_depth = 0;
						GlobalVars.dopplerParam.roi_end_depth = (byte) GlobalVars.dopplerParam
								.maxDoppDepth();
					}
					// A steered size-2 ROI ending at 76 or deeper is set to 35..75.
					if (GlobalVars.dopplerParam.roi_size == 2) {
						if (GlobalVars.dopplerParam.steer_degree != 0
								&& (GlobalVars.dopplerParam.roi_end_depth & 0xff) >= 76) {
							GlobalVars.dopplerParam.roi_start_depth = (byte) 35;
							GlobalVars.dopplerParam.roi_end_depth = (byte) 75;
						}
					}
					GlobalVars.CheckSteer(false);
					GlobalVars.scanHanlder.sendEmptyMessage(3);
					break;
				}
			} else if (pointerCnt == 2) {
				if(GlobalVars.isPWmode || GlobalVars.isMmode)
					return false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Log.v("TimeCheck", "multi ACTION UP ");
					mScanImageView.isScaled = true;
					mScaleDetector.onTouchEvent(event);
					break;
				case MotionEvent.ACTION_MOVE:
					// Push the second pointer further out to amplify the pinch.
					MotionEvent.PointerCoords[] pointerCoords = { new MotionEvent.PointerCoords(),
							new MotionEvent.PointerCoords() };
					event.getPointerCoords(0, pointerCoords[0]);
					event.getPointerCoords(1, pointerCoords[1]);

					pointerCoords[0].x = pointerCoords[0].x;
					pointerCoords[0].y = pointerCoords[0].y;

					pointerCoords[1].x = pointerCoords[1].x
							+ ((pointerCoords[1].x - pointerCoords[0].x) * 2);
					pointerCoords[1].y = pointerCoords[1].y
							+ ((pointerCoords[1].y - pointerCoords[0].y) * 2);

					MotionEvent.PointerProperties[] pointerProperties2 = { new MotionEvent.PointerProperties(),
							new MotionEvent.PointerProperties() };

					event.getPointerProperties(0, pointerProperties2[0]);
					event.getPointerProperties(1, pointerProperties2[1]);

					// The synthetic event copies every other field from the original and is fed to
					// the detector in its place.
					MotionEvent pointerEvent = MotionEvent.obtain(event.getDownTime(),
							event.getEventTime(), event.getAction(),
							event.getPointerCount(), pointerProperties2,
							pointerCoords, event.getMetaState(),
							event.getButtonState(), event.getXPrecision(),
							event.getYPrecision(), event.getDeviceId(),
							event.getEdgeFlags(), event.getSource(),
							event.getFlags());
					mScaleDetector.onTouchEvent(pointerEvent);
					isMulti = true;
					break;
				}
			}
			// Runs after every handled touch, including the one that creates a label; the request
			// posted in the label path runs later and shows the keyboard again.
			mgr.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Drops arcs without btnD and lines without btnC, then zeroes the button counters, the
	 * counters of any emptied map, and every selection.
	 * Always returns false.
	 */
	public boolean CheckExist()
	{
		// Walks keys up to aCnt, skipping gaps.
		for(int i = 0; i < aCnt; i++)
		{
			ArcBtn ab = mapArcs.get(i);
			if(ab == null) continue;
			
			
			// An arc gets btnD only from AddbtnC, so a missing btnD marks an ellipse whose second
			// tap never came.
			if(ab.btnD == null)
			{
				if(ab.btnA != null)
					ly.removeView(ab.btnA);
				if(ab.btnB != null)
					ly.removeView(ab.btnB);
				if(ab.btnC != null)
					ly.removeView(ab.btnC);
				if(ab.btnD != null)
					ly.removeView(ab.btnD);
				if(ab.btnE != null)
					ly.removeView(ab.btnE);
				mapArcs.remove(i);
			}
		}
		for(int i = 0; i < lCnt; i++)
		{
			LineBtn ab = mapLines.get(i);
			if(ab == null) continue;
			// Likewise, a line without btnC never received its second tap.
			if(ab.btnC == null)
			{
				if(ab.btnA != null)
					ly.removeView(ab.btnA);
				if(ab.btnB != null)
					ly.removeView(ab.btnB);
				if(ab.btnC != null)
					ly.removeView(ab.btnC);
				mapLines.remove(i);
			}
		}
		GlobalVars.scanHanlder.sendEmptyMessage(12347);
		GlobalVars.scanHanlder.sendEmptyMessage(12348);
		
		isAdd = false;
		selID = -1;
		// The handle counters are zeroed even when handles remain, so new handle ids restart from
		// the base ids.
		abCnt = 0;
		bCnt = 0;
		if (mapText.size() == 0) {
			tCnt = 0;
			tbCnt  = 0;
		}
		if (mapArcs.size() == 0) aCnt = 0;
		if (mapLines.size() == 0) lCnt = 0;
		
		selID = -1;
		selTID = -1;
		selTBID = -1;
		
		invalidate();
		ly.invalidate();
		return false;
	}

	/**
	 * Same pruning and resets as CheckExist, without the return value.
	 */
	public void CheckAll()
	{
		for(int i = 0; i < aCnt; i++)
		{
			ArcBtn ab = mapArcs.get(i);
			if(ab == null) continue;
			
			if(ab.btnD == null)
			{
				if(ab.btnA != null)
					ly.removeView(ab.btnA);
				if(ab.btnB != null)
					ly.removeView(ab.btnB);
				if(ab.btnC != null)
					ly.removeView(ab.btnC);
				if(ab.btnD != null)
					ly.removeView(ab.btnD);
				if(ab.btnE != null)
					ly.removeView(ab.btnE);
				mapArcs.remove(i);
			}
		}
		for(int i = 0; i < lCnt; i++)
		{
			LineBtn ab = mapLines.get(i);
			if(ab == null) continue;
			if(ab.btnC == null)
			{
				if(ab.btnA != null)
					ly.removeView(ab.btnA);
				if(ab.btnB != null)
					ly.removeView(ab.btnB);
				if(ab.btnC != null)
					ly.removeView(ab.btnC);
				mapLines.remove(i);
			}
		}
		GlobalVars.scanHanlder.sendEmptyMessage(12347);
		GlobalVars.scanHanlder.sendEmptyMessage(12348);
		
		isAdd = false;
		selID = -1;
		abCnt = 0;
		bCnt = 0;
		if (mapText.size() == 0) {
			tCnt = 0;
			tbCnt  = 0;
		}
		if (mapArcs.size() == 0) aCnt = 0;
		if (mapLines.size() == 0) lCnt = 0;
		
		selID = -1;
		selTID = -1;
		selTBID = -1;
		
		invalidate();
		ly.invalidate();
	}
	/**
	 * Removes every handle and label from ly, clears all maps and resets every counter and
	 * selection, then hides the trash button if it exists. Labels are found by id from tId and
	 * tbId up to the counters. With glob true, one more handler message goes out before the two
	 * sent in every case.
	 */
	public void DeleteAll(boolean glob){
		for(int i=0; i < aCnt; i++){
			if(mapArcs.get(i) != null){
				ly.removeView(mapArcs.get(i).btnA);
				ly.removeView(mapArcs.get(i).btnB);
				ly.removeView(mapArcs.get(i).btnC);
				ly.removeView(mapArcs.get(i).btnD);
				ly.removeView(mapArcs.get(i).btnE);
			}
		}
		mapArcs.clear();
		for(int i = 0; i < tCnt; i++)
		{
			if(mapText.get(tId+ i) != null)
			{
				ly.removeView(mapText.get(tId+ i));
			}
		}
		mapText.clear();
		mapTextPos.clear();
		for(int i = 0; i < tbCnt; i++)
		{
			if(mapTextBtn.get(tbId+i) != null)
			{
				ly.removeView(mapTextBtn.get(tbId+i));
			}
		}
		mapTextBtn.clear();
		mapTBtnId.clear();
		
		for(int i = 0; i < lCnt; i++){
			if(mapLines.get(i) != null){
				ly.removeView(mapLines.get(i).btnA);
				ly.removeView(mapLines.get(i).btnB);
				ly.removeView(mapLines.get(i).btnC);
			}
		}
		if(glob)
		{
			GlobalVars.scanHanlder.sendEmptyMessage(123511);
		}
		
		GlobalVars.scanHanlder.sendEmptyMessage(12347);
		GlobalVars.scanHanlder.sendEmptyMessage(12348);
		
		isAdd = false;
		mapLines.clear();
		selID = -1;
		abCnt = 0;
		bCnt = 0;
		tCnt = 0;
		tbCnt  = 0;
		aCnt = 0;
		lCnt = 0;
		
		selID = -1;
		selTID = -1;
		selTBID = -1;
		
		invalidate();
		ly.invalidate();
		if(btn_trash != null)
			btn_trash.setVisibility(INVISIBLE);
	} 
	/**
	 * Hides every handle and label button. The trash button and the painted shapes are untouched;
	 * setDraw(false) also stops onDraw from painting.
	 */
	void HideAll(){
		for(int i = 0; i < aCnt; i++){
			if(mapArcs.get(i) != null){
				mapArcs.get(i).btnA.setVisibility(INVISIBLE);
				mapArcs.get(i).btnB.setVisibility(INVISIBLE);
				mapArcs.get(i).btnC.setVisibility(INVISIBLE);
				mapArcs.get(i).btnD.setVisibility(INVISIBLE);
				mapArcs.get(i).btnE.setVisibility(INVISIBLE); 
			}
		}

		for(int i = 0; i < tCnt; i++)
		{
			if(mapText.get(tId+i) != null)
			{
				mapText.get(tId+i).setVisibility(INVISIBLE);
			}
		}
		for(int i = 0; i < tbCnt; i++)
		{
			if(mapTextBtn.get(tbId+i) != null)
			{
				mapTextBtn.get(tbId+i).setVisibility(INVISIBLE);
			}
		}
		
		for(int i = 0; i < lCnt; i++){
			if(mapLines.get(i) != null){
				mapLines.get(i).btnA.setVisibility(INVISIBLE);
				mapLines.get(i).btnB.setVisibility(INVISIBLE);
				mapLines.get(i).btnC.setVisibility(INVISIBLE);
			}
		}

	}
	/**
	 * Reverses HideAll for every handle and label in counter range.
	 */
	void ShowAll(){
		for(int i = 0; i < aCnt; i++){
			if(mapArcs.get(i) != null){
				mapArcs.get(i).btnA.setVisibility(VISIBLE);
				mapArcs.get(i).btnB.setVisibility(VISIBLE);
				mapArcs.get(i).btnC.setVisibility(VISIBLE);
				mapArcs.get(i).btnD.setVisibility(VISIBLE);
				mapArcs.get(i).btnE.setVisibility(VISIBLE);
			}
		}

		for(int i = 0; i < tCnt; i++)
		{
			if(mapText.get(tId+i) != null)
			{
				mapText.get(tId+i).setVisibility(VISIBLE);
			}
		}
		for(int i = 0; i < tbCnt; i++)
		{
			if(mapTextBtn.get(tbId+i) != null)
			{
				mapTextBtn.get(tbId+i).setVisibility(VISIBLE);
			}
		}
		
		for(int i = 0; i < lCnt; i++){
			if(mapLines.get(i) != null){
				mapLines.get(i).btnA.setVisibility(VISIBLE);
				mapLines.get(i).btnB.setVisibility(VISIBLE);
				mapLines.get(i).btnC.setVisibility(VISIBLE);
			}
		}

	}
	
	/**
	 * Moves handles to follow a changed zoom centre: lines through setNewPosition, ellipses
	 * through the posted setNewPositionAB, and labels through setTextNewPosition.
	 */
	public void ChangeLine()
	{
		for(int i = 0; i < lCnt; i++){
			if(mapLines.get(i) != null){
				mapLines.get(i).setNewPosition();
			}
		}
		for(int i = 0; i < aCnt; i++){
			if(mapArcs.get(i) != null){
				mapArcs.get(i).setNewPositionAB();
			}
		}
		setTextNewPosition();
	}

	/**
	 * Applies a new btnSize, half and txtSize to every ellipse, label and line after
	 * ScaleChangePost has recomputed them.
	 */
	void ChangeAll(){
		invalidate();
		
		for(int i = 0; i < aCnt; i++){
			if(mapArcs.get(i) != null){
				mapArcs.get(i).setNewScale();
			}
		}
		for(int i = 0; i < tCnt; i++)
		{
			if(mapText.get(tId+i) != null) 
			{
				mapText.get(tId+i).setTextSize(txtSize);
				if(mapTextBtn.get(tbId+i) != null)
				{
					if(Build.VERSION.SDK_INT < 18)
						mapTextBtn.get(tbId+i).setBackgroundDrawable(d);
					else
						mapTextBtn.get(tbId+i).setBackground(d);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mapTextBtn.get(tbId + i).getLayoutParams();
					// The button goes 0.8 × btnSize left of its label and half/2 above it; a label
					// at x 300 with btnSize 50 puts its button at 260.
					mapTextBtn.get(tbId + i).setX(mapText.get(tId + i).getX() - btnSize * 0.8F);
					mapTextBtn.get(tbId + i).setY(mapText.get(tId + i).getY() - half/2);
					params.width = btnSize;
					params.height = btnSize;
                    mapTextBtn.get(tbId + i).setLayoutParams(params);

                    FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) mapText.get(tId + i).getLayoutParams();
					if(GlobalVars.density > 1.0F)
					{
                        textParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;

					}
					else
					{
						textParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
					}
					textParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
					
					mapText.get(tId+i).setLayoutParams(textParams);
					
					
					mapTextBtn.get(tbId+i).invalidate();
				} 
				mapText.get(tId+i).invalidate();
			}
		}
		for(int i = 0; i < lCnt; i++){
			if(mapLines.get(i) != null){
				mapLines.get(i).setNewScale();
			}
		}
		invalidate();
	}

	/**
	 * Rotates a point 90 degrees about this view's centre and rounds the result. With the centre
	 * at 100,100, the point 150,100 becomes 100,150.
	 */
	PointF pointRotate(int x,int y)
	{
		PointF corePoint = new PointF(x,y);

		PointF toOriginPoint = new PointF(getWidth() / 2,getHeight() / 2);
		
		double angle = Math.toRadians(90);
		double cosAngle = Math.cos(angle);
		double sinAngle = Math.sin(angle);
		
		double dx=(corePoint.x - toOriginPoint.x);
		double dy=(corePoint.y - toOriginPoint.y);

		corePoint.x = Math.round(dx*cosAngle-dy*sinAngle+toOriginPoint.x);
		corePoint.y = Math.round(dx*sinAngle+dy*cosAngle+toOriginPoint.y);

		return corePoint;
	}
	/**
	 * Paints pending vertices, every ellipse and line, recolours labels by selection, and shows or
	 * hides the trash button by whether any object exists.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();
		if(!isDraw)
			return;
		// Vertices are drawn for one frame only; the list is cleared after each draw.
		int size = arVertex.size();

		for(int i = 0; i < size; i++)
		{
			vertex = arVertex.get(i);
			if(vertex.draw){
				canvas.drawLine(sx, sy, vertex.x, vertex.y, mPaint);
			}
			else
				canvas.drawPoint(vertex.x, vertex.y, mPaint);
		}
		arVertex.clear();

		// fc numbers fetal objects across ellipses and lines in key order, so each gets its own
		// row 45 px below the previous one in the posted summary. Volume lines use the separate
		// count vc.
		int fc = 0;
		for(int i = 0; i < aCnt; i++){
			arcbtn = mapArcs.get(i);	
			if(arcbtn != null){
				// Each object's own colour goes into the shared paint first; LineDraw then
				// switches to the selection colour if the object is selected.
				mPaint.setColor(arcbtn.color);
				if(arcbtn.fetalMode != 0){
					arcbtn.fetalCnt = fc;
					fc++;
				}
				arcbtn.LineDraw(canvas, mPaint);
			}
		}
		
		int vc = 0;
		for(int i = 0; i < lCnt; i++){
			linebtn = mapLines.get(i);
			if(linebtn != null){
				mPaint.setColor(linebtn.color);
				if(linebtn.fetalMode != 0){
					linebtn.fetalCnt = fc;
					fc++;
				}
				else if(linebtn.volumMode != 0)
				{
					linebtn.volumCnt = vc;
					vc++;
				}
				linebtn.LineDraw(canvas, mPaint);
			}
		}

		
		for(int i = 0; i < tCnt; i++)
		{
			if(mapText.get(tId+i) != null)
			{
				// The selected label turns yellow and the others green, on every frame.
				if(mapText.get(tId+i).getId() == selTID)
				{
					mapText.get(tId+i).setTextColor(Color.argb(160, 240, 240, 48));
				}
				else
				{
				mapText.get(tId+i).setTextColor(Color.argb(160, 96, 239, 96));
				}
			}
		}
		
		if(!isHideTrash)
		{
			// The trash button is visible whenever at least one object exists, unless setHideTrash
			// has hidden it.
			if(mapArcs.size() > 0 || mapLines.size() > 0 || mapText.size() > 0)
			{
				btn_trash.setVisibility(VISIBLE);
			}
			else
			{
				btn_trash.setVisibility(INVISIBLE);
			}
		}
	}
	
	/**
	 * Tests a screen point against each label's on-screen bounds, edges included. The loop over
	 * arcs only skips null entries and tests nothing.
	 */
	public boolean isInRect(float x, float y)
	{
		int[] locations = new int[2];
		for(int i = 0; i < aCnt; i++)
		{
			ArcBtn arc = mapArcs.get(i);
			if(arc == null) continue;
		}
		for(int i = 0; i < tCnt; i++)
		{
			if(mapText.get(tId+i) == null) continue;
			mapText.get(tId+i).getLocationOnScreen(locations);
			if(x >= locations[0] && x <= locations[0] + mapText.get(tId+i).getWidth() && y >= locations[1] && y <= locations[1] + mapText.get(tId+i).getHeight())
			{
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Drops focus from every label and makes it non-focusable, unlike clearTextFocus, which keeps
	 * labels focusable.
	 */
	void ClearTextFocus()
	{
		for(int i = 0; i < tCnt; i++)
		{
			if(mapText.get(tId+i) == null) continue;
			mapText.get(tId+i).clearFocus();
			mapText.get(tId+i).setFocusable(false);
			Log.i("TimeCheck","Focus cleared");
		}
	}

	/**
	 * flag 0 starts a fetal line with the given mode, and flag 1 a volume line. Any other flag
	 * leaves the modes and the isFetal and isVolume flags unchanged. A first tap on the overlay is
	 * then expected.
	 */
	public void AddLine(int flag,int mode)
	{
		
		ClearTrash();
		
		selID = -1;
		selTID = -1;
		selTBID = -1;
		
		if(flag == 0)
		{
			_fetalMode = mode;
			_volumeMode = 0;
		}
		else if(flag == 1){
			
			_volumeMode = mode;
			_fetalMode = 0;
		}
		
		// Arcs, lines and labels together are capped at 10; for example, 4 + 5 + 1 shows the
		// dialog instead of starting an add.
		if(mapArcs.size() + mapLines.size() + mapText.size() < 10)
		{

			isText = false;
			isAdd = true;
			isArc = false;
			isLine = true;
			
			if(flag == 0)
			{
				isFetal = true;
				isVolume = false;
			}
			else if(flag == 1)
			{
				isVolume = true;
				isFetal = false;
			}
			isAddFirst = true;
			
		}
		else
		{
			showDialog();
		}
	}
	
	/**
	 * Starts a plain straight line.
	 */
	public void AddLine()
	{
		AddLine(false);	
	}

	
	/**
	 * With angle true, the next line's C handle is a vertex that can be dragged on its own, and
	 * LineDraw shows the angle at it instead of a length.
	 */
	public void AddLine(boolean angle)
	{
		
		ClearTrash();
		
		selID = -1;
		selTID = -1;
		selTBID = -1;
		
		_fetalMode = 0;
		_volumeMode = 0;
		
		if(mapArcs.size() + mapLines.size() + mapText.size() < 10)
		{

			isText = false;
			isAdd = true;
			isArc = false;
			isLine = true;
			isAngle = angle;

			isAddFirst = true;
		}
		else
		{
			showDialog();
		}
	}
	/**
	 * Starts a fetal ellipse. _fetalMode is held until the second tap copies it onto the finished
	 * arc.
	 */
	public void AddArc(int mode)
	{
		
		ClearTrash();
		
		selID = -1;
		selTID = -1;
		selTBID = -1;
		
		_fetalMode = mode;
		
		if(mapArcs.size() + mapLines.size() + mapText.size() < 10)
		{

			isText = false;
			isAdd = true;
			isArc = true;
			isLine = false;
			isFetal = true;
			isAddFirst = true;
			
		}
		else
		{
			showDialog();
		}
	}
	
	/**
	 * Starts a plain ellipse. isFetal and _fetalMode keep whatever values they had before.
	 */
	public void AddArc()
	{
		
		ClearTrash();
		
		selID = -1;
		selTID = -1;
		selTBID = -1;
		
		if(mapArcs.size() + mapLines.size() + mapText.size() < 10)
		{

			isText = false;
			isAdd = true;
			isArc = true;
			isLine = false;
			isAddFirst = true;
			
		}
		else
		{
			showDialog();
		}
	}
	
	/**
	 * The next tap on the overlay creates a label.
	 */
	public void AddAnnotation()
	{
		
		ClearTrash();
		
		selID = -1;
		selTID = -1;
		selTBID = -1;
		
		if(mapArcs.size() + mapLines.size() + mapText.size() < 10)
		{

			isText = true;
			isAdd = false;
			isArc = false;
			isLine = false;
			isAddFirst = true;
			
		}
		else
		{
			showDialog();	
		}
	}
	
	/**
	 * Removes the selected object only while it is unfinished (isComplete false), that is, an add
	 * abandoned after its first tap. Finished objects stay.
	 */
	public void ClearTrash()
	{
		if(selID != -1)
		{
			if(isArc){
				if(mapArcs.get(selID) != null  && !mapArcs.get(selID).isComplete){
					isArc = false;
					View bt = mapArcs.get(selID).btnA;
					if(bt != null)
					{
						ly.removeView(bt);
						abCnt --;
					}
					bt = mapArcs.get(selID).btnB;
					if(bt != null)
					{
						ly.removeView(bt);
						abCnt --;
					}
					bt = mapArcs.get(selID).btnC;
					if(bt != null)
					{
						ly.removeView(bt);
						abCnt --;
					}
					bt = mapArcs.get(selID).btnD;
					if(bt != null)
					{
						ly.removeView(bt);
						abCnt --;
					}
					bt = mapArcs.get(selID).btnE;
					if(bt != null)
					{
						ly.removeView(bt);
						abCnt --;
					}
					
					if(mapArcs.get(selID).fetalMode != 0)
					{
						Message ms = new Message();
						ms.what = 12351;
						ms.arg1 = mapArcs.get(selID).fetalMode;
						GlobalVars.scanHanlder.sendMessage(ms);
					}
					mapArcs.remove(selID);

					postInvalidate();
					ly.postInvalidate();
					selID = -1;
				}
			}
			else if(isLine){
				
				if(mapLines.get(selID) != null && !mapLines.get(selID).isComplete){
					isLine = false;
					View bt = mapLines.get(selID).btnA;
					if(bt != null)
					{
						ly.removeView(bt);
						bCnt --;
					}
					bt = mapLines.get(selID).btnB;
					if(bt != null)
					{
						ly.removeView(bt);
						bCnt --;
					}
					bt = mapLines.get(selID).btnC;
					if(bt != null)
					{
						ly.removeView(bt);
						bCnt --;
					}
					if(mapLines.get(selID).fetalMode != 0)
					{
						Message ms = new Message();
						ms.what = 12351;
						ms.arg1 = mapLines.get(selID).fetalMode;
						ms.arg2 = 0;
						GlobalVars.scanHanlder.sendMessage(ms);
					}
					if(mapLines.get(selID).volumMode != 0)
					{
						Message ms = new Message();
						ms.what = 12351;
						ms.arg1 = mapLines.get(selID).volumMode;
						ms.arg2 = 1;
						GlobalVars.scanHanlder.sendMessage(ms);
					}
					mapLines.remove(selID);

					postInvalidate();
					ly.postInvalidate();
					selID = -1;
				}
			}
		}
		invalidate();
		ly.invalidate();
		
		GlobalVars.scanHanlder.sendEmptyMessage(3);
		
	}
	
	 /**
	  * Exports every line, without arcs or labels, as type 0 with its end points and the last
	  * value LineDraw computed: cm for straight lines and degrees for angle lines.
	  */
	 public ArrayList<MeasureObject> getObjects()
	    {
	        ArrayList<MeasureObject> mos = new ArrayList<MeasureObject>();
	        mapLines.size();
	        for(int i = 0; i < lCnt; i++)
	        {
	        	LineView.LineBtn line = mapLines.get(i);
	        	if(line == null) continue;
        		MeasureObject line_obj = new MeasureObject();
        		line_obj.type = 0;
        		line_obj.x = line.x;
        		line_obj.y = line.y;
        		line_obj.x2 = line.x2;
        		line_obj.y2 = line.y2;
        		line_obj.retval = line.retVal;
        		mos.add(line_obj);
	     	}
	        return mos;
	    }

	 /**
	  * Returns the number of live lines, which can be smaller than lCnt when keys have gaps, and
	  * logs each key.
	  */
	 public int getLineCount()
	    {
	        int cnt = mapLines.size();
	        Log.e("TimeCheck","Line cnt:"+cnt);
	        for(int i = 0 ; i < cnt; i++)
	        	Log.e("TimeCheck","Line index:"+i+" key:"+mapLines.keyAt(i));
	        return cnt;
	}
	 
	 public int getArcCount()
	    {
	        int cnt = mapArcs.size();
	        Log.e("TimeCheck","Arc cnt:"+cnt);
	        for(int i = 0 ; i < cnt; i++)
	        	Log.e("TimeCheck","Arc index:"+i+" key:"+mapArcs.keyAt(i));
	        return cnt;
	}

	 public int getAnnotationCount()
	    {
	        int cnt = mapText.size();
	        Log.e("TimeCheck","Text cnt:"+cnt);
	        for(int i = 0 ; i < cnt; i++)
	        	Log.e("TimeCheck","Text index:"+i+" key:"+mapText.keyAt(i));
	        return cnt;
	}
	
	
	
	
	
	
	
	/**
	 * A dialog that cannot be cancelled, with one OK button that only closes it.
	 */
	public void showDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.DLG_TITLE_MAX_OBJ));
		
		builder.setMessage(ctx.getString(R.string.DLG_MSG_MAX_OBJ))
				.setCancelable(false)
				.setPositiveButton(ctx.getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
									

							}
						});

		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	/**
	 * A line measurement in ly's unscaled space: ends x,y and x2,y2 with handles A and B, and C at
	 * the midpoint, or at x3,y3 as the vertex in angle mode. LineId must equal the line's key in
	 * mapLines.
	 */
	public class LineBtn {

		public float x, y, x2, y2, x3, y3;
		int pSelID;
		private int color;

		public int fetalMode = 0;
		public int volumMode = 0;

		public int fetalCnt = 0;
		public int volumCnt = 0;

		FrameLayout.LayoutParams lpA, lpB, lpC;

		View btnA, btnB, btnC;
		public boolean isComplete = false;
		int LineId;
		/**
		 * Zoom-mapped end points from setNewPosition; drawing uses x,y.
		 */
		float nx, ny, nx2, ny2;
		public boolean isAngleMode = false;

		/**
		 * Last computed measurement: cm for a straight line, degrees in angle mode.
		 */
		double retVal = 0;
		double cx = 0, cy = 0;

		public LineBtn(View btnA, View btnB) {
			this.btnA = btnA;
			this.btnB = btnB;
		}

		/**
		 * Maps both ends through the zoom about fx,fy: the offset from the focus is read against a
		 * fixed 512 px base and written against 512 × (scale - extScale). Handles move to the
		 * mapped points; x and y are left unchanged.
		 */
		public void setNewPosition() {
			
			Log.e("TimeCheck", "setNewPosition    w:" + (float) ly.getWidth() + "  h:" + (float) ly.getHeight());
			
			float w = 512;
			float h = 512;
			
			float scale = GlobalVars.scale - GlobalVars.extScale;

			Log.e("TimeCheck", "scale:" + scale + "  GlobalVars.scale:" + GlobalVars.scale + "  Density:" + GlobalVars.density);
			
			float cx = GlobalVars.fx;
			float cy = GlobalVars.fy;

			float[] Pos1 = GlobalVars.getPositionToPercent(w, h, cx - x, cy - y);
			float[] Pos2 = GlobalVars.getPercentToPosition(w * scale, h * scale, Pos1[0], Pos1[1]);

			nx = (Pos2[0] * -1) + cx;
			ny = (Pos2[1] * -1) + cy;

			btnA.setX(nx - half);
			btnA.setY(ny);

			float[] Pos3 = GlobalVars.getPositionToPercent(w, h, cx - x2, cy - y2);
			float[] Pos4 = GlobalVars.getPercentToPosition(w * scale, h * scale, Pos3[0], Pos3[1]);

			nx2 = (Pos4[0] * -1) + cx;
			ny2 = (Pos4[1] * -1) + cy;

			btnB.setX(nx2 - half);
			btnB.setY(ny2);
			
			btnC.setX((nx + nx2) / 2 - half);
			btnC.setY((ny + ny2) / 2);

			btnA.invalidate();
			btnB.invalidate();
			btnC.invalidate();
			
			invalidate();

		}

		/**
		 * Resizes the three handles to the current btnSize and re-centres them on the stored
		 * points.
		 */
		public void setNewScale() {
			
			if (Build.VERSION.SDK_INT < 18) {
				btnA.setBackgroundDrawable(LineView.this.d);
			} else {
				btnA.setBackground(LineView.this.d);
			}
			
			lpA.width = btnSize;
			lpA.height = btnSize;
			btnA.setLayoutParams(lpA);
			btnA.setX(x - half);
			btnA.setY(y);

			if (Build.VERSION.SDK_INT < 18) {
				btnB.setBackgroundDrawable(LineView.this.d);
			} else {
				btnB.setBackground(LineView.this.d);
			}
			lpB.width = btnSize;
			lpB.height = btnSize;
			btnB.setLayoutParams(lpB);
			btnB.setX(x2 - half);
			btnB.setY(y2);

			
			if (Build.VERSION.SDK_INT < 18) {
				btnC.setBackgroundDrawable(LineView.this.d);
			} else {
				btnC.setBackground(LineView.this.d);
			}
			
			lpC.width = btnSize;
			lpC.height = btnSize;
			btnC.setLayoutParams(lpC);
			
			if (!isAngleMode) {
				btnC.setX((x + x2) / 2 - half);
				btnC.setY((y + y2) / 2);
			} else {
				btnC.setX(x3 - half);
				btnC.setY(y3);
			}
			

			btnA.invalidate();
			btnB.invalidate();
			btnC.invalidate();
			
			invalidate();
			
		}

		public void SetLine(float _x, float _y, float _x2, float _y2, int _color) {
			x = _x;
			y = _y;
			x2 = _x2;
			y2 = _y2;
			setColor(_color);
		}

		public int getSelID() {
			return LineId;
		}

		/**
		 * Screen-space hit test on any of the three handles, right and bottom edges included.
		 */
		public boolean isInRect(int x, int y) {

			int[] lA = new int[2];
			btnA.getLocationOnScreen(lA);

			if (x >= lA[0] && x <= lA[0] + btnA.getWidth() && y >= lA[1]
					&& y <= lA[1] + btnA.getHeight()) {
				return true;
			}

			int[] lB = new int[2];
			btnB.getLocationOnScreen(lB);

			if (x >= lB[0] && x <= lB[0] + btnB.getWidth() && y >= lB[1]
					&& y <= lB[1] + btnB.getHeight()) {
				return true;
			}
			
			int[] lC = new int[2];
			btnC.getLocationOnScreen(lC);

			if (x >= lC[0] && x <= lC[0] + btnC.getWidth() && y >= lC[1]
					&& y <= lC[1] + btnC.getHeight()) {
				return true;
			}

			return false;
		}

		/**
		 * Completes the line with its C handle, records its id, which must be the map key, and
		 * installs the drag listeners. Every touch on a handle first cancels a pending add and
		 * selects this line.
		 */
		public void AddbtnC(final View _btnC, final int id) {
			btnC = _btnC;
			LineId = id;

			btnA.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("TimeCheck", "Btn A");
				}
			});

			btnA.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (isAdd) {
						AddCancel();
					}

					selID = LineId;
					isLine = true;
					isArc = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setColor(Color.argb(160, 240, 240, 48));

						selID = LineId;
						isLine = true;
						isArc = false;
						break;
					case MotionEvent.ACTION_UP:
						setColor(Color.argb(160, 96, 239, 96));

						if (LineView.this.CheckTrash(btnA)) {
							BtnDel();
							btn_trash
									.setBackgroundResource(R.drawable.btn_trash);
						}

						ScaleChangePost();
						ScaleChange();
						break;
					case MotionEvent.ACTION_MOVE:
						// The stored point sits btnSize above the finger, while the handle's top
						// edge goes half above it.
						x = v.getX() + (int) event.getX();
						y = v.getY() + (int) event.getY() - btnSize;

						v.setX(v.getX() + (int) event.getX() - half);
						v.setY(v.getY() + (int) event.getY() - half);

						// In a straight line, C follows the midpoint; in angle mode the vertex
						// stays put while an end moves.
						if (!isAngleMode) {
							x3 = (x + x2) / 2;
							y3 = (y + y2) / 2;

							btnC.setX(x3 - half);
							btnC.setY(y3);
						}

						LineView.this.CheckTrash(btnA);
						break;
						
					}

					invalidate();
					return true;
				}
			});

			btnB.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("TimeCheck", "Btn B");
				}
			});

			btnB.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (isAdd) {
						AddCancel();
					}

					selID = LineId;
					isLine = true;
					isArc = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setColor(Color.argb(160, 240, 240, 48));
						selID = LineId;
						isLine = true;
						isArc = false;
						break;
					case MotionEvent.ACTION_UP:
						setColor(Color.argb(160, 96, 239, 96));

						if (LineView.this.CheckTrash(btnB)) {
							BtnDel();
							btn_trash
									.setBackgroundResource(R.drawable.btn_trash);
						}

						ScaleChangePost();
						ScaleChange();
						break;
					case MotionEvent.ACTION_MOVE:

						x2 = v.getX() + (int) event.getX();
						y2 = v.getY() + (int) event.getY() - btnSize;

						v.setX(v.getX() + (int) event.getX() - half);
						v.setY(v.getY() + (int) event.getY() - half);

						if (!isAngleMode) {
							x3 = (x + x2) / 2;
							y3 = (y + y2) / 2;
							btnC.setX(x3 - half);
							btnC.setY(y3);
						}

						LineView.this.CheckTrash(btnB);
						break;
						
					}

					invalidate();
					return true;
				}
			});

			btnC.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("TimeCheck", "Btn C");
				}
			});

			btnC.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (isAdd) {
						AddCancel();

					}

					selID = LineId;
					isLine = true;
					isArc = false;
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						setColor(Color.argb(160, 240, 240, 48));
						selID = LineId;
						isLine = true;
						isArc = false;
						break;

					case MotionEvent.ACTION_UP:
						setColor(Color.argb(160, 96, 239, 96));

						if (LineView.this.CheckTrash(btnC)) {
							BtnDel();
							btn_trash
									.setBackgroundResource(R.drawable.btn_trash);
						}

						ScaleChangePost();
						ScaleChange();
						break;

					case MotionEvent.ACTION_MOVE:
						if (!isAngleMode) {

							// In a straight line, dragging C shifts both ends by the finger's
							// offset from the handle's centre (event minus half). In angle mode
							// only the vertex moves.
							x = x + (int) event.getX() - half;
							y = y + (int) event.getY() - half;

							x2 = x2 + (int) event.getX() - half;
							y2 = y2 + (int) event.getY() - half;

							x3 = (x + x2) / 2;
							y3 = (y + y2) / 2;

							btnA.setX((int) x - half);
							btnA.setY((int) y);
							btnB.setX((int) x2 - half);
							btnB.setY((int) y2);

						} else {
							x3 = (x3 + (int) event.getX() - half);
							y3 = (y3 + (int) event.getY() - half);
						}

						v.setX(x3 - half);
						v.setY(y3 + half);

						LineView.this.CheckTrash(btnC);

						break;
						
					}
					invalidate();
					return true;
				}
			});

			lpA = (LayoutParams) btnA.getLayoutParams();
			lpB = (LayoutParams) btnB.getLayoutParams();
			lpC = (LayoutParams) btnC.getLayoutParams();

			invalidate();
		}
		
		/**
		 * Shifts all three handles by dx,dy. The stored points are rebuilt from the handles'
		 * current positions plus the same offset.
		 */
		public void Move(float dx, float dy) {
			x = btnA.getX() + dx;
			Log.e("TimeCheck","btnA.getX():"+ btnA.getX() + "mx:"+dx+ " x:"+(btnA.getX() + dx));
			y = btnA.getY() + dy;
			x2 = btnB.getX() + dx;
			y2 = btnB.getY() + dy;

			btnC.setX(btnC.getX() + dx);
			btnC.setY(btnC.getY() + dy);
			btnA.setX(btnA.getX() + dx);
			btnA.setY(btnA.getY() + dy);
			btnB.setX(btnB.getX() + dx);
			btnB.setY(btnB.getY() + dy);

			invalidate();
		}

		// Maps the stored end points through the current zoom into view coordinates
		public void setBtnPos(){
			// Maps in the opposite direction to setNewPosition: offsets from the focus are read at
			// the zoomed scan-view size and written at the plain size. The setX and setY calls
			// leave each handle where it already is.
			nx = x;
			ny = y;
			nx2 = x2;
			ny2 = y2;
			float w = mScanImageView.getWidth();
			float h = mScanImageView.getHeight();
			Log.e("TimeCheck","w:"+w+"  h:"+h);
			float ImageW = w*(GlobalVars.scale-GlobalVars.extScale),ImageH = h*(GlobalVars.scale-GlobalVars.extScale);
			float imgRx = GlobalVars.fx,imgRy = GlobalVars.fy;
			float[] before = GlobalVars.getPositionToPercent(ImageW,ImageH,GlobalVars.fx-nx,GlobalVars.fy-ny); 
			float[] ar = GlobalVars.getPercentToPosition(w,h,before[0],before[1]);
			x = ((ar[0]*-1)+GlobalVars.fx);
			y = ((ar[1]*-1)+GlobalVars.fy);
			
			ImageW = w*(GlobalVars.scale-GlobalVars.extScale);
			ImageH = h*(GlobalVars.scale-GlobalVars.extScale);
			before = GlobalVars.getPositionToPercent(ImageW,ImageH,GlobalVars.fx-nx2,GlobalVars.fy-ny2); 
			ar = GlobalVars.getPercentToPosition(w,h,before[0],before[1]);
			x2 = ((ar[0]*-1)+GlobalVars.fx);
			y2 = ((ar[1]*-1)+GlobalVars.fy);
			
			Log.e("TimeCheck","dx"+nx+" x:"+x);
			btnC.setX((btnC.getX()));
			btnC.setY((btnC.getY()));
			btnA.setX((btnA.getX()));
			btnA.setY((btnA.getY()));
			btnB.setX((btnB.getX()));
			btnB.setY((btnB.getY()));
			invalidate();
		}
		
		/**
		 * Draws this line, recomputes its measurement on every frame and, for fetal or volume
		 * lines, posts a summary row to the scan handler.
		 */
		public void LineDraw(Canvas c, Paint mPaint1) {

			// The yellow selection colour applies only when this line is selected, no add is in
			// progress, and the selection is a line.
			if (selID == LineId && !isAdd && !isArc && isLine) {
				mPaint1.setColor(Color.argb(160, 240, 240, 48));
			}
			
			if (isAngleMode) {
				c.drawLine(x, y, x3, y3, mPaint1);
				c.drawLine(x2, y2, x3, y3, mPaint1);
			} else {
				c.drawLine(x, y, x2, y2, mPaint1);
			}
			// Crosses with a half-length of 7 px at A, B and the C point.
			c.drawLine(x, y - 7, x, y +  7, mPaint1);
			c.drawLine(x + 7, y, x - 7, y, mPaint1);
			c.drawLine(x2, y2 - 7, x2, y2 + 7, mPaint1);
			c.drawLine(x2 + 7, y2, x2 - 7, y2, mPaint1);
			c.drawLine(x3, y3 - 7, x3, y3 + 7, mPaint1);
			c.drawLine(x3 + 7, y3, x3 - 7, y3, mPaint1);
			
			retVal = 0; 
			cx = Math.abs(x - x2);
			cy = Math.abs(y - y2);
			retVal = Math.sqrt((cx*cx)+(cy*cy));
			
			retVal = Math.abs(retVal);
			// Turns the pixel length into centimetres: pixels * depth / totlen. The layout is
			// scaled with the image, so its pixels are the unzoomed image's.
			retVal = retVal * GlobalVars.depth / GlobalVars.totlen;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(1.5f * GlobalVars.density / GlobalVars.scale);
			// Angle at the vertex between A and B. Above 180.01 or NaN, it is recomputed with the
			// points swapped, which gives 360 minus the first value. NaN, from a point on the
			// vertex, is shown as 180.
			if (isAngleMode) {
				float[] centerPoint = new float[]{x3,y3};
				float[] rPoint = new float[]{x, y};
				float[] tPoint = new float[]{x2, y2};
				retVal = angle(centerPoint, rPoint, tPoint);
				if(retVal>180.01||Double.isNaN(retVal)) {
					retVal = angle(centerPoint, tPoint, rPoint);
					Log.e("TimeCheck", "angle 2:"+retVal);
				}
				if(Double.isNaN(retVal)) {
					retVal = 180;
				}
				c.drawText(String.format("%.2f\u02da ", retVal), x3, y3, mPaint);
			}else {
				// Lengths over 10 print in cm and shorter ones in mm; 4.25 prints as 42.50mm.
				if(retVal>10)
					c.drawText(String.format("%.2fcm ", retVal), x2, y2, mPaint);	
				else 
					c.drawText(String.format("%.2fmm ", retVal*10), x2, y2, mPaint);
			}
			if(fetalMode!=0){
				double fRetVal = retVal;
				float fVal = -1;
				String kName = ""; 
				 
				try{ 
					switch(fetalMode){

					case 1:
						kName = "BPD:";
						// getFetalData receives the length in mm (cm × 10); a result of -1 prints
						// as out of range.
						fVal = GlobalVars.getFetalData(GlobalVars.arrBPD,retVal*10);
						break;
					case 2:
						kName = "HC :";
						fVal = GlobalVars.getFetalData(GlobalVars.arrHC,retVal*10);
						break;
					case 3:
						kName = "FL :";
						fVal = GlobalVars.getFetalData(GlobalVars.arrFL,retVal*10);
						break;
					case 4:
						kName = "AC :";
						fVal = GlobalVars.getFetalData(GlobalVars.arrAC,retVal*10);
						break;
					case 5:
						kName = "CRL:";
						fVal = GlobalVars.getFetalData(GlobalVars.arrCRL,retVal*10);
						break;
					default:
						break;
					}
				} catch(Exception e){
					e.printStackTrace();
				}
				
				// Gestational age: whole weeks, the fraction turned into days
				String result = "";
				if(fVal==-1){
					result =  "\tGA:out of range.";
				} else {
					// For example, 20.5 gives 20 weeks and 0.5 / 0.142857 = 3.5 days, printed as
					// 20w3d. A fraction of one day or less prints weeks only.
					int m = (int)fVal;
					float d = 0.14285715f;
					float r = (fVal-m)/d;
					if(r>1){
						result = String.format(" %dw%dd", m,(int)r);
					} else {
						result = String.format(" %dw", m);
					}
				}
				
				// Rows start at 150,180, or 30,230 on devType 2, and step 45 px per fetal index.
				int x, y;
				if(GlobalVars.devType!=2){
					x = 150;
					y = 180;
				} else {
					x = 30;
					y = 230;
				}
				
				DrawObject dobj = new DrawObject(kName+" "+(String.format("%.2fcm ", fRetVal))+result,
						x, y + (45 * fetalCnt), mPaint, mPaint.getColor(), fetalMode, fRetVal);
				// arg1 carries the mode and arg2 0 marks a fetal row; the object carries the text
				// and value.
				Message m = new Message();
				m.what = 12350;
				m.arg1 = fetalMode;
				m.obj = dobj;
				m.arg2 = 0;
				GlobalVars.scanHanlder.sendMessage(m);
				
			} else if(volumMode!=0){
				// Modes 1 to 3 give width, height or length, in cm above 10 and in mm otherwise;
				// any other mode gives an empty name.
				String name = "";
				double fRetVal = retVal;

				try{ 
					switch(volumMode){
					case 1:
						name = retVal>10?String.format("Width : %.2fcm ", fRetVal):String.format("Width : %.2fmm ", fRetVal*10);
						break;
					case 2:
						name = retVal>10?String.format("Height : %.2fcm ", fRetVal):String.format("Height : %.2fmm ", fRetVal*10);
						break;
					case 3:
						name = retVal>10?String.format("Length : %.2fcm ", fRetVal):String.format("Length : %.2fmm ", fRetVal*10);
						break;
					}
				} catch(Exception e){
					e.printStackTrace();
				}

				int x, y;
				if(GlobalVars.devType!=2){
					x = 150;
					y = 180;
				} else {
					x = 30;
					y = 230;
				}
				DrawObject dobj = new DrawObject(name,
						x, y + (45 * volumCnt), mPaint, mPaint.getColor(), volumMode, fRetVal);
				// arg2 1 marks a volume row; the row index comes from volumCnt.
				Message m = new Message();
				m.what = 12350;
				m.arg1 = volumMode;
				m.arg2 = 1;
				m.obj = dobj;
				GlobalVars.scanHanlder.sendMessage(m);
			}
			mPaint.setStrokeWidth(1.5f * GlobalVars.density / GlobalVars.scale);

		}
		
		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		//Cal Angle (Degree)
		public double angle(float[] centerPoint,float[] targetPoint1,float[] targetPoint2) {
			
			// acos gives 0..180, and the sign of the cross product picks the side. For centre 0,0
			// and A at 1,0, B at 0,1 gives 360 - 90 = 270, while B at 0,-1 gives 90. A zero-length
			// arm yields NaN, which LineDraw checks for.
			float cx = centerPoint[0];
	        float cy = centerPoint[1];
	        float ax = targetPoint1[0];
	        float ay = targetPoint1[1];
	        float bx = targetPoint2[0];
	        float by = targetPoint2[1];
	        
	        double vax = ax - cx;
	        double vay = ay - cy;
	        double vbx = bx - cx;
	        double vby = by - cy;
	        double len = Math.sqrt(vax * vax + vay * vay) * Math.sqrt(vbx * vbx + vby * vby);
			
			double angleA = Math.acos((vax * vbx + vay * vby) / len);
			double retVal;

			// Cross product sign decides on which side the second point lies
			if (vax * vby - vay * vbx <= 0) {
				retVal = angleA / Math.PI * 180;
			} else {
				retVal = 360 - angleA / Math.PI * 180;
			}	
			return retVal;
		}

	}

	public void hideKeyboard() {
		mgr.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
	}

	/**
	 * Moves view to index 0 by bringing the first child to the front current times. For children
	 * a, b, view, c, two steps give view, c, a, b, so view is drawn first, behind the rest.
	 */
	void moveToBack(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		int current = parent.indexOfChild(view);
		for (int i = 0; i < current; i++) {
			parent.bringChildToFront(parent.getChildAt(0));
		}
	}
	
	/**
	 * This override is empty, so this FrameLayout does not position its own children.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		
	}
	
	

	/**
	 * Reads the offset from the focus fx,fy at the zoomed scan-view size and rewrites it at the
	 * plain size; the result is what mapTextPos stores for a label.
	 */
	public float[] getTextPos(float x, float y) {
			
		float[] result = new float[2];
		
		
		float w = mScanImageView.getWidth();
		float h = mScanImageView.getHeight();
		
		Log.e("TimeCheck", "w:" + w + "  h:" + h);
		
		float scale = GlobalVars.scale - GlobalVars.extScale;

		float cx = GlobalVars.fx;
		float cy = GlobalVars.fy;

		float[] Pos1 = GlobalVars.getPositionToPercent(w * scale, h * scale, cx - x, cy - y);
		float[] Pos2 = GlobalVars.getPercentToPosition(w, h, Pos1[0], Pos1[1]);

		result[0] = (Pos2[0] * -1) + GlobalVars.fx;
		result[1] = (Pos2[1] * -1) + GlobalVars.fy;

		
		return result;
		
		
	}
	
	

	/**
	 * Places each label from its stored position through the zoom about fx,fy, on a fixed 512 px
	 * base, with its button btnSize to the left and half/2 above. Every label in range needs a
	 * mapTextPos entry and a button at the same index.
	 */
	public void setTextNewPosition() {

		float w = ly.getWidth();
		float h = ly.getHeight();
		
		w = 512;
		h = 512;
		Log.e("TimeCheck", "setNewPosition    w:" + (float) w + "  h:" + (float) h);
		
		float scale = GlobalVars.scale - GlobalVars.extScale;

		Log.e("TimeCheck", "scale:" + scale + "  GlobalVars.scale:" + GlobalVars.scale + "  Density:" + GlobalVars.density);
		
		float cx = GlobalVars.fx;
		float cy = GlobalVars.fy;

		// Read only for logging; the loop below is bounded by tCnt.
		int cnt = getAnnotationCount();
		
		Log.e("TimeCheck", (mapText.size()) + " textcnt :" + cnt);
		
		for (int i = 0; i < tCnt; i++) {
			if (mapText.get(tId + i) != null) {

				TextPos pos = new TextPos();
				pos = mapTextPos.get(tId + i);
				
				float[] Pos1 = GlobalVars.getPositionToPercent(w, h, cx - pos.x, cy - pos.y);
				float[] Pos2 = GlobalVars.getPercentToPosition(w * scale, h * scale, Pos1[0], Pos1[1]);

				float tx = (Pos2[0] * -1) + cx;
				float ty = (Pos2[1] * -1) + cy;

				mapText.get(tId + i).setX(tx);
				mapText.get(tId + i).setY(ty);

				mapTextBtn.get(tbId + i).setX(tx - btnSize);
				mapTextBtn.get(tbId + i).setY(ty - (half / 2));

				mapTextBtn.get(tbId + i).invalidate();
				mapText.get(tId + i).invalidate();

			}
		}

		invalidate();

	}



	/**
	 * Requests a redraw of this view and ly both immediately and through the posting variants.
	 */
	public void ViewInvalidate() {
		
		invalidate();
		
		ly.invalidate();
		
		ly.postInvalidate();
		
		postInvalidate();
		
	}

	/**
	 * Finds the trash button in the given layout and forwards its clicks to the scan handler.
	 * After layout it fills trashRect: for a button of width 60 and height 40 at 500,1000, the
	 * rect spans 410..590 by 940..1060.
	 */
	public void setTrashButton(FrameLayout ly) {
		btn_trash = (Button) ly.findViewById(R.id.btn_trash);

		btn_trash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalVars.scanHanlder.sendEmptyMessage(13050);
			}
		});

		trashRect = new RectF();

		btn_trash.post(new Runnable() {
			@Override
			public void run() {
				int[] loc = new int[2];
				btn_trash.getLocationOnScreen(loc);
				float a = loc[0] - (btn_trash.getWidth() * 1.5f);
				float b = loc[1] - (btn_trash.getHeight() * 1.5f);

				float c = loc[0] + (btn_trash.getWidth() * 1.5f);
				float d = loc[1] + (btn_trash.getHeight() * 1.5f);

				trashRect.set(a, b, c, d);

			}
		});

	}

	/**
	 * True when source's top-left screen corner lies inside trashRect. It also sets the trash icon
	 * to its pressed or normal drawable, which gives feedback during a drag; setTrashButton must
	 * have run first.
	 */
	public boolean CheckTrash(View source) {
		int[] loc = new int[2];
		source.getLocationOnScreen(loc);

		int x = loc[0];
		int y = loc[1];

		if (trashRect.contains(x, y)) {
			btn_trash.setBackgroundResource(R.drawable.bt_trash_p);
			return true;
		} else {
			btn_trash.setBackgroundResource(R.drawable.btn_trash);
			return false;
		}

	}

	/**
	 * Unselects every label, drops its focus and hides its cursor; the labels stay focusable.
	 */
	public void clearTextFocus() {

		for (int i = 0; i < tCnt; i++) {
			if (mapText.get(tId + i) != null) {

				mapText.get(tId + i).setSelected(false);
				mapText.get(tId + i).clearFocus();
				mapText.get(tId + i).setCursorVisible(false);
			}
		}

	}

	public void setHideTrash(boolean isHide) {
		setHideTrash(isHide, false);
	}

	/**
	 * Hides or shows the trash button and every handle and label button, walking map entries by
	 * index rather than by counter. Label texts keep their visibility, and the trash button is
	 * shown only when at least one object exists.
	 */
	public void setHideTrash(boolean isHide, boolean isInvalidate) {
		this.isHideTrash = isHide;

		int linecnt = mapLines.size();
		int arccnt = mapArcs.size();
		int textcnt = mapText.size();
		int totalcnt = linecnt + arccnt + textcnt;

		LineBtn line;
		ArcBtn arc;
		Button text;

		if (!isHideTrash) {
			if (totalcnt > 0) {
				btn_trash.setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < linecnt; i++) {
				line = mapLines.get(mapLines.keyAt(i));
				if (line != null) {
					line.btnA.setVisibility(View.VISIBLE);
					line.btnB.setVisibility(View.VISIBLE);
					line.btnC.setVisibility(View.VISIBLE);
				}
			}

			for (int i = 0; i < arccnt; i++) {
				arc = mapArcs.get(mapArcs.keyAt(i));
				if (arc != null) {
					arc.btnA.setVisibility(View.VISIBLE);
					arc.btnB.setVisibility(View.VISIBLE);
					arc.btnC.setVisibility(View.VISIBLE);
					arc.btnD.setVisibility(View.VISIBLE);
					arc.btnE.setVisibility(View.VISIBLE);
				}
			}

			for (int i = 0; i < mapTextBtn.size(); i++) {

				text = mapTextBtn.get(mapTextBtn.keyAt(i));

				if (text != null) {
					text.setVisibility(View.VISIBLE);
				}
			}

		} else {
			btn_trash.setVisibility(View.INVISIBLE);

			for (int i = 0; i < linecnt; i++) {
				line = mapLines.get(mapLines.keyAt(i));
				if (line != null) {
					line.btnA.setVisibility(View.INVISIBLE);
					line.btnB.setVisibility(View.INVISIBLE);
					line.btnC.setVisibility(View.INVISIBLE);
				}
			}

			for (int i = 0; i < arccnt; i++) {
				arc = mapArcs.get(mapArcs.keyAt(i));
				if (arc != null) {
					arc.btnA.setVisibility(View.INVISIBLE);
					arc.btnB.setVisibility(View.INVISIBLE);
					arc.btnC.setVisibility(View.INVISIBLE);
					arc.btnD.setVisibility(View.INVISIBLE);
					arc.btnE.setVisibility(View.INVISIBLE);
				}
			}

			for (int i = 0; i < mapTextBtn.size(); i++) {
				text = mapTextBtn.get(mapTextBtn.keyAt(i));
				if (text != null) {
					text.setVisibility(View.INVISIBLE);
				}
			}

		}

		if (isInvalidate) {
			invalidate();
		}

	}

	 
    /**
     * Holds the five handles of one arc: A and B at the ends, C in the middle, D and E across it.
     * It shares the outer view's selection flags, sizes and scratch points.
	 *
	 * Keeps five points A to E, each in two coordinate sets: bx/by and dx/dy in base coordinates,
	 * and nbx/nby and ndx/ndy on screen. C is always the midpoint of whichever pair drives the
	 * layout.
     */
	public class ArcBtn {
		/**
		 * Key of this arc in mapArcs, set by AddbtnC.
		 */
		int LineId;
		public int fetalCnt = 0;
 		View btnA,btnB,btnC,btnD,btnE;
		double retVal = 0;
		double retVal2 = 0;
		/**
		 * Angle in degrees from C towards B; LineDraw rotates the canvas by it to draw the
		 * ellipse.
		 */
		float dgree;
		float pDgree = 0;
		/**
		 * C, D and E come later through AddbtnC; until then those handles are null.
		 */
		public ArcBtn(View btnA,View btnB) {
			this.btnA = btnA;
			this.btnB = btnB;
			
			pBtnA = new PoinTs();
			pBtnB = new PoinTs();
			pBtnC = new PoinTs();
			pBtnD = new PoinTs();
			pBtnE = new PoinTs();
		}

		public int getSelID(){
			return LineId;
		}
		
		/**
		 * Writes only the unrotated A and B points and the colour.
		 */
		public void SetLine(float bx,float by,float dx,float dy,int color) {
			pBtnA.dx = bx;
			pBtnA.dy = by;
			pBtnB.dx = dx;
			pBtnB.dy = dy;
			setColor(color);
		}

		/**
		 * Set by AddbtnC; the next LineDraw rebuilds D and E around C and clears it.
		 */
		boolean isBtnAdd = false;
		/**
		 * True after D or E was dragged, so setNewPositionAB rebuilds the ellipse from the D-E
		 * axis instead of A-B.
		 */
		boolean isDorE = false;
		public int fetalMode = 0;
		
		// Maps the stored points through the current zoom into view coordinates
		public void setBtnPos(){
			// Each point's current bx,by is copied into nbx,nby and then mapped from the zoomed
			// 512 px base back to 512 px. C's position is left as it was.
			isDorE = false;
			pBtnA.nbx = pBtnA.bx;
			pBtnA.nby = pBtnA.by;
			pBtnA.npre_bx = pBtnA.bx;
			pBtnA.npre_bx = pBtnA.by;
			
			pBtnB.nbx = pBtnB.bx;
			pBtnB.nby = pBtnB.by;
			pBtnB.npre_bx = pBtnB.bx;
			pBtnB.npre_bx = pBtnB.by;
			
			pBtnC.nbx = pBtnC.bx;
			pBtnC.nby = pBtnC.by;
			pBtnC.npre_bx = pBtnC.bx;
			pBtnC.npre_bx = pBtnC.by;
			
			pBtnD.nbx = pBtnD.bx;
			pBtnD.nby = pBtnD.by;
			pBtnD.npre_bx = pBtnD.bx;
			pBtnD.npre_bx = pBtnD.by;
			
			pBtnE.nbx = pBtnE.bx;
			pBtnE.nby = pBtnE.by;
			pBtnE.npre_bx = pBtnE.bx;
			pBtnE.npre_bx = pBtnE.by;

			float w = ly.getWidth();
			float h = ly.getHeight();
			w = 512;
			h = 512;
			Log.e("TimeCheck","setBtnPos    w:"+w+"  h:"+h);
			
			float ImageW = w*(GlobalVars.scale-GlobalVars.extScale),ImageH = h*(GlobalVars.scale-GlobalVars.extScale);
			float[] before = GlobalVars.getPositionToPercent(ImageW,ImageH,GlobalVars.fx-pBtnA.nbx,GlobalVars.fy-pBtnA.nby); 
			float[] ar = GlobalVars.getPercentToPosition(w,h,before[0],before[1]);
			pBtnA.bx = ((ar[0]*-1)+GlobalVars.fx);
			pBtnA.by = ((ar[1]*-1)+GlobalVars.fy);
			pBtnA.pre_bx = ((ar[0]*-1)+GlobalVars.fx);
			pBtnA.pre_by = ((ar[1]*-1)+GlobalVars.fy);
			
			ImageW = w*(GlobalVars.scale-GlobalVars.extScale);
			ImageH = h*(GlobalVars.scale-GlobalVars.extScale);
			before = GlobalVars.getPositionToPercent(ImageW,ImageH,GlobalVars.fx-pBtnB.nbx,GlobalVars.fy-pBtnB.nby); 
			ar = GlobalVars.getPercentToPosition(w,h,before[0],before[1]);
			pBtnB.bx = ((ar[0]*-1)+GlobalVars.fx);
			pBtnB.by = ((ar[1]*-1)+GlobalVars.fy);
			pBtnB.pre_bx = ((ar[0]*-1)+GlobalVars.fx);
			pBtnB.pre_by = ((ar[1]*-1)+GlobalVars.fy);

			ImageW = w*(GlobalVars.scale-GlobalVars.extScale);
			ImageH = h*(GlobalVars.scale-GlobalVars.extScale);
			before = GlobalVars.getPositionToPercent(ImageW,ImageH,GlobalVars.fx-pBtnD.nbx,GlobalVars.fy-pBtnD.nby); 
			ar = GlobalVars.getPercentToPosition(w,h,before[0],before[1]);
			pBtnD.bx = ((ar[0]*-1)+GlobalVars.fx);
			pBtnD.by = ((ar[1]*-1)+GlobalVars.fy);
			pBtnD.pre_bx = ((ar[0]*-1)+GlobalVars.fx);
			pBtnD.pre_by = ((ar[1]*-1)+GlobalVars.fy);
			
			ImageW = w*(GlobalVars.scale-GlobalVars.extScale);
			ImageH = h*(GlobalVars.scale-GlobalVars.extScale);
			before = GlobalVars.getPositionToPercent(ImageW,ImageH,GlobalVars.fx-pBtnE.nbx,GlobalVars.fy-pBtnE.nby); 
			ar = GlobalVars.getPercentToPosition(w,h,before[0],before[1]);
			pBtnE.bx = ((ar[0]*-1)+GlobalVars.fx);
			pBtnE.by = ((ar[1]*-1)+GlobalVars.fy);
			pBtnE.pre_bx = ((ar[0]*-1)+GlobalVars.fx);
			pBtnE.pre_by = ((ar[1]*-1)+GlobalVars.fy);
			
		}
		
		/**
		 * bx,by are live positions in ly. dx,dy are the same points turned about C so the A-B axis
		 * lies level, as LineDraw writes them. The n fields hold zoom-mapped copies, and the pre_
		 * fields hold previous positions for deltas.
		 */
		public PoinTs pBtnA,pBtnB,pBtnC,pBtnD,pBtnE;
		
		Canvas c1;
		Bitmap mBitmap;
		LayoutParams lpC,lpD,lpE,lpA,lpB;
		public boolean isComplete = false;
		private int color;


		double cx = 0,cx2 = 0;
		double cy = 0,cy2 = 0;
		float gapcx = 0,gapcy = 0;
		
		/**
		 * Eight coordinate pairs per handle; see the field comment above for which set is which.
		 */
		public class PoinTs {
			public float bx, by, dx, dy, nbx, nby, ndx, ndy;
			float npre_bx, npre_by, npre_dx, npre_dy, pre_bx, pre_by, pre_dx, pre_dy;
		}

        /**
         * Attaches C, D and E, records Id as the map key and installs the listeners. Dragging A or
         * B moves that end and re-centres C. Dragging D or E moves that end and turns A and B to
         * stay square to it. Dragging C moves the whole ellipse.
         */
        public void AddbtnC(View C, View D, View E, int Id) {
            btnC = C;
            btnD = D;
            btnE = E;
            LineId = Id;
            btnA.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(isAdd) AddCancel();
                    selID = LineId;
                    isArc = true;
                    isLine = false;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setColor(Color.argb(0xA0, 0xF0, 0xF0, 0x30));
                            selID = LineId;
                            isArc = true;
                            isLine = false;
                            isDorE = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            isDorE = false;
                            // A moves by the finger's offset from the handle's centre horizontally
                            // and from btnSize vertically.
                            pBtnA.bx = pBtnA.bx + event.getX() - half;
                            pBtnA.by = pBtnA.by + event.getY() - btnSize;

                            v.setX(pBtnA.bx - half);
                            v.setY(pBtnA.by + half);


                            pBtnC.bx = (pBtnA.bx + pBtnB.bx) / 2f;
                            pBtnC.by = (pBtnA.by + pBtnB.by) / 2f;
                            pBtnC.dx = (pBtnA.dx + pBtnB.dx) / 2f;
                            pBtnC.dy = (pBtnA.dy + pBtnB.dy) / 2f;


                            btnC.setX(pBtnC.bx - half);
                            btnC.setY(pBtnC.by);

                            // pre_bx and pre_by hold C's last position, so the gap is this event's
                            // movement alone; C moving from 200,300 to 205,298 gives 5,-2.
                            gapcx = pBtnC.bx - pBtnC.pre_bx;
                            gapcy = pBtnC.by - pBtnC.pre_by;

                            pBtnC.pre_bx = pBtnC.bx;
                            pBtnC.pre_by = pBtnC.by;

                            pBtnD.dx = (pBtnD.dx + gapcx);
                            pBtnD.dy = (pBtnD.dy + gapcy);

                            pBtnE.dx = (pBtnE.dx + gapcx);
                            pBtnE.dy = (pBtnE.dy + gapcy);

                            // D and E follow the midpoint C, rotated to the angle of the A-B line
                            dgree = directionDegrees(pBtnC, pBtnB);
                            Log.e("TimeCheck", "dgree:" + dgree + " isDorE:" + isDorE);
                            rotate(pBtnD.dx, pBtnD.dy, pBtnC.bx, pBtnC.by, dgree, tempD);
                            rotate(pBtnE.dx, pBtnE.dy, pBtnC.bx, pBtnC.by, dgree, tempE);

                            pBtnD.bx = tempD.x;
                            pBtnD.by = tempD.y;

                            pBtnE.bx = tempE.x;
                            pBtnE.by = tempE.y;

                            // D and E record their new positions as pre_ so their own next drag
                            // starts from here.
                            pBtnD.pre_bx = pBtnD.bx;
                            pBtnD.pre_by = pBtnD.by;

                            pBtnE.pre_bx = pBtnE.bx;
                            pBtnE.pre_by = pBtnE.by;


                            btnD.setX(pBtnD.bx - half);
                            btnD.setY(pBtnD.by);

                            btnE.setX(pBtnE.bx - half);
                            btnE.setY(pBtnE.by);

                            CheckTrash(btnA);
                            break;

                        case MotionEvent.ACTION_UP:
                            isDorE = false;
                            setColor(Color.argb(0xA0, 0x60, 0xEF, 0x60));
                            if(CheckTrash(btnA)){
                                BtnDel();
                                btn_trash.setBackgroundResource(R.drawable.btn_trash);
                            }
                            ScaleChangePost();
                            ScaleChange();
                            break;
                    }
                    invalidate();
                    return true;
                }
            });

            btnB.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TimeCheck","Btn B");
                }
            });

            btnB.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(isAdd) AddCancel();
                    selID = LineId;
                    isArc = true;
                    isLine = false;

                    switch (event.getAction()){

                        case MotionEvent.ACTION_DOWN:
                            setColor(Color.argb(0xA0, 0xF0, 0xF0, 0x30));
                            isDorE = false;
                            selID = LineId;
                            isArc = true;
                            isLine = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            isDorE = false;
                            pBtnB.bx = pBtnB.bx + event.getX() - half;
                            pBtnB.by = pBtnB.by + event.getY() - btnSize;

                            v.setX(pBtnB.bx - half);
                            v.setY(pBtnB.by + half);

                            pBtnC.bx = (pBtnA.bx + pBtnB.bx) / 2f;
                            pBtnC.by = (pBtnA.by + pBtnB.by) / 2f;
                            pBtnC.dx = (pBtnA.dx + pBtnB.dx) / 2f;
                            pBtnC.dy = (pBtnA.dy + pBtnB.dy) / 2f;

                            btnC.setX(pBtnC.bx - half);
                            btnC.setY(pBtnC.by);

                            gapcx = pBtnC.bx - pBtnC.pre_bx;
                            gapcy = pBtnC.by - pBtnC.pre_by;

                            pBtnC.pre_bx = pBtnC.bx;
                            pBtnC.pre_by = pBtnC.by;

                            pBtnD.dx = (pBtnD.dx + gapcx);
                            pBtnD.dy = (pBtnD.dy + gapcy);

                            pBtnE.dx = (pBtnE.dx + gapcx);
                            pBtnE.dy = (pBtnE.dy + gapcy);

                            dgree = directionDegrees(pBtnC, pBtnB);
                            Log.e("TimeCheck", "dgree:" + dgree + " isDorE:" + isDorE);
                            rotate(pBtnD.dx, pBtnD.dy, pBtnC.bx, pBtnC.by, dgree, tempD);
                            rotate(pBtnE.dx, pBtnE.dy, pBtnC.bx, pBtnC.by, dgree, tempE);

                            pBtnD.bx = tempD.x;
                            pBtnD.by = tempD.y;

                            pBtnE.bx = tempE.x;
                            pBtnE.by = tempE.y;

                            pBtnD.pre_bx = pBtnD.bx;
                            pBtnD.pre_by = pBtnD.by;

                            pBtnE.pre_bx = pBtnE.bx;
                            pBtnE.pre_by = pBtnE.by;

                            btnD.setX(pBtnD.bx - half);
                            btnD.setY(pBtnD.by);

                            btnE.setX(pBtnE.bx - half);
                            btnE.setY(pBtnE.by);

                            CheckTrash(btnB);
                            break;

                        case MotionEvent.ACTION_UP:
                            isDorE = false;
                            setColor(Color.argb(0xA0, 0x60, 0xEF, 0x60));
                            if(CheckTrash(btnB)){
                                BtnDel();
                                btn_trash.setBackgroundResource(R.drawable.btn_trash);
                            }
                            ScaleChangePost();
                            ScaleChange();
                            break;
                    }
                    invalidate();
                    return true;
                }
            });

            btnC.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TimeCheck","Btn C");

                }
            });

            btnC.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(isAdd) AddCancel();
                    selID = LineId;
                    isArc = true;
                    isLine = false;

                    switch (event.getAction()){

                        case MotionEvent.ACTION_DOWN:
                            isDorE = false;
                            setColor(Color.argb(0xA0, 0xF0, 0xF0, 0x30));
                            selID = LineId;
                            isArc = true;
                            isLine = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            isDorE = false;
                            // C's new point is the finger position in ly, btnSize above the touch.
                            pBtnC.bx = v.getX() + event.getX();
                            pBtnC.by = v.getY() + event.getY() - btnSize;

                            // dragging C moves the whole arc by the same offset
                            float gapcx = pBtnC.bx - pBtnC.pre_bx;
                            float gapcy = pBtnC.by - pBtnC.pre_by;

                            pBtnC.pre_bx = pBtnC.bx;
                            pBtnC.pre_by = pBtnC.by;

                            v.setX(pBtnC.bx - half);
                            v.setY(pBtnC.by + half);

                            pBtnA.bx += gapcx;
                            pBtnA.by += gapcy;

                            pBtnB.bx += gapcx;
                            pBtnB.by += gapcy;

                            pBtnC.bx += gapcx;
                            pBtnC.by += gapcy;

                            pBtnD.bx += gapcx;
                            pBtnD.by += gapcy;

                            pBtnE.bx += gapcx;
                            pBtnE.by += gapcy;

                            // D and E keep their pre_ values in step with the shifted positions.
                            pBtnD.pre_bx = pBtnD.bx;
                            pBtnD.pre_by = pBtnD.by;

                            pBtnE.pre_bx = pBtnE.bx;
                            pBtnE.pre_by = pBtnE.by;

                            btnA.setX(pBtnA.bx - half);
                            btnA.setY(pBtnA.by);

                            btnB.setX(pBtnB.bx - half);
                            btnB.setY(pBtnB.by);

                            btnD.setX(pBtnD.bx - half);
                            btnD.setY(pBtnD.by);

                            btnE.setX(pBtnE.bx - half);
                            btnE.setY(pBtnE.by);

                            CheckTrash(btnC);
                            break;

                        case MotionEvent.ACTION_UP:
                            setColor(Color.argb(0xA0, 0x60, 0xEF, 0x60));
                            isDorE = false;
                            if(CheckTrash(btnC)){
                                BtnDel();
                                btn_trash.setBackgroundResource(R.drawable.btn_trash);
                            }
                            ScaleChangePost();
                            ScaleChange();
                            break;
                    }
                    invalidate();
                    return true;
                }
            });


            btnD.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TimeCheck","Btn D");
                }
            });


            btnD.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(isAdd) AddCancel();
                    selID = LineId;

                    isArc = true;
                    isLine = false;

                    switch (event.getAction()){

                        case MotionEvent.ACTION_DOWN:
                            isDorE = true;
                            setColor(Color.argb(0xA0, 0xF0, 0xF0, 0x30));
                            selID = LineId;
                            isArc = true;
                            isLine = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            isDorE = true;
                            pBtnD.bx = pBtnD.bx + event.getX() - half;
                            pBtnD.by = pBtnD.by + event.getY() - btnSize;

                            v.setX(pBtnD.bx - half);
                            v.setY(pBtnD.by + half);

                            pBtnC.bx = (pBtnD.bx + pBtnE.bx) / 2f;
                            pBtnC.by = (pBtnD.by + pBtnE.by) / 2f;
                            pBtnC.dx = (pBtnD.dx + pBtnE.dx) / 2f;
                            pBtnC.dy = (pBtnD.dy + pBtnE.dy) / 2f;

                            btnC.setX(pBtnC.bx - half);
                            btnC.setY(pBtnC.by);

                            gapcx = pBtnC.bx - pBtnC.pre_bx;
                            gapcy = pBtnC.by - pBtnC.pre_by;

                            pBtnC.pre_bx = pBtnC.bx;
                            pBtnC.pre_by = pBtnC.by;

                            pBtnA.dx = (pBtnA.dx + gapcx);
                            pBtnA.dy = (pBtnA.dy + gapcy);

                            pBtnB.dx = (pBtnB.dx + gapcx);
                            pBtnB.dy = (pBtnB.dy + gapcy);

                            // A and B stand perpendicular to the D-E line
                            dgree = directionDegrees(pBtnC, pBtnD) -90;

                            rotate(pBtnA.dx, pBtnA.dy, pBtnC.bx, pBtnC.by, dgree, tempA);
                            rotate(pBtnB.dx, pBtnB.dy, pBtnC.bx, pBtnC.by, dgree, tempB);

                            pBtnA.pre_bx = pBtnA.bx;
                            pBtnA.pre_by = pBtnA.by;

                            pBtnB.pre_bx = pBtnB.bx;
                            pBtnB.pre_by = pBtnB.by;

                            pBtnA.bx = tempA.x;
                            pBtnA.by = tempA.y;

                            pBtnB.bx = tempB.x;
                            pBtnB.by = tempB.y;

                            btnA.setX(pBtnA.bx - half);
                            btnA.setY(pBtnA.by);

                            btnB.setX(pBtnB.bx - half);
                            btnB.setY(pBtnB.by);

                            // dgree goes back to the C-to-B angle, which LineDraw uses for the
                            // canvas rotation.
                            dgree = directionDegrees(pBtnC,pBtnB);

                            CheckTrash(btnD);
                            break;

                        case MotionEvent.ACTION_UP:
                            setColor(Color.argb(0xA0, 0x60, 0xEF, 0x60));
                            isDorE = true;
                            if(CheckTrash(btnD)){
                                BtnDel();
                                btn_trash.setBackgroundResource(R.drawable.btn_trash);
                            }
                            ScaleChangePost();
                            ScaleChange();
                            break;
                    }
                    invalidate();
                    return true;
                }
            });

            btnE.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TimeCheck","Btn E");
                }
            });

            btnE.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(isAdd) AddCancel();
                    selID = LineId;
                    isArc = true;
                    isLine = false;

                    switch (event.getAction()){

                        case MotionEvent.ACTION_DOWN:
                            setColor(Color.argb(0xA0, 0xF0, 0xF0, 0x30));
                            selID = LineId;
                            isArc = true;
                            isLine = false;
                            isDorE = true;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            isDorE = true;
                            pBtnE.bx = pBtnE.bx + event.getX() - half;
                            pBtnE.by = pBtnE.by + event.getY() - btnSize;

                            v.setX(pBtnE.bx - half);
                            v.setY(pBtnE.by + half);

                            pBtnC.bx = (pBtnD.bx + pBtnE.bx) / 2f;
                            pBtnC.by = (pBtnD.by + pBtnE.by) / 2f;
                            pBtnC.dx = (pBtnD.dx + pBtnE.dx) / 2f;
                            pBtnC.dy = (pBtnD.dy + pBtnE.dy) / 2f;

                            btnC.setX(pBtnC.bx - half);
                            btnC.setY(pBtnC.by);

                            gapcx = pBtnC.bx - pBtnC.pre_bx;
                            gapcy = pBtnC.by - pBtnC.pre_by;

                            pBtnC.pre_bx = pBtnC.bx;
                            pBtnC.pre_by = pBtnC.by;

                            pBtnA.dx = (pBtnA.dx + gapcx);
                            pBtnA.dy = (pBtnA.dy + gapcy);

                            pBtnB.dx = (pBtnB.dx + gapcx);
                            pBtnB.dy = (pBtnB.dy + gapcy);

                            dgree = directionDegrees(pBtnC, pBtnD) -90;

                            rotate(pBtnA.dx, pBtnA.dy, pBtnC.bx, pBtnC.by, dgree, tempA);
                            rotate(pBtnB.dx, pBtnB.dy, pBtnC.bx, pBtnC.by, dgree, tempB);

                            pBtnA.bx = tempA.x;
                            pBtnA.by = tempA.y;

                            pBtnB.bx = tempB.x;
                            pBtnB.by = tempB.y;

                            pBtnA.pre_bx = pBtnA.bx;
                            pBtnA.pre_by = pBtnA.by;

                            pBtnB.pre_bx = pBtnB.bx;
                            pBtnB.pre_by = pBtnB.by;

                            btnA.setX(pBtnA.bx - half);
                            btnA.setY(pBtnA.by);

                            btnB.setX(pBtnB.bx - half);
                            btnB.setY(pBtnB.by);

                            dgree = directionDegrees(pBtnC,pBtnB);

                            CheckTrash(btnE);
                            break;

                        case MotionEvent.ACTION_UP:
                            setColor(Color.argb(0xA0, 0x60, 0xEF, 0x60));
                            isDorE = true;
                            if(CheckTrash(btnE)){
                                BtnDel();
                                btn_trash.setBackgroundResource(R.drawable.btn_trash);
                            }
                            ScaleChangePost();
                            ScaleChange();
                            break;
                    }
                    invalidate();
                    return true;
                }
            });


            isBtnAdd = true;

            lpA = (FrameLayout.LayoutParams)btnA.getLayoutParams();
            lpB = (FrameLayout.LayoutParams)btnB.getLayoutParams();
            lpC = (FrameLayout.LayoutParams)btnC.getLayoutParams();
            lpD = (FrameLayout.LayoutParams)btnD.getLayoutParams();
            lpE = (FrameLayout.LayoutParams)btnE.getLayoutParams();
        }

		/**
		 * set new position
		 */
		public void setNewPositionAB() {
			// Posted so it runs after pending layout. Maps every point's bx/by and dx/dy from a
			// 512 px base to 512 × (scale - extScale) about the focus fx,fy into the n fields,
			// rebuilds C and one axis according to isDorE, and finally places all five handles at
			// the n positions.
			post(new Runnable() {

				@Override
				public void run() {
					ly.getWidth();
					ly.getHeight();
					Log.e("TimeCheck", "setNewPositionAB w:" + 512.0F + "  h:" + 512.0F);

					float lastScale = GlobalVars.scale - GlobalVars.extScale;

					Log.e("TimeCheck", "pBtnA.dx:" + pBtnA.dx + " pBtnA.dy:" + pBtnA.dy);
					Log.e("TimeCheck", "pBtnB.dx:" + pBtnB.dx + " pBtnB.dy:" + pBtnB.dy);
					Log.e("TimeCheck", "scale:" + lastScale + "  GlobalVars.scale:"
							+ GlobalVars.scale + "  Density:" + GlobalVars.density);

					// fixed base size, scaled by the current zoom
					float basScaleWidth = 512.0F;
					float basScaleHeight = 512.0F;
					// For example, scale 3 and extScale 1 give a 1024 px target.
					float wFix = basScaleWidth * lastScale;
					float hFix = basScaleHeight * lastScale;

					float fx = GlobalVars.fx;
					float fy = GlobalVars.fy;
					float mgfx = (fx - pBtnA.bx);
					float mgfy = (fy - pBtnA.by);
					float[] fv = GlobalVars.getPositionToPercent(basScaleWidth, basScaleHeight, mgfx, mgfy);
					fv = GlobalVars.getPercentToPosition(wFix, hFix, fv[0], fv[1]);
					pBtnA.nbx = (fx + fv[0] * -1);
					pBtnA.nby = (fy + fv[1] * -1);

					fv = GlobalVars.getPositionToPercent(basScaleWidth, basScaleHeight, fx - pBtnA.dx, fy - pBtnA.dy);
					fv = GlobalVars.getPercentToPosition(wFix, hFix, fv[0], fv[1]);
					pBtnA.ndx = (fx + fv[0] * -1);
					pBtnA.ndy = (fy + fv[1] * -1);

					fv = GlobalVars.getPositionToPercent(basScaleWidth, basScaleHeight, fx - pBtnB.bx, fy - pBtnB.by);
					fv = GlobalVars.getPercentToPosition(wFix, hFix, fv[0], fv[1]);
					pBtnB.nbx = fx + fv[0] * -1;
					pBtnB.nby = fy + fv[1] * -1;

					fv = GlobalVars.getPositionToPercent(basScaleWidth, basScaleHeight, fx - pBtnB.dx, fy - pBtnB.dy);
					fv = GlobalVars.getPercentToPosition(wFix, hFix, fv[0], fv[1]);
					pBtnB.ndx = (fx + fv[0] * -1);
					pBtnB.ndy = (fy + fv[1] * -1);

					pBtnC.nbx = (pBtnA.nbx + pBtnB.nbx) / 2;
					pBtnC.nby = (pBtnA.nby + pBtnB.nby) / 2;
					pBtnC.npre_bx = pBtnC.nbx;
					pBtnC.npre_by = pBtnC.nby;

					fv = GlobalVars.getPositionToPercent(basScaleWidth, basScaleHeight, fx - pBtnD.bx, fy - pBtnD.by);
					fv = GlobalVars.getPercentToPosition(wFix, hFix, fv[0], fv[1]);
					pBtnD.nbx = (fx + fv[0] * -1);
					pBtnD.nby = (fy + fv[1] * -1);

					fv = GlobalVars.getPositionToPercent(basScaleWidth, basScaleHeight, fx - pBtnD.dx, fy - pBtnD.dy);
					fv = GlobalVars.getPercentToPosition(wFix, hFix, fv[0], fv[1]);
					pBtnD.ndx = (fx + fv[0] * -1);
					pBtnD.ndy = (fy + fv[1] * -1);

					fv = GlobalVars.getPositionToPercent(basScaleWidth, basScaleHeight, fx - pBtnE.bx, fy - pBtnE.by);
					fv = GlobalVars.getPercentToPosition(wFix, hFix, fv[0], fv[1]);
					pBtnE.nbx = (fx + fv[0] * -1);
					pBtnE.nby = (fy + fv[1] * -1);

					fv = GlobalVars.getPositionToPercent(basScaleWidth, basScaleHeight, fx - pBtnE.dx, fy - pBtnE.dy);
					fv = GlobalVars.getPercentToPosition(wFix, hFix, fv[0], fv[1]);
					pBtnE.ndx = (fx + fv[0] * -1);
					pBtnE.ndy = (fy + fv[1] * -1);

					
					/**
					 *  the real process
					 */
					float gNbx, gNby;
					
					// When A or B moved last, C is the A-B midpoint and D and E are derived from
					// it; otherwise C is the D-E midpoint and A and B are derived from it.
					if (isDorE == false) {
						/** AB */
						pBtnC.bx = (pBtnA.bx + pBtnB.bx) / 2;
						pBtnC.by = (pBtnA.by + pBtnB.by) / 2;
						pBtnC.dx = (pBtnA.dx + pBtnB.dx) / 2;
						pBtnC.dy = (pBtnA.dy + pBtnB.dy) / 2;

						pBtnC.nbx = (pBtnA.nbx + pBtnB.nbx) / 2;
						pBtnC.nby = (pBtnA.nby + pBtnB.nby) / 2;
						pBtnC.ndx = (pBtnA.ndx + pBtnB.ndx) / 2;
						pBtnC.ndy = (pBtnA.ndy + pBtnB.ndy) / 2;

						btnC.setX(((pBtnA.nbx + pBtnB.nbx) / 2) - half);
						btnC.setY((pBtnA.nby + pBtnB.nby) / 2);
						

						// c move , abc point all move with the same degree
						gapcx = pBtnC.bx - pBtnC.pre_bx;
						gapcy = pBtnC.by - pBtnC.pre_by;

						pBtnC.pre_bx = pBtnC.bx;
						pBtnC.pre_by = pBtnC.by;

						pBtnD.dx = pBtnD.dx + gapcx;
						pBtnD.dy = pBtnD.dy + gapcy;
						pBtnE.dx = pBtnE.dx + gapcx;
						pBtnE.dy = pBtnE.dy + gapcy;
						
						
						gNbx = pBtnC.nbx - pBtnC.npre_bx;
						gNby = pBtnC.nby - pBtnC.npre_by;
						
						pBtnC.npre_bx = pBtnC.nbx;
						pBtnC.npre_by = pBtnC.nby;
						
						pBtnD.ndx = pBtnD.ndx + gNbx;
						pBtnD.ndy = pBtnD.ndy + gNby;
						pBtnE.ndx = pBtnE.ndx + gNbx;
						pBtnE.ndy = pBtnE.ndy + gNby;
						
						
						dgree = directionDegrees(pBtnC, pBtnB);
						
						Log.e("TimeCheck", "dgree:" + dgree + " isDorE:" + isDorE);
						
						// The zoomed set turns about the zoomed C, and the plain set below turns
						// about the plain C, by the same angle.
						rotate(pBtnD.ndx, pBtnD.ndy, pBtnC.nbx,
								pBtnC.nby, dgree, tempD);
						rotate(pBtnE.ndx, pBtnE.ndy, pBtnC.nbx,
								pBtnC.nby, dgree, tempE);
						
						pBtnD.nbx = tempD.x;
						pBtnD.nby = tempD.y;
						pBtnE.nbx = tempE.x;
						pBtnE.nby = tempE.y;
						
						pBtnD.npre_bx = pBtnD.nbx;
						pBtnD.npre_by = pBtnD.nby;
						
						pBtnE.npre_bx = pBtnE.nbx;
						pBtnE.npre_by = pBtnE.nby;
						
						Log.e("TimeCheck", "dgree:" + dgree + " isDorE:" + isDorE);
						
						// get new place
						rotate(pBtnD.dx, pBtnD.dy, pBtnC.bx,
								pBtnC.by, dgree, tempD);
						rotate(pBtnE.dx, pBtnE.dy, pBtnC.bx,
								pBtnC.by, dgree, tempE);
						
						pBtnD.bx = tempD.x;
						pBtnD.by = tempD.y;
						pBtnE.bx = tempE.x;
						pBtnE.by = tempE.y;

						pBtnD.pre_bx = pBtnD.bx;
						pBtnD.pre_by = pBtnD.by;
						
						pBtnE.pre_bx = pBtnE.bx;
						pBtnE.pre_by = pBtnE.by;

						
					} else {
						/** DE */
						pBtnC.bx = (pBtnD.bx + pBtnE.bx) / 2;
						pBtnC.by = (pBtnD.by + pBtnE.by) / 2;
						pBtnC.dx = (pBtnD.dx + pBtnE.dx) / 2;
						pBtnC.dy = (pBtnD.dy + pBtnE.dy) / 2;

						pBtnC.nbx = (pBtnD.nbx + pBtnE.nbx) / 2;
						pBtnC.nby = (pBtnD.nby + pBtnE.nby) / 2;
						pBtnC.ndx = (pBtnD.ndx + pBtnE.ndx) / 2;
						pBtnC.ndy = (pBtnD.ndy + pBtnE.ndy) / 2;

						btnC.setX(((pBtnD.nbx + pBtnE.nbx) / 2) - half);
						btnC.setY((pBtnD.nby + pBtnE.nby) / 2);


						// c move , abc point all move with the same degree
						gapcx = pBtnC.bx - pBtnC.pre_bx;
						gapcy = pBtnC.by - pBtnC.pre_by;

						pBtnC.pre_bx = pBtnC.bx;
						pBtnC.pre_by = pBtnC.by;

						pBtnA.dx = pBtnA.dx + gapcx;
						pBtnA.dy = pBtnA.dy + gapcy;
						pBtnB.dx = pBtnB.dx + gapcx;
						pBtnB.dy = pBtnB.dy + gapcy;
						
						
						gNbx = pBtnC.nbx - pBtnC.npre_bx;
						gNby = pBtnC.nby - pBtnC.npre_by;
						
						pBtnC.npre_bx = pBtnC.nbx;
						pBtnC.npre_by = pBtnC.nby;
						
						pBtnA.ndx = pBtnA.ndx + gNbx;
						pBtnA.ndy = pBtnA.ndy + gNby;
						pBtnB.ndx = pBtnB.ndx + gNbx;
						pBtnB.ndy = pBtnB.ndy + gNby;
						

						// The A-B axis is placed at right angles to the C-to-D direction.
						float dgreeDE = directionDegrees(pBtnC, pBtnD) - 90;

						// new
						rotate(pBtnA.ndx, pBtnA.ndy,
								pBtnC.nbx, pBtnC.nby, dgreeDE,
								tempA);
						rotate(pBtnB.ndx, pBtnB.ndy,
								pBtnC.nbx, pBtnC.nby, dgreeDE,
								tempB);
						
						pBtnA.nbx = tempA.x;
						pBtnA.nby = tempA.y;
						pBtnB.nbx = tempB.x;
						pBtnB.nby = tempB.y;
						
						pBtnA.npre_bx = pBtnA.bx;
						pBtnA.npre_by = pBtnA.by;
						
						pBtnB.npre_bx = pBtnB.bx;
						pBtnB.npre_by = pBtnB.by;
						

						// normal
						rotate(pBtnA.dx, pBtnA.dy,
								pBtnC.bx, pBtnC.by, dgreeDE,
								tempA);
						rotate(pBtnB.dx, pBtnB.dy,
								pBtnC.bx, pBtnC.by, dgreeDE,
								tempB);
						
						pBtnA.bx = tempA.x;
						pBtnA.by = tempA.y;
						pBtnB.bx = tempB.x;
						pBtnB.by = tempB.y;

						pBtnA.pre_bx = pBtnA.bx;
						pBtnA.pre_by = pBtnA.by;
						
						pBtnB.pre_bx = pBtnB.bx;
						pBtnB.pre_by = pBtnB.by;

						
						dgree = directionDegrees(pBtnC, pBtnB);
					}

					// Handles go to the zoom-mapped positions, while bx,by keep the unzoomed ones.
					btnA.setX(pBtnA.nbx - half);
					btnA.setY(pBtnA.nby);
					
					btnB.setX(pBtnB.nbx - half);
					btnB.setY(pBtnB.nby);
					 
					btnC.setX(pBtnC.nbx - half);
					btnC.setY(pBtnC.nby);
					
					btnD.setX(pBtnD.nbx - half);
					btnD.setY(pBtnD.nby);
					
					btnE.setX(pBtnE.nbx - half);
					btnE.setY(pBtnE.nby);
					
					invalidate();

				}
			});
		}

        /**
         * Resizes all five handles to the current btnSize and re-centres them on their bx,by
         * points.
         */
        public void setNewScale() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                btnA.setBackgroundDrawable(d);
            } else {
                btnA.setBackground(d);
            }
            lpA.width = btnSize;
            lpA.height = btnSize;
            btnA.setLayoutParams(lpA);
            btnA.setX(pBtnA.bx - half);
            btnA.setY(pBtnA.by);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                btnB.setBackgroundDrawable(d);
            } else {
                btnB.setBackground(d);
            }
            lpB.width = btnSize;
            lpB.height = btnSize;
            btnB.setLayoutParams(lpB);
            btnB.setX(pBtnB.bx - half);
            btnB.setY(pBtnB.by);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                btnC.setBackgroundDrawable(d);
            } else {
                btnC.setBackground(d);
            }

            lpC.width = btnSize;
            lpC.height = btnSize;
            btnC.setLayoutParams(lpC);
            btnC.setX(pBtnC.bx - half);
            btnC.setY(pBtnC.by);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                btnD.setBackgroundDrawable(d);
            } else {
                btnD.setBackground(d);
            }
            lpD.width = btnSize;
            lpD.height = btnSize;
            btnD.setLayoutParams(lpD);
            btnD.setX(pBtnD.bx - half);
            btnD.setY(pBtnD.by);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                btnE.setBackgroundDrawable(d);
            } else {
                btnE.setBackground(d);
            }
            lpE.width = btnSize;
            lpE.height = btnSize;
            btnE.setLayoutParams(lpE);
            btnE.setX(pBtnE.bx - half);
            btnE.setY(pBtnE.by);

            btnA.invalidate();
            btnB.invalidate();
            btnC.invalidate();
            btnD.invalidate();
            btnE.invalidate();
            LineView.this.invalidate();
        }


        /**
         * Draws the ellipse and both axes, measures them, prints circumference and area, and posts
         * a fetal row when a mode is set. On the first draw after AddbtnC, D and E are rebuilt
         * btnSize above and below C and turned to the A-B angle.
         */
        public void LineDraw(Canvas canvas, Paint paint) {
            // The selection colour applies only when this ellipse is selected, no add is in
            // progress, and the selection is an arc.
            if (selID == LineId && !isAdd && isArc && !isLine) {
                paint.setColor(Color.argb(160, 240, 240, 48));
            }

            if (isBtnAdd) {
                isBtnAdd = false;
                pBtnC.bx = btnC.getX() + half;
                pBtnC.by = btnC.getY();
                pBtnC.pre_bx = pBtnC.bx;
                pBtnC.pre_by = pBtnC.by;
                PointF pd = new PointF();
                PointF pe = new PointF();
                pd.x = pBtnC.bx;
                pe.x = pBtnC.bx;
                pd.y = pBtnC.by - btnSize;
                pe.y = pBtnC.by + btnSize;
                if (isDorE) {
                    dgree = directionDegrees(pBtnC, pBtnB);
                } else {
                    dgree = directionDegrees(pBtnC, pBtnB);
                }
                rotate(pd.x, pd.y, pBtnC.bx, pBtnC.by, dgree, tempA);
                rotate(pe.x, pe.y, pBtnC.bx, pBtnC.by, dgree, tempB);

                pBtnD.bx = tempA.x;
                pBtnD.by = tempA.y;
                pBtnD.dx = pd.x;
                pBtnD.dy = pd.y;
                pBtnE.bx = tempB.x;
                pBtnE.by = tempB.y;
                pBtnE.dx = pe.x;
                pBtnE.dy = pe.y;

                pBtnD.pre_bx = pBtnD.bx;
                pBtnD.pre_by = pBtnD.by;
                pBtnE.pre_bx = pBtnE.bx;
                pBtnE.pre_by = pBtnE.by;
                btnD.setX(pBtnD.bx - half);
                btnD.setY(pBtnD.by);
                btnE.setX(pBtnE.bx - half);
                btnE.setY(pBtnE.by);
                LineView.this.invalidate();
            }

            // Each point is turned by -dgree about C into a frame where A-B lies level. There the
            // oval's bounds are A's and B's x and D's and E's y, and the canvas is turned back by
            // dgree to draw it.
            dgree = directionDegrees(pBtnC, pBtnB);

            rotate(pBtnA.bx, pBtnA.by, pBtnC.bx, pBtnC.by, -dgree, tempA);
            rotate(pBtnB.bx, pBtnB.by, pBtnC.bx, pBtnC.by, -dgree, tempB);
            rotate(pBtnD.bx, pBtnD.by, pBtnC.bx, pBtnC.by, -dgree, tempD);
            rotate(pBtnE.bx, pBtnE.by, pBtnC.bx, pBtnC.by, -dgree, tempE);

            pBtnD.dx = tempD.x;//dgree여기서 회전시켜서 위치조정
            pBtnD.dy = tempD.y;
            pBtnE.dx = tempE.x;
            pBtnE.dy = tempE.y;
            pBtnA.dx = tempA.x;
            pBtnA.dy = tempA.y;
            pBtnB.dx = tempB.x;
            pBtnB.dy = tempB.y;

            // top must be the smaller y, so whichever of D and E sits higher becomes top.
            if (pBtnE.dy < pBtnD.dy) {
                aa.left = pBtnA.dx;
                aa.right = pBtnB.dx;
                aa.top = pBtnE.dy;
                aa.bottom = pBtnD.dy;
            } else {
                aa.left = pBtnA.dx;
                aa.right = pBtnB.dx;
                aa.top = pBtnD.dy;
                aa.bottom = pBtnE.dy;
            }

            canvas.save();
            canvas.rotate(dgree, pBtnC.bx, pBtnC.by);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(aa, paint);

            canvas.restore();

            // Axis lengths in the level frame, converted with depth / totlen like line lengths.
            retVal = 0;
            cx = Math.abs(pBtnA.dx - pBtnB.dx);
            cy = Math.abs(pBtnA.dy - pBtnB.dy);

            retVal = Math.sqrt(cx * cx + cy * cy);
            retVal = Math.abs(retVal);
            // Converts the pixel distance with depth/totlen. For example, 200 px with depth 10 and
            // totlen 400 gives 5, the unit the labels print as cm.
            retVal = ((double) retVal * GlobalVars.depth) / (double) GlobalVars.totlen;
            retVal2 = 0;
            cx2 = Math.abs(pBtnD.dx - pBtnE.dx);
            cy2 = Math.abs(pBtnD.dy - pBtnE.dy);
            retVal2 = Math.sqrt(cx2 * cx2 + cy2 * cy2);
            retVal2 = Math.abs(retVal2);
            retVal2 = ((double) retVal2 * GlobalVars.depth) / (double) GlobalVars.totlen;

            // ellipse circumference and area from the two diameters
            double M = (double) ((double) (retVal / 2 + retVal2 / 2) * 5 / 4 - ((double) retVal / 2 * (retVal2 / 2) / (retVal / 2 + retVal2 / 2)))
                    * Math.PI;

            // With half-axes 3 and 2, M = (5 × 5/4 - 6/5) × π = 5.05 × π ≈ 15.87 and N = 6 × π ≈
            // 18.85.
            double N = (double) (retVal / 2) * (retVal2 / 2) * Math.PI;

            canvas.drawLine(pBtnA.bx, pBtnA.by, pBtnB.bx, pBtnB.by, paint);
            canvas.drawLine(pBtnD.bx, pBtnD.by, pBtnE.bx, pBtnE.by, paint);
            // cross markers at each handle
            float length = 7f;
            canvas.drawLine(pBtnA.bx - length, pBtnA.by, pBtnA.bx + length, pBtnA.by, paint);
            canvas.drawLine(pBtnA.bx, pBtnA.by - length, pBtnA.bx, pBtnA.by + length, paint);

            canvas.drawLine(pBtnB.bx - length, pBtnB.by, pBtnB.bx + length, pBtnB.by, paint);
            canvas.drawLine(pBtnB.bx, pBtnB.by - length, pBtnB.bx, pBtnB.by + length, paint);

            canvas.drawLine(pBtnC.bx - length, pBtnC.by, pBtnC.bx + length, pBtnC.by, paint);
            canvas.drawLine(pBtnC.bx, pBtnC.by - length, pBtnC.bx, pBtnC.by + length, paint);

            canvas.drawLine(pBtnD.bx - length, pBtnD.by, pBtnD.bx + length, pBtnD.by, paint);
            canvas.drawLine(pBtnD.bx, pBtnD.by - length, pBtnD.bx, pBtnD.by + length, paint);

            canvas.drawLine(pBtnE.bx - length, pBtnE.by, pBtnE.bx + length, pBtnE.by, paint);
            canvas.drawLine(pBtnE.bx, pBtnE.by - length, pBtnE.bx, pBtnE.by + length, paint);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(1.5f * GlobalVars.density / GlobalVars.scale / GlobalVars.scale);

            // Circumference above 10 prints in cm, otherwise in mm (× 10); area above 10 prints in
            // cm², otherwise in mm² (× 100).
            if (M > 10)
                canvas.drawText(String.format("C:%.2fcm", M),
                        (pBtnA.dx + pBtnB.dx) / 2 + 10 / GlobalVars.scale,
                        (pBtnA.dy + pBtnB.dy) / 2 - 30 / GlobalVars.scale, mPaint);
            else canvas.drawText(String.format("C:%.2fmm", M * 10),
                    (pBtnA.dx + pBtnB.dx) / 2 + 10 / GlobalVars.scale,
                    (pBtnA.dy + pBtnB.dy) / 2 - 30 / GlobalVars.scale, mPaint);
            if (N > 10) canvas.drawText(
                    String.format("A:%.2fcm\u00b2", N),
                    (pBtnA.dx + pBtnB.dx) / 2 + 10 / GlobalVars.scale,
                    (pBtnA.dy + pBtnB.dy) / 2 + 30 / GlobalVars.scale, mPaint);
            else canvas.drawText(String.format("A:%.2fmm\u00b2", N * 100),
                    (pBtnA.dx + pBtnB.dx) / 2 + 10 / GlobalVars.scale,
                    (pBtnA.dy + pBtnB.dy) / 2 + 30 / GlobalVars.scale, mPaint);
            // gestational age for the selected fetal measurement
            if (fetalMode != 0) {
                // Uses the circumference M in mm for the lookup, and the summary row shows M in
                // cm.
                DrawObject dob;
                String getStr = "";

                float wtime = -1;
                try {
                    switch (fetalMode) {
                        case 1:
                            getStr = "BPD:";
                            wtime = GlobalVars.getFetalData(GlobalVars.arrBPD, 10.0 * M);
                            break;
                        case 2:
                            getStr = "HC :";
                            wtime = GlobalVars.getFetalData(GlobalVars.arrHC, 10.0 * M);
                            break;
                        case 3:
                            getStr = "FL :";
                            wtime = GlobalVars.getFetalData(GlobalVars.arrFL, 10.0 * M);
                            break;
                        case 4:
                            getStr = "AC :";
                            wtime = GlobalVars.getFetalData(GlobalVars.arrAC, 10.0 * M);
                            break;
                        case 5:
                            getStr = "CRL:";
                            wtime = GlobalVars.getFetalData(GlobalVars.arrCRL, 10.0 * M);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int x = 150;
                int y = 180;
                String mStr = "";
                if (wtime == -1) mStr += "\tGA:out of range.";
                else {
                    float aa = wtime;
                    int divf = (int) aa;//무조건소숫점 버리기
                    float upf = aa - divf;//상위에서 버린다음짜부러진 숫자
                    // Days are the fractional week times 7; 12.6 weeks gives 4.2, printed as
                    // 12w4d.
                    float day = upf / (float) (1 / (float) 7);
                    if (day > 1) mStr += String.format(" %dw%dd", divf, (int) day);
                    else mStr += String.format(" %dw", divf);
                }

                if (GlobalVars.devType == 2) {
                    x = 30;
                    y = 230;
                }
                dob = new DrawObject(
                        getStr + " " + String.format("%.2fcm ", M) + mStr, x,
                        y + fetalCnt * 45, mPaint, mPaint.getColor(), fetalMode, M);

                Message msg = new Message();
                msg.what = 12350;
                msg.arg1 = fetalMode;
                msg.arg2 = 0;
                msg.obj = dob;
                GlobalVars.scanHanlder.sendMessage(msg);
            }
            mPaint.setStrokeWidth(1.5f * GlobalVars.density / GlobalVars.scale);
        }


        public int getColor() {
            return this.color;
        }

        public void setColor(int color) {
            this.color = color;
        }


        /**
         * Intersection of segments A-B and E-F, or null when the lines are parallel or the point
         * falls outside either segment's bounding box.
         */
        PointF intersection(PointF A, PointF B, PointF E, PointF F) {
            float a1, a2, b1, b2, c1, c2; //직선의 방정식의 계수들
            float x, y; //교점

            a1 = A.x - B.x;
            b1 = E.y - F.y;
            c1 = A.y - B.y;
            a2 = E.x - F.x;
            b2 = A.x * B.y - A.y * B.x;
            c2 = E.x * F.y - E.y * F.x;

            if (a1 * b1 - c1 * a2 == 0.0) {
                return null;
            }

            x = (a2 * b2 - a1 * c2) / (a1 * b1 - c1 * a2);
            y = (b2 * b1 - c1 * c2) / (a1 * b1 - c1 * a2);

            //선분 안에 있는지 여부를 확인하려면 아래 조건으로 확인 가능
            if ((x < Math.min(A.x, B.x) || x > Math.max(A.x, B.x)) || (x < Math.min(E.x, F.x) || x > Math.max(E.x, F.x))
                    || (y < Math.min(A.y, B.y) || y > Math.max(A.y, B.y)) || (y < Math.min(E.y, F.y) || y > Math.max(E.y, F.y))) {
                //교점이 선분위에 있지 않음
                return null;
            } else {
                PointF aa;
                aa = new PointF();
                aa.x = x;
                aa.y = y;
                return aa;
            }
        }


        /**
         * Angle from vector 1 to vector 2 in 0..360, using integer coordinates. A perpendicular of
         * vector 1, to the left or right as chosen, picks the side: if vector 2 is over 90 degrees
         * from it, the result is 360 minus the plain angle, otherwise the plain angle.
         */
        float CalAngleBetweenTwoPoint(Point ptVector1, Point ptVector2, boolean left) {
            Point ptVectorVert = new Point(0, 0);

            if (left) {
                ptVectorVert.x = -ptVector1.y;
                ptVectorVert.y = ptVector1.x;
            } else {
                ptVectorVert.x = ptVector1.y;
                ptVectorVert.y = -ptVector1.x;
            }

            double InnerProduct = ptVectorVert.x * ptVector2.x + ptVectorVert.y * ptVector2.y; //내적한다.
            double D = Math.sqrt(ptVectorVert.x * ptVectorVert.x + ptVectorVert.y * ptVectorVert.y) *
                    Math.sqrt(ptVector2.x * ptVector2.x + ptVector2.y * ptVector2.y);

            float Degree = (float) (360 * Math.acos(InnerProduct / D) / (2 * Math.PI));

            if (Degree > 90) {
                InnerProduct = ptVector1.x * ptVector2.x + ptVector1.y * ptVector2.y;        //내적한다.
                D = Math.sqrt(ptVector1.x * ptVector1.x + ptVector1.y * ptVector1.y) *
                        Math.sqrt(ptVector2.x * ptVector2.x + ptVector2.y * ptVector2.y);
                return (float) (360 - (Math.acos(InnerProduct / D)) * 360.0f / (2 * Math.PI));
            } else {
                InnerProduct = ptVector1.x * ptVector2.x + ptVector1.y * ptVector2.y;        //내적한다.
                D = Math.sqrt(ptVector1.x * ptVector1.x + ptVector1.y * ptVector1.y) *
                        Math.sqrt(ptVector2.x * ptVector2.x + ptVector2.y * ptVector2.y);
                return (float) ((Math.acos(InnerProduct / D)) * 360.0f / (2 * Math.PI));
            }
        }


        /**
         * Takes the two vectors as (v1,v2) and (v3,v4). For (1,0) and (0,1), cos1 1 > cos2 0, so
         * the result is 360 - 90 = 270.
         */
        public double ArcCalc(double v1, double v2, double v3, double v4) {
            double len1 = Math.sqrt(v1 * v1 + v2 * v2);
            double len2 = Math.sqrt(v3 * v3 + v4 * v4);
            double cos1 = v1 / len1;
            double cos2 = v3 / len2;
            // angle between the two vectors in degrees, mapped to 0..360
            double AngleDegree = Math.acos(cos1 * cos2 + v2 / len1 * (v4 / len2)) * 180.0 / Math.PI;
            return cos1 > cos2 ? 360 - AngleDegree : AngleDegree;
        }


        /**
         * atan2 gives -180..180 with y pointing down, so B to the right of C is 0 and B below C is
         * 90.
         */
        public float directionDegrees(PoinTs pBtnC, PoinTs pBtnB) {

            float dx = pBtnB.bx - pBtnC.bx;
            float dy = pBtnB.by - pBtnC.by;
            double a = Math.atan2(dy, dx);
            a = Math.toDegrees(a);
            return (float) a;
        }

        /**
         * Same as directionDegrees but reads the nbx/nby fields.
         */
        public float directionDegreesN(PoinTs pBtnC, PoinTs pBtnB) {

            float dx = pBtnB.nbx - pBtnC.nbx;
            float dy = pBtnB.nby - pBtnC.nby;
            double a = Math.atan2(dy, dx);
            return (float) Math.toDegrees(a);
        }

        /**
         * atan2 takes the x difference first here, so 0 means straight down and 90 means to the
         * right.
         */
        float getAngle(float x1, float y1, float x2, float y2) {
            double rad = Math.atan2(x2 - x1, y2 - y1);
            Log.i("TimeCheck", "rad:" + rad);
            double degree = (rad * 180) / Math.PI;
            Log.i("TimeCheck", "getAngle()  degree:" + degree);
            return (float) degree;
        }


        /**
         * Rotates x1,y1 about px,py by degree and writes the result into rtval through the shared
         * np. With y pointing down, a positive angle turns clockwise on screen: 10,0 about the
         * origin by 90 gives 0,10.
         */
        void rotate(float x1, float y1, float px, float py, float degree, PointF rtval) {
            float rad = (float) (degree * Math.PI / 180);
            float COSRAD = (float) Math.cos(rad);
            float SINRAD = (float) Math.sin(rad);
            x1 -= px;
            y1 -= py;
            np.x = x1 * COSRAD - y1 * SINRAD;
            np.y = y1 * COSRAD + x1 * SINRAD;
            np.x += px;
            np.y += py;
            rtval.x = np.x;
            rtval.y = np.y;
        }

        /**
         * The same rotation in double precision, returning a new point.
         */
        PointF rotate2(float x, float y, float cx, float cy, double angle) {
            PointF rPOint = new PointF();
            double radians = angle * Math.PI / 180;

            double tx = x - cx;
            double ty = y - cy;

            rPOint.x = (float) ((Math.cos(radians) * tx - Math.sin(radians) * ty) + cx);
            rPOint.y = (float) ((Math.sin(radians) * (tx) + Math.cos(radians) * (ty)) + cy);

            return rPOint;
        }
	}

}
