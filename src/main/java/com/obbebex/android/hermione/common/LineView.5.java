package com.obbebex.android.hermione.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

public class LineView extends FrameLayout {
	
	int tCnt = 0;
	
	public SparseArray<ArcBtn> mapArcs = new SparseArray<ArcBtn>();
	public SparseArray<LineBtn> mapLines = new SparseArray<LineBtn>();

	public SparseArray<EditText> mapText = new SparseArray<EditText>();
	public SparseArray<Button> mapTextBtn = new SparseArray<Button>();
	public SparseArray<TextPos> mapTextPos = new SparseArray<TextPos>();
	
	
	public FrameLayout ly;
	int tbId = 0x8000;
	int tId = 0x9000;
	
	int selID = -1;

	int btnSize = 50;
	/**
	 * Computed once at construction; changing btnSize later leaves half at 25.
	 */
	int half = btnSize / 2;

	boolean isAdd = false;
	boolean isArc = false;
	boolean isLine = false;
	boolean isHideTrash = false;

	
	Button btnA, btnB, btnC;
	InputMethodManager mgr;
	Context ctx;
	
	class TextPos{
		float x;
		float y;
	}
	
	TestScanView mScanImageView;
	
	
	
	
	
	
	
	public void showDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.DLG_TITLE_MAX_OBJ));
		
		// Not cancelable, so only OK closes it; the OK handler does nothing beyond the default
		// dismiss.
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
	 * One measured line: ends A and B, plus C, which is the midpoint or, in angle mode, a free
	 * vertex at x3, y3.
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
		float nx, ny, nx2, ny2;
		public boolean isAngleMode = false;

		double retVal = 0;
		double cx = 0, cy = 0;

		public LineBtn(View btnA, View btnB) {
			this.btnA = btnA;
			this.btnB = btnB;
		}

		public void setNewPosition() {
			
			Log.e("TimeCheck", "setNewPosition    w:" + (float) ly.getWidth() + "  h:" + (float) ly.getHeight());
			
			float w = 512;
			float h = 512;
			
			float scale = GlobalVars.scale - GlobalVars.extScale;

			Log.e("TimeCheck", "scale:" + scale + "  GlobalVars.scale:" + GlobalVars.scale + "  Density:" + GlobalVars.density);
			
			float cx = GlobalVars.fx;
			float cy = GlobalVars.fy;

			// The offset from the focus point is taken against a fixed 512x512 box and mapped back
			// against that box times scale; negating and re-adding cx, cy turns it into a position
			// again.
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
			
			// C is kept at the midpoint of the scaled ends; e.g. nx 100 and nx2 300 put it at 200
			// - 25 = 175.
			btnC.setX((nx + nx2) / 2 - half);
			btnC.setY((ny + ny2) / 2);

			btnA.invalidate();
			btnB.invalidate();
			btnC.invalidate();
			
			invalidate();

		}

		public void setNewScale() {
			
			// Below API 18 the older background setter is used.
			if (Build.VERSION.SDK_INT < 18) {
				btnA.setBackgroundDrawable(LineView.this.d);
			} else {
				btnA.setBackground(LineView.this.d);
			}
			
			// Layout params are reapplied so a new btnSize takes effect.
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
			
			// Positions here use the stored unscaled coordinates, unlike setNewPosition.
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

		public boolean isInRect(int x, int y) {

			int[] lA = new int[2];
			// Screen coordinates, edges inclusive; A, B and C are tried in turn.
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
					// Touching any handle while an add is pending cancels that add first.
					if (isAdd) {
						AddCancel();
					}

					// Set before the switch so every action, not only DOWN, selects this line.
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

						// Releasing over the trash deletes the line, then resets the icon
						// CheckTrash switched to pressed.
						if (LineView.this.CheckTrash(btnA)) {
							BtnDel();
							btn_trash
									.setBackgroundResource(R.drawable.btn_trash);
						}

						ScaleChangePost();
						ScaleChange();
						break;
					case MotionEvent.ACTION_MOVE:
						// Event coordinates are relative to the handle, so adding its position
						// gives parent coordinates; the int cast drops the fraction.
						x = v.getX() + (int) event.getX();
						y = v.getY() + (int) event.getY() - btnSize;

						v.setX(v.getX() + (int) event.getX() - half);
						v.setY(v.getY() + (int) event.getY() - half);

						if (!isAngleMode) {
							// Outside angle mode C follows the midpoint of the two ends.
							x3 = (x + x2) / 2;
							y3 = (y + y2) / 2;

							btnC.setX(x3 - half);
							btnC.setY(y3);
						}

						LineView.this.CheckTrash(btnA);
						break;
						
					}

					invalidate();
					// Returning true consumes every event, so the click listeners above are not
					// reached by touch.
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

							// Outside angle mode both ends shift by the same amount, so the whole
							// line moves; in angle mode only the vertex moves.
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

			// The casts need the handles to already carry FrameLayout params, and lpA to lpC stay
			// null until this runs, so setNewScale must come after AddbtnC.
			lpA = (LayoutParams) btnA.getLayoutParams();
			lpB = (LayoutParams) btnB.getLayoutParams();
			lpC = (LayoutParams) btnC.getLayoutParams();

			invalidate();
		}

	}

	public void hideKeyboard() {
		mgr.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
	}

	void moveToBack(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		int current = parent.indexOfChild(view);
		for (int i = 0; i < current; i++) {
			parent.bringChildToFront(parent.getChildAt(i));
		}
	}

	Button btn_trash;
	RectF trashRect;

	Drawable d;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		
	}
	
	

	public float[] getTextPos(float x, float y) {
			
		float[] result = new float[2];
		
		
		float w = mScanImageView.getWidth();
		float h = mScanImageView.getHeight();
		
		Log.e("TimeCheck", "w:" + w + "  h:" + h);
		
		float scale = GlobalVars.scale - GlobalVars.extScale;

		float cx = GlobalVars.fx;
		float cy = GlobalVars.fy;

		// Maps the other way from setNewPosition: from the scaled scan view size back to the
		// unscaled one.
		float[] Pos1 = GlobalVars.getPositionToPercent(w * scale, h * scale, cx - x, cy - y);
		float[] Pos2 = GlobalVars.getPercentToPosition(w, h, Pos1[0], Pos1[1]);

		result[0] = (Pos2[0] * -1) + GlobalVars.fx;
		result[1] = (Pos2[1] * -1) + GlobalVars.fy;

		
		return result;
		
		
	}
	
	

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

		int cnt = getAnnotationCount();
		
		Log.e("TimeCheck", (mapText.size()) + " textcnt :" + cnt);
		
		for (int i = 0; i < mapText.size(); i++) {
			// Keys run from tId upward with the same index i used for tbId keys; missing entries
			// are skipped.
			if (mapText.get(tId + i) != null) {

				TextPos pos = new TextPos();
				pos = mapTextPos.get(tId + i);
				
				// Uses the same 512 reference box as LineBtn.setNewPosition, so text and lines
				// move together on a scale change.
				float[] Pos1 = GlobalVars.getPositionToPercent(w, h, cx - pos.x, cy - pos.y);
				float[] Pos2 = GlobalVars.getPercentToPosition(w * scale, h * scale, Pos1[0], Pos1[1]);

				float tx = (Pos2[0] * -1) + cx;
				float ty = (Pos2[1] * -1) + cy;

				mapText.get(tId + i).setX(tx);
				mapText.get(tId + i).setY(ty);

				mapTextBtn.get(tbId + i).setX(tx - btnSize);
				// The delete button sits btnSize left of the text and half / 2 (integer 12) above
				// it.
				mapTextBtn.get(tbId + i).setY(ty - (half / 2));

				mapTextBtn.get(tbId + i).invalidate();
				mapText.get(tId + i).invalidate();

			}
		}

		invalidate();

	}



	public void ViewInvalidate() {
		
		invalidate();
		
		ly.invalidate();
		
		ly.postInvalidate();
		
		postInvalidate();
		
	}

	public void setTrashButton(FrameLayout ly) {
		btn_trash = (Button) ly.findViewById(R.id.btn_trash);

		btn_trash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trash clicks are handed to the scan handler rather than handled here.
				GlobalVars.scanHanlder.sendEmptyMessage(13050);
			}
		});

		trashRect = new RectF();

		// Posted so the size and screen position are read after layout; until it runs trashRect is
		// empty and CheckTrash always returns false.
		btn_trash.post(new Runnable() {
			@Override
			public void run() {
				int[] loc = new int[2];
				btn_trash.getLocationOnScreen(loc);
				// The hit zone is anchored on the trash button's top-left screen corner and
				// reaches 1.5 button sizes each way; a 40x40 button at (100,200) gives
				// (40,140)-(160,260).
				float a = loc[0] - (btn_trash.getWidth() * 1.5f);
				float b = loc[1] - (btn_trash.getHeight() * 1.5f);

				float c = loc[0] + (btn_trash.getWidth() * 1.5f);
				float d = loc[1] + (btn_trash.getHeight() * 1.5f);

				trashRect.set(a, b, c, d);

			}
		});

	}

	public boolean CheckTrash(View source) {
		int[] loc = new int[2];
		source.getLocationOnScreen(loc);

		int x = loc[0];
		int y = loc[1];

		// Only the source's top-left screen point is tested, and the pressed icon is set as a side
		// effect, so a drag highlights the trash while over it.
		if (trashRect.contains(x, y)) {
			btn_trash.setBackgroundResource(R.drawable.bt_trash_p);
			return true;
		} else {
			btn_trash.setBackgroundResource(R.drawable.btn_trash);
			return false;
		}

	}

	public void clearTextFocus() {

		// Only keys tId to tId + tCnt - 1 are visited; null entries are removed texts.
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
			// The trash is shown only when at least one annotation exists, but hiding is
			// unconditional.
			if (totalcnt > 0) {
				btn_trash.setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < linecnt; i++) {
				// keyAt walks the actual keys, so gaps left by deletions do not matter.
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

		// Redraw only on request, so callers batching changes can skip it.
		if (isInvalidate) {
			invalidate();
		}

	}
	
}
