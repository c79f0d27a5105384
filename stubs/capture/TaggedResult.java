// Stand-in for CameraX's TagBundle-carrying capture result wrapper under the name the code calls: the
// wrapped result with a tag and, unless it is -1, a replacement timestamp.
package capture;

import app.tasks.AeState;
import app.tasks.AfState;
import app.tasks.AwbState;
import app.tasks.PlayTask;

public final class TaggedResult implements PlayTask {
    public final PlayTask result;
    public final Object tag;
    public final long timestamp;

    public TaggedResult(PlayTask result, Object tag, long timestamp) {
        this.result = result;
        this.tag = tag;
        this.timestamp = timestamp;
    }

    public Object getTag() {
        return this.tag;
    }

    @Override
    public AfState getAfState() {
        return this.result.getAfState();
    }

    @Override
    public AeState getAeState() {
        return this.result.getAeState();
    }

    @Override
    public AwbState getAwbState() {
        return this.result.getAwbState();
    }

    @Override
    public long getTime() {
        return this.timestamp != -1L ? this.timestamp : this.result.getTime();
    }

    @Override
    public Object key() {
        return this.result.key();
    }
}
