package com.obbebex.android.hermione.common;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

/**
 * Snapshot screen that shows a captured image full-size or beside the side panel. It implements
 * DataPacketListener but ignores every packet callback, so nothing from the socket changes this
 * screen.
 */
public class SnapshotActivity extends BaseActivity implements
        DataPacketListener {
	public static Context ctx;
	private TestScanView mScanImageView ; 
	/**
	 * Holds the full-screen toggle state. It is mirrored into mLineView.isFull in both branches of
	 * the toggle, so the two never disagree.
	 */
	boolean isFullscr = false;

	MmodeDrawView mmodeDrawView;
	ActivityPlayTestBinding binding;

	ImageButton btn_show_mesure,
			btn_line_add2, btn_angle_add2, btn_circle_add2, btn_text_add2, btn_show_mesure2,btn_snapshot2,
			btn_fullscr, btn_live3, btn_live, btn_snapshot;
	Button btn_line_Add, btn_line_Angle, 
			btn_circle_add, btn_Text;

	RelativeLayout ly_fullscr, ly_buttons_full;
	LinearLayout ly_mesure_full;

	Float scale;
	LineView mLineView;

	FrameLayout line_ly;
	SideRuler mSideRuler;
	PWDrawView pwDrawView;
	FrameLayout ly_pwdraw;
	LinearLayout ly_pan;
	FrameLayout ly_Content;
	LinearLayout ly_progress;


	@Override
	public void RecordDataRecieved(FrameData framedata) {
	}
	@Override
	public void RecordDataRecieved(byte[] pRecorddata) {
	}

	@Override
	public void requestChangeDepth(double depth) {
	}
	/**
	 * Always returns null, so any caller that uses the returned array must handle null.
	 */
	@Override
	public byte[] frameAveDataRecieved(byte[] pValues,
			byte[] mMonoValuesBriInfo) {
		return null;
	}

	@Override
	public void pwPacketRecievedByte(FrameData data, long mIPI) {
	}

	@Override
	public void exceptionWhileProcessingThePacket(Exception e) {
	}

	// Sets up the full-screen toggle and forwards the full-screen buttons to their side-panel counterparts.
	public void setFullscreenUI() {
		binding.btnLive3.setImageResource(R.drawable.btn_play);
		binding.btnLive3.setEnabled(false);
		binding.btnLive3.setVisibility(View.INVISIBLE);
			binding.btnRecord2.setVisibility(View.GONE);
		
		// The side-panel width, height and length buttons share fetalClickListener. The
		// full-screen copies only call performClick on them, so both buttons run the same handler.
		binding.lyLeftpan.lyMesure.btnWidth.setOnClickListener(fetalClickListener);
		binding.btnWidth2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnWidth.performClick();
				}
			});
		binding.lyLeftpan.lyMesure.btnHeight.setOnClickListener(fetalClickListener);
		binding.btnHeight2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnHeight.performClick();
				}
			});
		binding.lyLeftpan.lyMesure.btnLength.setOnClickListener(fetalClickListener);
		binding.btnLength2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnLength.performClick();
				}
			});

		// Here the direction is reversed: the side-panel fetal and volume buttons forward to the
		// full-screen buttons, which hold the real action. Changing either listener affects both
		// buttons.
		binding.lyLeftpan.lyMesure.btnFetal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.btnShowFetal.performClick();
			}
		});

		binding.btnShowFetal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeMeasureButtons(0X04);
			}
		});
		binding.lyLeftpan.lyMesure.btnFetalClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.btnFetalClose2.performClick();
			}
		});

		binding.btnFetalClose2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Log.e("LogCheck","btnFetalClose:14");
					changeMeasureButtons(0X0E);
			}
		});

		binding.lyLeftpan.lyMesure.btnVolume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.btnShowVolume.performClick();
			}
		});
		binding.btnShowVolume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeMeasureButtons(0X0A);
			}
		});

		binding.lyLeftpan.lyMesure.btnVolumeClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.btnVolumeClose2.performClick();
			}
		});
		binding.btnVolumeClose2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Log.e("LogCheck","btnVolumeClose2:15");
				changeMeasureButtons(0X0F);
			}
		});

		binding.btnHc2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnHc.performClick();
			}
		});
		binding.btnAc2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnAc.performClick();
			}
		});
		binding.btnCrl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnCrl.performClick();
			}
		});
		binding.btnBpd2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnBpd.performClick();
			}
		});
		binding.btnFl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnFl.performClick();
			}
		});

		ly_pan = (LinearLayout)findViewById(R.id.ly_pan);
		ly_Content = (FrameLayout)findViewById(R.id.ly_content);
		// Each width is 0, so the 0.38 and 0.62 weights split the whole row, 38 percent for the
		// panel and 62 percent for the content. The same params objects go to the more-panels so
		// they keep the same split. Changing one object later would resize both views.
		if (GlobalVars.devType != 0) {
			LinearLayout.LayoutParams lyPanlayoutParams = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.MATCH_PARENT,(float) 0.38);
			ly_pan.setLayoutParams(lyPanlayoutParams);
			LinearLayout.LayoutParams lyContentlayoutParams = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.MATCH_PARENT,(float) 0.62);
			ly_Content.setLayoutParams(lyContentlayoutParams);
			View morepanLeft = (LinearLayout)findViewById(R.id.morepanleft);
			morepanLeft.setLayoutParams(lyPanlayoutParams);
			View morepanRight = (LinearLayout)findViewById(R.id.morepanright);
			morepanRight.setLayoutParams(lyContentlayoutParams);
			View morepantop = (LinearLayout)findViewById(R.id.morepantop);
		}
		ly_pan = (LinearLayout)findViewById(R.id.ly_pan);


		btn_line_add2 = (ImageButton) findViewById(R.id.btn_line_add2);
		btn_angle_add2 = (ImageButton) findViewById(R.id.btn_angle_add2);
		btn_circle_add2 = (ImageButton) findViewById(R.id.btn_circle_add2);
		btn_text_add2 = (ImageButton) findViewById(R.id.btn_text_add2);
		btn_show_mesure2 = (ImageButton) findViewById(R.id.btn_show_mesure2);
		ly_mesure_full = (LinearLayout) findViewById(R.id.ly_mesure_full);
		btn_snapshot2 = (ImageButton) findViewById(R.id.btn_snapshot2);
		ly_fullscr = (RelativeLayout) findViewById(R.id.ly_fullscr);
		btn_fullscr = (ImageButton) findViewById(R.id.btn_fullscr);
		btn_fullscr.setImageResource(R.drawable.btn_zoomin);
		btn_live3 = (ImageButton) findViewById(R.id.btn_live3);
		ly_buttons_full = (RelativeLayout) findViewById(R.id.ly_buttons_full);


		if (GlobalVars.devType == 0) { // 프로버일 때와 아닐 때의 화면 배치 차이. (스냅샷, 프리즈 버튼이 다르다.)
			ly_buttons_full.setVisibility(View.GONE);
		}
		btn_live3.setImageResource(R.drawable.img_freeze);

		// These forwarders read btn_line_Add, btn_line_Angle, btn_circle_add, btn_Text,
		// btn_show_mesure, btn_live and btn_snapshot only at click time. Those fields must be set
		// before a full-screen button can be pressed.
		btn_line_add2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_line_Add.performClick();
			
			}
		});
		btn_angle_add2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_line_Angle.performClick();
		
			}
		});
		btn_circle_add2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_circle_add.performClick();
			
			}
		});
		btn_text_add2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_Text.performClick();
			
			}
		});
		
		btn_show_mesure2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_show_mesure.performClick();
			}
		});

		btn_live3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_live.performClick();
			}
		});
		btn_snapshot2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_snapshot.performClick();
			}
		});
		ly_fullscr.setVisibility(View.VISIBLE);
		btn_fullscr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel width is read before the visibility change below, so it reflects the
				// layout at the moment of the click.
				GlobalVars.ly_panSize = ly_pan.getWidth();
				Log.e("TimeCheck","panSize:"+GlobalVars.ly_panSize);
				binding.btnShowMesure2.setVisibility(View.VISIBLE);
				binding.btnRecord2.setVisibility(View.GONE);

				if(isFullscr) {
					mLineView.isFull = false;
					isFullscr = false;
					ly_pan.setVisibility(View.VISIBLE);
					btn_fullscr.setImageResource(R.drawable.btn_zoomin);
					ly_buttons_full.setVisibility(View.GONE);
					mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					// In normal view the padding is 30dp on the left and 45dp on the right. Full
					// screen uses 100dp and 70dp. ctx must be set before the toggle is pressed.
					int padding = (int) Utils.convertDpToPixel(30,
							ctx);
					ly_progress.setPadding(padding, 0, (int) (padding * 1.5), 0);
					if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
						float scale = GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
					} else {
						float scale = GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
					}

					// The rescale is posted so it runs after the visibility and LayoutParams
					// changes above have had a chance to re-measure. Widths read earlier may still
					// hold the old layout.
					ly_Content.post(new Runnable() {
						@Override
						public void run() {

							Log.e("LogCheck","1lyline:"+line_ly.getWidth());
							Log.e("LogCheck","1line_ly_Pivot:"+line_ly.getPivotX());
							Log.e("LogCheck","1LineViewWidth:"+mLineView.getWidth());
							Log.e("LogCheck","1getPivotX:"+mLineView.getPivotX());
							mScanImageView.setScale();
							mScanImageView.syncScale();
							mLineView.ScaleChange();
							// If refresh throws, the exception is caught and logged, so the ruler
							// and the scan handler still get updated.
							try {
								mScanImageView.refresh();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mSideRuler.invalidate();
							GlobalVars.scanHanlder.sendEmptyMessage(3);

							Log.e("LogCheck","2lyline:"+line_ly.getWidth());
							Log.e("LogCheck","2line_ly_Pivot:"+line_ly.getPivotX());
							Log.e("LogCheck","2LineViewWidth:"+mLineView.getWidth());
							Log.e("LogCheck","2getPivotX:"+mLineView.getPivotX());
							// This is posted a second time so the measurement views refresh after
							// ly_pwdraw's next pass, not in the same pass as the rescale.
							ly_pwdraw.post(new Runnable() {
								@Override
								public void run() {
									pwDrawView.measureRefresh();
									mmodeDrawView.measureRefresh();
								}
							});
						}
					});
				} else {
					mLineView.isFull = true;
					isFullscr = true;
					float display_ratio = GlobalVars.glWidth;
					ly_buttons_full.setVisibility(View.VISIBLE);
					ly_pan.setVisibility(View.GONE);
					btn_fullscr.setImageResource(R.drawable.btn_zoomout);
					mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

					int padding = (int) Utils.convertDpToPixel(100,
							ctx);
					ly_progress.setPadding(padding, 0, (int) (padding * 0.7), 0);
					float renderwidth = GlobalVars.totlen;
					// The scale shrinks as totlen grows. A totlen of 256 gives (2 + 1) * 0.75 =
					// 2.25, and 512 gives (1 + 1) * 0.75 = 1.5. The division is floating point, so
					// a zero totlen gives an infinite scale rather than an exception.
					GlobalVars.scale = (512f / GlobalVars.totlen + 1) * 0.75f;

					// The full-screen scale is copied into scaleb and DEFINE.DEFAULT_SCALE, so
					// code that reads either one sees the new value.
					GlobalVars.scaleb = GlobalVars.scale;
					DEFINE.DEFAULT_SCALE = GlobalVars.scale;
					// The scale is applied once now and again in the posted runnable below, after
					// the new layout is in place.
					mScanImageView.setScale();
					mScanImageView.syncScale();
			

					ly_Content.post(new Runnable() {
						@Override
						public void run() {

							Log.e("LogCheck","mScanImageView width:"+mScanImageView.getWidth());
							Log.e("LogCheck","lyline:"+line_ly.getWidth());
							Log.e("LogCheck","line_ly_Pivot:"+line_ly.getPivotX());
							Log.e("LogCheck","LineViewWidth:"+mLineView.getWidth());
							Log.e("LogCheck","getPivotX:"+mLineView.getPivotX());
							mScanImageView.setScale();
							mScanImageView.syncScale();
							// isScaled is reset only when entering full screen.
							mScanImageView.isScaled = false;
							mLineView.ScaleChange();
							try {
								mScanImageView.refresh();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mSideRuler.invalidate();
							mSideRuler.post(new Runnable() {
								@Override
								public void run() {
									mSideRuler.invalidate();
									GlobalVars.scanHanlder.sendEmptyMessage(3);
								}
							});
							
							GlobalVars.scanHanlder.sendEmptyMessage(3);

							Log.e("LogCheck","2lyline:"+line_ly.getWidth());
							Log.e("LogCheck","2line_ly_Pivot:"+line_ly.getPivotX());
							Log.e("LogCheck","2LineViewWidth:"+mLineView.getWidth());
							Log.e("LogCheck","2getPivotX:"+mLineView.getPivotX());
							pwDrawView.measureRefresh();
							mmodeDrawView.measureRefresh();
						}
					});
					// The ruler is invalidated now and again after its next pass, so it redraws
					// against the final width. The scan handler gets message 3 from both that post
					// and the content runnable.
					mSideRuler.invalidate();
					mSideRuler.post(new Runnable() {
						@Override
						public void run() {
							mSideRuler.invalidate();
							GlobalVars.scanHanlder.sendEmptyMessage(3);
						}
					});
				}
			}
		});
	}

}
