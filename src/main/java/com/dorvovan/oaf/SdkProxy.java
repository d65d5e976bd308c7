/*
 * Hands out one shared Communication object. It is created on first use by loading
 * CommunicationImpl by name through this class's class loader and instantiating it reflectively,
 * then cached in a static field.
 */
package com.dorvovan.oaf;

import com.dorvovan.oaf.api.communication.Communication;

public class SdkProxy {

    private static Communication communication = null;

    /**
     * Turns a ClassNotFoundException into a printed stack trace and a null return.
     */
    private static Class<?> loadClassByName(String className, String path) {
        ClassLoader classLoader = SdkProxy.class.getClassLoader();
        Class implementClass = null;
        try {
            implementClass = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (null != implementClass) {
            return implementClass;
        }
        return null;
    }

    /**
     * @function 获取通信对象
     */
    public static Communication getCommunication() {
        // The class is looked up on every call, even after the instance is cached; a missing class
        // ends in RuntimeException.
        Class<?> communicationImp = loadClassByName("com.dorvovan.oaf.api.CommunicationImpl", null);
        if (null == communicationImp) {
            throw new RuntimeException("CommunicationImpl not implemented.");
        } else {
            try {
                if (null == communication) {
                    // If instantiation fails, the exception is only printed and null is returned,
                    // and the next call tries again.
                    communication = (Communication) communicationImp.newInstance();
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return communication;

    }
}
