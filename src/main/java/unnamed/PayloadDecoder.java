package unnamed;

import android.util.Base64;

/**
 * The config server sends its payload in Base64.
 */
public class PayloadDecoder {
    public byte[] decode(String payload) {
        return Base64.decode(payload, Base64.DEFAULT);
    }
}
