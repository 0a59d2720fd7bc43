/*
 * Stand-in for the channel SDK's upload server (point reports, shield checks, real-name uploads):
 * it keeps every request it receives and answers success, or 500 for the number of requests a
 * run asks it to fail.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class SdkServer extends StubServer {
    private final List<Request> received = new ArrayList<Request>();
    private int failures;

    public SdkServer(int port) {
        super(port);
    }

    public synchronized void failNext(int count) {
        failures = count;
    }

    public synchronized List<Request> getReceived() {
        return new ArrayList<Request>(received);
    }

    public synchronized void reset() {
        received.clear();
        failures = 0;
    }

    @Override
    protected synchronized Reply handle(Request request) {
        received.add(request);
        if (failures > 0) {
            failures--;
            return new Reply(500, "application/json", "{\"code\":500,\"msg\":\"server error\"}");
        }
        return new Reply(200, "application/json", "{\"code\":0,\"msg\":\"ok\"}");
    }
}
