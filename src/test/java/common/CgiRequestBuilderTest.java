/*
 * Builds a PTZ preset query and parses it back. Only mode, user and data may appear: mode as the
 * enum number, and user and data as URL-safe Base64 of the messages, which must decode to equal
 * messages. The URL is built from address and port alone.
 */
package common;

import static org.junit.Assert.assertEquals;

import cgi.CgiRequest;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CgiRequestBuilderTest {

    @Test
    public void queryCarriesModeNumberAndUrlSafeMessages() throws Exception {
        ProtoBufDVRInfo.DVRInfo dvr = ProtoBufDVRInfo.DVRInfo.newBuilder().setAddress("127.0.0.1").setPort(8123).build();
        // A password containing ?, & and = would split the query wrongly if it were not encoded.
        CgiRequest.User user = CgiRequest.User.newBuilder().setName("admin").setPassword("p?w&d=").build();
        CgiRequest.Ptzf ptz = CgiRequest.Ptzf.newBuilder().setChannel(2).setPreset(63)
                .setCmd(CgiRequest.Ptzf.Cmd.CMD_PRESET_GO).build();

        String query = CgiRequestBuilder.build(dvr, CgiRequest.Mode.MODE_PTZF, user, ptz);

        Map<String, String> fields = new HashMap<>();
        for (String pair : query.split("&")) {
            // Limit 2 keeps any = padding inside the value.
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], kv[1]);
        }
        assertEquals(String.valueOf(CgiRequest.Mode.MODE_PTZF.getNumber()), fields.get("mode"));
        assertEquals(user, CgiRequest.User.parseFrom(Base64.getUrlDecoder().decode(fields.get("user"))));
        assertEquals(ptz, CgiRequest.Ptzf.parseFrom(Base64.getUrlDecoder().decode(fields.get("data"))));
        assertEquals(3, fields.size());
        assertEquals("http://127.0.0.1:8123/cgi-bin/webapp.cgi", CgiRequestBuilder.buildUrl(dvr));
    }
}
