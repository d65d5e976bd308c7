package stubserver;

/** A refused request: the reply carries this RSPCOD and RSPMSG. */
public final class Fail extends Exception {

    final String code;

    public Fail(String code, String message) {
        super(message);
        this.code = code;
    }
}
