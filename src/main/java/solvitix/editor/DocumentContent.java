/*
 * Final holder that pairs a tag string with an array of sticky notes; both are fixed by the
 * constructor and returned as given.
 */
package solvitix.editor;

import torn.editor.sticky.StickyNote;

public final class DocumentContent {

    private final String tag;
    private final StickyNote[] stickyNotes;


    public DocumentContent(String tag, StickyNote[] stickyNotes) {
        this.tag = tag;
        this.stickyNotes = stickyNotes;
    }

    public String getTag() {
        return tag;
    }

    public StickyNote[] getStickyNotes() {
        return stickyNotes;
    }

}
