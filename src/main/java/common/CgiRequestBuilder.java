package common;

import cgi.CgiRequest;

import com.google.protobuf.MessageLite;

import java.util.Base64;

/**
 * Builds the query of a request to the DVR's webapp.cgi: the mode number, then the user and the
 * message as URL-safe Base64 of their bytes.
 */
public class CgiRequestBuilder {

    public static String build(ProtoBufDVRInfo.DVRInfo dvrInfo, CgiRequest.Mode mode, CgiRequest.User user, MessageLite message) {
        final Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return "mode=" + mode.getNumber()
                + "&user=" + encoder.encodeToString(user.toByteArray())
                + "&data=" + encoder.encodeToString(message.toByteArray());
    }

    public static String buildUrl(ProtoBufDVRInfo.DVRInfo dvrInfo) {
        return "http://" + dvrInfo.getAddress() + ":" + dvrInfo.getPort() + "/cgi-bin/webapp.cgi";
    }
}
