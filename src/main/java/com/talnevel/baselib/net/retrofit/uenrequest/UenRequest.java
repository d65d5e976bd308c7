/*
 * Builds request bodies from annotated interface methods through a JDK dynamic proxy. Each call
 * gathers its annotated arguments into one map. It then adds a timestamp and a fresh nonce,
 * registering the nonce in UUIDHelper so that ServerResultFunction can later match the reply. The
 * map is serialized to XML with CreateXML, and an MD5 MAC is added. Unless the method carries
 * @ParamNotEncrypt, the XML is wrapped in RSA+AES hex, and the resulting string is returned as the
 * method's result.
 */
package com.talnevel.baselib.net.retrofit.uenrequest;

import android.content.Context;

import com.socks.library.KLog;
import com.talnevel.baselib.net.request.annotation.Param;
import com.talnevel.baselib.net.retrofit.UUIDHelper;
import com.talnevel.baselib.utils.crypt.AES;
import com.talnevel.baselib.utils.crypt.CryptUtils;
import com.talnevel.baselib.utils.crypt.HexStringToByte;
import com.talnevel.baselib.utils.crypt.RSA;
import com.talnevel.baselib.utils.xml.CreateXML;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class UenRequest {

    private static final String TAG = "UenRequest";

    /**
     * Kept only to load the RSA public key through CryptUtils.getUenCer when encrypting.
     */
    private Context context;


    public UenRequest(Context context) {
        this.context = context;
    }


    public <T> T create(final Class<T> request) {
        InvocationHandler handler = new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Calls such as toString or hashCode on the proxy are answered by the handler
                // itself rather than turned into requests.
                if(method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }

                boolean isNeedEncrypt = true;
                Annotation[] annotations1 = method.getDeclaredAnnotations();
                if(annotations1 != null && annotations1.length > 0) {
                    for(Annotation annotation : annotations1) {
                        if(annotation instanceof ParamNotEncrypt) {
                            isNeedEncrypt = false;
                        }
                    }
                }

                Map<String, String> params = new HashMap<>();
                if(args != null) {
                    Annotation[][] annotations = method.getParameterAnnotations();

                    for(int k = 0; k < annotations.length; k++) {
                        for(int i = 0; i < annotations[k].length; i++) {
                            if(annotations[k][i] instanceof ParamName) {
                                // A null argument becomes "" and is written back into args; a
                                // non-String argument under @ParamName fails the whole call.
                                if(args[k] == null) args[k] = "";
                                if(!(args[k] instanceof String)) throw new RuntimeException("UenRequest params type must be String!");
                                params.put(((ParamName) annotations[k][i]).value(), (String) args[k]);
                            } else if(annotations[k][i] instanceof Param) {
                                if(args[k] == null) args[k] = "";
                                params.put(((Param) annotations[k][i]).value(), String.valueOf(args[k]));
                            } else if(annotations[k][i] instanceof ParamMap
                                    || annotations[k][i] instanceof com.talnevel.baselib.net.request.annotation.ParamMap) {
                                // Map entries share the same HashMap, so a key already set by an
                                // earlier parameter is overwritten by the map, and the reverse
                                // also holds.
                                params.putAll((Map<? extends String, ? extends String>) args[k]);
                            }
                        }
                    }
                }

                // The 14-digit stamp (year through second) and the nonce are put after the
                // caller's values, so they replace any caller-supplied TRANDATE or TRANNONCE.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                params.put("TRANDATE", df.format(new Date()));
                String uuid = getNonce();
                UUIDHelper.getInstance().add(uuid);
                params.put("TRANNONCE", uuid);

                String mRequestParam = CreateXML.create(params);
				// The MAC covers the XML without PACKAGEMAC; the XML is then rebuilt so that the
				// sent body contains the MAC element.
				String PACKAGEMAC =CryptUtils.encryptToMD5(mRequestParam);
				params.put("PACKAGEMAC",PACKAGEMAC);
				mRequestParam = CreateXML.create(params);
                KLog.xml(TAG, mRequestParam);
                if(isNeedEncrypt) {
                    /**
                     * RSA(AES密钥) + AES(业务数据)，均转为十六进制后直接拼接
                     * 随机生成16字节AES密钥
                     * 使用RSA公钥对AES密钥加密
                     * 使用AES对业务数据加密
                     */
                    byte[] aesKey = CryptUtils.randomBytes(16);
                    // The AES key is new on every call; only its RSA-encrypted form leaves the
                    // device.
                    byte[] signKey = RSA.encryptByPublicKey(aesKey, CryptUtils.getUenCer(context));
                    String signStr = HexStringToByte.bytesToHexString(signKey);

                    byte[] encryParams = AES.encrypt(mRequestParam, aesKey);
                    // The two hex parts are joined with no separator, so a receiver splits them by
                    // the RSA output length: a 128-byte RSA block becomes the first 256 hex
                    // characters.
                    return  signStr + HexStringToByte.bytesToHexString(encryParams);
                }
                return mRequestParam;
            }
        };
        return (T) Proxy.newProxyInstance(request.getClassLoader(), new Class<?>[]{request}, handler);
    }

    private String getNonce() {
        return UUID.randomUUID().toString();
    }


}
