// Stand-in for a span that edits treat as one unit (emoji2's EmojiSpan role) under the name the
// code calls: deleting any part of it deletes all of it.
package app.text;

public class AtomicSpan {
}
