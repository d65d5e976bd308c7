/*
 * Turns an encrypted response body into an object of the target class. It decrypts the body,
 * strips class="array" attributes, then parses the XML with Simple XML. Errors are rethrown
 * unchanged through sneakyThrow, so checked exceptions from the parser leave convert without being
 * wrapped.
 */
package com.talnevel.baselib.net.retrofit;

import android.content.Context;

import com.socks.library.KLog;
import com.talnevel.baselib.utils.crypt.AES;
import com.talnevel.baselib.utils.crypt.CryptUtils;
import com.talnevel.baselib.utils.crypt.HexStringToByte;
import com.talnevel.baselib.utils.crypt.RSA;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;

import retrofit2.Converter;

/**
 * Description:  根据自己的需求进行返回结果转换
 */
class UenXmlResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private static final String TAG = "UenXmlResponseBodyConverter";

    private final Serializer serializer;
    private final Class<T> cls;
    /**
     * Passed to Serializer.read; strict parsing fails on elements that the target class does not
     * map.
     */
    private final boolean strict;
    private final Context context;

    UenXmlResponseBodyConverter(Class<T> cls, Serializer serializer, boolean strict, Context context) {
        this.cls = cls;
        this.serializer = serializer;
        this.strict = strict;
        this.context = context;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // Reads the whole body into memory. The finally block below closes it once decryption
            // ends, whether decryption succeeded or failed.
            String response = value.string();
            String result;
            try {
                //前512个十六进制字符为RSA加密的AES密钥，其余为AES加密的XML
                byte[] key = RSA.decryptByPublicKey(HexStringToByte.hexStringToByte(response.substring(0, 512)),
                        CryptUtils.getUenCer(context));
                // Example: a 544-character body splits into 512 hex chars (256 bytes) for the
                // RSA-wrapped key and 32 hex chars (16 bytes) of AES data.
                result = new String(AES.decrypt(HexStringToByte.hexStringToByte(response.substring(512)), key));

            } catch (StringIndexOutOfBoundsException e) {
                // A body shorter than 512 characters makes substring throw and lands here. The
                // whole body is then decrypted with the MD5 of Constant.AES_Password as the key.
                // This catch must come before the RuntimeException one, because the exception is
                // itself a RuntimeException.
                e.printStackTrace();
                result = AES.decryptString(response, CryptUtils.encryptToMD5(Constant.AES_Password));
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                // Checked exceptions from the crypto helpers are wrapped so they can leave this
                // block.
                throw new RuntimeException(e);
            }finally {
                value.close();
            }

            KLog.xml(TAG, result);

            // Simple XML reads a class attribute as the type to instantiate, so these attributes
            // are removed before parsing.
            if (result.contains("class=\"array\"")) {
                result = result.replaceAll("class=\"array\"", "");
                KLog.d("result contain array,replace space");
            }

            T read = null;
            try {
                read = serializer.read(cls, new ByteArrayInputStream(result.getBytes("utf-8")), strict);
                // A null result becomes an error instead of being returned.
                if (read == null) {
                    KLog.e("Could not deserialize body as " + cls);
                    throw new IllegalStateException("Could not deserialize body as " + cls);
                }

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            return read;
        } catch (Throwable t) {
            // Rethrows the original throwable without wrapping it. The throw keyword only
            // satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(t);
        }

    }

    //不经包装直接重新抛出异常（包括未声明的受检异常）
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased at runtime, so any throwable, checked or not, escapes without a
        // matching throws clause.
        throw (E) thrown;
    }
}
