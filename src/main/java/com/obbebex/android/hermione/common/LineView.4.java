package com.obbebex.android.hermione.common;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.obbebex.android.hermione.utils.Log;

import java.util.ArrayList;

/**
 * Overlay that holds measurement lines, arcs and text annotations as child views of ly. Arcs and
 * lines are keyed 0..aCnt-1 and 0..lCnt-1, texts at tId + i and their buttons at tbId + i, so
 * every loop runs up to a counter and skips null slots.
 */
public class LineView extends FrameLayout{
	
	int abCnt = 0;
	int tbCnt = 0;
	int bCnt = 0;
	int tCnt = 0;
	int _fetalMode = 0;
	int _volumeMode = 0;
	int tbId = 0x8000;
	int tId = 0x9000;
	int aCnt = 0;
	int lCnt = 0;
	int selID = -1;
	int selTID = -1;
	int selTBID = -1;

	boolean isDraw = true;
	float txtSize = 20;
	int btnSize = 50;
	int half = btnSize / 2;
	boolean isAdd = false;
	boolean isAddFirst = false;
	
	boolean isFetal = false;
	boolean isVolume = false;
	boolean isArc = false;
	boolean isLine = false;
	boolean isAngle = false;
	boolean isText = false;
	boolean isHideTrash = false;
	
	Paint mPaint;
	Drawable d;
	public FrameLayout ly;
	
	float viewHeight,viewWidth;
	float sx,sy;
	
	Button btnA;
	Button btnB;
	Button btnC;
	Button btn_trash;
	
	ArcBtn arcbtn;
	LineBtn linebtn;
	Vertex vertex;
	ArrayList<Vertex> arVertex = new ArrayList<Vertex>();

	public SparseArray<LineView.ArcBtn> mapArcs = new SparseArray<LineView.ArcBtn>();
	public SparseArray<LineView.LineBtn> mapLines = new SparseArray<LineView.LineBtn>();
	public SparseArray<EditText> mapText = new SparseArray<EditText>();
	public SparseArray<Button> mapTextBtn = new SparseArray<Button>();
	public SparseIntArray mapTBtnId = new SparseIntArray();
	public SparseArray<LineView.TextPos> mapTextPos = new SparseArray<LineView.TextPos>();
	
	/**
	 * Drops arcs without btnD and lines without btnC, then zeroes every counter and selection.
	 * Always returns false.
	 */
	public boolean CheckExist()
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
		// Handler codes 12347 and 12348 are sent after every bulk removal.
		GlobalVars.scanHanlder.sendEmptyMessage(12347);
		GlobalVars.scanHanlder.sendEmptyMessage(12348);
		
		isAdd = false;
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
		return false;
	}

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
		tCnt = 0;
		tbCnt  = 0;
		aCnt = 0;
		lCnt = 0;
		
		selID = -1;
		selTID = -1;
		selTBID = -1;
		
		invalidate();
		ly.invalidate();
	}
	/**
	 * Views are removed while the counters still cover every slot. The counters are zeroed only
	 * after the maps are cleared. glob also sends 123511.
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
		// btn_trash is null-checked here because DeleteAll may run before it exists.
		if(btn_trash != null)
			btn_trash.setVisibility(INVISIBLE);
	} 
	/**
	 * Only visibility changes; every entry stays in its map and keeps its key.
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
	 * Repositions the existing objects without rescaling them; ChangeAll rescales.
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
					// The deprecated setter is kept for devices below SDK 18.
					if(Build.VERSION.SDK_INT < 18)
						mapTextBtn.get(tbId+i).setBackgroundDrawable(d);
					else
						mapTextBtn.get(tbId+i).setBackground(d);
                    // The button sits 0.8 * btnSize left of its text and half/2 above it. With
                    // btnSize 50 that is 40 px left and 12 px up, because half/2 rounds 12.5 down.
                    // half is set from btnSize only when the field is initialised.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mapTextBtn.get(tbId + i).getLayoutParams();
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

	PointF pointRotate(int x,int y)
	{
		// Rotates (x, y) by 90 degrees about the view centre. In a 200x100 view the centre is
		// (100, 50) and (150, 50) maps to (100, 100). Math.round absorbs the tiny cos(90°)
		// residue.
		PointF corePoint = new PointF(x,y);

		// getWidth() / 2 is integer division, so an odd width puts the centre half a pixel left.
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
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The canvas size is stored before the isDraw check, so viewWidth and viewHeight stay
		// current even while drawing is off.
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();
		if(!isDraw)
			return;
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
		// Queued vertices are drawn once; each frame starts with an empty list.
		arVertex.clear();

		// fc is shared: fetal arcs are numbered first in key order, then fetal lines continue the
		// count. Two fetal arcs and one fetal line give the line fetalCnt 2.
		int fc = 0;
		for(int i = 0; i < aCnt; i++){
			arcbtn = mapArcs.get(i);	
			if(arcbtn != null){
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
				// The selected text is drawn yellow and the others green, both at alpha 160.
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
		
		// When shown, the trash button stays visible while any arc, line or text exists.
		if(!isHideTrash)
		{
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
	
	public boolean isInRect(float x, float y)
	{
		int[] locations = new int[2];
		for(int i = 0; i < aCnt; i++)
		{
			ArcBtn arc = mapArcs.get(i);
			if(arc == null) continue;
		}
		// Text keys are probed as tId + i for i below the number of stored texts.
		for(int i = 0; i < mapText.size(); i++)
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

	
	void ClearTextFocus()
	{
		for(int i = 0; i < mapText.size(); i++)
		{
			if(mapText.get(tId+i) == null) continue;
			mapText.get(tId+i).clearFocus();
			mapText.get(tId+i).setFocusable(false);
			Log.i("TimeCheck","Focus cleared");
		}
	}

	/**
	 * flag 0 makes the next line a fetal line and flag 1 a volume line. Any other flag leaves the
	 * previous modes and isFetal/isVolume unchanged.
	 */
	public void AddLine(int flag,int mode)
	{
		
		// An unfinished selected object is discarded first, so it does not count toward the limit.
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
		
		// At most 10 arcs, lines and texts together. Text buttons are not counted. At the limit
		// only showDialog runs.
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
	
	public void AddLine()
	{
		AddLine(false);	
	}

	
	/**
	 * Clears both modes, so a plain or angle line carries neither fetal nor volume numbering.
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
	public void AddArc(int mode)
	{
		
		ClearTrash();
		
		selID = -1;
		selTID = -1;
		selTBID = -1;
		
		// Sets only _fetalMode; _volumeMode keeps its previous value.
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
	 * Leaves _fetalMode, _volumeMode and isFetal as they were.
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
	 * Removes the selected object only if it is not complete. Complete objects and unselected
	 * state fall through to the redraw and message 3, which is always sent.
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
						// abCnt and bCnt drop by one per button actually removed.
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
						// 12351 reports the freed mode in arg1. arg2 is 0 for fetal and 1 for
						// volume; arc messages leave arg2 at its default.
						Message ms = new Message();
						ms.what = 12351;
						ms.arg1 = mapArcs.get(selID).fetalMode;
						GlobalVars.scanHanlder.sendMessage(ms);
					}
					mapArcs.remove(selID);

					// postInvalidate and invalidate are both used, so the redraw is queued as well
					// as requested directly.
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
	  * Exports lines only, as type 0. Arcs and texts are not included.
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

	 public int getLineCount()
	    {
	        // size() counts stored entries only, so it can be lower than lCnt when slots were
	        // removed.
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
}
