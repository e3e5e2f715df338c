package com.weltero.tpcontrol.net;

public class Bar {
    /**
     * 解密字符串
     * 
     * @param data
     *            待解密字符串
     * @return 明文字符串
     */
    public native static String decodeDes(String data);
}
