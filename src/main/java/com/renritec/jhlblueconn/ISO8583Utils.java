package com.renritec.jhlblueconn;

/**
 * Holder of the outcome of one socket exchange with the host (SocketConnectionUtil).
 */
public class ISO8583Utils {

    public static class Response {
        private int connectType;
        private int responseCode;
        private boolean isSuccess;
        private String outStremString;
        private String response3;
        private String message;

        public void setConnectType(int connectType) {
            this.connectType = connectType;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public void setIsSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public void setOutStremString(String outStremString) {
            this.outStremString = outStremString;
        }

        public void setResponse3(String response3) {
            this.response3 = response3;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
