package standin;

/**
 * Stand-in, not a device: the card that every stand-in card reader in stubs/ presents, and that reader's serial
 * number. A run chooses them with system properties of these names; the defaults are a debit card of a BIN the
 * server replacement knows.
 */
public final class StandInCard {

    private StandInCard() {
    }

    /** Card number. */
    public static String pan() {
        return System.getProperty("standin.card.pan", "6222021234567890128");
    }

    /** Expiry, YYMM. */
    public static String expiry() {
        return System.getProperty("standin.card.expiry", "3012");
    }

    /** Track 2 as the card holds it (pan=expiry service code ...). */
    public static String track2() {
        return System.getProperty("standin.card.track2", pan() + "=" + expiry() + "2200000000000");
    }

    /** How the card is presented: IC, MAG or NFC. */
    public static String type() {
        return System.getProperty("standin.card.type", "IC");
    }

    /** Card sequence number (IC cards). */
    public static String sequence() {
        return System.getProperty("standin.card.seq", "001");
    }

    /** The PIN the card holder types on a reader with a keypad. */
    public static String pin() {
        return System.getProperty("standin.card.pin", "123456");
    }

    /** The reader's serial number (the terminal number the shop binds). */
    public static String serial() {
        return System.getProperty("standin.reader.sn", "MP6300000001");
    }
}
