/*
 * Keeps a fixed-size ring buffer of received frames and drives a seek bar plus left and right step
 * buttons that replay any stored frame while not live. addData writes frames, wrapping after 150
 * plain frames or 550 frames with PW or M data. getData maps a seek position to a slot. RewindSeek
 * restores a frame's imaging settings into GlobalVars and hands it to the PW handler, the packet
 * listener or the scan handler by message code. setFreeze and setLive switch the visible controls,
 * and setFreeze also sends message 301.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.common.LineView;
import com.obbebex.android.hermione.common.ScaleView;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

import java.util.ArrayList;

public class RewindControl {

    Context context;
    public ActivityPlayTestBinding binding;

    /**
     * Slots fill in order, then are overwritten starting from currPosition once the cap is
     * reached.
     */
    public ArrayList<FrameData> rewindList;

    public int vPos = 0;
    /**
     * Next slot to write; once the buffer is full it is also the oldest slot.
     */
    public int currPosition = 0;

    Handler pwHandler;

    private DataPacketListener listener;
    LineView mLineView;
    ScaleView mScaleView;

    public RewindControl(Context ctr, DataPacketListener dataListener, ActivityPlayTestBinding bind, LineView lineView, ScaleView scaleView, Handler handler) {
        context = ctr;
        binding = bind;
        listener = dataListener;
        pwHandler = handler;

        mLineView = lineView;
        mScaleView = scaleView;
        rewindList = new ArrayList<FrameData>();

        // Seek positions are 0-based, so max is kept at size - 1 and an empty list gives max 0.
        binding.seekRewind.setMax(0);
        binding.seekRewind.setProgress(0);

        // Seek bar.
        binding.seekRewind.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()  {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek here; the buttons call setProgress themselves, which
                // arrives with fromUser false, so they don't seek twice.
                if(fromUser){
                        vPos = progress;
                        // The label is 1-based, so position 0 of 150 frames reads "1/150".
                        binding.txtSeek.setText((vPos + 1) + "/" + (binding.seekRewind.getMax() + 1));
                        RewindSeek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb seeks again to its final position, but only when not live.
                if(GlobalVars.isLive){
                }else{
                        try {
                            int progress = seekBar.getProgress();
                            RewindSeek(progress);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                }
            }
        });

        binding.seekLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 int cpos=   binding.seekRewind.getProgress();
                    cpos-=1;
                    // Stops at the first position; the right button likewise stops at the last
                    // stored frame.
                    if(cpos>=0) {
                        binding.txtSeek.setText((cpos + 1 )+ "/" + (binding.seekRewind.getMax() + 1));
                        RewindSeek(cpos);
                        binding.seekRewind.setProgress(cpos);
                    }
            }
        });
        binding.seekRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cpos=   binding.seekRewind.getProgress();
                cpos+=1;
                if(cpos<rewindList.size()) {
                    binding.txtSeek.setText((cpos + 1) + "/" + (binding.seekRewind.getMax() + 1));
                    RewindSeek(cpos);
                    binding.seekRewind.setProgress(cpos);
                }
            }
        });

        binding.txtSeek.setVisibility(View.VISIBLE);
        binding.seekRewind.setVisibility(View.VISIBLE);
        binding.lyProgress.setVisibility(View.INVISIBLE);
    }

    public void resetRewind() {
        rewindList.clear();
        rewindList = new ArrayList<FrameData>();
        currPosition =0;
    }

    public void RewindSeek(int pos) {
        RewindSeek(pos, true);
    }

    public void RewindSeek(int pos, boolean isDraw) {
        if (GlobalVars.isLive)
            return;

        try{
            FrameData fdata = getData(pos);

            // For frames with PW or M data, the PW handler first gets message 302 carrying the
            // seek bar max and the position.
            if (fdata.pwdata !=  null || fdata.mdata != null){
                Message message = new Message();
                message.what = 302;
                message.arg1 = binding.seekRewind.getMax();
                message.arg2 = pos;
                pwHandler.sendMessage(message);
            }

            // Frames carrying bdata restore their TGC values, dr, reverse flag and depth into
            // GlobalVars before they are shown.
            if (fdata.bdata !=  null){
                GlobalVars.tgc[0] = fdata.tgc1;
                GlobalVars.tgc[1] = fdata.tgc2;
                GlobalVars.tgc[2] = fdata.tgc3;
                GlobalVars.tgc[3] = fdata.tgc4;

                GlobalVars.dr = fdata.dr;
                GlobalVars.isReverse = fdata.reverse;

                if (GlobalVars.depth != fdata.depth ){
                    // A changed depth is accepted only from 2 to 20; any other value ends the seek
                    // here, before the frame is dispatched or message 3 is sent.
                    if( fdata.depth >= 2 && fdata.depth < 21 ) {
                        GlobalVars.depth = fdata.depth;
                    }
                    else
                    {
                        return;
                    }
                }

                if (isDraw){
                    mLineView.DeleteAll(false);
                }

                Log.e("TimeCheck","imagePacketRecievedByte rewindseek fdata.fl:"+ fdata.fl);
                fdata.bdata = fdata.bdata;
                // The scale view draws its Doppler colour only when the frame carries cdata.
                if(fdata.cdata != null){
                    mScaleView.isDrawDopplerColor = true;
                    mScaleView.invalidate();
                }else{
                    mScaleView.isDrawDopplerColor = false;
                    mScaleView.invalidate();
                }

                if(pos<binding.seekRewind.getMax()-1) {
                    getData(pos+1);
                }
            }else{
                if (fdata.cdata !=  null && isDraw) {
                    mLineView.DeleteAll(false);
                }

            }

            // Frames with PW or M data go to the PW handler as message 201; all others go to the
            // listener as image packets, and their frame info goes to the scan handler as message
            // 13011.
            if (fdata.pwdata !=  null){
                Log.e("TimeCheck"," RewindSeek now:"+fdata.now);
                Message message = new Message();
                message.what = 201;
                message.obj = fdata;
                pwHandler.sendMessage(message);
            }else if (fdata.mdata != null) {
                Log.e("TimeCheck"," RewindSeek now:"+fdata.now);
                Message message = new Message();
                message.what = 201;
                message.obj = fdata;
                pwHandler.sendMessage(message);
            }else {
                Log.e("TimeCheck"," RewindSeek now:"+fdata.now);

                listener.imagePacketRecievedByte(fdata , 0);

                Message message2 = new Message();
                message2.what = 13011;
                message2.obj = fdata.getFrameInfo();
                GlobalVars.scanHanlder.sendMessage(message2);
            }

            // Message 3 to the scan handler follows every seek that reaches this point, whatever
            // the frame type.
            GlobalVars.scanHanlder.sendEmptyMessage(3);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void addData(FrameData fd) {
        // A full buffer overwrites the slot at currPosition and leaves the seek bar alone; the cap
        // is 150 when the new frame has neither pwdata nor mdata, and 550 when it has either.
        if(rewindList.size() > 149 && fd.pwdata == null && fd.mdata ==null) {
            rewindList.set(currPosition, fd);
        }else if(rewindList.size() > 549 && (fd.pwdata != null || fd.mdata != null)) {
            rewindList.set(currPosition, fd);
        }else {
            rewindList.add(fd);
            // While the buffer grows, the seek bar's range extends and its thumb jumps to the
            // newest frame.
            binding.seekRewind.setMax(rewindList.size() - 1 );
            binding.seekRewind.setProgress(rewindList.size() - 1 );
        }

        currPosition++;

        // After the 150th plain frame is appended, currPosition becomes 150 and is reset to 0, so
        // the next plain frame overwrites slot 0.
        if(currPosition > 149 && fd.pwdata == null && fd.mdata == null) {
            currPosition = 0;
        }else if(currPosition > 549 && (fd.pwdata != null || fd.mdata != null)) {
            currPosition = 0;
        }

    }

    /**
     * Maps a seek position (0 = oldest) to a slot and returns null when the buffer is empty. Once
     * full, an index of zero or below wraps by adding the size. With 150 frames and currPosition 10,
     * position 149 gives idx 10 and returns slot 9, the newest. Position 0 gives idx 11 and
     * returns slot 10, the oldest. Whether to wrap is decided by the GlobalVars PW/M flags, not by
     * the stored frames.
     */
    public FrameData getData(int findex) {
        if(rewindList.size() < 1){
            Log.e("TimeCheck", "getData : NULL");
            return null;
        }
        int len= rewindList.size()-1;
        int idx=0;

        idx = currPosition-(len-findex);

        int nidx=len+idx+1;

        if(rewindList.size() > 149 && !GlobalVars.isPWmode && !GlobalVars.isMmode) {
            if(idx > 0)
                idx = idx;
            else
                idx = nidx;
        }else if(rewindList.size() > 549 && (GlobalVars.isPWmode || GlobalVars.isMmode)) {
            if(idx > 0)
                idx = idx;
            else
                idx = nidx;
        }
        else
            idx = findex + 1;

        // Before the buffer fills, idx is findex + 1, so slot findex is returned; an idx past the
        // end gives the last slot, and one below 1 gives slot 0.
        if(idx < rewindList.size()) {
            if(idx-1>=0)
                return rewindList.get(idx-1);
            else
                return rewindList.get(0);
        }
        else
            return rewindList.get(rewindList.size() - 1);

    }

    public void setFreeze() {
        binding.txtSeek.setVisibility(View.VISIBLE);
        binding.seekRewind.setVisibility(View.VISIBLE);
        binding.lyProgress.setVisibility(View.VISIBLE);

        binding.lyCtl.bringToFront();
        binding.lyProgress.bringToFront();

        pwHandler.sendEmptyMessage(301);
    }

   public void setLive() {
        binding.txtSeek.setVisibility(View.VISIBLE);
        binding.seekRewind.setVisibility(View.VISIBLE);
        // The progress layout is removed from layout entirely (GONE), while the seek bar and its
        // label stay visible.
        binding.lyProgress.setVisibility(View.GONE);
    }

}
