package com.obbebex.android.hermione.common;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.obbebex.android.hermione.utils.Log;

import java.util.ArrayList;

/**
 * Holds measurement lines, arcs and text labels, each kept in a SparseArray and drawn over the
 * layout ly.
 */
public class LineView extends FrameLayout {

	Button btnA;
	Button btnB;
	Button btnC;
	float sx;
	float sy;

	int tbCnt = 0;
	int tCnt = 0;
	
	int aCnt = 0;
	int lCnt = 0;	
	
	/**
	 * A value of -1 means no text or text button is selected; TextDel does nothing but send its
	 * message while selTBID is -1.
	 */
	int selTID = -1;
	int selTBID = -1;

	int btnSize = 50;
	/**
	 * Integer division: 50 / 2 = 25, used to center buttons horizontally on a point.
	 */
	int half = btnSize / 2;
	
	boolean isAdd = false;
	boolean isFetal = false;
	boolean isArc = false;
	boolean isText = false;

	ArrayList<Vertex> arVertex = new ArrayList<LineView.Vertex>();

	public SparseArray<ArcBtn> mapArcs = new SparseArray<LineView.ArcBtn>();
	public SparseArray<LineBtn> mapLines = new SparseArray<LineView.LineBtn>();
	public SparseArray<EditText> mapText = new SparseArray<EditText>();
	public SparseArray<Button> mapTextBtn = new SparseArray<Button>();
	public SparseIntArray mapTBtnId = new SparseIntArray();
	public SparseArray<TextPos> mapTextPos = new SparseArray<TextPos>();

	public FrameLayout ly;

	class TextPos {
		float x;
		float y;
	}

	public class Vertex {
		float x;
		float y;
		boolean draw;
		public Vertex(float x, float y, boolean d) {
			this.x = x;
			this.y = y;
			draw = d;
		}
	}

	public void TextDel() {
		if (selTBID != -1) {
			// Read the text id before the next line deletes the button-to-text mapping, or the
			// EditText could no longer be found.
			selTID = mapTBtnId.get(selTBID);
			mapTBtnId.delete(selTBID);
			View v2 = mapTextBtn.get(selTBID);
			View v1 = mapText.get(selTID);

			ly.removeView(v1);
			ly.removeView(v2);
			mapText.remove(selTID);
			mapTextPos.remove(selTID);
			mapTextBtn.remove(selTBID);

			tCnt--;
			tbCnt--;
			
			selTID = -1;
			selTBID = -1;
			invalidate();
			ly.invalidate();
		}
		// Sent whether or not a text was deleted.
		GlobalVars.scanHanlder.sendEmptyMessage(3);
	}

	// Line without a third point and not in angle mode
	public void createLine(float sx, float sy, float bx, float by, int fetalMode, int volumMode) {
		// The third point is passed as 0,0; it is read only when isAngleMode is true.
		createLine(sx, sy, bx, by, 0,
				0, fetalMode, volumMode, false);
	}

	public void createLine(float sx, float sy, float bx, float by, float cx, float cy, int fetalMode, int volumMode, boolean isAngleMode) {
		// Point A
		btnA = BtnAdd("A", true);
		// Point B
		btnB = BtnAdd("B", false);
		LayoutParams lpA = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Only x is centered: with sx = 100, leftMargin = 75, while topMargin stays at sy.
		lpA.leftMargin = (int) (sx - half);
		lpA.topMargin = (int) (sy);
		
		lpA.width = btnSize;
		lpA.height = btnSize;
		
		btnA.setLayoutParams(lpA);
		
		LayoutParams lpB = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lpB.leftMargin = (int) (sx - half);
		lpB.topMargin = (int) (sy);
		
		lpB.width = btnSize;
		lpB.height = btnSize;
		
		btnB.setLayoutParams(lpB);
	
		arVertex.add(new Vertex(sx, sy, false));
		// The cast drops the fraction, so 10.7 is stored as 10.0 and the line starts from the
		// truncated point.
		this.sx = (int) sx;
		this.sy = (int) sy;

		LineBtn LB = new LineBtn(btnA, btnB);
		LB.x = this.sx;
		LB.y = this.sy;
		LB.fetalMode = fetalMode;
		LB.volumMode = volumMode;
		LB.isAngleMode=isAngleMode;
		// Keyed by lCnt, which advances only after the line is fully built, so the get just below
		// finds this entry.
		mapLines.put(lCnt, LB);
		
		// Line Btn C Add
		LB = mapLines.get(lCnt);
		if (LB != null) {
			LB.x2 = bx;
			LB.y2 = by;
			
			// Straight-line length from start to end: offsets 3 and 4 give retVal = 5.
			LB.cx = Math.abs(LB.x - LB.x2);
			LB.cy = Math.abs(LB.y - LB.y2);
			LB.retVal = Math.sqrt(
					(LB.cx * LB.cx) + (LB.cy * LB.cy)
					);
			LB.retVal = Math.abs(LB.retVal);
			
			Log.e("TimeCheck","normal");
			LB.AddbtnC(BtnAdd("C", false), lCnt);
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// In angle mode C sits at the given third point; otherwise at the midpoint of start
			// and end.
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
				
				// With sx = 100 and bx = 200, the midpoint is 150, so leftMargin = 125.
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

			lCnt++;
			isAdd = false;
			isFetal = false;
			invalidate();
		}	
		
	}
	
	
	/**
	 * Button and EditText are linked by view id through mapTBtnId, which TextDel uses to remove
	 * both together.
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
		lpT.leftMargin = (int) (x - half);
		lpT.topMargin = (int) (y - half);
						
		lpT.width = btnSize;
		lpT.height = btnSize;
		
		btnT.setLayoutParams(lpT);

		
		// Text Setting
		LayoutParams lpET = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The label sits to the right of its button: 25 * 0.8 = 20 pixels past x, and 25 / 2 = 12
		// pixels above y.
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

		// These counters track how many labels exist; the map keys are view ids, not these
		// counters.
		tCnt++;
		tbCnt++;

		isText = false;
		
		GlobalVars.scanHanlder.sendEmptyMessage(12349);
	}

	/**
	 * Builds an arc with five handles: A at the start, B at pbx,pby, C at the A-B midpoint, D at
	 * bbx,bby and E at cbx,cby.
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

		// A-B distance, computed the same way as a line's length.
		AB.cx = Math.abs(AB.pBtnA.bx - AB.pBtnB.bx);
		AB.cy = Math.abs(AB.pBtnA.by - AB.pBtnB.by);
		AB.retVal = Math.sqrt(
				(AB.cx * AB.cx) + (AB.cy * AB.cy)
				);
		AB.retVal = Math.abs(AB.retVal);

		// Takes three new buttons, in the order C, D, E, and the arc key.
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
		// C starts at the A-B midpoint: spx = 100 and pbx = 200 give 150.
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

		// The pre_ copies start equal to the current positions, so nothing has moved yet when the
		// arc is created.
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

		// Each button is placed at its point, shifted left by half to center it horizontally; y is
		// not shifted.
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

		// Must run after pBtnC and pBtnB are set, since it reads both.
		mapArcs.get(aCnt).dgree = mapArcs.get(aCnt).ddd(mapArcs.get(aCnt).pBtnC, mapArcs.get(aCnt).pBtnB);

		mapArcs.get(aCnt).isBtnAdd = false;
		invalidate();
		
		mapArcs.get(aCnt).setColor(Color.argb(160, 96, 239, 96));

		// Advance the key only after every lookup by aCnt above is done.
		aCnt++;
		isArc = false;
		invalidate();
	}
}
