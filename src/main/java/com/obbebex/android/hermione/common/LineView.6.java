package com.obbebex.android.hermione.common;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;

public class LineView extends FrameLayout {
	boolean isLine=false;
	boolean isArc=false;
	boolean isAdd = false;
	public FrameLayout ly;
	
	int selID = -1;
	Button btnA,btnB,btnC; 
	Paint mPaint;
	
	TestScanView mScanImageView;
	
	public class LineBtn {
		int LineId;
		View btnA,btnB,btnC;
		public float x,y,x2,y2,x3,y3;
		float nx,ny,nx2,ny2;

		public int fetalMode = 0;
		public int volumMode = 0;
		public int fetalCnt = 0;
		public int volumCnt = 0;
		
		public boolean isAngleMode = false;
		private int color;
		
		/**
		 * Computes the stored end points from the buttons' current positions before moving the
		 * views, so x,y and x2,y2 already hold the moved position; doing it after the setX/setY
		 * calls would add dx twice.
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
			// Keeps the pre-mapping end points in nx..ny2. Each point's offset from the focus
			// point fx,fy is turned into a percentage of the image scaled by (scale - extScale),
			// then back into a position within the view's width and height.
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
		double retVal = 0;
		double cx = 0;
		double cy = 0;
		
		public void LineDraw(Canvas c, Paint mPaint1) {

			// The highlight colour is used only for the selected line, and only in plain line mode
			// (not adding, not arc).
			if (selID == LineId && !isAdd && !isArc && isLine) {
				mPaint1.setColor(Color.argb(160, 240, 240, 48));
			}
			
			// In angle mode the vertex is x3,y3 and both end points are joined to it; otherwise
			// x,y and x2,y2 are joined directly.
			if (isAngleMode) {
				c.drawLine(x, y, x3, y3, mPaint1);
				c.drawLine(x2, y2, x3, y3, mPaint1);
			} else {
				c.drawLine(x, y, x2, y2, mPaint1);
			}
			// Each point gets a 14 px cross marker, 7 px to each side.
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
			// Turns the pixel length into centimetres: pixels * depth / totlen * scale.
			retVal = retVal * GlobalVars.depth / GlobalVars.totlen * GlobalVars.scale;
			mPaint.setStyle(Paint.Style.FILL);
			// The stroke width is divided by scale, so it gets thinner as scale grows.
			mPaint.setStrokeWidth(1.5f * GlobalVars.density / GlobalVars.scale);
			if (isAngleMode) {
				float[] centerPoint = new float[]{x3,y3};
				float[] rPoint = new float[]{x, y};
				float[] tPoint = new float[]{x2, y2};
				retVal = angle(centerPoint, rPoint, tPoint);
				// angle() returns 0..360 depending on point order. Swapping the arms flips the
				// cross product sign, so a result of 300 becomes 60. NaN appears when an arm has
				// zero length.
				if(retVal>180.01||Double.isNaN(retVal)) {
					retVal = angle(centerPoint, tPoint, rPoint);
					Log.e("TimeCheck", "angle 2:"+retVal);
				}
				// A zero-length arm stays NaN after the swap, so it is shown as 180.
				if(Double.isNaN(retVal)) {
					retVal = 180;
				}
				c.drawText(String.format("%.2f\u02da ", retVal), x3, y3, mPaint);
			}else {
				// Lengths over 10 cm are shown in cm; shorter ones in mm, for example 2.35 cm
				// shows as 23.50mm.
				if(retVal>10)
					c.drawText(String.format("%.2fcm ", retVal), x2, y2, mPaint);	
				else 
					c.drawText(String.format("%.2fmm ", retVal*10), x2, y2, mPaint);
			}
			if(fetalMode!=0){
				double fRetVal = retVal;
				float fVal = -1;
				// fVal stays at -1 when the mode is unknown or the lookup throws, and then shows
				// as out of range.
				String kName = ""; 
				 
				try{ 
					switch(fetalMode){

					case 1:
						kName = "BPD:";
						// The lookup table is given the length in millimetres.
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
					int m = (int)fVal;
					// One day as a fraction of a week (1/7). For example, 20.5 weeks gives m=20,
					// r=3.5 and prints " 20w3d". The test is r>1, so a fraction of one day or less
					// prints weeks only.
					float d = 0.14285715f;
					float r = (fVal-m)/d;
					if(r>1){
						result = String.format(" %dw%dd", m,(int)r);
					} else {
						result = String.format(" %dw", m);
					}
				}
				
				int x, y;
				if(GlobalVars.devType!=2){
					x = 150;
					y = 180;
				} else {
					x = 30;
					y = 230;
				}
				
				// Each result is placed 45 px below the previous one by its count, starting from a
				// per-device origin.
				DrawObject dobj = new DrawObject(kName+" "+(String.format("%.2fcm ", fRetVal))+result,
						x, y + (45 * fetalCnt), mPaint, mPaint.getColor(), fetalMode, fRetVal);
				Message m = new Message();
				// arg1 carries the mode; arg2 is 0 for fetal results and 1 for volume results.
				m.what = 12350;
				m.arg1 = fetalMode;
				m.obj = dobj;
				m.arg2 = 0;
				GlobalVars.scanHanlder.sendMessage(m);
				
			} else if(volumMode!=0){
				// name stays empty for a volume mode other than 1-3.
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
	        // The product of both arm lengths. If either arm is zero, the division below gives
	        // NaN.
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

	 
	public class ArcBtn {
		int LineId;
		public int fetalCnt = 0;
 		View btnA,btnB,btnC,btnD,btnE;
		double retVal = 0;
		double retVal2 = 0;
		float dgree;
		float pDgree = 0;
		/**
		 * All five point holders are created here, so setBtnPos can read them before any line is
		 * set.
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
		
		public void SetLine(float bx,float by,float dx,float dy,int color) {
			// The given coordinates go into dx/dy of points A and B, not into bx/by.
			pBtnA.dx = bx;
			pBtnA.dy = by;
			pBtnB.dx = dx;
			pBtnB.dy = dy;
			setColor(color);
		}

		boolean isBtnAdd = false;
		boolean isDorE = false;
		public int fetalMode = 0;
		
		// Maps the stored points through the current zoom into view coordinates
		public void setBtnPos(){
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
		 * The n-prefixed fields keep the values from before setBtnPos remaps bx/by.
		 */
		public class PoinTs {
			public float bx, by, dx, dy, nbx, nby, ndx, ndy;
			float npre_bx, npre_by, npre_dx, npre_dy, pre_bx, pre_by, pre_dx, pre_dy;
		}
	}
	

}
