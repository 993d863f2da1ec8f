/*
 * Mutable holder for one recorded frame. The constructor creates the Info, Frame and Control
 * parts, and Control creates its ROI, so these nested objects are non-null once the outer object
 * exists. All inner classes are non-static, so each one can only be created from an enclosing
 * instance.
 */
package com.obbebex.android.hermione.utils;

import com.obbebex.android.hermione.socket.packets.PWDopplerParam;

public class RecordFileFormatFramev5 {
    public Info Info;
    public Frame Frame;
    public Control Control;

    public RecordFileFormatFramev5() {
        Info = new Info();
        Frame = new Frame();
        Control = new Control();
    }

    public class Info {
        public long TimeStamp;
        public long Time;
        /**
         * PresetName is the only reference field in Info given a start value; the other Info
         * fields are primitives.
         */
        public String PresetName = "";
        public long DataSize;
        public int DataUnit;
        public long PWSoundSize;
        public long PWSoundSample;
        public int Fps;
        public int ProbeType;
    }

    public class Frame {
        public int Type;
        public int Width;
        public int Height;
        public int ScanLineCount;
        public int SampleLineCount;
        public int bitmapWidth;
        public int bitmapHeight;
        public int bitmapSize;

    }


    public class Control {
        public int DR;
        public int Gain;
        public int Invert;
        public int Reverse;
        public int BThreshold;
        public int CThreshold;
        public int FrequencyIdx;
        public int Cprf;
        public int SteerAngle;
        public int MultiFocus;
        public int FocalLength;
        public int SecondFocal;
        public float Depth;
        /**
         * TGC and pwDopplerParam are not created here and stay null until a caller assigns them.
         */
        public int[] TGC;
        public int MultiFocusable;
        public ROI ROI = new ROI();
        public PWDopplerParam pwDopplerParam;


    }

    public class ROI {
        public int Size;
        /**
         * Inside ROI the name Frame resolves to ROI.Frame, the start and end point rectangle
         * below, not the outer Frame class.
         */
        public Frame Frame = new Frame();
        public PixelFrame PixelFrame;

        public ROI() {
            PixelFrame = new PixelFrame();
        }

        public class Frame {
            public int startX;
            public int startY;
            public int endX;
            public int endY;
        }

        public class PixelFrame {
            public int startX;
            public int startY;
            public int endX;
            public int endY;
        }
    }
}
