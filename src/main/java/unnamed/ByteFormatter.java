/*
 * Adapts the activity's signature-byte formatter to Function1 so digest bytes can be joined; kind
 * is stored but does not change the result.
 */
package unnamed;

import click.platfrom.adsbox.MainActivity;

public final class ByteFormatter implements Function1 {
    public final int kind;

    public ByteFormatter(int kind) {
        this.kind = kind;
    }

    // Formats one byte of the signature digest.
    @Override
    public final Object invoke(Object value) {
        return MainActivity.formatSignatureByte((Byte) value);
    }
}
