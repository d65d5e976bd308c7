/*
 * Describes a terminal: its serial number, application version, terminal ID and eight flags for
 * the interfaces and card types it supports. The single constructor sets every field at once.
 * Setters can change any value except the version string afterwards through setAppVersion, and no
 * setter validates its input. toString lists all eleven values for logging.
 */
package com.syrevan.mpos.module;

public class TerminalInfoEntity {
        private String sn;
        /**
         * These initial values never survive, because the only constructor assigns all eleven
         * fields, including this one and every flag below.
         */
        private String appVersion = "1.0.0";
        private boolean isSupportBluetooth = true;
        private boolean isSupportAudio = false;
        private boolean isSupportUSB = true;
        private boolean isSupportMagCard = true;
        private boolean isSupportICCard = true;
        private boolean isSupportRFCard = true;
        private boolean isSupportPrint = false;
        private boolean isSupportDisplay = true;
        private String terminalID;

        /**
         * The eight booleans come in a fixed order (Bluetooth, audio, USB, magnetic stripe, IC
         * card, RF card, print, display), and the compiler cannot catch two of them being swapped
         * at a call site.
         */
        public TerminalInfoEntity(String sn, String appVersion, boolean isSupportBluetooth, boolean isSupportAudio, boolean isSupportUSB, boolean isSupportMagCard, boolean isSupportICCard, boolean isSupportRFCard, boolean isSupportPrint, boolean isSupportDisplay,String terminalID) {
                this.sn = sn;
                this.appVersion = appVersion;
                this.isSupportBluetooth = isSupportBluetooth;
                this.isSupportAudio = isSupportAudio;
                this.isSupportUSB = isSupportUSB;
                this.isSupportMagCard = isSupportMagCard;
                this.isSupportICCard = isSupportICCard;
                this.isSupportRFCard = isSupportRFCard;
                this.isSupportPrint = isSupportPrint;
                this.isSupportDisplay = isSupportDisplay;
                this.terminalID = terminalID;
        }

        /**
         * Setters accept any value, null included, and take effect immediately on this shared
         * instance.
         */
        public void setAppVersion(String appVersion) {
                this.appVersion = appVersion;
        }

        public void setSupportBluetooth(boolean supportBluetooth) {
                isSupportBluetooth = supportBluetooth;
        }

        public void setSupportAudio(boolean supportAudio) {
                isSupportAudio = supportAudio;
        }

        public void setSupportUSB(boolean supportUSB) {
                isSupportUSB = supportUSB;
        }

        public void setSupportMagCard(boolean supportMagCard) {
                isSupportMagCard = supportMagCard;
        }

        public void setSupportICCard(boolean supportICCard) {
                isSupportICCard = supportICCard;
        }

        public void setSupportRFCard(boolean supportRFCard) {
                isSupportRFCard = supportRFCard;
        }

        public void setSupportPrint(boolean supportPrint) {
                isSupportPrint = supportPrint;
        }

        public void setSupportDisplay(boolean supportDisplay) {
                isSupportDisplay = supportDisplay;
        }

        /**
         * The serial number can be replaced after construction, and nothing ties it to terminalID,
         * which has its own setter.
         */
        public void setSn(String sn) {
                this.sn = sn;
        }

        public void setTerminalID(String terminalID) {
                this.terminalID = terminalID;
        }

        public String getSn() {
                return sn;
        }

        public String getAppVersion() {
                return appVersion;
        }

        /**
         * Boolean getters use the isSupportX form, while the matching setters drop the "is" and
         * use setSupportX.
         */
        public boolean isSupportBluetooth() {
                return isSupportBluetooth;
        }

        public boolean isSupportAudio() {
                return isSupportAudio;
        }

        public boolean isSupportUSB() {
                return isSupportUSB;
        }

        public boolean isSupportMagCard() {
                return isSupportMagCard;
        }

        public boolean isSupportICCard() {
                return isSupportICCard;
        }

        public boolean isSupportRFCard() {
                return isSupportRFCard;
        }

        public boolean isSupportPrint() {
                return isSupportPrint;
        }

        public boolean isSupportDisplay() {
                return isSupportDisplay;
        }

        public String getTerminalID() {
                return terminalID;
        }

        @Override
        public String toString() {
                // String fields are wrapped in single quotes and booleans are not; a null string
                // prints as null between the quotes.
                return "TerminalInfoEntity{" +
                        "sn='" + sn + '\'' +
                        ", appVersion='" + appVersion + '\'' +
                        ", isSupportBluetooth=" + isSupportBluetooth +
                        ", isSupportAudio=" + isSupportAudio +
                        ", isSupportUSB=" + isSupportUSB +
                        ", isSupportMagCard=" + isSupportMagCard +
                        ", isSupportICCard=" + isSupportICCard +
                        ", isSupportRFCard=" + isSupportRFCard +
                        ", isSupportPrint=" + isSupportPrint +
                        ", isSupportDisplay=" + isSupportDisplay +
                        ", terminalID='" + terminalID + '\'' +
                        '}';
        }
}
