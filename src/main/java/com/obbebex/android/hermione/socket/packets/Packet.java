/*
 * Builds and parses the binary messages exchanged with a device over a socket. Each message is a
 * 14-byte header followed by a body. The header holds two-byte identifier, version, target,
 * session and type fields, then a four-byte body length. The Write and Read methods fill the
 * header from CommandTable constants and build a little-endian body whose first two bytes are a
 * command code; toByte then flattens header and body for sending. The byte-array constructors
 * split a received message into the same header fields and copy its session ID into GlobalVars.
 * ExtractBody then decodes image, Doppler, PW and M-mode payloads into the public fields, chosen
 * by the header's packet type.
 */
package com.obbebex.android.hermione.socket.packets;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.utils.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * One instance holds either an outgoing command or a received message. Header parts are kept as
 * raw byte arrays, and decoded payload values live in the public fields below, whose initial
 * values stand until ExtractBody overwrites them.
 */
public class Packet {

    /**
     * Raw header parts, each two bytes when parsed; Body holds the payload that follows the
     * 14-byte header.
     */
    byte[] Identifier;
    byte[] ProtocolVersion;
    byte[] TartgetId;
    byte[] SessionId;
    byte[] PacketType;
    /**
     * Four bytes, converted with byteArrayToIntL when parsing and intToByteArrayL when building.
     */
    byte[] BodySize;
    byte[] Body;
    /**
     * Reached only through its getter and setter; toByte does not write it into the output.
     */
    byte[] Checksum;

    /**
     * Frame header values filled by ExtractBody for packet type 258, read one byte each in
     * declaration order.
     */
    public byte FrameType = 0x00;
    public byte FrameStart = 0x01;
    public byte FrameSequence = 0x00;
    public byte FrameCount = 0x02;

    public byte ROI_Start_Scanline = 0x00;
    public byte ROI_End_Scanline = 0x7F;
    public byte ROI_Start_Depth = 0x00;
    public byte ROI_End_Depth = 0x00;
    public byte SteerAngle = 0x00;

    /**
     * Frame counter read as a little-endian short for packet types 256 and 258.
     */
    public short FrameNum = 0;

    public short ImageHeight = 0x80;      //128
    public short ImageWidth = 0x0400;     //1024

    /**
     * ROI corners in pixels; the defaults span 0..127 by 0..1023, matching the 128-by-1024
     * defaults above.
     */
    public short ROI_Start_X_Pixel = 0x0000;
    public short ROI_Start_Y_Pixel = 0x0000;
    public short ROI_End_X_Pixel = 0x007F;
    public short ROI_End_Y_Pixel = 0x03FF;

    /**
     * Read for type 258, but ExtractBody chooses between byte and float data from the frame size,
     * not from this field.
     */
    public short DataWidthSize = 0x01;

    /**
     * Overwritten from the payload for types 256, 258 and 260.
     */
    public int FrameTimeStamp = 100;
    public int FrameDataSize = 0x00020000;    //128X1024
    /**
     * Four-byte value read after FrameDataSize for type 258.
     */
    public int MeanVelocity = 0;
    /**
     * FrameData holds the raw frame bytes for types 256 and 258; dopplerData holds the type-258
     * frame reduced to one byte per sample.
     */
    public byte[] FrameData = null;
    public byte[] dopplerData = null;

    /**
     * Payloads for types 260 (pwData), 261 (pwSound) and 262 (mData), each sized by a length field
     * inside the message.
     */
    public byte[] pwData = null;
    public byte[] pwSound = null;
    public byte[] mData = null;
    /**
     * Replaced by the four-byte value that precedes the sound length in type 261.
     */
    public int pwSoundSample = 4000;

    /**
     * Bytes per sample of the type-258 source data: 4 when FrameData was read as floats, 1 when it
     * was plain bytes.
     */
    public int dataUnit = 4;

    /**
     * M-mode header values from type 262; single-byte fields are sign-extended into these ints, so
     * a wire byte of 0xFF reads as -1.
     */
    public int m_Scan_Line = 0;
    public int m_Continuous_Count = 0;
    public int m_Sample_Num = 0;
    public int m_Line_Num = 0;
    public int m_interval = 0;
    public int m_Packet_Timestamp = 0;
    public int m_Packet_DataSize = 0;


    /**
     * Frame dimensions from type 256; their product sizes FrameData, e.g. 128 by 1024 gives 131072
     * bytes.
     */
    public short Scanlines = 0x0080;
    public short Samples = 0x0400;

    /**
     * Set by ExtractBody: true when decoding threw, false after a full decode.
     */
    public boolean isErrorPacket = false;


    /**
     * Parses a received message and logs its header; the body is the sizeofBody bytes after the
     * 14-byte header. Arrays.copyOfRange pads with zeros when the message is shorter than 14 plus
     * the body size. It throws when the stated size is negative or the array is shorter than the
     * header offsets.
     */
    public Packet(byte[] packet)
    {
        Identifier = Arrays.copyOfRange(packet, 0 , 2);
        ProtocolVersion = Arrays.copyOfRange(packet, 2, 2 + 2);
        TartgetId = Arrays.copyOfRange(packet, 4 , 4 + 2);
        SessionId = Arrays.copyOfRange(packet, 6 , 6 + 2);
        // Every parsed message replaces the shared session ID with a copy of its own, which the
        // Write methods later pick up through GlobalVars.SessionId.
        GlobalVars.SessionId = Arrays.copyOfRange(SessionId, 0, SessionId.length);
        PacketType = Arrays.copyOfRange(packet, 8, 8 + 2);
        BodySize = Arrays.copyOfRange(packet, 10, 10 + 4);

        // The body length comes from header offsets 10 to 13; e.g. a 4-byte body makes the copy
        // span offsets 14 to 17.
        int sizeofBody = GlobalVars.byteArrayToIntL(BodySize);
        Body = Arrays.copyOfRange(packet, 14, 14 + sizeofBody);
        Log.e("TimeCheck", "**************** Packet   Contents *************");
        Log.e("TimeCheck", "Identifier:" + GlobalVars.byteArrayToHex(Identifier));
        Log.e("TimeCheck", "ProtocolVersion:" + GlobalVars.byteArrayToHex(ProtocolVersion));
        Log.e("TimeCheck", "TartgetId:" + GlobalVars.byteArrayToHex(TartgetId));
        Log.e("TimeCheck", "PacketType:" + GlobalVars.byteArrayToHex(PacketType));
        Log.e("TimeCheck", "BodySize:" + GlobalVars.byteArrayToHex(BodySize));
        Log.e("TimeCheck", "IntBodySize:" + sizeofBody);
        Log.e("TimeCheck", "*************************************************");

    }
    /**
     * Same header parsing without logging; the body is copied only when sockMode is true.
     * Otherwise Body stays null, so getCommandType and toByte throw on this instance until setBody
     * is called.
     */
    public Packet(byte[] packet, boolean sockMode)
    {
        Identifier = Arrays.copyOfRange(packet, 0 , 2);
        ProtocolVersion = Arrays.copyOfRange(packet, 2, 2 + 2);
        TartgetId = Arrays.copyOfRange(packet, 4 , 4 + 2);
        SessionId = Arrays.copyOfRange(packet, 6 , 6 + 2);
        GlobalVars.SessionId = Arrays.copyOfRange(SessionId, 0, SessionId.length);
        PacketType = Arrays.copyOfRange(packet, 8, 8 + 2);
        BodySize = Arrays.copyOfRange(packet, 10, 10 + 4);

        int sizeofBody = GlobalVars.byteArrayToIntL(BodySize);
        if(sockMode) {
            Body = Arrays.copyOfRange(packet, 14, 14 + sizeofBody);
        }
    }

    /**
     * Parses exactly as the two-argument form does.
     */
    public Packet(byte[] packet, boolean sockMode, boolean isData)
    {
        Identifier = Arrays.copyOfRange(packet, 0 , 2);
        ProtocolVersion = Arrays.copyOfRange(packet, 2, 2 + 2);
        TartgetId = Arrays.copyOfRange(packet, 4 , 4 + 2);
        SessionId = Arrays.copyOfRange(packet, 6 , 6 + 2);
        GlobalVars.SessionId = Arrays.copyOfRange(SessionId, 0, SessionId.length);
        PacketType = Arrays.copyOfRange(packet, 8, 8 + 2);
        BodySize = Arrays.copyOfRange(packet, 10, 10 + 4);

        int sizeofBody = GlobalVars.byteArrayToIntL(BodySize);
        if(sockMode) {
            Body = Arrays.copyOfRange(packet, 14, 14 + sizeofBody);
        }
    }

    /**
     * Leaves every header array null, so one of the Write or Read builders, or the setters, must
     * run before toByte.
     */
    public Packet()
    {

    }

    public  byte[] getIdentifier()
    {
        return this.Identifier;
    }

    /**
     * The setters store the given array itself, not a copy, so later changes to the caller's array
     * show up in this packet.
     */
    public void setIdentifier(byte[] identifier)
    {
        this.Identifier = identifier;
    }

    public byte[] getProtocolVersion()
    {
        return this.ProtocolVersion;
    }

    public void setProtocolVersion(byte[] protocolVersion)
    {
        this.ProtocolVersion = protocolVersion;
    }

    public byte[] getTartgetId()
    {
        return this.TartgetId;
    }

    public void setTartgetId(byte[] id)
    {
        this.TartgetId = id;
    }

    public byte[] getSessionId()
    {
        return this.SessionId;
    }

    /**
     * Called with GlobalVars.SessionId by several builders, which makes this packet share that
     * array with the global.
     */
    public void setSessionId(byte[] id)
    {
        this.SessionId = id;
    }

    public byte[] getPacketType()
    {
        return this.PacketType;
    }

    public void setPacketType(byte[] type)
    {
        this.PacketType = type;
    }

    public byte[] getBodySize()
    {
        return this.BodySize;
    }

    public void setBodySize(byte[] size)
    {
        this.BodySize = size;
    }


    /**
     * Callers pass the same number they give ByteBuffer.allocate, which keeps the header length
     * and the body length in agreement.
     */
    public void setBodySize(int size)
    {
        this.BodySize = GlobalVars.intToByteArrayL(size);
    }

    /**
     * Reads the first two body bytes as the command code through byteArrayToShortL; e.g. a
     * keep-alive body built below starts with shortToByteArrayL(3). Throws if Body is null or
     * shorter than two bytes.
     */
    public int getCommandType()
    {
        byte[] commandType = {this.Body[0], this.Body[1]};
        short result = GlobalVars.byteArrayToShortL(commandType);
        return (int)result;
    }

    public byte[] getBody()
    {
        return  this.Body;
    }

    public void setBody(byte[] value)
    {
        this.Body = value;
    }

    public byte[] getChecksum()
    {
        return this.Checksum;
    }

    public void setChecksum(byte[] value)
    {
        this.Checksum = value;
    }

    /**
     * Concatenates identifier, version, target, session, type, body size and body in that order.
     * With the usual 2,2,2,2,2,4 header sizes the result is 14 bytes plus the body, e.g. 18 for a
     * keep-alive. Every part except Checksum must be non-null.
     */
    public byte[] toByte()
    {
        if(SessionId == null)
        {
            SessionId = new byte[2];
            SessionId[0] = (byte) 0x00;
            SessionId[1] = (byte) 0x00;
        }

        // The session ID is always sent as 0xFFFF
        SessionId = new byte[2];
        // A fresh array is assigned rather than writing into the existing one, so an array shared
        // with GlobalVars.SessionId through setSessionId is not altered.
        SessionId[0] = (byte)0xFF;
        SessionId[1] = (byte) 0xFF;

        // The output length is the sum of the part lengths, so a part longer or shorter than its
        // usual size shifts every later field.
        byte[] data = new byte[Identifier.length + ProtocolVersion.length + TartgetId.length + SessionId.length+ PacketType.length+ BodySize.length+ Body.length];
        int pos = 0;

        // Each part is copied at the running offset pos, which advances by that part's length.
        System.arraycopy(Identifier, 0, data, 0, Identifier.length);
        pos += Identifier.length;
        System.arraycopy(ProtocolVersion, 0, data, pos, ProtocolVersion.length);
        pos += ProtocolVersion.length;
        System.arraycopy(TartgetId, 0, data, pos, TartgetId.length);
        pos += TartgetId.length;
        System.arraycopy(SessionId, 0, data, pos, SessionId.length);
        pos += SessionId.length;

        System.arraycopy(PacketType, 0, data, pos, PacketType.length);
        pos +=  PacketType.length;
        System.arraycopy(BodySize, 0, data, pos, BodySize.length);
        pos += BodySize.length;
        System.arraycopy(Body,   0, data, pos, Body.length);
        pos += Body.length;

        return  data;
    }

    public void makeHeader(){

    }


    /**
     * Builds a keep-alive message: device packet type and a 4-byte body holding command 3 then a
     * zero short. KeepAlive builds the same body without setting a session ID; toByte supplies the
     * session bytes in both cases.
     */
    public void WriteKeepAlive(){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setSessionId(GlobalVars.SessionId);
        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        // Little-endian order affects only the buffer's own typed puts such as putShort and
        // putFloat. put of a byte array copies bytes as given, so the byte order of these shorts
        // comes from shortToByteArrayL.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Set from the same number as allocate(4); the two must stay equal, because toByte writes
        // BodySize as given and appends Body in full.
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 3));
        buffer.put(GlobalVars.shortToByteArrayL((short) 0));

        // buffer.array() returns the whole backing array, so any bytes not written are sent as
        // zeros.
        this.setBody(buffer.array());
    }

    /**
     * Device command 266 with a zero argument; ReadDevice builds the same message.
     */
    public void WriteReadDevice(){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setSessionId(GlobalVars.SessionId);
        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 266));
        buffer.put(GlobalVars.shortToByteArrayL((short) 0));

        this.setBody(buffer.array());
    }    

    /**
     * Device command 8193 in an 18-byte body; only the first two bytes are written, so the
     * remaining 16 stay zero from ByteBuffer.allocate.
     */
    public void WriteReadSpec(){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setSessionId(GlobalVars.SessionId);
        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(18);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(18);

        buffer.put(GlobalVars.shortToByteArrayL((short) 8193));

        this.setBody(buffer.array());
    }

    /**
     * Device command 265 with no argument, the same body as ReadFW. WriteDR also uses code 265 and
     * is told apart only by its FPGA packet type.
     */
    public void WriteReadFw(){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setSessionId(GlobalVars.SessionId);
        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(2);

        buffer.put(GlobalVars.shortToByteArrayL((short) 265));

        this.setBody(buffer.array());
    }

    /**
     * Device command 5 with a two-byte body and no argument.
     */
    public void WriteShutdown(){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setSessionId(GlobalVars.SessionId);
        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(2);

        buffer.put(GlobalVars.shortToByteArrayL((short) 5));

        this.setBody(buffer.array());
    }

    /**
     * Device command 2 followed by the caller's value as a two-byte argument. ReadREG reuses code
     * 2 under the FPGA packet type.
     */
    public void WriteLiveMode(short value){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setSessionId(GlobalVars.SessionId);
        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 2));
        buffer.put(GlobalVars.shortToByteArrayL(value));

        this.setBody(buffer.array());
    }



    /**
     * FPGA command 257 with the value as a two-byte argument. WriteDeviceName uses the same code
     * under the device packet type, so the packet type must stay FPGA here.
     */
    public void WriteDepth(short value){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setSessionId(GlobalVars.SessionId);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 257));
        // These log calls re-encode the code and value for printing only and do not touch the
        // buffer.
        Log.i("TimeCheck", "Packet CommandType :"+ GlobalVars.byteArrayToHex(GlobalVars.shortToByteArrayL((short) 257)));
        buffer.put(GlobalVars.shortToByteArrayL(value));
        Log.i("TimeCheck", "Packet BodyValue :"+ GlobalVars.byteArrayToHex(GlobalVars.shortToByteArrayL(value)));
        this.setBody(buffer.array());
    }

    /**
     * FPGA command 261 in a 14-byte body: a zero short, four TGC values scaled from 0..100 to
     * 0..4095, and a trailing 0x0001 (2+2+8+2). No session is set here; toByte supplies the
     * session bytes.
     */
    public void WriteTGC(){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(14);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(14);

        buffer.put(GlobalVars.shortToByteArrayL((short) 261));
        Log.i("TimeCheck", "Packet CommandType :"+ GlobalVars.byteArrayToHex(GlobalVars.shortToByteArrayL((short) 261)));
        buffer.put(GlobalVars.shortToByteArrayL((short) 0));
        // Example: tgc 50 gives 50*4095/100 = 2047, and 100 gives 4095.
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[0]*4095/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[1]*4095/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[2]*4095/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[3]*4095/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short) 0x0001));

        this.setBody(buffer.array());
    }

    /**
     * Same layout as WriteTGC under command 280, but scaled to 0..2047 and ending with two zero
     * shorts, so the body is 16 bytes.
     */
    public void WriteDTGC(){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(16);

        buffer.put(GlobalVars.shortToByteArrayL((short) 280));
        Log.i("TimeCheck", "Packet CommandType :"+ GlobalVars.byteArrayToHex(GlobalVars.shortToByteArrayL((short) 280)));
        buffer.put(GlobalVars.shortToByteArrayL((short) 0));
        // Example: tgc 50 gives 50*2047/100 = 1023.
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[0]*2047/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[1]*2047/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[2]*2047/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[3]*2047/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short) 0x0000));
        buffer.put(GlobalVars.shortToByteArrayL((short) 0x0000));

        this.setBody(buffer.array());
    }
    /**
     * FPGA command 259 with one two-byte value; WriteWIFI uses the same code under the device
     * type.
     */
    public void WriteFocalLength(short value){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 259));
        Log.i("FocalChange", "Packet CommandType :"+ GlobalVars.byteArrayToHex(GlobalVars.shortToByteArrayL((short) 259)));
        buffer.put(GlobalVars.shortToByteArrayL(value));
        Log.i("FocalChange", "Packet BodyValue :"+ GlobalVars.byteArrayToHex(GlobalVars.shortToByteArrayL(value))+ " :"+value);
        this.setBody(buffer.array());
    }

    /**
     * FPGA command 294 with two two-byte values, for a 6-byte body.
     */
    public void WriteMultiFocalLength(short value1,short value2 ){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(6);

        buffer.put(GlobalVars.shortToByteArrayL((short) 294));
        Log.i("FocalChange", "Packet CommandType :"+ GlobalVars.byteArrayToHex(GlobalVars.shortToByteArrayL((short) 294)));
        buffer.put(GlobalVars.shortToByteArrayL(value1));
        Log.i("FocalChange", "Packet BodyValue :"+ GlobalVars.byteArrayToHex(GlobalVars.shortToByteArrayL(value1))+ " :"+value1);
        buffer.put(GlobalVars.shortToByteArrayL(value2));
        Log.i("FocalChange", "Packet BodyValue :"+ GlobalVars.byteArrayToHex(GlobalVars.shortToByteArrayL(value2))+ " :"+value2);
        this.setBody(buffer.array());
    }

    /**
     * FPGA command 265 with one two-byte argument; the device-type messages WriteReadFw and ReadFW
     * share this code.
     */
    public void WriteDR(short value){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 265));
        Log.i("TimeCheck", "Packet CommandType :"+ GlobalVars.byteArrayToHex(GlobalVars.shortToByteArrayL((short) 265)));
        buffer.put(GlobalVars.shortToByteArrayL(value));
        Log.i("TimeCheck", "Packet BodyValue :"+ GlobalVars.byteArrayToHex(GlobalVars.shortToByteArrayL(value)));
        this.setBody(buffer.array());
    }

    /**
     * FPGA command 282 followed by two six-byte groups, axial then lateral, 2+6+6 = 14 bytes. Each
     * group is a zero byte, black rt, black th, a zero byte, white rt, white th.
     */
    public void WriteFilterOption(){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(14);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(14);

        buffer.put(GlobalVars.shortToByteArrayL((short) 282));

        buffer.put((byte) 0);
        buffer.put(GlobalVars.Axial_black_rt);
        buffer.put(GlobalVars.Axial_black_th);
        buffer.put((byte) 0);
        buffer.put(GlobalVars.Axial_white_rt);
        buffer.put(GlobalVars.Axial_white_th);

        buffer.put((byte) 0);
        buffer.put(GlobalVars.Lateral_black_rt);
        buffer.put(GlobalVars.Lateral_black_th);
        buffer.put((byte) 0);
        buffer.put(GlobalVars.Lateral_white_rt);
        buffer.put(GlobalVars.Lateral_white_th);

        this.setBody(buffer.array());
    }

    /**
     * FPGA command 288 followed by GlobalVars.DCR, GlobalVars.DTGC and a zero byte, filling the
     * 5-byte body.
     */
    public void WriteImageProcessCtrl(){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(5);

        buffer.put(GlobalVars.shortToByteArrayL((short) 288));

        buffer.put(GlobalVars.DCR);
        buffer.put(GlobalVars.DTGC);
        buffer.put((byte) 0);

        this.setBody(buffer.array());
    }

    /**
     * FPGA command 263 that sends a whole setting in one 23-byte body. It holds depth, fl and dr
     * as shorts, a zero short, four TGC values scaled to 0..2047, a 0x0002 short, a 0x02 byte and
     * two flag bytes: 2+6+2+8+2+1+1+1 = 23.
     */
    public void WriteDevSetting(){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(23);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(23);

        buffer.put(GlobalVars.shortToByteArrayL((short) 263));

        // The casts to short keep only the low 16 bits of each global.
        buffer.put(GlobalVars.shortToByteArrayL((short)GlobalVars.depth));
        buffer.put(GlobalVars.shortToByteArrayL((short)GlobalVars.fl));
        buffer.put(GlobalVars.shortToByteArrayL((short) GlobalVars.dr));

        buffer.put(GlobalVars.shortToByteArrayL((short) 0));
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[0]*2047/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[1]*2047/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[2]*2047/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short)(GlobalVars.tgc[3]*2047/100)));
        buffer.put(GlobalVars.shortToByteArrayL((short) 0x0002));

        buffer.put((byte) 0x02);
        // The flag is 1 only for exactly 256 lines and 0 for any other count, e.g. 128 gives 0;
        // the samples flag below works the same way with 512.
        if(GlobalVars.lines == 256) {
            buffer.put((byte)0x01);}
        else{
            buffer.put((byte)0x00);}
        if( GlobalVars.samples == 512){
            buffer.put((byte)0x01);}
        else{
            buffer.put((byte)0x00);}

        this.setBody(buffer.array());
    }

    /**
     * Same message as WriteReadDevice.
     */
    public void ReadDevice(){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setSessionId(GlobalVars.SessionId);
        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 266));
        buffer.put(GlobalVars.shortToByteArrayL((short) 0));

        this.setBody(buffer.array());
    }

    /**
     * Device command 256 with no argument.
     */
    public void ReadDeviceName(){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setSessionId(GlobalVars.SessionId);
        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(2);

        buffer.put(GlobalVars.shortToByteArrayL((short) 256));

        this.setBody(buffer.array());
    }

    /**
     * Device command 258 with no argument.
     */
    public void ReadWIFI(){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setSessionId(GlobalVars.SessionId);
        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(2);

        buffer.put(GlobalVars.shortToByteArrayL((short) 258));

        this.setBody(buffer.array());
    }    

    /**
     * Same message as WriteReadFw.
     */
    public void ReadFW(){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setSessionId(GlobalVars.SessionId);
        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(2);

        buffer.put(GlobalVars.shortToByteArrayL((short) 265));

        this.setBody(buffer.array());
    }

    /**
     * Builds the keep-alive body without copying GlobalVars.SessionId.
     */
    public void KeepAlive(){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 3));
        buffer.put(GlobalVars.shortToByteArrayL((short) 0));

        this.setBody(buffer.array());

    }

    /**
     * Device command 257 with the name in a 35-byte body: two command bytes plus the fixed name
     * field.
     */
    public void WriteDeviceName(byte[] deviceName){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(35);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(35);

        buffer.put(GlobalVars.shortToByteArrayL((short) 257));

        // Name is zero-padded to a fixed 33-byte field
        byte[] body = new byte[33];
        Arrays.fill(body, (byte)0);
        // A name longer than 33 bytes makes arraycopy throw IndexOutOfBoundsException; a shorter
        // one leaves the tail zero.
        System.arraycopy(deviceName,0,body,0,deviceName.length);
        buffer.put(body);

        this.setBody(buffer.array());
    }

    /**
     * Device command 259 followed by a 66-byte zero-padded field holding the ssid_password bytes
     * as passed in, 68 bytes in total.
     */
    public void WriteWIFI(byte[] ssid_password){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(68);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(68);

        buffer.put(GlobalVars.shortToByteArrayL((short) 259));
        byte[] body = new byte[66];
        Arrays.fill(body, (byte)0);
        // More than 66 bytes makes arraycopy throw; how the two values are laid out inside the
        // field is up to the caller's array.
        System.arraycopy(ssid_password,0,body,0, ssid_password.length);
        buffer.put(body);

        this.setBody(buffer.array());
    }

    public void WriteFilterCtrl(){
    }    

    /**
     * Device command 6, a zero byte, then the update chunk; 2+1 leaves room for 256 bytes of
     * values. A longer chunk throws BufferOverflowException, and a shorter one is zero-padded so
     * the body stays 259 bytes.
     */
    public void WriteFWUpdate(byte[] values){

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_DEVICE_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(259);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(259);

        buffer.put(GlobalVars.shortToByteArrayL((short) 6));
        buffer.put((byte) 0x00);
        buffer.put(values);

        this.setBody(buffer.array());
    }

    /**
     * FPGA command 2 with the register address and a zero placeholder value, 6 bytes.
     */
    public void ReadREG(short address){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(6);

        buffer.put(GlobalVars.shortToByteArrayL((short) 2));
        buffer.put(GlobalVars.shortToByteArrayL(address));
        buffer.put(GlobalVars.shortToByteArrayL((short) 0));

        this.setBody(buffer.array());
    }

    /**
     * FPGA command 3 with address then value, each two bytes; under the device type code 3 is the
     * keep-alive.
     */
    public void WriteREG(short address,short value){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);

        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(6);

        buffer.put(GlobalVars.shortToByteArrayL((short) 3));
        buffer.put(GlobalVars.shortToByteArrayL(address));
        buffer.put(GlobalVars.shortToByteArrayL(value));

        this.setBody(buffer.array());
    }

    /**
     * FPGA command 520, a fixed 0x02 byte and the caller's byte, 4 bytes.
     */
    public void WriteLineDensity(byte value){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 520));
        buffer.put((byte) 0x02);
        buffer.put(value);
        this.setBody(buffer.array());
    }

    /**
     * FPGA command 522 with a one-byte value, 3 bytes.
     */
    public void WriteLineSample(byte value){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(3);

        buffer.put(GlobalVars.shortToByteArrayL((short) 522));
        buffer.put(value);
        this.setBody(buffer.array());
    }

    /**
     * FPGA command 272 with a two-byte zero argument; putShort follows the buffer's little-endian
     * order, and zero encodes the same in either order.
     */
    public void ReadProbeType(){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 272));
        buffer.putShort((short) 0x0000);
        this.setBody(buffer.array());
    }

    /**
     * FPGA command 273 with one byte.
     */
    public void WriteProbeType(byte value){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(3);

        buffer.put(GlobalVars.shortToByteArrayL((short) 273));
        buffer.put(value);
        this.setBody(buffer.array());
    }

    /**
     * FPGA command 291 with a two-byte zero argument.
     */
    public void ReadFrequency(){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 291));
        buffer.putShort((short) 0x0000);
        this.setBody(buffer.array());
    }


    /**
     * FPGA command 292, the caller's byte, then a four-byte float, 2+1+4 = 7 bytes.
     */
    public void WriteFrequency(byte value){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(7);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(7);

        buffer.put(GlobalVars.shortToByteArrayL((short) 292));
        buffer.put(value);

        float freq = 6.5f;
        // putFloat writes the IEEE 754 bits of 6.5 in the little-endian order set above; the float
        // does not depend on the argument.
        buffer.putFloat(freq);

        this.setBody(buffer.array());
    }

    /**
     * FPGA command 284 with two caller bytes, com first.
     */
    public void WriteGAIN(byte com, byte value){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 284));
        buffer.put(com);
        buffer.put(value);
        this.setBody(buffer.array());
    }

    /**
     * FPGA command 524 with one byte; WriteDopplerParam() sends this message with
     * dopplerParam.cgain before building its own body.
     */
    public void WriteCGAIN(byte value){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(3);

        buffer.put(GlobalVars.shortToByteArrayL((short) 524));
        buffer.put(value);
        this.setBody(buffer.array());
    }

    /**
     * FPGA command 513 with two zero bytes.
     */
    public void ReadDopplerParam(){
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(4);

        buffer.put(GlobalVars.shortToByteArrayL((short) 513));
        buffer.put((byte) 0);
        buffer.put((byte) 0);
        this.setBody(buffer.array());
    }

    /**
     * Sends command 524 with the global cgain at once, then fills this packet with command 514
     * from GlobalVars.dopplerParam. This packet itself is only built, not sent.
     */
    public void WriteDopplerParam(){

        // Sends the color gain first (runs on the calling thread)
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A separate Packet carries the gain so this instance's fields are not
                // overwritten; nothing is sent when controlSocket is null.
                Packet packet = new Packet();
                packet.WriteCGAIN(GlobalVars.dopplerParam.cgain);
                if(GlobalVars.controlSocket != null) {
                    GlobalVars.controlSocket.SendData(packet.toByte());
                }
            }
        }.run();
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);

        // The body is the 2-byte code 514, four shorts at 2 bytes each and 21 single-value puts
        // that fill the remaining 21 bytes: 2+8+21 = 31. The shorts are c_mode_prf, start_offset,
        // c_mode_repeat_count and b_mode_prf. Adding or removing a field means changing both
        // allocate and setBodySize.
        ByteBuffer buffer = ByteBuffer.allocate(31);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(31);

        buffer.put(GlobalVars.shortToByteArrayL((short) 514));
        buffer.put(GlobalVars.dopplerParam.roi_start_scanline);
        buffer.put(GlobalVars.dopplerParam.roi_end_scanline);
        buffer.put(GlobalVars.dopplerParam.roi_start_depth);
        buffer.put(GlobalVars.dopplerParam.roi_end_depth);
        buffer.put(GlobalVars.dopplerParam.c_mode_ensemble_num);
        buffer.put(GlobalVars.dopplerParam.c_mode_burst_num);
        buffer.put(GlobalVars.shortToByteArrayL(GlobalVars.dopplerParam.c_mode_prf));
        buffer.put(GlobalVars.shortToByteArrayL(GlobalVars.dopplerParam.start_offset));
        buffer.put(GlobalVars.dopplerParam.tx_b_sum_data);
        buffer.put(GlobalVars.dopplerParam.tx_c_sum_data);
        buffer.put(GlobalVars.dopplerParam.b_mode_active);
        buffer.put(GlobalVars.dopplerParam.c_mode_active);
        buffer.put(GlobalVars.dopplerParam.c_mode_threashold);
        buffer.put(GlobalVars.dopplerParam.down_sample_mode);
        buffer.put(GlobalVars.dopplerParam.interleave_mode);
        buffer.put(GlobalVars.dopplerParam.interleave_scanlines);
        buffer.put(GlobalVars.dopplerParam.doppler_mode);
        buffer.put(GlobalVars.shortToByteArrayL(GlobalVars.dopplerParam.c_mode_repeat_count));
        buffer.put(GlobalVars.dopplerParam.b_mode_burst_num);
        buffer.put(GlobalVars.shortToByteArrayL(GlobalVars.dopplerParam.b_mode_prf));
        buffer.put(GlobalVars.dopplerParam.df_table_sample_index);
        buffer.put(GlobalVars.dopplerParam.df_table_depth_index);
        buffer.put(GlobalVars.dopplerParam.steer_degree);
        buffer.put(GlobalVars.dopplerParam.run_device_doppler);
        buffer.put(GlobalVars.dopplerParam.roi_size);

        this.setBody(buffer.array());


        // Each value is logged both as stored and masked with 0xFF, e.g. a byte of 0xC8 prints as
        // -56 and 200.
        Log.e("PacketRecv", "WriteDopplerParam  c_mode_threashold:"+ GlobalVars.dopplerParam.c_mode_threashold);
        Log.e("PacketRecv", "WriteDopplerParam  c_mode_threasholdFF:"+ (GlobalVars.dopplerParam.c_mode_threashold & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  app_b_threashold:"+ GlobalVars.dopplerParam.app_b_threashold);
        Log.e("PacketRecv", "WriteDopplerParam  app_b_threasholdFF:"+ (GlobalVars.dopplerParam.app_b_threashold & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  cgain:"+ GlobalVars.dopplerParam.cgain);
        Log.e("PacketRecv", "WriteDopplerParam  cgain:"+ (GlobalVars.dopplerParam.cgain & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  sl:"+ (GlobalVars.dopplerParam.roi_start_scanline & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  el:"+ (GlobalVars.dopplerParam.roi_end_scanline & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  sd:"+ (GlobalVars.dopplerParam.roi_start_depth & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  ed:"+ (GlobalVars.dopplerParam.roi_end_depth & 0xFF));


    }

    /**
     * Same 31-byte command 514 body as WriteDopplerParam(), but taken from the given object and
     * without sending the gain message first.
     */
    public void WriteDopplerParam(DopplerParam dopplerParam){

       this.setIdentifier(CommandTable.IDENTIFIER);
       this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
       this.setTartgetId(CommandTable.TARGET_SERVER);
       this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);

       ByteBuffer buffer = ByteBuffer.allocate(31);
       buffer.order(ByteOrder.LITTLE_ENDIAN);
       this.setBodySize(31);

       buffer.put(GlobalVars.shortToByteArrayL((short) 514));
       buffer.put(dopplerParam.roi_start_scanline);
       buffer.put(dopplerParam.roi_end_scanline);
       buffer.put(dopplerParam.roi_start_depth);
       buffer.put(dopplerParam.roi_end_depth);
       buffer.put(dopplerParam.c_mode_ensemble_num);
       buffer.put(dopplerParam.c_mode_burst_num);
       buffer.put(GlobalVars.shortToByteArrayL(dopplerParam.c_mode_prf));
       buffer.put(GlobalVars.shortToByteArrayL(dopplerParam.start_offset));
       buffer.put(dopplerParam.tx_b_sum_data);
       buffer.put(dopplerParam.tx_c_sum_data);
       buffer.put(dopplerParam.b_mode_active);
       buffer.put(dopplerParam.c_mode_active);
       buffer.put(dopplerParam.c_mode_threashold);
       buffer.put(dopplerParam.down_sample_mode);
       buffer.put(dopplerParam.interleave_mode);
       buffer.put(dopplerParam.interleave_scanlines);
       buffer.put(dopplerParam.doppler_mode);
       buffer.put(GlobalVars.shortToByteArrayL(dopplerParam.c_mode_repeat_count));
       buffer.put(dopplerParam.b_mode_burst_num);
       buffer.put(GlobalVars.shortToByteArrayL(dopplerParam.b_mode_prf));
       buffer.put(dopplerParam.df_table_sample_index);
       buffer.put(dopplerParam.df_table_depth_index);
       buffer.put(dopplerParam.steer_degree);
       buffer.put(dopplerParam.run_device_doppler);
       buffer.put(dopplerParam.roi_size);

       this.setBody(buffer.array());


        Log.e("PacketRecv", "WriteDopplerParam  c_mode_threashold:"+ dopplerParam.c_mode_threashold);
        Log.e("PacketRecv", "WriteDopplerParam  c_mode_threasholdFF:"+ (dopplerParam.c_mode_threashold & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  app_b_threashold:"+ dopplerParam.app_b_threashold);
        Log.e("PacketRecv", "WriteDopplerParam  app_b_threasholdFF:"+ (dopplerParam.app_b_threashold & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  cgain:"+ dopplerParam.cgain);
        Log.e("PacketRecv", "WriteDopplerParam  cgain:"+ (dopplerParam.cgain & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  sl:"+ (dopplerParam.roi_start_scanline & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  el:"+ (dopplerParam.roi_end_scanline & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  sd:"+ (dopplerParam.roi_start_depth & 0xFF));
        Log.e("PacketRecv", "WriteDopplerParam  ed:"+ (dopplerParam.roi_end_depth & 0xFF));

    }

    /**
     * FPGA command 16385 with fifteen one-byte fields from the parameter object, 2+15 = 17 bytes;
     * the log calls before setBody only print the values.
     */
    public void WritePWDopplerParam(PWDopplerParam pwDopplerParam)
    {

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);

        ByteBuffer buffer = ByteBuffer.allocate(17);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(17);

        buffer.put(GlobalVars.shortToByteArrayL((short) 16385));
        buffer.put(pwDopplerParam.pw_on);
        buffer.put(pwDopplerParam.scan_line);
        buffer.put(pwDopplerParam.scan_start_depth);
        buffer.put(pwDopplerParam.sample_volume);
        buffer.put(pwDopplerParam.prf);
        buffer.put(pwDopplerParam.gain);
        buffer.put(pwDopplerParam.power);
        buffer.put(pwDopplerParam.steering_angle);
        buffer.put(pwDopplerParam.correction_angle);
        buffer.put(pwDopplerParam.baseline);
        buffer.put(pwDopplerParam.invert);
        buffer.put(pwDopplerParam.sweep_speed);
        buffer.put(pwDopplerParam.scale);
        buffer.put(pwDopplerParam.wall_filter);
        buffer.put(pwDopplerParam.freq);

        Log.e("PacketRecv", "pwDopplerParam  pw_on:"+ (pwDopplerParam.pw_on & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  scan_line:"+ (pwDopplerParam.scan_line & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  scan_start_depth:"+ (pwDopplerParam.scan_start_depth & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  sample_volume:"+ (pwDopplerParam.sample_volume & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  prf:"+ (pwDopplerParam.prf & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  gain:"+ (pwDopplerParam.gain & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  power:"+ (pwDopplerParam.power & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  steering_angle:"+ (pwDopplerParam.steering_angle & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  correction_angle:"+ (pwDopplerParam.correction_angle & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  baseline:"+ (pwDopplerParam.baseline & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  invert:"+ (pwDopplerParam.invert & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  sweep_speed:"+ (pwDopplerParam.sweep_speed & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  scale:"+ (pwDopplerParam.scale & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  wall_filter:"+ (pwDopplerParam.wall_filter & 0xFF));
        Log.e("PacketRecv", "pwDopplerParam  freq:"+ (pwDopplerParam.freq & 0xFF));


        this.setBody(buffer.array());
    }

    /**
     * FPGA command 20481 with m_mode_on, scan_line, gain and rejection from the parameter object,
     * then four zero bytes, 10 bytes in total.
     */
    public void WriteMmodeParam(PWDopplerParam mParam)
    {

        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);

        ByteBuffer buffer = ByteBuffer.allocate(10);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(10);

        buffer.put(GlobalVars.shortToByteArrayL((short) 20481));
        buffer.put(mParam.m_mode_on);
        buffer.put(mParam.scan_line);
        buffer.put(mParam.gain);
        buffer.put(mParam.rejection);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);

        Log.e("PacketRecv", "pwParam  m_mode_on:"+ (mParam.m_mode_on & 0xFF));
        Log.e("PacketRecv", "pwParam  scan_line:"+ (mParam.scan_line & 0xFF));
        Log.e("PacketRecv", "pwParam  gain:"+ (mParam.gain & 0xFF));
        Log.e("PacketRecv", "pwParam  rejection:"+ (mParam.rejection & 0xFF));
        this.setBody(buffer.array());
    }

    /**
     * FPGA command 512 with a single control byte.
     */
    public void WriteDopplerControl(byte dopplerControl) {
        this.setIdentifier(CommandTable.IDENTIFIER);
        this.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        this.setTartgetId(CommandTable.TARGET_SERVER);
        this.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.setBodySize(3);

        buffer.put(GlobalVars.shortToByteArrayL((short) 512));
        buffer.put(dopplerControl);
        this.setBody(buffer.array());
    }


      /**
       * Decodes a payload by the header's packet type, so the header must already be set, normally
       * by a parsing constructor. Reading starts at offset 0 of data in little-endian order. Types
       * 256, 258, 260, 261 and 262 are decoded, and any other type leaves the fields as they were.
       * A short buffer, an oversized frame or a bad length ends in the catch with isErrorPacket
       * set, and fields read before the failure keep their new values.
       */
      public void ExtractBody(byte[] data) {

        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            byte[] packetType = getPacketType();
            short bodyType = GlobalVars.byteArrayToShortL(packetType);

            // Type 256 layout: FrameNum (2), FrameTimeStamp (4), Scanlines (2), Samples (2), then
            // Scanlines*Samples frame bytes from offset 10.
            if (bodyType == 256) {
                FrameNum = buffer.getShort();

                FrameTimeStamp = buffer.getInt();
                Scanlines = buffer.getShort();
                Samples = buffer.getShort();
                // The product of two signed shorts: 128*1024 = 131072 passes, while 512*1024 =
                // 524288 exceeds 262144. A negative short gives a negative size, which also fails
                // at the allocation.
                int arraySize = Scanlines * Samples;
                // Oversized frames make the allocation fail and mark the packet as an error
                if (arraySize > 256 * 1024)
                    arraySize = -1;
                FrameData = new byte[arraySize];
                // Throws BufferUnderflowException when fewer than arraySize bytes remain, with no
                // bytes transferred into FrameData.
                buffer.get(FrameData);
            }
            else if (bodyType == 258){ // doppler mode data 매칭 부분

                // Type 258 layout: nine single bytes, eight shorts and three ints, 9+16+12 = 37
                // bytes before the frame data.
                FrameType = buffer.get();

                FrameStart = buffer.get();
                FrameSequence = buffer.get();
                FrameCount = buffer.get();
                ROI_Start_Scanline = buffer.get();
                ROI_End_Scanline = buffer.get();
                ROI_Start_Depth = buffer.get();
                ROI_End_Depth = buffer.get();
                SteerAngle = buffer.get();

                FrameNum = buffer.getShort();
                ImageHeight = buffer.getShort();
                ImageWidth = buffer.getShort();

                ROI_Start_X_Pixel = buffer.getShort();
                ROI_Start_Y_Pixel = buffer.getShort();
                ROI_End_X_Pixel = buffer.getShort();
                ROI_End_Y_Pixel = buffer.getShort();

                DataWidthSize = buffer.getShort();

                FrameTimeStamp = buffer.getInt();

                FrameDataSize = buffer.getInt();
                MeanVelocity = buffer.getInt();

                // FrameDataSize alone sizes the array; the 256*1024 cap and the -1 size work as
                // for type 256.
                int arraySize = FrameDataSize;
                if (arraySize > 256 * 1024)
                    arraySize = -1;
                FrameData = new byte[arraySize];

                    buffer.get(FrameData);

                // The data is treated as floats when it holds more bytes than pixels. Example: 64
                // by 512 = 32768 pixels with FrameDataSize 131072 gives 32768 floats. When
                // FrameDataSize equals the pixel count, the bytes are copied as they are.
                if (ImageHeight * ImageWidth < arraySize) {    // it means float array data come
                    ByteBuffer buf = ByteBuffer.wrap(FrameData);
                    buf.order(ByteOrder.LITTLE_ENDIAN);
                    FloatBuffer fb = buf.asFloatBuffer();
                    // The float view holds arraySize/4 values, and 1 to 3 leftover bytes are
                    // dropped. Each float is narrowed to a byte through int, so 200.7f becomes 200
                    // and then wraps to -56.
                    float arr[] = new float[fb.capacity()];
                    fb.get(arr);
                    dopplerData = new byte[arr.length];
                    for (int i = 0; i < arr.length; i++) {
                        dopplerData[i] = (byte)arr[i];
                    }
                    dataUnit = 4; //Float
                } else {
                    // clone gives dopplerData its own array, so later writes into FrameData do not
                    // reach it.
                    dopplerData = FrameData.clone();
                    dataUnit = 1; //byte
                }
            }else if (bodyType == 260) {

                // Type 260 layout: FrameType, 5 reserved bytes, FrameTimeStamp, 12 reserved bytes,
                // a 4-byte length at offset 22, then that many PW bytes from offset 26.
                FrameType = buffer.get();
                byte[] reserved = new byte[5];
                buffer.get(reserved);

                FrameTimeStamp = buffer.getInt();
                byte[] reserved2 = new byte[12];
                buffer.get(reserved2);
                int pw_size = buffer.getInt();
                // An overlong length is sent down the same underflow path by this check, while a
                // negative length fails at the allocation; either way isErrorPacket ends up true.
                if (pw_size > buffer.remaining())
                    throw new BufferUnderflowException();
                pwData = new byte[pw_size];

                buffer.get(pwData);
            } else if(bodyType == 261){

                // Type 261 layout: FrameType, 15 reserved bytes, pwSoundSample at offset 16, the
                // sound length at 20, and the sound bytes from 24.
                FrameType = buffer.get();
                byte[] reserved = new byte[15];
                buffer.get(reserved);
                pwSoundSample = buffer.getInt();

                int pw_size = buffer.getInt();
                if (pw_size > buffer.remaining())
                    throw new BufferUnderflowException();
                pwSound = new byte[pw_size];
                buffer.get(pwSound);
            } else if(bodyType == 262) {

                // Type 262 layout: FrameType, scan line, count, a 2-byte sample number, line
                // number, interval, timestamp and 8 reserved bytes. The data length follows at
                // offset 22 and the data starts at 26.
                FrameType = buffer.get();
                m_Scan_Line = buffer.get();
                m_Continuous_Count = buffer.get();
                m_Sample_Num = buffer.getShort();
                m_Line_Num = buffer.get();
                m_interval = buffer.getInt();
                m_Packet_Timestamp = buffer.getInt();
                byte[] reserved = new byte[8];
                buffer.get(reserved); // unknown value 8bytes

                m_Packet_DataSize = buffer.getInt();
                if (m_Packet_DataSize > buffer.remaining())
                    throw new BufferUnderflowException();
                mData = new byte[m_Packet_DataSize];
                buffer.get(mData);

            }
            // Reached only when the matched branch finished without throwing; this also clears a
            // flag left set by an earlier failed call on the same instance.
            isErrorPacket = false;
        }catch (Exception e){
            e.printStackTrace();
            isErrorPacket = true;
        }

    }
  }
