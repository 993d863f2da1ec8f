package com.obbebex.android.hermione.common;
import android.graphics.PointF;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import com.obbebex.android.hermione.utils.Log;

/**
 * Container view whose buttons are positioned from the points kept in ArcBtn.
 */
public class LineView extends FrameLayout {
	Button btnA;
	Button btnB;
	Button btnC;

	PointF tempA = new PointF();
	PointF tempB = new PointF();
	PointF tempD = new PointF();
	PointF tempE = new PointF();

	int half = btnSize / 2;
	public FrameLayout ly;

	/**
	 * Keeps five points A to E, each in two coordinate sets: bx/by and dx/dy in base coordinates,
	 * and nbx/nby and ndx/ndy on screen. C is always the midpoint of whichever pair drives the
	 * layout.
	 */
	public class ArcBtn {
		View btnA, btnB, btnC, btnD, btnE;
		public PoinTs pBtnA;
		public PoinTs pBtnB;
		public PoinTs pBtnC;
		public PoinTs pBtnD;
		public PoinTs pBtnE;

		/**
		 * False makes A and B the driving pair, with D and E following C. True reverses the roles.
		 */
		boolean isDorE = false;

		float dgree;

		float gapcx, gapcy;

		/**
		 * set new position
		 */
		public void setNewPositionAB() {
			// The work is posted to the UI thread's queue, so it runs after messages already
			// queued there and may touch the buttons.
			post(new Runnable() {

				@Override
				public void run() {
					ly.getWidth();
					ly.getHeight();
					Log.e("TimeCheck", "setNewPositionAB w:" + 512.0F + "  h:" + 512.0F);

					// For example, a scale of 2.5 with extScale 0.5 gives lastScale 2, so wFix and
					// hFix become 1024.
					float lastScale = GlobalVars.scale - GlobalVars.extScale;

					Log.e("TimeCheck", "pBtnA.dx:" + pBtnA.dx + " pBtnA.dy:" + pBtnA.dy);
					Log.e("TimeCheck", "pBtnB.dx:" + pBtnB.dx + " pBtnB.dy:" + pBtnB.dy);
					Log.e("TimeCheck", "scale:" + lastScale + "  GlobalVars.scale:"
							+ GlobalVars.scale + "  Density:" + GlobalVars.density);

					// fixed base size, scaled by the current zoom
					float basScaleWidth = 512.0F;
					float basScaleHeight = 512.0F;
					float wFix = basScaleWidth * lastScale;
					float hFix = basScaleHeight * lastScale;

					float fx = GlobalVars.fx;
					float fy = GlobalVars.fy;
					// Each offset is measured from the focus point fx, fy and rescaled from the
					// 512 base to the zoomed size. The new point is the focus minus that offset,
					// so the focus itself does not move under zoom.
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

					// For example, A.nbx 100 and B.nbx 300 put C.nbx at 200.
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

						// The previous position is stored right after the gap is taken, so the
						// next call measures only new movement of C.
						pBtnC.pre_bx = pBtnC.bx;
						pBtnC.pre_by = pBtnC.by;

						// D and E move by the same amount as C, which keeps their offset from C
						// before they are rotated.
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
						
						
						dgree = ddd(pBtnC, pBtnB);
						
						Log.e("TimeCheck", "dgree:" + dgree + " isDorE:" + isDorE);
						
						// Results land in the shared tempD and tempE points, so they must be
						// copied out before the next rotate call overwrites them.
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
						

						// The DE pair is measured against D rather than B, and 90 degrees are
						// taken off.
						float dgreeDE = ddd(pBtnC, pBtnD) - 90;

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

						
						dgree = ddd(pBtnC, pBtnB);
					}

					// Only X is shifted by half, which centres a button horizontally on its point.
					// Y is the point itself.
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
					
					// Requests a redraw so the moved buttons are drawn at their new places.
					invalidate();

				}
			});
		}

	}

}
