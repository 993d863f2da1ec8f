package com.obbebex.android.hermione.common;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;

import java.util.ArrayList;

/**
 * Overlay on the scan image that handles touches for measurement lines, arcs, text labels,
 * double-tap zoom, pinch zoom and dragging the Doppler ROI. Markers are child buttons of ly, and
 * the maps below are keyed by counters or view ids.
 */
public class LineView extends FrameLayout {
	Button btnA, btnB, btnC;
	long start, lastscaled;
	SparseArray<LineBtn> mapLines_bak;
	float sx, sy;
	boolean isMoved = false;
	TestScanView mScanImageView;

	int abCnt = 0;
	int tbCnt = 0;
	int bCnt = 0;
	int tCnt = 0;
	int _fetalMode = 0;
	int _volumeMode = 0;

	int aCnt = 0;
	int lCnt = 0;
	int selID = -1;
	int selTID = -1;
	int selTBID = -1;
	public FrameLayout ly;

	/**
	 * Holds the two values returned by getTextPos for a label, keyed by the EditText id in
	 * mapTextPos.
	 */
	class TextPos {
		float x, y;
	}

	int btnSize = 50;
	/**
	 * Integer division, so half is 25 for a 50 px button. Markers use x - half as their left
	 * margin, which centres them horizontally on the touch point.
	 */
	int half = btnSize / 2;
	boolean isAdd = false;
	boolean isAddFirst = false;
	boolean isFetal = false;
	boolean isVolume = false;
	boolean isArc = false;
	boolean isAngle = false;
	private ScaleGestureDetector mScaleDetector;
	InputMethodManager mgr;
	boolean isText = false;
	public boolean isMulti = false;
	public float prex = 0, prey = 0;
	public float secx = 0, secy = 0;

	boolean isFirst = true;
	float lystartx = 0.0f;
	float lystarty = 0.0f;

	public SparseArray<ArcBtn> mapArcs = new SparseArray<ArcBtn>();
	public SparseArray<LineBtn> mapLines = new SparseArray<LineBtn>();
	public SparseArray<EditText> mapText = new SparseArray<EditText>();
	public SparseArray<Button> mapTextBtn = new SparseArray<Button>();
	public SparseIntArray mapTBtnId = new SparseIntArray();
	public SparseArray<TextPos> mapTextPos = new SparseArray<TextPos>();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		final int pointerCnt = event.getPointerCount();
		int id = lCnt;
		try {
			if (pointerCnt == 1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Taps alternate between these branches, so secx/secy only take the first down
					// of each pair. The double-tap test on ACTION_UP compares against that point.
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
					if (!GlobalVars.dopplerParam.isDoppler
							|| GlobalVars.scale != DEFINE.DEFAULT_SCALE
							|| !GlobalVars.isLive)
						break;
					// Maps the touch into 0..1 of the GL surface after adding the measure offset.
					// With glWidth 800 and x plus offset at 200, rx is 0.25, or 0.75 when
					// reversed.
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
					if (resultArray[0] == 1) {
						GlobalVars.dopplerParam.isROIMoving = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Steer is only committed after ACTION_MOVE has actually dragged the ROI,
					// which is what sets isMoved.
					if (GlobalVars.dopplerParam.isDoppler && isMoved && GlobalVars.isLive) {
						GlobalVars.CheckSteer(true);
						isMoved = false;
						GlobalVars.dopplerParam.isROIMoving = false;
						mScanImageView.refresh();
						GlobalVars.scanHanlder.sendEmptyMessage(3);
					}
					// The first tap of a measurement places A and B on the same spot. B only moves
					// to its final position on the second tap.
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
						// A new text label is a handle button plus an EditText, linked through
						// mapTBtnId from the button id to the text id.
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
						// The text box sits right of the handle and slightly raised. With half 25,
						// left is x + 20 and top is y - 12, because half / 2 uses integer
						// division.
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
						// hideSoftInputFromWindow at the end of this call hides the keyboard just
						// shown. This runnable runs on a later pass of the UI queue and shows it
						// again. It reads selTID at run time, not the id captured here.
						mapText.get(edittext.getId()).post(new Runnable() {
							@Override
							public void run() {
								mapText.get(selTID).requestFocus();
								mgr.showSoftInput(mapText.get(selTID),
										InputMethodManager.SHOW_FORCED);
							}
						});
						TextPos tPos_n = new TextPos();
						float[] ret_n = getTextPos(mapText.get(edittext.getId())
								.getX(), mapText.get(edittext.getId()).getY());
						tPos_n.x = ret_n[0];
						tPos_n.y = ret_n[1];
						mapTextPos.put(edittext.getId(), tPos_n);

						tCnt++;
						tbCnt++;
						isText = false;
						GlobalVars.scanHanlder.sendEmptyMessage(12349);
						break;
					}

					else if (isAdd && !isAddFirst) {
						if (isArc) {
							ArcBtn tempArcBtn = mapArcs.get(aCnt);
							selID = aCnt;
							tempArcBtn.pBtnB.bx = x;
							tempArcBtn.pBtnB.by = y;
							tempArcBtn.retVal = 0;
							// Straight-line distance between A and B. For A (10,20) and B (40,60),
							// cx is 30, cy is 40 and retVal is 50.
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
							arVertex.clear();
							arVertex.add(new Vertex(sx, sy, true));
							arVertex.add(new Vertex(event.getX(),
									event.getY(), true));
							// C, D and E are added only once the second point exists, because they
							// are placed relative to the midpoint of A and B.
							mapArcs.get(aCnt).AddbtnC(ArcBtnAdd("C", false),
									ArcBtnAdd("D", false),
									ArcBtnAdd("E", false), aCnt);
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							// C sits at the midpoint, D half a button above it and E a full button
							// below it. For sx 100 and x 300, the left margin is 200 - 25 = 175.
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
							mapArcs.get(aCnt).isComplete = true;
							GlobalVars.scanHanlder.sendEmptyMessage(12348);
							// Every earlier arc with the same fetal mode loses all five buttons
							// (abCnt drops by 5 per arc) and its map entry. The new arc is then
							// tagged with that mode.
							if (isFetal) {
								// Only one arc per fetal mode is kept.
								int mapSize = mapArcs.size();
								int aID = aCnt;
								for (int i = 0; i < mapSize; i++) {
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
							isArc = true;
							isFetal = false;
						} else {
							LineBtn tempBtn = mapLines.get(lCnt);
							selID = lCnt;
							if (tempBtn != null) {
								tempBtn.x2 = event.getX();
								tempBtn.y2 = event.getY();
								// Same distance rule as for arcs, between the stored first point
								// and this second tap.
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
								// x3/y3 keep the exact float midpoint; lpC holds the pixel-rounded
								// placement of C.
								tempBtn.x3 = ((float) sx + event.getX()) / 2f;
								tempBtn.y3 = ((float) sy + event.getY()) / 2f;
								tempBtn.x2 = event.getX();
								tempBtn.y2 = event.getY();
								tempBtn.setColor(Color.argb(160, 96, 239, 96));
								tempBtn.isComplete = true;
								// nx..ny2 start as copies of the two endpoints when the line
								// completes.
								tempBtn.nx = tempBtn.x;
								tempBtn.ny = tempBtn.y;
								tempBtn.nx2 = tempBtn.x2;
								tempBtn.ny2 = tempBtn.y2;
								// lCnt advances only when a pending line existed, so the next line
								// gets a fresh key.
								lCnt++;
								isAdd = false;
								GlobalVars.scanHanlder.sendEmptyMessage(12347);
							}
							if (isFetal) {
								// Only one line per fetal mode is kept.
								int mapSize = mapLines.size();
								int aID = lCnt;
								for (int i = 0; i < mapSize; i++) {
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
								for (int i = 0; i < mapSize; i++) {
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
						float curx = event.getX();
						float cury = event.getY();
						final long time = System.currentTimeMillis() - start;
						// A quick second tap toggles the zoom.
						if (time < 400 && Math.abs(curx) - Math.abs(secx) < 80
								&& Math.abs(cury) - Math.abs(secy) < 80) {
							if (GlobalVars.isPWmode || GlobalVars.isMmode)
								return false;
							if ((System.currentTimeMillis() - lastscaled) > 200) {
								if (!GlobalVars.isZoomed) {
									GlobalVars.isZoomed = true;
									// Zooming in sets the scale to extScale + 2 and centres the
									// focus on the tap point.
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
						start = System.currentTimeMillis();
						clearTextFocus();
						clearFocus();
						ly.clearFocus();
					}
					ScaleChangePost();

					ScaleChange();
					break;
				case MotionEvent.ACTION_MOVE:
					// While zoomed, each move pans by the delta since the last event. prex/prey
					// are reset so the offset accumulates only increments.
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

					// Dragging the ROI works only in live Doppler at the default scale, and only
					// after ACTION_DOWN flagged the ROI as moving.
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
					// roix takes the new x only when the native call returns 1 in result[0]; roiy
					// is always updated.
					if (result[0] == 1) {
						GlobalVars.dopplerParam.roix = tempx;
					}
					GlobalVars.dopplerParam.roiy = tempy;
					isMoved = true;
					GlobalVars.dopplerParam.isROIMoving = true;

					// The span is read before roi_start_scanline is overwritten, so the ROI keeps
					// its width as it moves.
					int diff_angle = GlobalVars.dopplerParam.roi_end_scanline
							- GlobalVars.dopplerParam.roi_start_scanline;
					GlobalVars.dopplerParam.roi_start_scanline = (byte) result[1];
					GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + diff_angle);

					// An end scanline above 127 (read unsigned) shifts both ends back by one,
					// keeping the span.
					if ((GlobalVars.dopplerParam.roi_end_scanline & 0xff) > 127) {
						GlobalVars.dopplerParam.roi_start_scanline -= 1;
						GlobalVars.dopplerParam.roi_end_scanline -= 1;
					}

					// Converts result[2] from samples into tenths of depth units. Adding 0.05
					// before the ×10 adds 0.5, so the byte cast rounds. With 1000 samples over
					// depth 10 and result[2] 250, this gives 25.5, stored as 25.
					float depth_p = (result[2] / ((float) GlobalVars.samples / (float) GlobalVars.depth) + 0.05f) * 10f;

					// The depth window size is read unsigned before roi_start_depth changes, so it
					// is preserved.
					int depth_gap = ((GlobalVars.dopplerParam.roi_end_depth & 0xff) - (GlobalVars.dopplerParam.roi_start_depth & 0xff));
					GlobalVars.dopplerParam.roi_start_depth = (byte) (depth_p);
					GlobalVars.dopplerParam.roi_end_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth + depth_gap);

					// When the end passes depth × 10, both ends shift back by the overflow. With
					// depth 8 and end 86, both move down 6, so the end becomes 80.
					if ((GlobalVars.dopplerParam.roi_end_depth & 0xff) >= GlobalVars.depth * 10.0) {
						int end_depth = (GlobalVars.dopplerParam.roi_end_depth & 0xff) - (int) GlobalVars.depth * 10;

						GlobalVars.dopplerParam.roi_end_depth = (byte) ((GlobalVars.dopplerParam.roi_end_depth & 0xff) - end_depth);
						GlobalVars.dopplerParam.roi_start_depth = (byte) ((GlobalVars.dopplerParam.roi_start_depth & 0xff) - end_depth);
					}

					// For ROI sizes 0 and 1, a window ending below 20 resets to 0..20. For size 2,
					// one ending below maxDoppDepth resets to 0..maxDoppDepth.
					if (GlobalVars.dopplerParam.roi_end_depth < 20
							&& (GlobalVars.dopplerParam.roi_size == 1 || GlobalVars.dopplerParam.roi_size == 0)) {
						GlobalVars.dopplerParam.roi_start_depth = (byte) (0);
						GlobalVars.dopplerParam.roi_end_depth = (byte) (20);
					} else if (GlobalVars.dopplerParam.roi_end_depth < (byte) GlobalVars.dopplerParam
							.maxDoppDepth()
							&& GlobalVars.dopplerParam.roi_size == 2) {
						GlobalVars.dopplerParam.roi_start_depth = 0;
						GlobalVars.dopplerParam.roi_end_depth = (byte) GlobalVars.dopplerParam
								.maxDoppDepth();
					}
					// With size 2 and a nonzero steer, an end at 76 or deeper is replaced by the
					// fixed window 35..75.
					if (GlobalVars.dopplerParam.roi_size == 2) {
						if (GlobalVars.dopplerParam.steer_degree != 0
								&& GlobalVars.dopplerParam.roi_end_depth >= 76) {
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

					// Pointer 1 is pushed out by twice its offset from pointer 0, so the span the
					// scale detector sees is tripled. For (100,100) and (150,100), pointer 1 moves
					// to 250, giving a span of 150 instead of 50.
					pointerCoords[1].x = pointerCoords[1].x
							+ ((pointerCoords[1].x - pointerCoords[0].x) * 2);
					pointerCoords[1].y = pointerCoords[1].y
							+ ((pointerCoords[1].y - pointerCoords[0].y) * 2);

					MotionEvent.PointerProperties[] pointerProperties2 = { new MotionEvent.PointerProperties(),
							new MotionEvent.PointerProperties() };

					event.getPointerProperties(0, pointerProperties2[0]);
					event.getPointerProperties(1, pointerProperties2[1]);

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
			// Runs after every handled event, including the text branch, which relies on its
			// posted runnable to bring the keyboard back.
			mgr.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Point recorded for the measurement in progress. The first tap adds one with draw false; the
	 * second clears the list and adds both endpoints with draw true.
	 */
	public class Vertex {
		float x, y;
		boolean draw = false;

		public Vertex(float tx, float ty, boolean draw) {
			this.x = tx;
			this.y = ty;
			this.draw = draw;
		}
	}

	ArrayList<Vertex> arVertex = new ArrayList<Vertex>();
}
