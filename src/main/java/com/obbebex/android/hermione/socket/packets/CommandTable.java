/*
 * Holds the fixed values used to build and read socket packets: a two-character identifier, a
 * protocol version, two-byte target and packet-type markers, and numeric command codes, each
 * paired by name with a body size where one is given. The class has only constants, so callers
 * read them directly and nothing is created or shared as state. Codes fall into a device group and
 * an FPGA group, and the same number can appear in both, so a code alone does not show which
 * command is meant.
 */
package com.obbebex.android.hermione.socket.packets;

public class CommandTable {

	/** 공통부분**/
    public static final byte[] IDENTIFIER = {'H', 'C'};
    public static final byte[] PROTOCOL_VERSION = {0x00, 0x01};
    public static final byte[] TARGET_SERVER = {0x01, 0x00};
    public static final byte[] TARGET_CLIENT = {0x02, 0x00};
    public static final byte[] PACKET_TYPE_FPGA_SEND = {0x03, 0x00};
    /**
     * The FPGA and device response types hold the same bytes {0x04, 0x00}, so a response's packet
     * type alone does not tell the two sides apart, while the two send types differ in their first
     * byte (0x03 here, 0x01 for the device).
     */
    public static final byte[] PACKET_TYPE_FPGA_RESP = {0x04, 0x00};
    public static final byte[] PACKET_TYPE_DEVICE_SEND = {0x01, 0x00};
    public static final byte[] PACKET_TYPE_DEVICE_RESP = {0x04, 0x00};

    /** Device commands**/
    public static final short DEVICE_KEEP_ALIVE = 3;
    public static final short DEVICE_KEEP_ALIVE_BODYSIZE = 4;

    public static final short DEVICE_APP_SHUTDOWN = 5;
    public static final short DEVICE_APP_SHUTDOWN_BODYSIZE = 2;

    public static final short DEVICE_EMERGENCY = 255;

    /**
     * Device codes from 256 upward overlap FPGA codes: 256 is both DEVICE_READ_DEVICE_NAME and
     * FPGA_READ_DEPTH, and 257 is both DEVICE_WRITE_DEVICE_NAME and FPGA_WRITE_DEPTH.
     */
    public static final short DEVICE_READ_DEVICE_NAME = 256;
    public static final short DEVICE_READ_DEVICE_NAME_BODYSIZE = 2;

    public static final short DEVICE_WRITE_DEVICE_NAME = 257;
    public static final short DEVICE_WRITE_DEVICE_NAME_BODYSIZE = 35;

    public static final short DEVICE_READ_WIFI_SETUP = 258;
    public static final short DEVICE_READ_WIFI_SETUP_BODYSIZE = 2;

    public static final short DEVICE_WRITE_WIFI_SETUP = 259;
    public static final short DEVICE_WRITE_WIFI_SETUP_BODYSIZE = 68;

    public static final short DEVICE_READ_ENCODE_IMAGE = 260;
    public static final short DEVICE_WRITE_ENCODE_IMAGE = 261;

    public static final short DEVICE_READ_BATTERY = 262;
    public static final short DEVICE_READ_TEMPERATURE = 263;

    public static final short DEVICE_READ_WIFI_MAC = 264;

    public static final short DEVICE_READ_FW_VERSION = 265;
    public static final short DEVICE_READ_FW_VERSION_BODYSIZE = 2;

    public static final short DEVICE_READ_DEVICE_INFO = 266;
    public static final short DEVICE_READ_DEVICE_INFO_BODYSIZE = 4;

    public static final short DEVICE_READ_FRAMERATE = 268;
    public static final short DEVICE_WRITE_FRAMERATE = 269;

    //Normal Comm Layer
    public static final short DEVICE_KEY_EVENT = 8;
    public static final short DEVICE_READ_SPECINFO = 8193;
    /**
     * DEVICE_SCAN_READY (1) and DEVICE_SCAN (2) reuse the numbers of FPGA_RESET and FPGA_READ_REG.
     */
    public static final short DEVICE_SCAN_READY = 1;
    public static final short DEVICE_SCAN = 2;
    public static final short DEVICE_SCAN_BODYSIZE = 4;
    public static final short DEVICE_READ_SPECINFO_BODYSIZE = 18;


    /**
     * This code is also FPGA_MEM_DUMP, and its body size of 259 is the largest fixed size in the
     * table.
     */
    public static final short DEVICE_FW_UPGRADE = 6;
    public static final short DEVICE_FW_UPGRADE_BODYSIZE = 259;


    /** FPGA commands**/
    public static final short FPGA_READ_REG = 2;
    public static final short FPGA_READ_REG_BODYSIZE = 6;

    public static final short FPGA_WRITE_REG = 3;
    public static final short FPGA_WRITE_REG_BODYSIZE = 6;

    public static final short FPGA_MEM_DUMP = 6;

    public static final short FPGA_PRESET_REG = 5;

    public static final short FPGA_SHOW_REG = 4;

    public static final short FPGA_RESET = 1;


    public static final short FPGA_WRITE_APP_SETTING = 263;
    public static final short FPGA_WRITE_APP_SETTING_BODYSIZE = 23;

    public static final short FPGA_WRITE_DEPTH = 257;
    public static final short FPGA_WRITE_DEPTH_BODYSIZE = 4;

    public static final short FPGA_WRITE_FOCAL_LEGNTH = 259;
    public static final short FPGA_WRITE_FOCAL_LEGNTH_BODYSIZE = 4;

    public static final short FPGA_WRITE_PROBE_TYPE = 273;
    public static final short FPGA_WRITE_PROBE_TYPE_BODYSIZE = 3;

    public static final short FPGA_WRITE_FILTER = 275;
    public static final short FPGA_WRITE_FILTER_BODYSIZE = 14;

    public static final short FPGA_WRITE_GAIN = 284;
    public static final short FPGA_WRITE_GAIN_BODYSIZE = 4;

    public static final short FPGA_WRITE_FRAME_MODE = 267;

    public static final short FPGA_WRITE_FREQUENCY = 292;
    public static final short FPGA_WRITE_FREQUENCY_BODYSIZE = 7;

    public static final short FPGA_WRITE_MULTI_FOCAL_LEGNTH = 294;
    public static final short FPGA_WRITE_MULTI_FOCAL_LEGNTH_BODYSIZE = 6;

    public static final short FPGA_WRITE_TGC_CTRL = 261;
    public static final short FPGA_WRITE_TGC_CTRL_BODYSIZE = 14;

    public static final short FPGA_WRITE_IMAGE_PROCESS_CTRL = 288;
    public static final short FPGA_WRITE_IMAGE_PROCESS_CTRL_BODYSIZE = 5;

    public static final short FPGA_WRITE_BW_FILTER_CTRL = 282;
    public static final short FPGA_WRITE_BW_FILTER_CTRL_BODYSIZE = 14;

    public static final short FPGA_WRITE_DTGC_CTRL = 280;
    public static final short FPGA_WRITE_DTGC_CTRL_BODYSIZE = 16;

    public static final short FPGA_WRITE_DR_CTRL = 265;
    public static final short FPGA_WRITE_DR_CTRL_BODYSIZE = 4;

    public static final short FPGA_WRITE_LINE_DENSITY = 520;
    public static final short FPGA_WRITE_LINE_DENSITY_BODYSIZE = 4;

    public static final short FPGA_WRITE_LINE_SAMPLE = 522;
    public static final short FPGA_WRITE_LINE_SAMPLE_BODYSIZE = 3;

    /**
     * The one-higher pairing holds here as well: FPGA_READ_APP_SETTING 262 and
     * FPGA_WRITE_APP_SETTING 263, FPGA_READ_FREQUENCY 291 and FPGA_WRITE_FREQUENCY 292,
     * FPGA_READ_CGAIN 523 and FPGA_WRITE_CGAIN 524.
     */
    public static final short FPGA_READ_APP_SETTING = 262;

    public static final short FPGA_READ_DEPTH = 256;

    public static final short FPGA_READ_FOCAL_LEGNTH = 258;

    public static final short FPGA_READ_PROBE_TYPE = 272;
    public static final short FPGA_READ_PROBE_TYPE_BODYSIZE = 4;

    public static final short FPGA_READ_TGC_CTRL = 260;

    public static final short FPGA_READ_DR_CTRL = 264;

    public static final short FPGA_READ_FRAME_MODE = 266;

    public static final short FPGA_READ_FREQUENCY = 291;
    public static final short FPGA_READ_FREQUENCY_BODYSIZE = 4;

    public static final short FPGA_READ_MULTI_FOCAL_LEGNTH = 293;

    /**
     * 20481 and 16385 are the largest codes and still fit in a signed short, whose maximum is
     * 32767; a literal above that would not compile here without a cast.
     */
    public static final short FPGA_WRITE_MMODE_PARAM = 20481;
    public static final short FPGA_WRITE_MMODE_PARAM_BODYSIZE = 10;

    public static final short FPGA_WRITE_PWDOPPLER_PARAM = 16385;
    public static final short FPGA_WRITE_PWDOPPLER_PARAM_BODYSIZE = 17;

    public static final short FPGA_DOPPLER_CTRL = 512;
    public static final short FPGA_DOPPLER_CTRL_BODYSIZE = 3;

    public static final short FPGA_READ_DOPPLER_PARAM = 513;
    public static final short FPGA_READ_DOPPLER_PARAM_BODYSIZE = 4;

    public static final short FPGA_WRITE_DOPPLER_PARAM = 514;
    public static final short FPGA_WRITE_DOPPLER_PARAM_BODYSIZE = 31;

    public static final short FPGA_READ_CGAIN = 523;
    public static final short FPGA_READ_CGAIN_BODYSIZE = 3;

    public static final short FPGA_WRITE_CGAIN = 524;
    public static final short FPGA_WRITE_CGAIN_BODYSIZE = 3;
}
