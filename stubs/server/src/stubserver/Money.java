package stubserver;

/** Amounts: the app sends 12-digit fen ("000000010000") or yuan ("100.00"); replies carry yuan. */
final class Money {

    private Money() {
    }

    static long fen(String amount) throws Fail {
        String a = amount.trim();
        try {
            if (a.contains(".")) return new java.math.BigDecimal(a).movePointRight(2).longValueExact();
            if (a.length() == 12) return Long.parseLong(a);
            return Long.parseLong(a) * 100;
        } catch (RuntimeException e) {
            throw new Fail("96", "金额格式错误");
        }
    }

    static String yuan(long fen) {
        return java.math.BigDecimal.valueOf(fen, 2).toPlainString();
    }
}
