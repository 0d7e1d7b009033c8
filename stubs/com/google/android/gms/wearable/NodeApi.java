// Stand-in for Google Play services' Wearable API and the paired phone (see README).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;

/** The nodes that PairedPhone has connected. */
public class NodeApi {

    /**
     * Lacks the library's getStatus.
     */
    public interface GetConnectedNodesResult {
        List<Node> getNodes();
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return () -> {
            // Taken when await runs; the client is ignored.
            List<Node> nodes = PairedPhone.nodes();
            return () -> nodes;
        };
    }
}
