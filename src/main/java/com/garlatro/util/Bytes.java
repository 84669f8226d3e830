/*
 * Converts short, int and long values to and from little-endian byte arrays, where the lowest byte
 * sits at the lowest index, and renders bytes as space-separated hex pairs. The reads and the
 * in-place writes first check that offset plus the value's width fits in the array, throwing
 * DataCastOutOfBound if it does not. The allocating toByte overloads size their own array, so they
 * need no check.
 */
package com.garlatro.util;

public class Bytes {
    /**
     * Indexed by a 4-bit nibble 0..15 to pick its upper-case hex character.
     */
    final static String hexDigits = "0123456789ABCDEF";

    /**
     * 将一个 int 转换成 byte[4] 格式的 4 字节
     * @param data 待转换 的 int
     * @return byte[4] 记录 int
     * 高位在高下标，低位在低下标
     */
    public static byte[] toByte(int data) {
        byte[] bytes = new byte[Integer.BYTES];
        for (int i = 0; i < bytes.length; i++) {
            //通过右移8*i位来获得 每个8位
            bytes[i] = (byte) ((data >> (8 * i))&0xff);
        }
        return bytes;
    }
    public static byte[] toByte(short data){
        byte[]bytes = new byte[Short.BYTES];
        for (int i = 0; i < bytes.length; i++) {
            // The short is promoted to int before shifting, and the 0xff mask drops any sign bits
            // that reach the kept byte.
            bytes[i] = (byte)((data>>8*i)&0xff);
        }
        return bytes;
    }

    public static byte[] toByte(long data){
        byte[]bytes = new byte[Long.BYTES];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)((data>>8*i)&0xff);
        }
        return bytes;
    }

    public static int toInt(byte[]bytes,int offset){
        // Requires offset+4 <= bytes.length; the message only describes the failed check.
        if(bytes.length<(offset+4)){
            //如果数组实际长度少4，抛出数组小于预期异常
            throw new DataCastOutOfBound("bytes.length:"+ bytes.length+" <=  offset+4: "+(offset+4));
        }
        //每8位合并为一个int
        int data = 0;
        for (int i = 0; i < 4; i++) {
            // The mask is needed because bytes are signed: 0x80 promotes to 0xFFFFFF80, and
            // unmasked ones would spill into higher bytes. For example, {0x80,0x01,0,0} gives 0x80
            // | 0x100 = 0x180 = 384.
            data |= (bytes[i+offset]<<(i*8))&(0xff<<(i*8));
        }
        return data;
    }
    public static int toInt(byte[]bytes){
        return toInt(bytes,0);
    }

    public static short toShort(byte[]bytes){
        return toShort(bytes,0);
    }
    public static short toShort(byte[]bytes,int offset){
        if(bytes.length<(offset+2)){
            //如果数组实际长度少2，抛出数组小于预期异常
            throw new DataCastOutOfBound("bytes.length:"+ bytes.length+" <=  offset+2: "+(offset+2));
        }
        //每8位合并为一个int
        int data = 0;
        for (int i = 0; i < 2; i++) {
            data |= (bytes[i+offset]<<(i*8))&(0xff<<(i*8));
        }
        // The cast keeps the low 16 bits, so the bytes {0xFF,0xFF} give -1.
        return (short)data;
    }


    public static long toLong(byte[]bytes,int offset){
        if(bytes.length<(offset+8)){
            //如果数组实际长度少8，抛出数组小于预期异常
            throw new DataCastOutOfBound("bytes.length:"+ bytes.length+" <=  offset+8: "+(offset+8));
        }
        //每8位合并为一个long
        long data = 0;
        for (int i = 0; i < 8; i++) {
            // The byte is widened to long before shifting, because an int shift count uses only
            // its low 5 bits and would wrap for i >= 4, where a shift by 32 acts as 0.
            data |= ((long)bytes[i+offset]<<(i*8))&(0xffL<<(i*8));
        }
        return data;
    }
    public static long toLong(byte[]bytes){
        return toLong(bytes,0);
    }

    public static String toString(byte[]bytes){
        StringBuilder builder = new StringBuilder();
        for (byte aByte : bytes) {
            builder.append(
                    hexDigits
                            .charAt((aByte>>4)&0xf))
                    .append(hexDigits.charAt(aByte&0xf)
                    );
            builder.append(" ");
        }
        return builder.toString();
    }
    /**
     * 将一个int转成4byte 放入已知的数组
     * @param bytes 目标数组
     * @param value 需要转换的数值
     * @param offset 转换的数值从目标数组的第几位
     */
    public static void toByte(byte[] bytes,int value,int offset){
        if(bytes.length<offset+4){
            throw new DataCastOutOfBound("bytes.length:"+bytes.length+" <=  offset+4:"+(offset+4));
        }
        for (int i = 0; i < 4; i++) {
            // Puts the lowest byte at offset, so the int 0x01020304 at offset 0 becomes {4,3,2,1}.
            bytes[i+offset] = (byte)((value>>(i*8))&0xff);
        }

    }

    public static void toByte(byte[] bytes,short value,int offset){
        if(bytes.length<offset+2){
            throw new DataCastOutOfBound("bytes.length:"+bytes.length+" <=  offset+2: "+(offset+2));
        }
        for (int i = 0; i < 2; i++) {
            bytes[i+offset] = (byte)((value>>(i*8))&0xff);
        }

    }

    public static void toByte(byte[] bytes,long value,int offset){
        if(bytes.length<offset+8){
            throw new DataCastOutOfBound("bytes.length:"+bytes.length+" <= offset+8: "+(offset+8));
        }
        for (int i = 0; i < 8; i++) {
            bytes[i+offset] = (byte)((value>>(i*8))&0xff);
        }
    }
}
