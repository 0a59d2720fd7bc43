/*
 * Stand-in for the game's update server: serves the files under its root folder, the channels'
 * remote configs (channel/<channel>.json), the base versions (baseVersion/<v>.zip) and the hot
 * updates (zips/<v>/<v>.zip or .patch). The config's zipServer and clientServer point at it.
 */
package standin;

import java.io.File;
import java.nio.file.Files;

public class UpdateServer extends StubServer {
    private final File root;

    public UpdateServer(int port, File root) {
        super(port);
        this.root = root;
    }

    public File getRoot() {
        return root;
    }

    @Override
    protected Reply handle(Request request) throws Exception {
        File file = new File(root, request.path);
        if (!"GET".equals(request.method) || !file.isFile()) {
            return new Reply(404, "text/plain", "not found: " + request.path);
        }
        return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
