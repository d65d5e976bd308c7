/*
 * Opens a TCP client socket and either only checks that it can connect or sends a request and
 * returns the server's first reply chunk as hex. Each outcome is written both into the returned
 * ISO8583Utils.Response and into Construction's shared status and reply fields. Status codes are 0
 * on success, -1 for an unresolvable host, 7 for a timeout before connecting, 9 for a timeout
 * while connected, and 10 for other I/O errors. The socket is closed in the finally block on every
 * path.
 */
package com.renritec.jhlblueconn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SocketConnectionUtil {

    private static boolean bPrintLog = true;

    /**
     * A requestType of 0 returns right after connecting without reading, and 1 writes the request
     * and then reads. Any other value skips the write but still waits for data.
     */
    public static ISO8583Utils.Response soketconnection(byte[] request, String host, Integer port, int requestType) {
        ISO8583Utils.Response response = new ISO8583Utils.Response();
        Socket socket = new Socket();
        try {
            SocketAddress socketAddress = new InetSocketAddress(host, port);
            // The connect timeout is 8000 ms. Expiring here raises SocketTimeoutException while
            // the socket is unconnected, which maps to code 7.
            socket.connect(socketAddress, 1000 * 8);
            System.out.println("客户端启动成功");
            // The read timeout is 20000 ms. Expiring during read happens after connecting, so
            // isConnected is true and the code becomes 9.
            socket.setSoTimeout(1000 * 20);
            if (requestType == 0) {//建立连接

                System.out.println("====通信连接成功====="+socket.isConnected());

                response.setConnectType(0);
                response.setResponseCode(0);
                Construction.setConsResponse(0);
                response.setIsSuccess(socket.isConnected());
                response.setOutStremString("连接成功");
                return response;
            } else if (requestType == 1) {//写数据
                response.setConnectType(1);
                response.setIsSuccess(socket.isConnected());
                response.setResponseCode(0);
                Construction.setConsResponse(0);
                // Resets the shared reply text before sending, so a caller polling Construction
                // does not see the previous call's data.
                Construction.setResponseData("null");

                OutputStream outputStream = socket.getOutputStream();//获取一个输出流，向服务端发送信息
                System.out.println("客户端写入数据====" + ByteUtils.getHexStr(request));
                outputStream.write(request);
                outputStream.flush();//刷新缓冲区
            }

            InputStream inputStream = socket.getInputStream();//获取一个输入流，接收服务端的信息

            // The buffer is 1024 * 3072 = 3,145,728 bytes. A single read may still return fewer
            // bytes than the server sends in total.
            byte[] buf = new byte[1024 * 3072];
            int len = 0;
            // The body always returns, so at most one read is done. If the stream ends
            // immediately, read gives -1 and control falls through to the final return.
            while (socket.isConnected() && (len = inputStream.read(buf)) != -1) {
                String response2 = new String(buf, 0, len);

                byte[] response3 = ByteUtils.subArray(buf, 0, len);
                StringBuilder sb = new StringBuilder();
                for (int i = 0;i<response3.length;i++) {
                    sb.append(String.format("%02x", response3[i]));
                }
                response.setConnectType(2);
                Construction.setConsResponse(0);
                response.setResponse3(ByteUtils.getHexStr(response3));
                System.out.println("客户端收到数据====" + ByteUtils.getHexStr(response3));
                Construction.setResponseData(ByteUtils.getHexStr(response3));
                // Socket.isConnected stays true after close once a connection was made, so
                // isSuccess is still reported as true.
                socket.close();
                response.setIsSuccess(socket.isConnected());
                response.setResponse3(ByteUtils.getHexStr(response3));
                response.setOutStremString(ByteUtils.getHexStr(response3));
                return response;
            }
        } catch (UnknownHostException e) {
            response.setResponseCode(-1);
            Construction.setConsResponse(-1);
            System.out.println("客户端地址无法解析");
            response.setIsSuccess(socket.isConnected());
            response.setMessage("客户端地址无法解析");
            return response;
        } catch (SocketTimeoutException e) {
            // The branch depends on isConnected to tell a read timeout from a connect timeout.
            System.out.println("客户端===连接状态==="+socket.isConnected());
            if (socket.isConnected()) {
                response.setIsSuccess(socket.isConnected());
                response.setResponseCode(9);

                Construction.setResponseData("null");
                Construction.setConsResponse(9);
                System.out.println("客户端获取参数超时");
                response.setMessage("客户端获取参数超时");
            } else {
                response.setIsSuccess(socket.isConnected());
                response.setResponseCode(7);
                Construction.setConsResponse(7);
                System.out.println("客户端Socket通信超时");
                response.setMessage("客户端Socket通信超时");
            }

            return response;
        } catch (IOException e) {
            System.out.println("网络异常");
            response.setResponseCode(10);
            Construction.setConsResponse(10);
            response.setIsSuccess(socket.isConnected());
            response.setMessage("网络异常");
            return response;
        } finally {
            try {
                // This runs after every return above too. Closing an already closed socket has no
                // effect, so the earlier close at the read step is harmless.
                socket.close();
            } catch (IOException ignored) {
            }
        }

        // Only reached when the server ends the stream without sending any bytes. The response
        // then carries whatever was set before reading.
        return response;
    }

}
