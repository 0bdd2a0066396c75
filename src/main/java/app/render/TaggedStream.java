/*
 * Pairs a StreamSource with a string key and an optional tag object. The key and stream are set
 * only by the constructors, while the tag starts as null unless one is given and can be replaced
 * later.
 */
package app.render;

public class TaggedStream {
    private String key = "";
    private StreamSource stream;
    private Object tag = null;

    public TaggedStream(String key, StreamSource stream) {
        this.key = key;
        this.stream = stream;
    }

    public StreamSource getStream() {
        return stream;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public TaggedStream(String key, StreamSource stream, Object tag) {
        this.key = key;
        this.stream = stream;
        this.tag = tag;
    }
}
