package com.obbebex.android.hermione.utils;

class ByteOrder {

	/**
	 * 주어진 타입 byte[] byte array를 반대로 배열한다.
	 * 
	 * @param byte[] byte array
	 */
	public static void reverse(byte[] array) {
		// For an odd length the middle element stays in place; an empty array leaves the loop
		// without running.
		int len = array.length;
		int last = len - 1;
		int half = len / 2;

		for (int i = 0; i < half; i++) {
			byte tmp = array[i];
			array[i] = array[last - i];
			array[last - i] = tmp;
		}
	}

	/**
	 * 주어진 타입 int 숫자를 반대로 배열한 byte[] 에 저장 후 reverse된 int 값을 만들어 반환한다.
	 * 
	 * @param int number integer
	 * @return int reversed integer
	 */
	public static int reverse(int number) {
		// Example: 0x12345678 becomes 0x78563412. The & 0xFF masks keep sign extension out of the
		// upper bytes.
		byte[] buffer = { (byte) (number & 0xff), (byte) (number >> 8 & 0xff), (byte) (number >> 16 & 0xff), (byte) (number >> 24 & 0xff) };
		return (buffer[3] & 0xFF) + ((buffer[2] & 0xFF) << 8) + ((buffer[1] & 0xFF) << 16) + ((buffer[0] & 0xFF) << 24);
	}

	/**
	 * 주어진 타입 long 숫자를 반대로 배열한 byte[] 에 저장 후 reverse된 long 값을 만들어 반환한다.
	 * 
	 * @param long number long number
	 * @return long reversede number
	 */
	public static long reverse(long number) {
		byte[] buffer = { (byte) (number & 0xffL), (byte) (number >> 8 & 0xffL), (byte) (number >> 16 & 0xffL),
				(byte) (number >> 24 & 0xffL), (byte) (number >> 32 & 0xffL), (byte) (number >> 40 & 0xffL),
				(byte) (number >> 48 & 0xffL), (byte) (number >> 56 & 0xffL) };
		// Same swap over eight bytes: 0x0102030405060708L becomes 0x0807060504030201L.
		return (long) (buffer[7] & 0xFF) + ((buffer[6] & 0xFFL) << 8) + ((buffer[5] & 0xFFL) << 16) + ((buffer[4] & 0xFFL) << 24)
				+ ((buffer[3] & 0xFFL) << 32) + ((buffer[2] & 0xFFL) << 40) + ((buffer[1] & 0xFFL) << 48) + ((buffer[0] & 0xFFL) << 56);
	}

	/**
	 * 주어진 타입 short 숫자를 반대로 배열한다.
	 * 
	 * @param short number short number
	 * @return short reversed number
	 */
	public static short reverse(short number) {
		// Example: 0x1234 becomes 0x3412; a result with the top bit set comes out negative after
		// the cast.
		byte[] buffer = { (byte) (number & 0xff), (byte) (number >> 8 & 0xff) };
		return (short) ((buffer[1] & 0xFF) + ((buffer[0] & 0xFF) << 8));
	}
}
