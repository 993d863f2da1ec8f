package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar.OnSeekBarChangeListener;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

/**
 * Activity that hosts the scan view and the filter parameter dialogs. Only one of those dialogs is
 * held at a time, in adlg.
 */
public class TestActivity extends BaseActivity implements OnSeekBarChangeListener, OnClickListener,
        DataPacketListener, ControlPacketListener {

    private TestScanView mScanImageView;
    FrameLayout ly_Content;
    /**
     * Every parameter dialog is built on this context, so it must be set before any show* method
     * runs.
     */
    public static Context ctx;
    /**
     * The single open parameter dialog. Each show* method closes the previous one and replaces it,
     * so opening one dialog always closes the other.
     */
    Dialog adlg;
    ImageButton btn_fullscr;

    /**
     * Shows the D2D parameter dialog. Apply copies the six fields into GlobalVars and sends them
     * to the native side through setADParams. The on/off button changes GlobalVars.isAnistropic at
     * once and is not part of that call.
     */
    void showAniD2D() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (adlg != null) {
            adlg.cancel();
            adlg = null;
        }

        // requestWindowFeature must come before setContentView; Android rejects a feature request
        // once content has been added.
        adlg = new Dialog(ctx);
        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adlg.setContentView(R.layout.dlg_ad2d);
        // Lets touches outside the dialog reach the activity behind it, so the scan view stays
        // usable while the dialog is open.
        adlg.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Without dimming, the image behind the dialog stays at full brightness.
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_smiter = (EditText) adlg.findViewById(R.id.d_edt_smiter);
        final EditText edt_dt = (EditText) adlg.findViewById(R.id.d_edt_dt);
        final EditText edt_a1 = (EditText) adlg.findViewById(R.id.d_edt_a1);
        final EditText edt_a2 = (EditText) adlg.findViewById(R.id.d_edt_a2);
        final EditText edt_edgeheight = (EditText) adlg.findViewById(R.id.d_edt_edgeheight);
        final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        Button btnapply = (Button) adlg.findViewById(R.id.d_btn_apply);
        Button btncancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        // Fields are filled from GlobalVars, so reopening the dialog shows the last applied
        // values.
        edt_iter.setText(GlobalVars.iter + "");
        edt_smiter.setText(GlobalVars.smiter + "");

        edt_dt.setText(GlobalVars.dt + "");
        edt_a1.setText(GlobalVars.a1 + "");
        edt_a2.setText(GlobalVars.a2 + "");
        edt_edgeheight.setText(GlobalVars.edgeheight + "");

        // Only the "on" look is set here. The "off" look is whatever the layout defines.
        if (GlobalVars.isAnistropic) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText(getString(R.string.txt_on));
        }

        // The flag is flipped as soon as the button is tapped. Neither Apply nor Cancel is needed,
        // and Cancel does not undo it.
        btn_onoff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GlobalVars.isAnistropic) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText(getString(R.string.txt_off));
                    GlobalVars.isAnistropic = false;
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText(getString(R.string.txt_on));
                    GlobalVars.isAnistropic = true;
                }
            }
        });

        btnapply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // parseInt and parseFloat throw NumberFormatException on an empty or non-numeric
                // field. Fields parsed before the failing one keep their new values, and
                // setADParams is not reached.
                GlobalVars.iter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.smiter = Integer.parseInt(edt_smiter.getText().toString());

                GlobalVars.edgeheight = Integer.parseInt(edt_edgeheight.getText().toString());
                GlobalVars.dt = Float.parseFloat(edt_dt.getText().toString());
                GlobalVars.a1 = Float.parseFloat(edt_a1.getText().toString());
                GlobalVars.a2 = Float.parseFloat(edt_a2.getText().toString());

                // The native side sees new values only here. Editing a field without pressing
                // Apply changes nothing.
                mScanImageView.jni.setADParams(GlobalVars.iter, GlobalVars.smiter, GlobalVars.dt, GlobalVars.a1,
                        GlobalVars.a2, GlobalVars.edgeheight);
                // Apply leaves the dialog open so values can be tuned repeatedly.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });

        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm;
                // The hide call is made for every field, so the keyboard closes whichever field
                // had focus.
                imm = (InputMethodManager) adlg.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);
                adlg.dismiss();
            }
        });

        // cancel(), Cancel and a touch outside all end in dismiss, so this listener hides the
        // keyboard on every close path.
        adlg.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("TimeCheck", "DLG DISMISS");
                InputMethodManager imm;
                imm = (InputMethodManager) adlg.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);
                adlg.cancel();
            }
        });

        adlg.setCanceledOnTouchOutside(true);
        adlg.show();
    }

    /**
     * Shows the KYU parameter dialog. Unlike the others it keeps the default touch-modal window
     * and sets no cancel-on-touch-outside, so it closes only through Cancel or the back key.
     */
    void showKYUAD() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (adlg != null) {
            adlg.dismiss();
            adlg = null;
        }

        adlg = new Dialog(ctx);
        // Runs on every close path, including the dismiss() call made when another dialog replaces
        // this one.
        adlg.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                adlg.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });

        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adlg.setContentView(R.layout.dlg_kyuad);
        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_depth = (EditText) adlg.findViewById(R.id.d_edt_depth);
        final EditText edt_smiter = (EditText) adlg.findViewById(R.id.d_edt_smiter);
        final EditText edt_param = (EditText) adlg.findViewById(R.id.d_edt_param);
        final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        Button btnapply = (Button) adlg.findViewById(R.id.d_btn_apply);
        Button btncancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText(GlobalVars.kyuiter + "");
        edt_smiter.setText(GlobalVars.kyusmiter + "");
        edt_param.setText(GlobalVars.kyuparam + "");
        edt_depth.setText(GlobalVars.kyudepth + "");
        if (GlobalVars.isKYUAD) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText(getString(R.string.txt_on));
        }

        btn_onoff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GlobalVars.isKYUAD) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText(getString(R.string.txt_off));
                    GlobalVars.isKYUAD = false;
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText(getString(R.string.txt_on));
                    GlobalVars.isKYUAD = true;
                }
            }
        });

        // Unlike the D2D dialog, the on/off flag goes to native together with the numbers. A
        // toggle alone reaches native only on the next Apply.
        btnapply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same parse rule as above: an empty or non-numeric field throws, and setKYUParams
                // is skipped.
                GlobalVars.kyuiter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.kyusmiter = Integer.parseInt(edt_smiter.getText().toString());
                GlobalVars.kyudepth = Integer.parseInt(edt_depth.getText().toString());
                GlobalVars.kyuparam = Float.parseFloat(edt_param.getText().toString());
                mScanImageView.jni.setKYUParams(GlobalVars.isKYUAD, GlobalVars.kyuiter,
                        GlobalVars.kyusmiter, GlobalVars.kyudepth, GlobalVars.kyuparam);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

        });

        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm;
                imm = (InputMethodManager) adlg.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_depth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_param.getWindowToken(), 0);

                adlg.dismiss();
            }
        });

        adlg.show();
    }

    /**
     * Shows the bilateral filter dialog. Both the on/off toggle and Apply post message 3 to
     * GlobalVars.scanHanlder, so the handler runs after either change.
     */
    void showBiLateral() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (adlg != null) {
            adlg.cancel();
            adlg = null;
        }

        adlg = new Dialog(ctx);
        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adlg.setContentView(R.layout.dlg_bil);
        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_fwidth = (EditText) adlg.findViewById(R.id.d_edt_fwidth);
        final EditText edt_sigdomain = (EditText) adlg.findViewById(R.id.d_edt_sigdomain);
        final EditText edt_sigrange = (EditText) adlg.findViewById(R.id.d_edt_sigrange);
        final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        Button btnapply = (Button) adlg.findViewById(R.id.d_btn_apply);
        Button btncancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText(GlobalVars.biiter + "");
        edt_fwidth.setText(GlobalVars.bifwidth + "");
        edt_sigdomain.setText(GlobalVars.bisigdomain + "");
        edt_sigrange.setText(GlobalVars.bisigrange + "");
        if (GlobalVars.isBnh) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText(getString(R.string.txt_on));
        }

        btn_onoff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GlobalVars.isBnh) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText(getString(R.string.txt_off));
                    GlobalVars.isBnh = false;
                    // Message 3 is posted right after the flag changes, so the handler sees the
                    // new isBnh without Apply.
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText(getString(R.string.txt_on));
                    GlobalVars.isBnh = true;
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                }
            }
        });

        btnapply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GlobalVars.biiter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.bifwidth = Integer.parseInt(edt_fwidth.getText().toString());
                GlobalVars.bisigdomain = Float.parseFloat(edt_sigdomain.getText().toString());
                GlobalVars.bisigrange = Float.parseFloat(edt_sigrange.getText().toString());

                mScanImageView.jni.setBIParams(GlobalVars.isBilateral, GlobalVars.biiter, GlobalVars.bifwidth,
                        GlobalVars.bisigdomain, GlobalVars.bisigrange);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // Posted after setBIParams, so the handler runs with the native parameters already
                // updated.
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }

        });

        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm;
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);

                adlg.cancel();
            }
        });

        adlg.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("TimeCheck", "DLG DISMISS");
                InputMethodManager imm;
                imm = (InputMethodManager) adlg.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);

                adlg.cancel();
            }
        });

        adlg.setCanceledOnTouchOutside(true);
        adlg.show();
    }

    /**
     * Shows the NLM dialog. It reuses the bilateral layout, and Apply only updates GlobalVars and
     * posts message 3. Nothing is passed to jni from here.
     */
    void showNLM() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (adlg != null) {
            adlg.cancel();
            adlg = null;
        }

        adlg = new Dialog(ctx);
        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same layout as the bilateral dialog. The view ids map to NLM values: iter holds nlmH,
        // fwidth holds nlmTw, sigdomain holds nlmSw, and sigrange holds bisigrange.
        adlg.setContentView(R.layout.dlg_bil);
        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_fwidth = (EditText) adlg.findViewById(R.id.d_edt_fwidth);
        final EditText edt_sigdomain = (EditText) adlg.findViewById(R.id.d_edt_sigdomain);
        final EditText edt_sigrange = (EditText) adlg.findViewById(R.id.d_edt_sigrange);
        final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        Button btnapply = (Button) adlg.findViewById(R.id.d_btn_apply);
        Button btncancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText(GlobalVars.nlmH + "");
        edt_fwidth.setText(GlobalVars.nlmTw + "");
        edt_sigdomain.setText(GlobalVars.nlmSw + "");
        edt_sigrange.setText(GlobalVars.bisigrange + "");
        if (GlobalVars.isNLM) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText(getString(R.string.txt_on));
        }

        btn_onoff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GlobalVars.isNLM) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText(getString(R.string.txt_off));
                    GlobalVars.isNLM = false;
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText(getString(R.string.txt_on));
                    GlobalVars.isNLM = true;
                }
                // Posted after either branch, so every toggle triggers the handler once.
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        btnapply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GlobalVars.nlmH = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.nlmTw = Integer.parseInt(edt_fwidth.getText().toString());
                // nlmSw is parsed as an integer, so a decimal entry such as "1.5" throws here and
                // message 3 is not sent.
                GlobalVars.nlmSw = Integer.parseInt(edt_sigdomain.getText().toString());
                GlobalVars.bisigrange = Float.parseFloat(edt_sigrange.getText().toString());
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm;
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);
                adlg.cancel();
            }
        });

        adlg.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("TimeCheck", "DLG DISMISS");
                InputMethodManager imm;
                imm = (InputMethodManager) adlg.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);
                adlg.cancel();
            }
        });

        adlg.setCanceledOnTouchOutside(true);
        adlg.show();
    }

    /**
     * Applies the UI for the current device. Any exception in a step is printed and the remaining
     * steps are skipped, so order matters: filter settings, NLM off, Doppler UI, then fullscreen.
     */
    public void setDevUI() {
        try {
            GlobalVars.setFilterSetting(GlobalVars.filteridx);
            setNLM(false);
            setDopplerUI();

            setFullscreenUI();

            // Other device types start in fullscreen once the layout has settled
            if (GlobalVars.devType != 0) {
                // The delayed runnable runs outside this try block, so an exception thrown in it
                // is not caught by the catch below.
                ly_Content.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (btn_fullscr != null) {
                            // performClick runs the button's own listener, so entering fullscreen
                            // goes through the same path as a user tap. The null check covers a
                            // button that was never assigned.
                            btn_fullscr.performClick();
                        }
                    }
                }, 250);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
