// Stand-in for Play services' NodeApi: lists the nodes in Wearable.connectedNodes, or none through a client that is
// not connected.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {
  public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
    List<Node> nodes = new ArrayList<>();
    if (client.isConnected()) for (String id : Wearable.connectedNodes) nodes.add(() -> id);
    return new PendingResult<>(new GetConnectedNodesResult(nodes));
  }

  public static class GetConnectedNodesResult implements Result {
    private final List<Node> nodes;

    GetConnectedNodesResult(List<Node> nodes) {
      this.nodes = nodes;
    }

    @Override
    public Status getStatus() {
      return Status.RESULT_SUCCESS;
    }

    public List<Node> getNodes() {
      return nodes;
    }
  }
}
