// Stand-in for the BASE64Encoder of the "Decoder" jar, which no registry serves: real Base64 through java.util.Base64 (MIME).
package Decoder;

import java.util.Base64;

public class BASE64Encoder {
	public String encode(byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data);
	}
}
