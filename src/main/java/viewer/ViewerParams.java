/*
 * Builds the relay-name list from the stored names and the relay count the DVR reported.
 */
package viewer;

import android.content.Context;

import cgi.CgiResponse;

import com.dam.cctv.viewer.R;

import common.ProtoBufDVRInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The relay names of a DVR for the relay and settings dialogs.
 */
public class ViewerParams {

    /**
     * The stored names, completed with default names up to the relay count the DVR reported
     * (dvrStatus is null before it arrives). keepAll: true keeps stored names beyond that count
     * (settings, so that saving loses none); false cuts the list to the relays the DVR has.
     */
    public static List<String> create(Context context, ProtoBufDVRInfo.DVRInfo dvrInfo, CgiResponse.DvrInfo dvrStatus, boolean keepAll) {
        final List<String> names = new ArrayList<>(dvrInfo.getRelayNameList());
        if (dvrStatus == null) {
            return names;
        }
        final int count = dvrStatus.getRelayNum();
        // Defaults are numbered from one, carrying on after the stored names: with one stored name
        // and a count of 3, entries two and three get the str_relay text plus " 2" and " 3".
        for (int i = names.size(); i < count; i++) {
            names.add(context.getString(R.string.str_relay) + " " + (i + 1));
        }
        if (!keepAll && names.size() > count) {
            // Copied out of the subList view, so the caller gets a list independent of names.
            return new ArrayList<>(names.subList(0, count));
        }
        return names;
    }
}
