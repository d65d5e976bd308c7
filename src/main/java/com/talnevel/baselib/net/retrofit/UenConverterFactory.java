/*
 * Retrofit converter factory for the encrypted XML protocol. Outgoing String bodies are sent as
 * XML text. Every response is first passed through decrypt; it is then either returned as the XML
 * string after its RSPCOD check, or given with the shared Persister to UenXmlResponseBodyConverter
 * to be mapped to a class. Types it cannot handle get null, which lets Retrofit try the next
 * factory.
 */
package com.talnevel.baselib.net.retrofit;

import android.content.Context;

import com.socks.library.KLog;
import com.talnevel.baselib.net.exception.ServerException;
import com.talnevel.baselib.utils.crypt.AES;
import com.talnevel.baselib.utils.crypt.CryptUtils;
import com.talnevel.baselib.utils.crypt.HexStringToByte;
import com.talnevel.baselib.utils.crypt.RSA;
import com.talnevel.baselib.utils.xml.SaxParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.simpleframework.xml.core.Persister;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Description: 请求体为 UenRequest 生成的报文字符串；返回结果先解密，
 * String 类型直接返回 XML（RSPCOD 不为 00 时抛出 ServerException），其它类型按 XML 解析为对象
 */
public class UenConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/xml; charset=UTF-8");

    private final Context context;
    private final Persister serializer = new Persister();

    public UenConverterFactory(Context context) {
        this.context = context;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only String bodies are handled; other body types are left to later factories.
        if (type != String.class) return null;
        return new Converter<String, RequestBody>() {
            @Override
            public RequestBody convert(String value) {
                return RequestBody.create(MEDIA_TYPE, value);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    String result = decrypt(context, value);
                    // 与 XML 对象的结果一致：RSPCOD 不为 00 时交给 onError
                    Map<String, String> map = SaxParser.parser(result);
                    // For example, RSPCOD "01" throws ServerException("01", RSPMSG), which
                    // HttpRxObservable turns into an ApiException with SERVER_ERROR. A reply
                    // without RSPCOD, or one that fails to parse into a map, is returned as it is.
                    if (map != null && map.containsKey("RSPCOD") && !"00".equals(map.get("RSPCOD"))) {
                        throw new ServerException(map.get("RSPCOD"), map.get("RSPMSG"));
                    }
                    return result;
                }
            };
        }
        // Parameterised types such as List<X> are not Class instances, so they are left to other
        // factories.
        if (!(type instanceof Class)) return null;
        return new UenXmlResponseBodyConverter<>((Class<Object>) type, serializer, false, context);
    }

    /**
     * 前512个十六进制字符为RSA加密的AES密钥，其余为AES加密的XML；较短的报文为常量密钥加密
     */
    static String decrypt(Context context, ResponseBody value) throws IOException {
        try {
            String response = value.string();
            String result;
            // The length picks the scheme. A reply longer than 512 characters starts with a
            // 512-hex-character (256-byte) RSA block holding the AES key, which is decrypted with
            // the certificate from CryptUtils; the rest is the AES ciphertext. A reply of 512
            // characters or fewer is decrypted with a key derived from Constant.AES_Password
            // through encryptToMD5.
            if (response.length() > 512) {
                byte[] key = RSA.decryptByPublicKey(HexStringToByte.hexStringToByte(response.substring(0, 512)),
                        CryptUtils.getUenCer(context));
                result = new String(AES.decrypt(HexStringToByte.hexStringToByte(response.substring(512)), key), "UTF-8");
            } else {
                result = AES.decryptString(response, CryptUtils.encryptToMD5(Constant.AES_Password));
            }
            KLog.xml("UenConverterFactory", result);
            return result;
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The body is closed in every case, whether string() read it or failed.
            value.close();
        }
    }
}
