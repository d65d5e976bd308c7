// Stand-in for the Alibaba security guard SDK (not served): the AVMP sign component the app calls.
package com.alibaba.wireless.security.jaq.avmp;

public interface IJAQAVMPSignComponent {

    boolean initialize();

    byte[] avmpSign(int signType, byte[] input);
}
