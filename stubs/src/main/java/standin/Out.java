// Stand-in for the Minecraft server (not a server): the one place the stand-in writes its output lines.
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.Consumer;

public final class Out {

    /** Where the lines go: standard output, unless a test that runs the server in-process takes them. */
    public static Consumer<String> sink = System.out::println;

    private Out() {}

    /** Writes one output line. */
    public static synchronized void line(String text) {
        sink.accept(text);
    }

    /** A number as the output lines show it: at most three decimals, no trailing zeros ("64", "0.5"). */
    public static String num(double value) {
        BigDecimal d = BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros();
        return d.signum() == 0 ? "0" : d.toPlainString();
    }
}
